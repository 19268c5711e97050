/*
 * Contract for a menu container: release it, expose its menu view, and give the layout to attach.
 */
package it.velreria.app.ui.menu;

import android.widget.RelativeLayout;

public interface MenuLayoutInterface {
	
	public void cleanUp();
	public MenuViewInterface getGallery();
	public RelativeLayout getView();
}
