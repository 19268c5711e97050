/*
 * Shows a sign-in form or, once a user is logged in, a profile grid, and switches between them as
 * the result events of login and logout arrive. onCreateView inflates the layout, registers the
 * fragment on the default EventBus and wires each button. Login, logout and Facebook sign-in show
 * a progress dialog and call into dmHelper.bridge. The outcome comes back later as a UiEvent,
 * whose handlers dismiss that dialog, show a toast and call drawgui to rebuild the screen from the
 * current user held in shared data.
 */
package it.velreria.app.ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import it.velreria.app.DM_App;
import it.velreria.app.engine.DM_Config;
import it.velreria.app.engine.DM_Constants;
import it.velreria.app.engine.helpers.DM_Helper;
import it.velreria.app.engine.helpers.DM_LauncherManager;
import it.velreria.app.engine.helpers.NetworkHelper;
import it.velreria.app.engine.model.DM_Service;
import it.velreria.app.event.ChangeContentEvent;
import it.velreria.app.event.UiEvent;
import it.velreria.app.ui.activities.DM_AbstractActivity;
import it.velreria.app.ui.dialogs.NotificationDialog;
import it.velreria.app.utils.LogUtils;
import it.velreria.app.utils.UIUtils;
import it.velreria.engine.shared.model.DM_UserInfo;
import it.velreria.engine.socials.SocialLoginActivity;
import it.velreria.engine.socials.SocialLoginEvent;
import it.velreria.pedemontana.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The progress dialog field links each outgoing bridge call to the event handler that later
 * dismisses it, so a request must show the dialog before the matching result event is handled.
 */
public class ProfileFragment extends Fragment {
	private static final String TAG = LogUtils.makeLogTag (ProfileFragment.class);
	private ProgressDialog progressSplashDialog;

	private Context context;
	private EditText userEdit;
	private EditText pwdEdit;
	private View loginButton;
	private View logoutButton;
	private View registerButton;
	private View passwordButton;
	private DM_Helper dmHelper;	
	private View profileLayout;
	private ImageView profileImage;
	private GridLayout profileGrid;
	private View formLayout;
	private Animation shake;
	private DM_Service service;
	private View home_button;

	private View layout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no parent container the fragment has no view, so it returns before any registration
		// or wiring.
		if (container == null) {
			return null;
		}
		// The check avoids registering the same fragment twice when the view is created again; the
		// registration lasts until onDestroy, not onDestroyView.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		context = getActivity();
		dmHelper = DM_Helper.getInstance(context);

		layout = inflater.inflate(R.layout.fragment_profile, container, false);

		shake = AnimationUtils.loadAnimation(context, R.anim.shake);
		profileLayout = layout.findViewById(R.id.profileLayout);

		profileImage = (ImageView) layout.findViewById(R.id.profileImage); 
		profileGrid = (GridLayout) layout.findViewById(R.id.grid_info);
		formLayout = layout.findViewById(R.id.formLayout);

		loginButton = layout.findViewById(R.id.login_button);
		registerButton = layout.findViewById(R.id.register_button);
		passwordButton = layout.findViewById(R.id.password_forgot_button);
		logoutButton = layout.findViewById(R.id.logout_button);
		home_button = layout.findViewById(R.id.home_button);

		try {
			// The lookup key is lowercased before the search; the tracking calls below read
			// service.getId().
			service = DM_App.dmData.data.getEmbeddedByName("Login-SSO".toLowerCase());	
		} catch (Exception e) {

		}

		// Hidden buttons keep their place in the layout because INVISIBLE is used, not GONE.
		if(!dmHelper.isRegistrationEmbeddedEnabled()){
			registerButton.setVisibility(View.INVISIBLE);
			LogUtils.wtf(TAG, "NO REGISTRATION");
		}

		if(!dmHelper.isForgotPasswordEnabled()){
			passwordButton.setVisibility(View.INVISIBLE);
			LogUtils.wtf(TAG, "NO RECOVER PASSWORD");
		}

		userEdit = (EditText) layout.findViewById(R.id.username);
		pwdEdit = (EditText) layout.findViewById(R.id.password);

