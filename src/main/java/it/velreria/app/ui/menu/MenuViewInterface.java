/*
 * Contract for a menu view: build it, count its items, set one click listener for all items, and
 * release it.
 */
package it.velreria.app.ui.menu;

import android.view.View;

public interface MenuViewInterface {
	
	public void cleanUp(); 
	public void build();
	public int getItemsCount();
	public void setItemsClickListener(View.OnClickListener selectedListener);

}
