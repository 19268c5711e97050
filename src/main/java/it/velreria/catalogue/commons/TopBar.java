/*
 * Wraps the navigation bar views of an activity: the constructor looks up the title and three
 * buttons in the activity's current content view and exposes them as public fields.
 */
package it.velreria.catalogue.commons;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import it.velreria.catalogue.R;

public class TopBar {

	public TextView title;
	public Button button_left;
	public Button button_left2;
	public Button button_right;
	
	private Activity act;
	
	/**
	 * Must be built after the activity's layout is set; any view absent from that layout comes
	 * back null.
	 */
	public TopBar(Activity act) {
		
		this.act = act;
		
		title = (TextView) act.findViewById(R.id.nav_title);
		button_left = (Button) act.findViewById(R.id.nav_left);
		button_left2 = (Button) act.findViewById(R.id.nav_refresh);
		button_right = (Button) act.findViewById(R.id.nav_right);
	}
	
	
	public void populate() {
	}
	
	
	
	public void setHomeLeftButtonText() {
	}
	
}
