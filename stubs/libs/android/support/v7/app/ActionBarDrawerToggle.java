/*
 * Stand-in for appcompat-v7's ActionBarDrawerToggle: the action bar's home button opens and
 * closes the drawer of the DrawerLayout stand-in; the indicator art is not drawn here.
 */
package android.support.v7.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

	private final DrawerLayout drawerLayout;
	private boolean drawerIndicatorEnabled = true;

	public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
		this.drawerLayout = drawerLayout;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item != null && item.getItemId() == android.R.id.home && drawerIndicatorEnabled) {
			drawerLayout.toggleDrawer();
			return true;
		}
		return false;
	}

	public void setDrawerIndicatorEnabled(boolean enable) {
		drawerIndicatorEnabled = enable;
	}

	/**
	 * Empty here; appcompat's syncState redraws the indicator to match the drawer.
	 */
	public void syncState() {
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	/**
	 * Unlike appcompat, no indicator update happens here.
	 */
	@Override
	public void onDrawerOpened(View drawerView) {
	}

	@Override
	public void onDrawerClosed(View drawerView) {
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}
}
