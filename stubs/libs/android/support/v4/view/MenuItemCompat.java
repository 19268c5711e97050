/*
 * Stand-in for support-v4's MenuItemCompat: r7 lacks setActionView(MenuItem, int) and
 * getActionView(MenuItem), so the members this app calls are handed on to the platform MenuItem.
 */
package android.support.v4.view;

import android.view.MenuItem;
import android.view.View;

public class MenuItemCompat {

	public static MenuItem setActionView(MenuItem item, View view) {
		return item.setActionView(view);
	}

	public static MenuItem setActionView(MenuItem item, int resId) {
		return item.setActionView(resId);
	}

	public static View getActionView(MenuItem item) {
		return item.getActionView();
	}
}
