/*
 * Main screen: a drawer holding SideMenuFragment beside a content frame. onCreate sets up the
 * action bar, banner views, drawer and ActionBarDrawerToggle, and builds the menu fragment chosen
 * by DM_Constants.menuType. It then picks the first content: RegistrationCodeFragment while a
 * registration code is required, the menu fragment once registration is done and the onstart steps
 * allow it, otherwise CardFragment. switchContent later replaces the content under the same rules.
 * Drawer callbacks are forwarded to the toggle, which is kept in sync in onPostCreate and on
 * configuration changes. instance, context, mContent, dmFragment, sideMenu and the banner fields
 * are inherited and set here.
 */
package it.velreria.app.ui.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.greenrobot.event.EventBus;

import it.velreria.app.DM_App;
import it.velreria.app.engine.DM_Constants;
import it.velreria.app.event.MenuEvent;
import it.velreria.app.ui.fragments.CardFragment;
import it.velreria.app.ui.fragments.RegistrationCodeFragment;
import it.velreria.app.ui.fragments.SideMenuFragment;
import it.velreria.app.ui.menu.DmMenuFragment;
import it.velreria.app.ui.menu.GridMenuFragment;
import it.velreria.app.ui.menu.ListMenuFragment;
import it.velreria.app.utils.LogUtils;
import it.velreria.catalogue.MainApplication;
import it.velreria.pedemontana.R;

public class DM_MainActivity extends DM_AbstractActivity {
	private static final String TAG = LogUtils.makeLogTag(DM_MainActivity.class);

	private DrawerLayout mDrawerLayout;
	private FrameLayout mLeftDrawer;

	private ActionBarDrawerToggle mDrawerToggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		instance = this;
		context = this;
		
		setContentView(R.layout.activity_main);
		
		setupActionbar();

		bannerContainer = (RelativeLayout)findViewById(R.id.dmPromoContainer);
		bannerImage = (ImageView) findViewById(R.id.dmPromoImage);
		closeBannerImage = (ImageButton) findViewById(R.id.dmPromoImage_close_button);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mLeftDrawer = (FrameLayout) findViewById(R.id.left_drawer);

