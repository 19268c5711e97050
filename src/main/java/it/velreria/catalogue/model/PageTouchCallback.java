/*
 * Touch callbacks from a page view: show or hide an image, report taps, hide bars.
 */
package it.velreria.catalogue.model;

public interface PageTouchCallback 
{
	public void showImage();
	public void hideImage();
	public void tapTrigger(float eventX, float eventY, float np_b);
	public void tapTriggerInZoom(float eventX, float eventY, int np, int pageCount, float np_b);
	public void hideBars();
}
