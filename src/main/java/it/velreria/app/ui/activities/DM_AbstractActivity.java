/*
 * Serves as the shared base for the app's screens: it registers itself on the default EventBus in
 * onCreate and turns events from the data layer (UiEvent, ChangeContentEvent,
 * CompletedServiceEvent, ToastEvent, DialogEvent) into progress dialogs, toasts, content switches,
 * bridge calls and data refreshes. The foreground flag, set in onResume and cleared in onPause,
 * decides whether an event acts now or waits in dmHelper.pendingOperations, which onResume replays
 * through executePendingOps. Startup runs as a chain: APP_READY, ON_START_RESUME and
 * CompletedServiceEvent each advance the launcher's onstart steps. UpdateDataTask refreshes data
 * off the main thread and posts APP_READY while the app is not yet marked ready. Subclasses supply
 * switchContent and closeMenu and fill the banner fields that the shared code reads.
 */
package it.velreria.app.ui.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import it.velreria.app.DM_App;
import it.velreria.app.engine.DM_AppUpdate;
import it.velreria.app.engine.DM_Config;
import it.velreria.app.engine.DM_Constants;
import it.velreria.app.engine.DM_Constants.UI_EVENTS;
import it.velreria.app.engine.helpers.DM_Helper;
import it.velreria.app.engine.helpers.DM_LauncherManager;
import it.velreria.app.engine.helpers.DM_PushCommandHelper;
import it.velreria.app.engine.helpers.DM_Tracker;
import it.velreria.app.engine.helpers.DM_Tracker.ACTION_TYPE;
import it.velreria.app.engine.model.DMAdvEvent;
import it.velreria.app.engine.model.DM_PushData;
import it.velreria.app.event.ChangeContentEvent;
import it.velreria.app.event.CompletedServiceEvent;
import it.velreria.app.event.DialogEvent;
import it.velreria.app.event.OnForegroundEvent;
import it.velreria.app.event.ToastEvent;
import it.velreria.app.event.UiEvent;
import it.velreria.app.ui.dialogs.MyDialogFragment;
import it.velreria.app.ui.dialogs.NotificationDialog;
import it.velreria.app.ui.dialogs.SubscriptionPackagesListDialog;
import it.velreria.app.ui.fragments.CardFragment;
import it.velreria.app.ui.fragments.NotificationListFragment;
import it.velreria.app.ui.fragments.RegistrationCodeFragment;
import it.velreria.app.ui.fragments.SideMenuFragment;
import it.velreria.app.ui.menu.DM_MenuAbstractFragment;
import it.velreria.app.utils.DM_Utils;
import it.velreria.app.utils.LogUtils;
import it.velreria.pedemontana.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps a static reference to the latest created instance and exposes most state as public fields,
 * so fragments, dialogs and helpers can reach it; the abstract methods define how content is
 * actually swapped.
 */
public abstract class DM_AbstractActivity extends ActionBarActivity {

	/**
	 * INSTANCE OF ACTIVITY (SINGLETON).
	 */
	public static DM_AbstractActivity instance;
	/**
	 * LOG TAG.
	 */
	private static final String TAG = LogUtils.makeLogTag(DM_AbstractActivity.class);

	public static String SHARED_PUSH_KEY = "it.velreria.wip.main.PUSH_KEY";
	/**
	 * Shared-preferences key that is removed from DM_App.mPrefs when the promo banner is clicked
	 * or dismissed.
	 */
	public static String ADV_VALUE = "it.velreria.wip.main.ADV_VALUE";

	/**
	 * APPLICATION'S SIDE MENU.
	 */
	public SideMenuFragment sideMenu;

	/**
	 * APPLICATION'S CONTENT FRAME.
	 */
	public FrameLayout contentFrame;
	/**
	 * CURRENT FRAGMENT.
	 */
	public Fragment mContent;

	/**
	 * UTILITY FOR DATA UPDATE.
	 */
	public boolean updating = false;
	/**
	 * FLAG INDICATING IF A DOWNLOAD IS IN PROGRESS (ONE AT A TIME).
	 */
	public boolean downloading=false;

	/**
	 * APP TRACKING SYSTEM.
	 */
	public DM_Tracker tracker;

	/**
	 * FIELD RELATED TO PROGRESS DIALOG DISPLAY.
	 */
	public boolean progressVisible=false;
	/**
	 * Holds the dialog created by startProgress; it stays null until the first startProgress call,
	 * which stopProgress tolerates.
	 */
	public Dialog myProgressDialog;
	/**
	 * ACTIVITY'S CONTEXT.
	 */
	public Context context;

	/**
	 * FOREGROUND STATUS.
	 */
	public boolean foreground=true;

	/**
	 * Each APP_UPDATE or DATA_UPDATE handled in foreground creates and executes a fresh task and
	 * stores it here.
	 */
	public UpdateDataTask updateTask=null;
	/**
	 * FLAG ON PENDING USER LOGIN.
	 */
	public boolean pendingLogin=false;

	/**
	 * Image loader singleton, fetched in onCreate and used only by showDMPromo.
	 */
	ImageLoader imgLoader;

	/**
	 * DM SERVICE.
	 */
	public DM_Helper dmHelper;
	/**
	 * Main menu fragment; identity comparisons with mContent (==) decide whether the menu is the
	 * visible content, which drives back handling, home handling and reloads.
	 */
	public DM_MenuAbstractFragment dmFragment;

	/**
	 * Copied from dmHelper.isFirstTime() in onCreate; while true, checkUpdatesOnUi requests a
	 * unique ID instead of a data update.
	 */
	boolean firstTime = false;
	/**
	 * Handler created with the activity on the main thread, used to defer work until the current
	 * event or lifecycle callback has returned.
	 */
	Handler handler = new Handler();

	/**
	 * Banner views read by showDMPromo; a subclass assigns them after inflating its layout, and
	 * showDMPromo does nothing while bannerContainer is null.
	 */
	public RelativeLayout bannerContainer;
	public ImageButton closeBannerImage;
	public ImageView bannerImage;
	public HashMap<String, Integer> fragMap;
	public ArrayList<Fragment> frags;

	/**
	 * APPLICATION'S LAUNCHER.
	 */
	DM_LauncherManager launcher;

