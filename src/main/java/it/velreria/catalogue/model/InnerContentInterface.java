package it.velreria.catalogue.model;

/**
 * Utilizzata per implementare l'azione di UP bar back navigation
 */
public interface InnerContentInterface 
{
	/**
	 * Handles up-bar back navigation for the implementing content.
	 */
	public void onBackPressed();
}
