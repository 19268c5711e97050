package it.velreria.catalogue.model;

/**
 * Provoca il "rilascio" delle eventuali risorse impegnate
 */
public interface IDisposable 
{
	
	/**
	 * Releases whatever resources the implementer holds; each implementation decides what that
	 * means.
	 */
	public void dispose();

}