		home_button.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Posts a content change stamped with the current time, so the host can move away
				// from this section.
				EventBus.getDefault().post(new ChangeContentEvent(null, true, null, System.currentTimeMillis(), DM_Constants.UI_EVENTS.CHANGE_CONTENT.ordinal()));
			}
		});

		logoutButton.setOnClickListener(new  View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Without a connection only a notification dialog appears; no tracking, progress
				// dialog or bridge call happens.
				if(!NetworkHelper.checkConnection(context)){
					showMyDialog(NotificationDialog.NETWORK_REQUIRED_FOR_SECTION,"");							
				}else{
					DM_AbstractActivity.getInstance().tracker.traceCustom(DM_Config.DMA_CATEGORIES.ProfileMenu.name(), DM_Config.DMA_ACTIONS.Click.name(), 
							service.getId(), DM_Config.DMA_LABELS.Logout.name(), 1, 0, null);
					// The dialog is shown before the logout call so that loggedOut or logoutError
					// has a dialog to dismiss.
					progressSplashDialog = ProgressDialog.show(context, null, getResources().getString(R.string.progress_dialog));
					dmHelper.bridge.logout(); 
				}
			}
		});

		loginButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {	
				// The click is traced before the network check, so it is recorded even when there
				// is no connection.
				DM_AbstractActivity.getInstance().tracker.traceCustom(DM_Config.DMA_CATEGORIES.LoginMenu.name(), DM_Config.DMA_ACTIONS.Click.name(), service.getId(), DM_Config.DMA_LABELS.OK.name(), 
						1, 0, null);

				String usrValue = null;
				String pwdValue = null;

				if(!NetworkHelper.checkConnection(context)){
					showMyDialog(NotificationDialog.NETWORK_REQUIRED_FOR_SECTION,"");							
				}else{

					// Both values are trimmed, so a password of only spaces becomes an empty
					// string.
					if(pwdEdit != null && pwdEdit.getText() != null)
						pwdValue = pwdEdit.getText().toString().trim();
					if(userEdit != null && userEdit.getText() != null)
						usrValue = userEdit.getText().toString().trim();


					if(pwdValue != null && usrValue != null && pwdValue.length() <= 0 
							&& !checkParameterEmail(usrValue)){

						Toast.makeText(context, R.string.bad_field, Toast.LENGTH_SHORT).show();
					}else{
						// The keyboard is closed and the dialog shown before the bridge call; the
						// result arrives as a LOGGED_IN, LOGIN_ERROR or PROFILE_TIMEOUT event.
						hideKeyboard();
						progressSplashDialog = ProgressDialog.show(context, null, getResources().getString(R.string.progress_dialog));
						dmHelper.bridge.login(usrValue, pwdValue); 
					}

				}
			}		
		});



		registerButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				DM_AbstractActivity.getInstance().tracker.traceCustom(DM_Config.DMA_CATEGORIES.LoginMenu.name(), DM_Config.DMA_ACTIONS.Click.name(), service.getId(), "registration", 
						1, 0, null);

				// Sign-up and password recovery are handed to the launcher manager, with no
				// network check here.
				new DM_LauncherManager(context).callSignup();
			}
		});

		passwordButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				DM_AbstractActivity.getInstance().tracker.traceCustom(DM_Config.DMA_CATEGORIES.LoginMenu.name(), DM_Config.DMA_ACTIONS.Click.name(), service.getId(), "password_recovery", 
						1, 0, null);

				new DM_LauncherManager(context).callPasswordRescue();
			}
		});

		// The listener below is set whether or not the provider is enabled; only visibility
		// depends on the flag.
		if(dmHelper.isFacebookLoginEnabled()){
			layout.findViewById(R.id.fb_login_button).setVisibility(View.VISIBLE);
		}
		layout.findViewById(R.id.fb_login_button).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if(!NetworkHelper.checkConnection(context)){
					showMyDialog(NotificationDialog.NETWORK_REQUIRED_FOR_SECTION,"");							
				}else{
					// The type extra names the provider for SocialLoginActivity, next to that
					// provider's id and secret keys. Its result returns as a SocialLoginEvent.
					Bundle b = new Bundle();
					b.putString("type", "facebook");
					b.putString("fb_id", DM_Config.FB_ID);
					b.putString("fb_secret", DM_Config.FB_SECRET);
					Intent intent = new Intent(context, SocialLoginActivity.class);
					intent.putExtras(b);
					startActivity(intent);
				}
			}
		});

		if(dmHelper.isTwitterLoginEnabled()){
			layout.findViewById(R.id.tw_login_button).setVisibility(View.VISIBLE);
		}
		layout.findViewById(R.id.tw_login_button).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if(!NetworkHelper.checkConnection(context)){
					showMyDialog(NotificationDialog.NETWORK_REQUIRED_FOR_SECTION,"");							
				}else{
					Bundle b = new Bundle();
					b.putString("type", "twitter");
					b.putString("tw_id", DM_Config.TW_ID);
					b.putString("tw_secret", DM_Config.TW_SECRET);
					Intent intent = new Intent(context, SocialLoginActivity.class);
					intent.putExtras(b);
					startActivity(intent);
				}
			}
		});

		if(dmHelper.isGoogleLoginEnabled()){
			layout.findViewById(R.id.google_login_button).setVisibility(View.VISIBLE);
		}
		layout.findViewById(R.id.google_login_button).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if(!NetworkHelper.checkConnection(context)){
					showMyDialog(NotificationDialog.NETWORK_REQUIRED_FOR_SECTION,"");							
				}else{
					Bundle b = new Bundle();
					b.putString("type", "google");
					b.putString("gplus_id", DM_Config.GPLUS_ID);
					b.putString("gplus_secret", DM_Config.GPLUS_SECRET);
					Intent intent = new Intent(context, SocialLoginActivity.class);
					intent.putExtras(b);
					startActivity(intent);
				}
			}
		});

		drawgui();

		return layout;
	}

	/**
	 * Unregistering here balances the registration in onCreateView, so no event reaches a
	 * destroyed fragment.
	 */
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Called by EventBus on the main thread, which is why it may touch views and dialogs directly.
	 */
	@SuppressWarnings("unused")
	public void onEventMainThread(UiEvent event) {

		String eventName = "???";

		try{
			// eventType is used as an index into the enum values; if it is out of range the
			// exception is swallowed and the log shows "???".
			eventName = DM_Constants.UI_EVENTS.values()[event.eventType].name();
		}catch(Exception e){}

		LogUtils.printTitle(TAG, "- UI EVENT = " + eventName + "["+event.eventType+"] -", ":");

		// Each branch compares eventType with an enum ordinal, so the order of UI_EVENTS must stay
		// in step with whatever sets eventType. Any other event type is only logged.
		if(event.eventType == DM_Constants.UI_EVENTS.LOGOUT_ERROR.ordinal()){
			logoutError();
		}else if(event.eventType == DM_Constants.UI_EVENTS.LOGIN_ERROR.ordinal()) {
			loginError();
		}else if(event.eventType == DM_Constants.UI_EVENTS.LOGGED_IN.ordinal()){
			loggedIn();
		}else if(event.eventType == DM_Constants.UI_EVENTS.LOGGED_OUT.ordinal()){
			loggedOut();
		}else if(event.eventType == DM_Constants.UI_EVENTS.PROFILE_TIMEOUT.ordinal()){
			timeoutError();
		}else{
			LogUtils.wtf(TAG, "DO NOTHING");
		}


	}

	@SuppressWarnings("unused")
	public void onEventMainThread(SocialLoginEvent event){
		if(event.socialName.equals("facebook")){
			hideKeyboard();
			progressSplashDialog = ProgressDialog.show(context, null, getResources().getString(R.string.progress_dialog));
			dmHelper.bridge.loginWithFacebbok(event.accessToken); 
		}
	}

	/**
	 * The username field's window token names the fragment's window, so the keyboard is hidden
	 * whichever field has focus.
	 */
	void hideKeyboard(){  
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(userEdit.getWindowToken(), 0);  
	}


	/**
	 * After a logout the tracker is told the user changed, and drawgui then finds no logged-in
	 * user and shows the form again.
	 */
	public void loggedOut(){
		DM_AbstractActivity.getInstance().tracker.traceCustom(DM_Config.DMA_CATEGORIES.ProfileMenu.name(), DM_Config.DMA_ACTIONS.Result.name(), 
				service.getId(), DM_Config.DMA_LABELS.Success.name(), 1, 0, null);
		DM_AbstractActivity.getInstance().tracker.onUserChanged();
		progressSplashDialog.dismiss();
		Toast.makeText(context, R.string.logout_ok, Toast.LENGTH_SHORT).show();
		drawgui();
	}

	/**
	 * The user change is reported before the success is traced, and drawgui then switches to the
	 * profile grid.
	 */
	public void loggedIn(){		
		DM_AbstractActivity.getInstance().tracker.onUserChanged();
		DM_AbstractActivity.getInstance().tracker.traceCustom(DM_Config.DMA_CATEGORIES.LoginMenu.name(), DM_Config.DMA_ACTIONS.Result.name(), 
				service.getId(), DM_Config.DMA_LABELS.Success.name(), 1, 0, null);
		progressSplashDialog.dismiss();
		drawgui();
		Toast.makeText(context, R.string.login_ok, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The password is cleared and the form shakes, while the username stays for a retry.
	 */
	public void loginError(){
		DM_AbstractActivity.getInstance().tracker.traceCustom(DM_Config.DMA_CATEGORIES.LoginMenu.name(), DM_Config.DMA_ACTIONS.Result.name(), 
				service.getId(), DM_Config.DMA_LABELS.Fail.name(), 1, 0, null);

		progressSplashDialog.dismiss();
		pwdEdit.setText("");
		formLayout.startAnimation(shake);
		Toast.makeText(context, R.string.login_failed, Toast.LENGTH_SHORT).show();
	}

	public void logoutError(){
		DM_AbstractActivity.getInstance().tracker.traceCustom(DM_Config.DMA_CATEGORIES.ProfileMenu.name(), DM_Config.DMA_ACTIONS.Result.name(), 
				service.getId(), DM_Config.DMA_LABELS.Fail.name(), 1, 0, null);
		progressSplashDialog.dismiss();
		pwdEdit.setText("");

		Toast.makeText(context, R.string.logout_failed, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A timeout only dismisses the dialog and warns; it is not traced and the fields keep their
	 * text.
	 */
	public void timeoutError(){
		progressSplashDialog.dismiss();
		Toast.makeText(context, R.string.label_timeout, Toast.LENGTH_SHORT).show();
	}


	public void showMyDialog(int type, String message){
		NotificationDialog.showDialog(context,type,message);
	}

	/**
	 * Rebuilds the screen from DM_Helper.dmData.data.currentUser. With no user, or a user who is
	 * not logged in, it shows the form. Otherwise it shows the profile with one grid row per
	 * visible field.
	 */
	public void drawgui(){
		DM_UserInfo userInfo = DM_Helper.dmData.data.currentUser;
		if(userInfo != null && userInfo.isLoggedIn()){
			try{
				// Old rows are removed first because drawgui runs again after each login, so the
				// grid does not fill up with duplicates.
				profileGrid.removeAllViews();
			}catch(Exception e){
				e.printStackTrace();
			}

			DM_AbstractActivity.getInstance().tracker.traceView(DM_Config.DMA_LABELS.ProfileMenu.name(), 1);

			// When no picture is shown the image view is set to GONE, so the grid moves up into
			// its space.
			if(userInfo.isPicVisible() && userInfo.getPictureUrl() != null) 
				DM_App.imgLoader.displayImage(userInfo.getPictureUrl(), profileImage, DM_App.options);
			else
				profileImage.setVisibility(View.GONE);

			formLayout.setVisibility(View.GONE);
			profileLayout.setVisibility(View.VISIBLE);


			Point size = new Point();
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metrics);
			size.x = metrics.widthPixels;
			size.y = metrics.heightPixels;

			int screenWidth = size.x;
			// A quarter of the screen width in pixels; for a 1080 pixel wide display this is 270.
			int aQuarter = (int) (screenWidth * 0.25);

			int row = 0;
			profileGrid.setColumnCount(2);

			// row only grows for fields that are shown, so rows stay packed; with the name hidden
			// and the username visible, the username goes in row 0.
			if(userInfo.isNameVisible())
				addGridRow(row++, aQuarter, getString(R.string.label_name), userInfo.getName() + " " + userInfo.getSurname());

			if(userInfo.isUsernameVisible())
				addGridRow(row++, aQuarter, getString(R.string.label_username), userInfo.getUserName());

			if(userInfo.isEmailVisible())
				addGridRow(row++, aQuarter, getString(R.string.label_email), userInfo.getEmail());

			if(userInfo.isProfileVisible())
				addGridRow(row++, aQuarter, getString(R.string.label_profile), userInfo.getProfile());
		}else{
			DM_AbstractActivity.getInstance().tracker.traceView(DM_Config.DMA_LABELS.LoginMenu.name(), 1);
			profileLayout.setVisibility(View.GONE);
			formLayout.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Adds a label in column 0 and its value in column 1 of the same row. The 5 pixel right and
	 * left margins keep the two cells apart.
	 */
	private void addGridRow(int row, int aQuarter, String label, String value){

		// label cell in the first column
		GridLayout.LayoutParams labelParam = new GridLayout.LayoutParams();
		labelParam.setGravity(Gravity.LEFT);
		labelParam.columnSpec = GridLayout.spec(0);
		labelParam.rowSpec = GridLayout.spec(row);
		labelParam.rightMargin = 5;

		TextView tv_label = new TextView(context);
		tv_label.setText(label);
		tv_label.setTypeface(UIUtils.Roboto_Light);
		tv_label.setLayoutParams(labelParam);

		profileGrid.addView(tv_label,labelParam);

		GridLayout.LayoutParams valueParam = new GridLayout.LayoutParams();
		valueParam.setGravity(Gravity.LEFT);
		valueParam.columnSpec = GridLayout.spec(1);
		valueParam.rowSpec = GridLayout.spec(row);
		valueParam.leftMargin = 5;

		TextView tv_value = new TextView(context);
		tv_value.setText(value);
		tv_value.setLayoutParams(valueParam);
		tv_value.setTypeface(UIUtils.Roboto_Regular);

		profileGrid.addView(tv_value,valueParam);
	}


	/**
	 * Fills only column 0, as a bold label or a plain text cell, with a 5 pixel margin on each
	 * side.
	 */
	private void addGridSingleRow(int row, String text, boolean isLabel){
		if(isLabel){
			GridLayout.LayoutParams labelParam = new GridLayout.LayoutParams();
			labelParam.setGravity(Gravity.LEFT);
			labelParam.columnSpec = GridLayout.spec(0);
			labelParam.rowSpec = GridLayout.spec(row);
			labelParam.leftMargin = 5;
			labelParam.rightMargin = 5;

			TextView tv_label = new TextView(context);
			tv_label.setText(text);
			tv_label.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			tv_label.setLayoutParams(labelParam);

			profileGrid.addView(tv_label,labelParam);
		}else{
			GridLayout.LayoutParams valueParam = new GridLayout.LayoutParams();
			valueParam.setGravity(Gravity.LEFT);
			valueParam.columnSpec = GridLayout.spec(0);
			valueParam.rowSpec = GridLayout.spec(row);
			valueParam.leftMargin = 5;
			valueParam.rightMargin = 5;


			TextView tv_value = new TextView(context);
			tv_value.setText(text);
			tv_value.setLayoutParams(valueParam);
			profileGrid.addView(tv_value,valueParam);
		}

	}

	public boolean checkParameterEmail(String email) {
		Pattern pattern = Pattern
				.compile("^([a-zA-Z0-9_.-])+@([a-zA-Z0-9_.-])+\\.([a-zA-Z])+([a-zA-Z])+");
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}


}