		// DemoDrawerListener forwards each drawer callback to mDrawerToggle so the action bar
		// indicator follows the drawer.
		mDrawerLayout.setDrawerListener(new DemoDrawerListener());

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,	GravityCompat.START);

		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.open, R.string.close);
		
		sideMenu = new SideMenuFragment();
		
		// Must run before the content is chosen, since dmFragment may become mContent below.
		initMenu();
		
		getSupportFragmentManager().beginTransaction().replace(R.id.left_drawer, sideMenu).commit();

		boolean registrationDone = false;
		boolean onstartCompleted = false;
		// Registration counts as done only when no code is required and the state flags it done.
		if(!DM_App.dmData.state.registrationCodeRequired && DM_App.dmData.state.registrationDone)
			registrationDone = true;
		
		// Onstart counts as complete when the whole manager is complete, or otherwise when its
		// "main" step is.
		if(!DM_App.dmData.data.onstartManager.isCompleted()){
			if(DM_App.dmData.data.onstartManager.isStepCompleted("main"))
				onstartCompleted = true;
		}else{
			onstartCompleted = true;
		}

		LogUtils.wtf(TAG, DM_App.dmData.state.toString());
		
		// CardFragment is the fallback, e.g. registration done but step "main" not completed.
		mContent = new CardFragment();
		
		if(DM_App.dmData.state.registrationCodeRequired){
			mContent = new RegistrationCodeFragment();
		}else if(registrationDone && onstartCompleted){
			mContent = dmFragment;
		}
		
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();
		
		try {
			// Exceptions and Errors are both caught and printed, so a failure here still leaves
			// the screen shown.
			new MainApplication(getApplication());
		} catch (Exception e) {
			e.printStackTrace();
		}catch(java.lang.Error e){
			e.printStackTrace();
		}
	}

	/**
	 * Acts only on VIEW intents; it reads the "param" query parameter of the data URI and logs it.
	 */
	void referrerCheck(Intent intent) {
		if ("android.intent.action.VIEW".equals(intent.getAction())) {
			Uri received = intent.getData();
			String param = received.getQueryParameter("param");
			LogUtils.i(TAG, "param " + param);
		}
	}
	
	void setupActionbar(){
		if (getSupportActionBar() != null) {
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			getSupportActionBar().setTitle(getAppTitle());
		}
	}

	private void initMenu(){
		
			// 1 gives a list menu, 2 a grid, 3 or any other value DmMenuFragment.
			switch(DM_Constants.menuType){
				case 1:
					dmFragment = new ListMenuFragment();
					break;
				case 2:
					dmFragment = new GridMenuFragment();
					break;
				case 3:
					dmFragment = new DmMenuFragment();
					break;
					
				default:
					dmFragment = new DmMenuFragment();
					break;
			}
		
		// Records a view for the tracker; any failure is printed and ignored.
		try {
			String category = dmHelper.getThreeLabel(null);
			tracker.traceView(category, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Lets the toggle consume the home button to open or close the drawer.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void switchContent(Fragment fragment, boolean back, String title) {
		
		// While a registration code is required, any request is redirected to
		// RegistrationCodeFragment with the default title.
		if(DM_App.dmData.state.registrationCodeRequired){
			fragment = new RegistrationCodeFragment();
			title =null;
		}
	
		LogUtils.printTitle(TAG, "switch fragment", "=");
		
		// A null fragment means "show the menu": it is rebuilt if missing and reloaded first.
		if(fragment == null){
			if(dmFragment == null)
				initMenu();
			dmFragment.reloadView();
			fragment = dmFragment;
		}
	
		if(title == null)
			title = getAppTitle();
		
		if(getSupportActionBar() != null && title != null){
			getSupportActionBar().setTitle(title);
		}
		
		// Replaces only when the class differs from the current content; asking again for a
		// fragment of the same class just logs and leaves the drawer as it is.
		if (mContent == null || !fragment.getClass().getName().equals(mContent.getClass().getName())) {
			if(fragment != null && mContent != fragment){
				mContent = fragment;
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

				ft.setCustomAnimations(R.anim.slide_up_in, R.anim.slide_down_out);

				ft.replace(R.id.content_frame, mContent);

				ft.commit();
			}

			mDrawerLayout.closeDrawer(mLeftDrawer);
		}else{
			LogUtils.i(TAG, "CURERNT FRAG CLASS :" + fragment.getClass().getName());
		}
	}
	

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
		// When the menu is not showing, posts a sticky MenuEvent(1, null), so a subscriber that
		// registers later still receives it.
		if(mContent != dmFragment)
			EventBus.getDefault().postSticky(new MenuEvent(1, null));
	}

	private class DemoDrawerListener implements DrawerLayout.DrawerListener {
		@Override
		public void onDrawerOpened(View drawerView) {
			mDrawerToggle.onDrawerOpened(drawerView);
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			mDrawerToggle.onDrawerClosed(drawerView);
		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			mDrawerToggle.onDrawerSlide(drawerView, slideOffset);
		}

		@Override
		public void onDrawerStateChanged(int newState) {
			mDrawerToggle.onDrawerStateChanged(newState);
		}
	}

	@Override
	public void closeMenu() {
		mDrawerLayout.closeDrawer(mLeftDrawer);
	}

	/**
	 * Reloads only when the menu fragment is the current content.
	 */
	public void reloadUi() {
		if(mContent == dmFragment)
			dmFragment.reloadView();
	}

	public void setDrawerIndicatorEnabled(boolean visible) {
		if(mDrawerToggle != null)
			mDrawerToggle.setDrawerIndicatorEnabled(visible);
	}
}