	/**
	 * Returns the activity from the most recent onCreate, or null before any has run; the field is
	 * not cleared in onDestroy.
	 */
	public static DM_AbstractActivity getInstance(){
		return instance;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		//STATE IS NOT SAVED
	}

	/**
	 * Partial wake lock acquired in onCreate and released in onDestroy, keeping the CPU running
	 * for the activity's lifetime even with the screen off.
	 */
	PowerManager.WakeLock mWakeLock;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both are set before anything else so that helpers created below and event handlers can
		// already reach this activity through context or getInstance().
		context = this;
		instance = this;

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getPackageName());
        // Acquired unconditionally, so each created instance holds its own lock until the release
        // in its onDestroy; the package name serves only as the lock's tag.
        mWakeLock.acquire();

		//EVENTS REGISTRATION
		EventBus.getDefault().register(this);

		//INIT TRACKER
		tracker = DM_Tracker.getTracker(context);

		//STARTUP ELEMENTS
		dmHelper = DM_App.dmHelper;
		// The launcher runs the onstart steps one at a time through execNextOnstartStep, called
		// from APP_READY, ON_START_RESUME and CompletedServiceEvent.
		launcher= new DM_LauncherManager(context);

		//IMAGELOADER INFOs
		imgLoader = ImageLoader.getInstance();
		// Banner options: a transparent placeholder while loading or for an empty URI, an error
		// drawable on failure, memory and disk caching, RGB_565 to use half the memory of
		// ARGB_8888, and a 300 ms fade-in.
		options = new DisplayImageOptions.Builder()
												.showImageOnLoading(R.drawable.ic_trasp)
												.showImageForEmptyUri(R.drawable.ic_trasp)
												.showImageOnFail(R.drawable.ic_error)
												.cacheInMemory(true)
												.cacheOnDisc(true)
												.bitmapConfig(Bitmap.Config.RGB_565)
												.displayer(new FadeInBitmapDisplayer(300))
												.build();

		//ENABLE ONSTART OPERATIONS
		firstTime= dmHelper.isFirstTime();

		//START PROGRESS
		if (firstTime)
			startProgress();

		try {
			// Tracking starts at creation only when a unique ID is already stored; if reading it
			// throws, the catch below also skips the unique-ID request that follows.
			if (DM_App.dmData.getData().info.getUniqueId() != null){

				//INIT TRACKER
				initTracker();

			}

			//REQUEST UNIQUE ID
			handler.post(new Runnable(){
				@Override
				public void run() {
					// Posted rather than called directly, so the request starts after onCreate
					// returns; startProgress does nothing if the first-time dialog above is
					// already up, because progressVisible guards it.
					startProgress();
					dmHelper.bridge.requestUniqueID();
				}
			});

		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Opens a tracking session and records a launch action; onCreate calls it only when a unique
	 * ID exists.
	 */
	public void initTracker(){
		tracker.startSesison();
		tracker.traceApp(ACTION_TYPE.launch.name(), null);
	}

	/**
	 * Records a terminate action, then stops the tracker task and flushes pending data; onDestroy
	 * calls it inside its own try block.
	 */
	public void stopTracker(){
		if(tracker != null) {
			tracker.traceApp(ACTION_TYPE.terminate.name(), null);
			tracker.stopTask();
			tracker.flushData();
		}
	}


	//TITLE MANAGEMENT
	public void setAppTitle() {
		// Uses the support action bar when the layout provides one, otherwise falls back to the
		// window title.
		if(getSupportActionBar()!=null){
			getSupportActionBar().setTitle(getAppTitle());
		}else{
			setTitle(getAppTitle());
		}

	}

	/**
	 * Reads app_name from the it.velreria.mdm resource class rather than from the R imported for
	 * the rest of this class.
	 */
	public String getAppTitle(){
		return getString(it.velreria.mdm.R.string.app_name);
	}

	//TOAST MANAGER
	public void onEventMainThread(ToastEvent event) {

		// Toasts arriving while the activity is paused are dropped, not queued.
		if (foreground){
			LogUtils.i(TAG,"- TOAST EVENT -");
			// A non-null msg wins; otherwise event.resource must be a valid string resource ID,
			// since both getString and makeText resolve it.
			if (event.msg!=null){
				//APP SENDS GENERIC MESSAGE
				LogUtils.i(TAG,"TOAST EVENT = " + event.msg);
				Toast.makeText(context, event.msg, Toast.LENGTH_SHORT).show();
			}else {
				LogUtils.i(TAG,"TOAST EVENT = " + getString(event.resource));
				Toast.makeText(context, event.resource, Toast.LENGTH_SHORT).show();
			}
		}

	}
	/**
	 * Unlike ChangeContentEvent, dialogs requested while in background are discarded.
	 */
	public void onEventMainThread(DialogEvent event) {
		//DIALOG IS SHOWN ONLY IF IN FOREGROUND, ELSE NOTHING OCCURS
		if (foreground){
			showMyDialog(event.dialogType,event.customMessage);
		}
	}

	/**
	 * Content changes survive a pause: in foreground the switch is posted to the handler so it
	 * runs after the current dispatch, in background the event is queued and replayed by
	 * executePendingOps on resume.
	 */
	public void onEventMainThread(ChangeContentEvent event){
		LogUtils.i(TAG, "SWITCH CONTENT EVENT");

		if(foreground){
			LogUtils.i(TAG, "DONE ON FOREGROUND");

			handler.post(new Runnable(){
				@Override
				public void run() {
					// The event's fragment, stack flag and title pass straight to the subclass's
					// switchContent.
					switchContent(event.newFragment, event.back, event.title);
				}
			});

		}else{
			LogUtils.i(TAG, "WAIT...I AM IN BACKGROUND");
			//QUEUING ON RESUME ACTIONS
			dmHelper.pendingOperations.add(event);
		}
	}

	//UI EVENTS (FROM DATA LAYER)
	public void onEventMainThread(UiEvent event) {
		// eventType is a UI_EVENTS ordinal; the lookup only feeds the log line, and an
		// out-of-range value leaves the name as ???.
		String eventName = "???";
		try {
			eventName = DM_Constants.UI_EVENTS.values()[event.eventType].name();
		}catch(Exception ex){
			//UNKNOWN EVENT TYPE
		}
		LogUtils.printTitle(TAG, "- UI EVENT = " + eventName + "[" + event.eventType + "] -", "#");
		// Every branch compares eventType with UI_EVENTS ordinals, so reordering that enum changes
		// which branch each sender's value reaches.
		if (event.eventType == UI_EVENTS.UPDATE_SIDE_MENU.ordinal()){
			try {
				// A missing side menu is only constructed here, not added to any layout; an
				// existing one refreshes its items. LOGGED_IN, LOGGED_OUT and UpdateDataTask
				// repeat the same logic.
				if (sideMenu == null) {
					sideMenu = new SideMenuFragment();
				} else {
					sideMenu.updateItems();
				}
			}catch(Exception ex){
				//NO MENU INITIALITIONZED
				ex.printStackTrace();
			}
		}else if (event.eventType == UI_EVENTS.START_PROGRESS.ordinal()){
			// Progress requests while paused are ignored.
			if(foreground){
				startProgress();
			}
		}else if (event.eventType == UI_EVENTS.STOP_PROGRESS.ordinal()){
			// Stopping runs regardless of foreground, so a dialog shown before a pause can still
			// be dismissed.
			stopProgress();
		}else if (event.eventType == UI_EVENTS.FOREGROUND_UPDATE.ordinal()){
			LogUtils.i(TAG, "FOREGROUND UPDATE...." + foreground);
			// Defaults to false when event.data lacks the key; the catch covers a null event.data.
			boolean forceUpdate = false;
			try{
				forceUpdate = event.data.getBoolean("forceUpdate");
			}catch(Exception ex){
				//NO FORCEUPDATE VALUE
			}
			// In foreground the check shows a progress dialog; in background it runs without UI.
			if (foreground) {
				checkUpdatesOnUi(forceUpdate);
			}else{
				checkUpdatesOnBg(forceUpdate);
			}
		}else if(event.eventType==UI_EVENTS.BACKGROUND_UPDATE.ordinal()){
			LogUtils.i(TAG,"BACKGROUND_UPDATE...." + foreground);

		   // Unlike FOREGROUND_UPDATE, there is no guard here, so senders must supply a non-null
		   // event.data.
		   boolean forceUpdate = event.data.getBoolean("forceUpdate");
		   checkUpdatesOnBg(forceUpdate);

		}else if (event.eventType == UI_EVENTS.RENEWAL_DIALOG.ordinal()){
			//LAUNCH PAYMENT CHOICE DIALOG
			Intent paymentDialogIntent = new Intent(context,SubscriptionPackagesListDialog.class);
			// All of event.data is forwarded as extras, so the dialog activity receives whatever
			// keys the sender put there.
			paymentDialogIntent.putExtras(event.data);
			startActivity(paymentDialogIntent);
		}else if (event.eventType == UI_EVENTS.GET_RENEWALS.ordinal()){
			// REQUESTING SERVICE FOR GETTING RENEWAL PACKAGE FOR CURRENT SERVICEID
			// SHOWS PROGRESS DIALOG AND LAUNCHES SERVICE CALL WITH PRECEDING SERVICEID
			String value = event.data.getString("serviceId");
			// Without a serviceId nothing happens and no progress dialog appears.
			if (value!=null){
				startProgress();
				dmHelper.bridge.getRenewalPackages(value);
			}
		}else if (event.eventType == UI_EVENTS.GET_INSTANCE_LIST.ordinal()) {
			// REQUEST INSTANCE LIST
			startProgress();
			dmHelper.bridge.getInstanceList();
		}else if (event.eventType == UI_EVENTS.CHANGE_INSTANCE.ordinal()){
			// INSTANCE CHANGE REQUESTED
			// SHOWS PROGRESS DIALOG AND LAUNCHES SERVICE CALL WITH PRECEDING INSTANCE CODE
			String value = event.data.getString("instanceCode");
			if (value!=null){
				// The card fragment is shown first and stacked, then the progress dialog covers
				// the bridge call that changes instance; a null instanceCode does nothing.
				switchContent(new CardFragment(), true, null);
				startProgress();
				dmHelper.bridge.changeInstance(value);
			}
		}else if (event.eventType == UI_EVENTS.MDM_RETIRE.ordinal()){
			// MDM RETIRE REQUESTED
			dmHelper.bridge.mdmRetire();
		}else if (event.eventType == UI_EVENTS.APP_UPDATE.ordinal()){
			//CHECK UPDATE
			if (foreground){
				// Runs a full data refresh with progress and, in the same event, offers the
				// pending app update; a dmUpdate failure is logged without stopping the refresh.
				updateTask = new UpdateDataTask(true);
				updateTask.execute();

				try {
					dmUpdate(dmHelper.applicationUpdate);
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}

		}else if (event.eventType == UI_EVENTS.DATA_UPDATE.ordinal()){
			//CHECK UPDATE
			LogUtils.i(TAG, "DATA UPDATE...." + foreground);
			if(foreground){


				updateTask = new UpdateDataTask(true);
				updateTask.execute();

			}else{

				//QUEUING ONRESUME ACTION
				dmHelper.updating=false;
				// dmHelper.updating was cleared on the line above so checkUpdatesOnBg and
				// checkUpdatesOnUi are not blocked while this refresh waits; executePendingOps
				// keeps only the last queued DATA_UPDATE.
				dmHelper.pendingOperations.add(event);

			}

		}else if(event.eventType == UI_EVENTS.NOTIFICATION_BADGE_UPDATE.ordinal()){
			// Refreshes the action-bar badge and, if the notification list is on screen, its
			// contents as well.
			updateNotificationBadge();
			if(mContent instanceof NotificationListFragment){
				try{
					((NotificationListFragment)mContent).updateNotifications();
				}catch(Exception ex){
					//NO FRAGMENT
				}
			}
		}else if (event.eventType == UI_EVENTS.LOGGED_IN.ordinal()){
			//USER HAS LOGGED IN
			try {
				if (sideMenu == null) {
					sideMenu = new SideMenuFragment();
				} else {
					sideMenu.updateItems();
				}
			}catch(Exception ex){
				//NO MENU INITIALITIONZED
				ex.printStackTrace();
			}
		}else if (event.eventType == UI_EVENTS.LOGGED_OUT.ordinal()){
				try {
					if (sideMenu == null) {
						sideMenu = new SideMenuFragment();
					} else {
						sideMenu.updateItems();
					}
				}catch(Exception ex){
					//NO MENU INITIALITIONZED
					ex.printStackTrace();
				}
		}else if (event.eventType == UI_EVENTS.SET_REGISTRATION_CODE.ordinal()){
			//REGISTRATION CODE RECEIVED
			String code = event.data.getString("code");
			LogUtils.i(TAG, "DO_CODE_REGISTRATION : " + event.data.get("code"));
			// A null code is ignored without showing progress.
			if (code != null) {
				startProgress();

				//SETTING CODE IN SERVER
				dmHelper.bridge.setRegistrationCode(code);
			}
		}else if (event.eventType == UI_EVENTS.REGISTRATION_CODE_REQUIRED.ordinal()){
			LogUtils.i(TAG, "REGISTRATION_CODE_REQUIRED!!!");
			// Posted as a ChangeContentEvent instead of calling switchContent, so it passes
			// through the foreground check and is queued while paused; the stack flag is false.
			EventBus.getDefault().post(new ChangeContentEvent(
					new RegistrationCodeFragment(), false, null, System.currentTimeMillis(),DM_Constants
					.UI_EVENTS.REGISTRATION_CODE_REQUIRED.ordinal()));
		}else if (event.eventType == UI_EVENTS.ON_START_RESUME.ordinal()){
			//IF ONSTART ISN'T COMPLETED -> LAUNCH NEXT STEP
				LogUtils.i(TAG, "ONSTART - RESUME ACTION -> LAUNCH NEXT STEP");
				// Advances the onstart chain by one step if it is not finished, then dismisses the
				// progress dialog in either case.
				if (!DM_App.dmData.data.onstartManager.isCompleted()) {
					launcher.execNextOnstartStep();
				}
			stopProgress();

		}else if (event.eventType == UI_EVENTS.APP_READY.ordinal()){
			LogUtils.i(TAG,"APP-READY: UI SEQUENCE ENTRY POINT, READY:"+ DM_App.appIsReady);
			// Only an APP_READY arriving before the app is marked ready starts onstart and runs
			// its next step; once appIsReady is set below, later ones just reload the visible
			// menu.
			if (!DM_App.appIsReady) {
				if(!DM_App.dmData.data.onstartManager.isCompleted()){
					DM_App.dmData.data.onstartManager.setStarted();
					launcher.execNextOnstartStep();
				stopProgress();
				}
			}

			// The menu reloads only when it is the visible content.
			if (mContent == dmFragment){
				dmFragment.reloadView();
			}
			DM_App.appIsReady=true;

		}else if (event.eventType == UI_EVENTS.ON_START_DISPLAY_MAIN.ordinal()){
			LogUtils.i(TAG,"DISPLAY ON START MAIN, foreground? "+ foreground);
			// IF FOREGROUND -> DISPLAY MAIN FRAGMENT
			if (foreground) {

				// A ChangeContentEvent with a null fragment is the signal for the main content;
				// how null is handled is up to the subclass's switchContent.
				EventBus.getDefault().post(new ChangeContentEvent(null, false, null,
						System.currentTimeMillis(), DM_Constants.UI_EVENTS.ON_START_DISPLAY_MAIN.ordinal()));
				DM_App.dmData.data.onstartManager.stepCompleted("main");

				// 3000 ms later ON_START_RESUME advances the onstart chain and stops progress; the
				// main step is already marked complete by then.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						EventBus.getDefault().post(new UiEvent(DM_Constants.UI_EVENTS.ON_START_RESUME.ordinal(), null));
					}
				},3000);

			} else{
				// IF BACKGROUND -> SAVE COMMAND (TO EXECUTE ON APP.RESUME)
				dmHelper.pendingOperations.add(event);
			}

		}else if (event.eventType == UI_EVENTS.APP_QUIT.ordinal()){
			// With CONFIRM_TO_QUIT off the activity finishes at once; otherwise yes finishes and
			// no only dismisses the dialog.
			if (!DM_Config.CONFIRM_TO_QUIT){
				//DIRECTELY QUIT
				finish();
			}else{
			//SHOW DIALOG MESSAGE
			new AlertDialog.Builder(this)
							.setIcon(it.velreria.mdm.R.drawable.ic_launcher)
							.setMessage(getResources().getString(R.string.quit_message))
							.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dlg, int which) {
									finish();
								}
							})
							.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dlg, int which) {
									dlg.dismiss();
								}
							}).show();
			}

			
		}else{
			LogUtils.i(TAG,"DO NOTHING");
		}
	}



	/**
	 * Each completed service call closes its onstart step, keyed by serviceId, and immediately
	 * asks the launcher for the next one, whatever event.data holds.
	 */
	public void onEventMainThread(CompletedServiceEvent event){
		//MANAGE COMPLETED SERVICE CALLS
		LogUtils.printTitle(TAG, "EVENT COMPLETED FOR ID " + event.serviceId);
		DM_App.dmData.data.onstartManager.stepCompleted(event.serviceId);
				launcher.execNextOnstartStep();

		// A data bundle containing the key reload, whatever its value, forces a UI data update
		// with progress.
		if (event.data!=null) {
			if (event.data.containsKey("reload")) {
				checkUpdatesOnUi(true);
			}
		}
	}

	
	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		LogUtils.v(TAG,"# ONSTOP");

		// Tracker flush and data save sit in separate try blocks so a tracker failure cannot
		// prevent saving, and super.onStop runs last in every case.
		try {
			if (tracker!=null)
				tracker.flushData();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		//SAVES DATA TO MEMORY
		try {
			DM_App.dmData.saveData();
		} catch (Exception ex) {
			LogUtils.v(TAG, "ERROR SAVING DATA");
			ex.printStackTrace();
		}

		super.onStop();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		LogUtils.i(TAG,"START DESTROY");

		//RESETS ONSTART
		DM_App.dmData.data.onstartManager.reset();
		// The onstart manager is reset and reinitialised for the current instance, so the next
		// creation runs the onstart steps again.
		DM_App.dmData.data.onstartManager.init(DM_App.dmData.data.info.getInstance());

		LogUtils.i(TAG,"STOP PROCESS");
		// Each shutdown step has its own try block so a failure in one does not skip the rest;
		// unregistering and the wake lock release come after data is saved.
		try {

			//STOP TIMER
			if (DM_App.timer!=null){
				DM_App.timer.cancel();
			}

		}catch(Exception ex){
			ex.printStackTrace();
		}



		try {
			stopTracker();
		}catch(Exception ex){
			ex.printStackTrace();
		}

		//SAVES DATA TO MEMORY
		try {
			DM_App.dmData.saveData();
		}catch(Exception ex){
			ex.printStackTrace();
		}

		//STOPS LOCATOR SERVICE
		try {
			DM_App.getInstance().stopLocatorService();
		}catch(Exception ex){
			ex.printStackTrace();
		}

		LogUtils.i(TAG, "UNREGISTER EVENTBUS");
		// EventBus holds a reference to each registered subscriber, so without this a destroyed
		// activity would keep receiving events.
		EventBus.getDefault().unregister(this);

		LogUtils.i(TAG, "RELEASE WAKELOCK");
		mWakeLock.release();


		LogUtils.i(TAG, "DESTROYED");
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onUserInteraction()
	 */
	@Override
	public void onUserInteraction() {	
		LogUtils.v(TAG,"# USER INTERACTION");
		super.onUserInteraction();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onUserLeaveHint()
	 */
    @Override
    protected void onUserLeaveHint()  {
           // Runs when the user navigates away, for example with Home, and is recorded as a
           // background action; onResume records the matching foreground action.
           LogUtils.v(TAG,"# USER LEAVE");

		if(tracker != null)
			tracker.traceApp(ACTION_TYPE.background.name(), null);

           super.onUserLeaveHint();
    }
    
    /* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {

		// Back does nothing while mContent is null.
		if (mContent!=null){

			//CASE REGISTRATION USER ALLOWED TO LEAVE THE APP
			if (mContent instanceof RegistrationCodeFragment && DM_App.dmData.state.registrationCodeRequired){
				// When registration is required, back on the registration screen closes the
				// activity instead of navigating.
				this.finish();
			}else{
				// In the menu, back goes up one menu level through the fragment; elsewhere it
				// returns to the menu once onstart is complete, and before that uses default back
				// handling.
				if (mContent == dmFragment){
					//AUTOBACK ON MENU FRAGMENT
					dmFragment.performBackAction();
				}else{
					if (DM_App.dmData.data.onstartManager.isCompleted()) {
						switchContent(dmFragment,true, null);
						return;
					}else
						super.onBackPressed();
				}
			}

		}
	}

	/* (non-Javadoc)
	 * @see android.support.v7.app.ActionBarActivity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		if (item.getItemId() == android.R.id.home) {
			
			// A currentFather of "0" marks the top menu level, where home does nothing; on deeper
			// levels it goes back one level, and on any other content it returns to the menu
			// titled with the app name.
			if(mContent!=null && mContent==dmFragment && !dmHelper.currentFather.equals("0")){
				dmFragment.performBackAction();
			}else if(mContent!=null && mContent!=dmFragment){
				switchContent(dmFragment, true, getString(it.velreria.mdm.R.string.app_name));
			}



		}else if (item.getItemId() == R.id.item_notifications){
			// The notifications item toggles: from the list it returns to the menu, from anywhere
			// else it opens a new list with the stack flag false.
			if(mContent instanceof  NotificationListFragment)
				switchContent(dmFragment, true, null);
			else
				switchContent(new NotificationListFragment(), false, getString(R.string.notifications));
		}else{
			handled = super.onOptionsItemSelected(item);
		}

		// Home and notifications are reported as handled even when nothing changed; other items
		// defer to the superclass.
		return handled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		try {
			// Kept for updateNotificationBadge, which does nothing until this assignment has run.
			notificationBadge = menu.findItem(R.id.item_notifications);

			//IF PUSH ENABLED plot notifications count
			if(DM_Config.PUSH_ENABLED)
				updateNotificationBadge();
		}catch(Exception ex){
			ex.printStackTrace();
		}

		return true;
	}

	MenuItem notificationBadge;
	public void updateNotificationBadge(){

		try {

			//DISPLAY UNREAD NOTIFICATIONS COUNT
			int notificationsToRead = DM_App.dmData.data.pushManager.countNotificationsToRead();
			LogUtils.i(TAG, "unread notitifications ["+ notificationsToRead +"]");


			// With unread messages the item gets a badge view showing the count, e.g. 3 unread
			// gives button text 3; with none, any badge view is removed so the item has no action
			// view.
			if (notificationsToRead > 0 && notificationBadge!=null) {

				MenuItemCompat.setActionView(notificationBadge, R.layout.badge_item);
				RelativeLayout badgeView = (RelativeLayout) MenuItemCompat.getActionView(notificationBadge);

				Button count=(Button)badgeView.findViewById(R.id.badgeCount);
				count.setText("" + notificationsToRead);
				// An action view takes the item's clicks, so the button repeats the same toggle as
				// onOptionsItemSelected.
				count.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mContent instanceof  NotificationListFragment)
							switchContent(dmFragment, true, null);
						else
							switchContent(new NotificationListFragment(), false, getString(R.string.notifications));
					}
				});
			}else if(notificationBadge!=null && MenuItemCompat.getActionView(notificationBadge)!=null){
			//NO NOTIFICATIONS TO SHOW
				MenuItemCompat.setActionView(notificationBadge,null);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}

	}
	/**
	 * CONTEXT SWITCHER, AFTER A FRAGMENT STRING HAS BEEN CLICKED
	 * 
	 * @param fragment fragment to show
	 * @param stack boolean stack flag
	 * @param actionBarTitle action bar title, may be null
	 */
	public abstract void switchContent(final Fragment fragment, boolean stack, String actionBarTitle) ;

	public abstract void closeMenu();

	//SHOWS DIALOG MESSAGE
	void goShowDialog() {
        // mStackLevel counts dialogs shown so far, only grows, and is passed to
        // MyDialogFragment.newInstance.
        mStackLevel++;

        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // With the transaction on the back stack, Back undoes it and dismisses the dialog.
        ft.addToBackStack(null);

        // Create and show the dialog.
        DialogFragment newFragment = MyDialogFragment.newInstance(mStackLevel);
        newFragment.show(ft, "dialog");
    }
	int mStackLevel=0;
    
    /**
     * SHOWS MY CUSTOM DIALOG
     */
    public void showMyDialog(int type,String msg){
 		// Skipped once the activity is finishing, so no dialog is shown on a window being torn
 		// down.
 		if (!isFinishing()) {
			NotificationDialog.showDialog(context, type, msg);
		}
    }
        
	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onResume()
	 */
	@Override
	protected void onResume() {
		Log.e(TAG, "onResume");
		super.onResume();
		
		// Set before replaying queued events, so the handlers they reach act immediately instead
		// of queuing them again.
		foreground=true;

		if (tracker != null)
			tracker.traceApp(ACTION_TYPE.foreground.name(), null);

		if(DM_Config.PUSH_ENABLED)
			updateNotificationBadge();

		DM_App.activityResumed();
		executePendingOps();
	}

	/**
	 * Collapses the queue to at most one event per type, keeping the last queued of each, then
	 * posts them in a fixed order: display main, data update, foreground update, change content.
	 * For a queue [CHANGE_CONTENT a, DATA_UPDATE, CHANGE_CONTENT b], only DATA_UPDATE and then b
	 * are posted. Other types are dropped when the queue is cleared.
	 */
	void executePendingOps() {
		LogUtils.i(TAG, "EXECUTE-PENDING-OPS : "+dmHelper.pendingOperations.size());

		//HASH MAP FOR COLLAPSE OPERATIONS OF THE SAME TYPE
		HashMap<Integer, OnForegroundEvent> map = new HashMap<Integer, OnForegroundEvent>();

		if(dmHelper.pendingOperations.size()>0) {
			//LOOP TO INSERT OPERATION TYPE IN MAP
			for (int i = 0; i < dmHelper.pendingOperations.size(); i++) {
				OnForegroundEvent event = dmHelper.pendingOperations.get(i);
				// eventType must be a valid UI_EVENTS ordinal here, because this log line indexes
				// the enum with it outside any try block.
				LogUtils.i(TAG, i + "] " + UI_EVENTS.values()[event.eventType].name() + " (" + event.getClass().getSimpleName() + ")");

				if (event.eventType == OnForegroundEvent.ON_START_DISPLAY_MAIN) {
					LogUtils.i(TAG, "EXECUTE DISPLAY MAIN");
					map.put(event.eventType, event);
				}

				if (event.eventType == OnForegroundEvent.DATA_UPDATE) {
					LogUtils.i(TAG, "EXECUTE DATA_UPDATE");
					map.put(event.eventType, event);
				}

				if (event.eventType == OnForegroundEvent.FOREGROUND_UPDATE) {
					LogUtils.i(TAG, "EXECUTE FOREGROUND_UPDATE");
					map.put(event.eventType, event);
				}

				if (event.eventType == OnForegroundEvent.CHANGE_CONTENT) {
					LogUtils.i(TAG, "EXECUTE CHANGE_CONTENT");
					map.put(event.eventType, event);
				}
			}

			if (map.containsKey(OnForegroundEvent.ON_START_DISPLAY_MAIN)){
				LogUtils.i(TAG, "EXECUTE DISPLAY MAIN");
				OnForegroundEvent temp = map.get(OnForegroundEvent.ON_START_DISPLAY_MAIN);
				EventBus.getDefault().post(temp);
			}

			if (map.containsKey(OnForegroundEvent.DATA_UPDATE)){
				LogUtils.i(TAG, "EXECUTE DATA_UPDATE");
				OnForegroundEvent temp = map.get(OnForegroundEvent.DATA_UPDATE);
				EventBus.getDefault().post(temp);
			}

			if (map.containsKey(OnForegroundEvent.FOREGROUND_UPDATE)){
				LogUtils.i(TAG, "EXECUTE FOREGROUND_UPDATE");
				OnForegroundEvent temp = map.get(OnForegroundEvent.FOREGROUND_UPDATE);
				EventBus.getDefault().post(temp);
			}

			if (map.containsKey(OnForegroundEvent.CHANGE_CONTENT)){
				LogUtils.i(TAG, "EXECUTE CHANGE_CONTENT");
				OnForegroundEvent temp = map.get(OnForegroundEvent.CHANGE_CONTENT);
				EventBus.getDefault().post(temp);
			}

			// Cleared only after every collapsed event has been posted; with foreground already
			// true, the replayed handlers act rather than queue.
			dmHelper.pendingOperations.clear();
		}
		}
	
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onPause()
	 */
	@Override
	protected void onPause() {
		Log.e(TAG, "onPause");
		// Cleared first so events arriving from here on are queued or skipped rather than touching
		// the UI.
		foreground=false;

		DM_App.activityPaused();

		super.onPause();
	}


	/**
	 * Built in onCreate; showDMPromo reads it.
	 */
	DisplayImageOptions options;
	/**
	 * SHOWS DM PROMOZIONAL BANNER (image click enabled)
	 * @param advEvent
	 */
	public void showDMPromo(final DMAdvEvent advEvent) {

		// Does nothing unless both the banner container and the event are present; any failure
		// inside is logged and the banner is left as it was.
		try {
			//ENABLE BANNER CONTAINER
			if (bannerContainer != null && advEvent != null) {

				final ImageButton closeButton =(ImageButton)bannerContainer.findViewById(R.id.dmPromoImage_close_button);

				// The banner is made visible on success and on failure (failure shows the error
				// drawable from options) and hidden only if loading is cancelled; each callback
				// checks isFinishing first.
				imgLoader.displayImage(advEvent.getBannerImage(), bannerImage, options, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String s, View view) {

					}

					@Override
					public void onLoadingFailed(String s, View view, FailReason failReason) {
						//AVOID LOAD BANNER IF ACTIVITY IS FINISHING
						if (!isFinishing()) {
							if (bannerContainer != null)
								bannerContainer.setVisibility(View.VISIBLE);


							if (closeButton != null)
								closeButton.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onLoadingComplete(String s, View view, Bitmap bitmap) {
						//AVOID LOAD BANNER IF ACTIVITY IS FINISHING
						if (!isFinishing()) {
							if (bannerContainer != null)
								bannerContainer.setVisibility(View.VISIBLE);


							if (closeButton != null)
								closeButton.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onLoadingCancelled(String s, View view) {
						//AVOID LOAD BANNER IF ACTIVITY IS FINISHING
						if (!isFinishing()) {
							if (bannerContainer != null)
								bannerContainer.setVisibility(View.GONE);


							if (closeButton != null)
								closeButton.setVisibility(View.GONE);
						}
					}
				});

				// Clicking the image hides the banner, removes the stored ADV_VALUE, opens the
				// banner link with ACTION_VIEW, then traces a click on a new event built from
				// advEvent.
				bannerImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							bannerContainer.setVisibility(View.GONE);
							closeButton.setVisibility(View.GONE);
							DM_App.mPrefs.edit().remove(ADV_VALUE).commit();

							LogUtils.i(TAG, "LINK = " + advEvent.getBannerLink());
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(advEvent.getBannerLink()));
							startActivity(i);
							try {
								if(tracker != null) {
									DMAdvEvent newEvent = new DMAdvEvent(advEvent);
									newEvent.setImgClickEvent();
									tracker.traceAdv(newEvent);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});


				// The close listener sits on closeBannerImage but hides the closeButton found
				// inside the container; the dismissal is traced on a new event as well.
				closeBannerImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						bannerContainer.setVisibility(View.GONE);
						closeButton.setVisibility(View.GONE);
						DM_App.mPrefs.edit().remove(ADV_VALUE).commit();
						try {
							if(tracker != null) {
								DMAdvEvent newEvent = new DMAdvEvent(advEvent);
								newEvent.setDismissEvent();
								tracker.traceAdv(newEvent);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});

				//FIRE IMPRESSION EVENT
				try {
					// The impression is traced right away, before the image finishes loading, and
					// is set on the passed event itself.
					if(tracker != null) {
						advEvent.setImpressionEvent();
						tracker.traceAdv(advEvent);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}


	//CHECKS IF THERE iS A COMMAND
	void checkCommand() {
		// Push commands are handled only while the activity is visible. Each is removed and
		// acknowledged twice (ack-engine, then exec-engine) before its type is read, so it is
		// consumed even if parsing fails. The first checkupdate command starts a background check
		// and ends the loop: for [A, checkupdate B, C], A and B are removed and acked while C
		// waits for a later call.
		ArrayList<DM_PushData> commands =DM_App.dmData.data.pushManager.getCommands();
		
		LogUtils.e(TAG, "ON RESUME - COMMANDS SIZE, [size="+commands.size()+"]");
		
		if (DM_App.isActivityVisible()){
		for(DM_PushData command : commands){
			DM_PushCommandHelper cmd = new DM_PushCommandHelper(command.xml);
			
			//REMOVING
			LogUtils.e(TAG, "=====================REMOVE ANYWAY=================================");
			LogUtils.e(TAG, "REMOVE MSG = " + command.id);
			DM_App.dmData.data.pushManager.removeMessage(command);
			LogUtils.e(TAG, "SEND ACK FOR MSG = " + command.id);

			//ACK
			dmHelper.bridge.pushAck(command.id, "ack-engine");
			dmHelper.bridge.pushAck(command.id, "exec-engine");
			
			try {		
				LogUtils.e(TAG, "======================================================");				
				// Command types other than checkupdate are consumed and acknowledged but trigger
				// nothing here; a parse failure is swallowed.
				if (cmd.getType()==DM_PushCommandHelper.CommandType.checkupdate){
					checkUpdatesOnBg(false);
					return;
				}
							} catch (Exception ex) {
				//NO COMMAND EXECUTION
			}
		}
		}
	}

	/**
	 * ASKS THE USER TO OPEN THE GIVEN URI (MISSING APP)
	 * @param marketUri
	 */
	public void openUrl(final Uri marketUri) {
		// On OK, marketUri opens in a new task; if starting the activity fails, for example when
		// nothing can handle the URI, the generic service-not-reachable error is shown.
		new AlertDialog.Builder(context)
				.setIcon(it.velreria.mdm.R.drawable.ic_launcher)
				.setTitle(getResources().getString(R.string.app_missing_title))
				.setMessage(getResources().getString(R.string.app_missing_msg))
				.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dlg, int which) {
						try {
							Intent myIntent = new Intent(Intent.ACTION_VIEW, marketUri);
							myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(myIntent);
						} catch (Exception ex) {
							showMyDialog(NotificationDialog.DIALOG_GENERIC_ERROR, getString(R.string.service_not_reachable));
						}
					}
				})
				.setNegativeButton(getResources().getString(R.string.later), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dlg, int which) {
						dlg.dismiss();
					}
				}).show();
	}

	/**
	 * ASKS THE USER TO DOWNLOAD THE APK AT THE GIVEN URL (MISSING APP)
	 * @param url
	 */
	public void downloadApk(final String url) {
		// While downloading is true only a toast appears; otherwise OK hands url to
		// DM_DownloadActivity.
		if (downloading) {
			Toast.makeText(context, R.string.download_in_progress_wait, Toast.LENGTH_LONG).show();
		} else {
			new AlertDialog.Builder(context)
					.setIcon(it.velreria.mdm.R.drawable.ic_launcher)
					.setTitle(getResources().getString(R.string.app_missing_title))
					.setMessage(getResources().getString(R.string.app_missing_msg))
					.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dlg, int which) {
							Intent intent=new Intent(context,DM_DownloadActivity.class);
							intent.putExtra("url",url);
							startActivity(intent);
						}
					})
					.setNegativeButton(getResources().getString(R.string.later), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dlg, int which) {
							dlg.dismiss();
						}
					}).show();
		}
	}

    /**
	 * APPLICATION UPDATE (ASKS THE USER UNLESS MANDATORY)
	 * @param update
	 * @throws Exception
	 */
	public void dmUpdate(final DM_AppUpdate update) throws Exception {


		// Nothing happens while a download is flagged. An invalid URL only shows a toast, a
		// mandatory update starts DM_DownloadActivity without asking, and an optional one prompts
		// first.
		String url = update.getUrl();
		String updateVersion = update.getVersion();

		if (!downloading) {
			if (!URLUtil.isValidUrl(url)) {
				Toast.makeText(this, getString(R.string.not_valid_url_error), Toast.LENGTH_SHORT).show();
			}else if(!update.isMandatory()){

				String message = getResources().getString(R.string.application_update_available);
				// In the template, # becomes the installed version and @ the offered one: a
				// template "# to @" with installed 1.0 and offered 1.1 reads "1.0 to 1.1".
				message = message.replaceAll("#", DM_Utils.getAppVersion(this)).replaceAll("@", updateVersion);

				Log.w("INSTALL CLIENT", "INSTALL CLIENT");
				new AlertDialog.Builder(this)
						.setIcon(it.velreria.mdm.R.drawable.ic_launcher)
						.setTitle(getResources().getString(R.string.update_available))
						.setMessage(message)
						.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								Intent intent=new Intent(context,DM_DownloadActivity.class);
								intent.putExtra("url",url );
								startActivity(intent);
							}


						})
						.setNegativeButton(getResources().getString(R.string.later), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// Declining records the time in state.last_app_update_ignore; the
								// dialog is not cancelable, so the user must pick a button.
								DM_App.dmData.state.last_app_update_ignore=System.currentTimeMillis();
								dialog.cancel();
							}
						}).setCancelable(false).show();

			}else{
				Intent intent=new Intent(context,DM_DownloadActivity.class);
				intent.putExtra("url",url);
				startActivity(intent);
			}
		}
	}

	/**
	 * check for data update using an HTTP request
	 */
	public void checkUpdatesOnBg(boolean forceUpdate){

			// dmHelper.updating is the shared in-progress flag: it is set before the bridge call,
			// reset here if the call throws, and otherwise cleared elsewhere, such as in
			// UpdateDataTask.onPostExecute. A second call while it is true only logs.
			try {
				if (!dmHelper.updating) {

					dmHelper.updating = true;

						//LAUNCHES SERVICE
						dmHelper.bridge.checkUpdate(false, forceUpdate);

				}else{
					LogUtils.i(TAG, "Already updating...");
				}
			} catch (Exception ex) {
				dmHelper.updating=false;
				ex.printStackTrace();
			}
	}
	/**
	 * check for data update using a UI THREAD REQUEST
	 */
	public void checkUpdatesOnUi(boolean forceUpdate){

			try {

				if (!dmHelper.updating) {
					// Progress is shown before the branch, so both paths leave a dialog up until a
					// later stopProgress.
					startProgress();
					// On the first run or without a unique ID, the unique ID is requested instead,
					// and updating stays false.
					if (!firstTime && DM_App.dmData.getData().info.getUniqueId() != null) {
						dmHelper.updating = true;
						dmHelper.bridge.checkUpdate(true, forceUpdate);
					} else {
						dmHelper.bridge.requestUniqueID();
					}


				}

			} catch (Exception ex) {
				// On failure the flag and the dialog are both reset, so the next call can try
				// again.
				dmHelper.updating = false;
				stopProgress();
				ex.printStackTrace();
			}
	}
	
	
	public void requestFinish(){
		// The new Handler binds to the calling thread's Looper, so this must run on a thread that
		// has one, normally the main thread; finish happens after the current message is
		// processed.
		Handler handler = new Handler();
		handler.post(new Runnable(){
			@Override
			public void run() {
				finish();
			}
		});
	
	}
	

	/**
	 * HIDES PROGRESS DIALOG
	 */
	public void stopProgress() {

		try {
			// dismiss throws while myProgressDialog is still null; that is swallowed so
			// progressVisible is reset in every case.
			myProgressDialog.dismiss();
		}catch(Exception ex){
		}
		progressVisible=false;
	}

	/**
	 * SHOWS PROGRESS DIALOG
	 */
	public void startProgress() {
		// progressVisible keeps repeated calls from stacking dialogs: a second startProgress
		// before stopProgress does nothing.
		if(!progressVisible){
			myProgressDialog = ProgressDialog.show(context,null,
					getResources().getString(R.string.progress_dialog));
			progressVisible=true;
		
		}
	}
	
	
	/**
	 * Inner class, so it uses the activity's fields and progress methods: onPreExecute and
	 * onPostExecute run on the main thread around dmHelper.updateData(), which runs on a worker
	 * thread.
	 */
	public class UpdateDataTask extends AsyncTask<Void, Void, Boolean> {


		boolean showProgress=true;

		public UpdateDataTask(boolean myShowProgress){
			showProgress=myShowProgress;
		}
		
		@Override
		protected void onPreExecute() {
			if (showProgress)
				startProgress();

			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			return dmHelper.updateData();
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			super.onPostExecute(success);
			// When progress was shown, the menu position returns to the top level "0" after the
			// refresh.
			if (showProgress) {
				stopProgress();
				//SET CURRENT FATHER TO 0
				dmHelper.currentFather="0";
			}

			try {
				if (sideMenu==null) {
					sideMenu = new SideMenuFragment();
				}else{
					sideMenu.updateItems();
				}

			}catch(Exception ex){
				ex.printStackTrace();
			}

			//DATA UPDATE OPERATIONS in onstart / foreground
			if(!DM_App.appIsReady) {
				// Until the app is ready, a completed refresh posts APP_READY, which starts the
				// onstart chain; afterwards it just reloads the menu if it is visible.
				EventBus.getDefault().post(new UiEvent(DM_Constants.UI_EVENTS.APP_READY.ordinal(), null));
			}else{
				if (mContent==dmFragment) {
					dmFragment.reloadView();
				}
			}

			//CHECK FOR COMMANDS (like push)
			if (DM_App.dmData.data.pushManager.getCommands().size() > 0) {
				// Any stored push commands are processed after each refresh.
				checkCommand();
			}

			// Clears the shared flag set by checkUpdatesOnBg or checkUpdatesOnUi, so the next
			// check can start.
			if (dmHelper.updating)
				dmHelper.updating=false;

		
		}

	}



}
