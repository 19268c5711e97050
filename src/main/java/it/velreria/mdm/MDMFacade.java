/*
 * Keeps the app's device-management state: one process-wide instance made by init, a
 * ConfigurationAPI filled from launch extras, and flags and counters in a private
 * SharedPreferences file named after the package plus ".MDM". getInstance returns null until init
 * has run; init also sets up the DBFlow database. Getters read preferences with defaults, and
 * setters write through three setValue overloads that commit synchronously. The last three methods
 * check, request or remove device-admin status for MDMDeviceAdminReceiver through
 * DevicePolicyManager.
 */
package it.velreria.mdm;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.raizlabs.android.dbflow.config.FlowManager;

import it.velreria.mdm.model.ConfigurationAPI;
import it.velreria.mdm.service.MDMDeviceAdminReceiver;
import it.velreria.mdm.ui.activities.AdminPermissionActivity;

public class MDMFacade {
	private static final String KEY_MDM_CONFIGURATED = "MDMFacade_configurated";
	private static final String KEY_REGISTERED = "MDMFacade_resgistered";
	private static final String KEY_DEVICE_ACTIVATED = "MDMFacade_device_activated";
	private static final String KEY_FIRST_TIME_ENROLLMENT = "MDMFacade_first_time_enrollment";
	private static final String KEY_POLICY = "MDMFacade_policy";
	private static final String KEY_GPS_RETRY = "MDMFacade_max_gps_notify_retry";
	/**
	 * Used when neither the launch bundle nor the preferences hold a GPS limit.
	 */
	private static final int DEFAULT_MAX_NOTIFY_GPS = 3;
    private static final String KEY_GPS_RETRY_COUNT = "MDMFacade_max_gps_notify_retry_count";

	private static final String PROTOCOLL_MOBILE_CONFIG = "https://";
	private static final String TAG = "MDMFacade";
	
	private static MDMFacade _instance;
	private static boolean _initialized = false;
	private Context _context;
	private ConfigurationAPI _confAPI;
	
	private static void initMDMDatabase(Context c) {
		
		FlowManager.init(c);
	}
	
	
	/**
	 * Each call replaces the instance; with a bundle the GPS limit (3 if absent), the
	 * configuration and the configured flag are written, with null nothing is written and earlier
	 * preferences remain.
	 */
	public static void init(Bundle bundle, Context c) {
		_instance = new MDMFacade(c);
		if (bundle!=null) {
			_instance.setMaxGPSNotification(bundle.getInt(KEY_GPS_RETRY,DEFAULT_MAX_NOTIFY_GPS));
			_instance.initConfApi(bundle);
			_instance.setConfigurated(true);
		}
		initMDMDatabase(c);
		_initialized=true;
	}
	
	public static boolean isInit() {
		return _initialized;
	}
	
	public static MDMFacade getInstance() {
		return _instance;
	}
	
	public SharedPreferences getSharedPreference() {		
		// For a package named a.b the file is a.b.MDM.
		final String SP_FILENAME = _context.getPackageName()+".MDM";
		SharedPreferences mainPref = _context.getSharedPreferences(SP_FILENAME,
				Context.MODE_PRIVATE);
		return mainPref;
	}
	
	/**
	 * Reads the same file without an instance, so it works before init.
	 */
	public static SharedPreferences getSharedPreference(Context c) {		
		final String SP_FILENAME = c.getPackageName()+".MDM";
		SharedPreferences mainPref = c.getSharedPreferences(SP_FILENAME,
				Context.MODE_PRIVATE);
		return mainPref;
	}
	
	protected void initConfApi(Bundle b) {
		_confAPI = new ConfigurationAPI();
		_confAPI.setMobileConfigUrl(PROTOCOLL_MOBILE_CONFIG+b.getString("dm_base_url")+"/services-post/statement?enroll-mobileconfig");
		_confAPI.setGroupCode(b.getString("group_code"));
		_confAPI.setInstanceCode(b.getString("instance_code"));
		_confAPI.setTechnology(b.getString("technology"));
		_confAPI.setClientID(b.getString("it.velreria.EXTRA_DM_UNIQUE_DEVICE_ID"));
		setConfigurated(true);
	}
	
	public MDMFacade(Context ctx) {
		this._context = ctx;
		// The configuration object exists from construction, so getConfigurationAPI returns
		// non-null even before initConfApi.
		this._confAPI = new ConfigurationAPI();
	}
	
	public ConfigurationAPI getConfigurationAPI() {
		return this._confAPI;
	}
	
	public boolean isRegistered() {
		return getSharedPreference().getBoolean(KEY_REGISTERED, false);
	}
	
	public boolean isMDMConfigurated() {
		return getSharedPreference().getBoolean(KEY_MDM_CONFIGURATED, false);
	}
	
	public boolean isDeviceActive() {
		return getSharedPreference().getBoolean(KEY_DEVICE_ACTIVATED, false);
	}
	
	public void setFirstTimeEnrollment(boolean value) {
		setValue(KEY_FIRST_TIME_ENROLLMENT, value);
	}
	
	public boolean isFirstTimeEnrollment() {
		// Defaults to true, so enrollment counts as first-time until it is set false.
		return getSharedPreference().getBoolean(KEY_FIRST_TIME_ENROLLMENT, true);
	}
	
	public void setDeviceActive(boolean value) {
		setValue(KEY_DEVICE_ACTIVATED, value);
	}
	
	public void setPolicy(String value) {
		setValue(KEY_POLICY, value);
	}
	
	public String getPolicy() {
		return getSharedPreference().getString(KEY_POLICY, "");
	}

	/**
	 * Empties every in-memory configuration field and restores the preference flags, policy and
	 * GPS limit 3 to their fresh state; the device-active flag and the GPS retry count are left as
	 * stored.
	 */
	public void resetData() {
		this._confAPI.setSenderID("");
		this._confAPI.setCheckinUrl("");
		this._confAPI.setMagic("");
		this._confAPI.setGroupCode("");
		this._confAPI.setClientID("");
		this._confAPI.setClientSecret("");
		this._confAPI.setInstanceCode("");
		this._confAPI.setMobileConfigUrl("");
		this._confAPI.setTechnology("");
		setFirstTimeEnrollment(true);
		setMaxGPSNotification(3);
		setRegistered(false);
		setPolicy("");
		setConfigurated(false);
	}
	
	public void setRegistered(boolean value) {
		setValue(KEY_REGISTERED, value);
	}
	
	protected void setConfigurated(boolean value) {
		setValue(KEY_MDM_CONFIGURATED, value);
	}
	
	private void setValue(String key, String value) {
		SharedPreferences.Editor editor = getSharedPreference().edit();
		editor.putString(key, value);
		// commit writes synchronously, so a read right after this returns the new value.
		editor.commit();
	}
	
	private void setValue(String key, boolean value) {
		SharedPreferences.Editor editor = getSharedPreference().edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	private void setValue(String key, int value) {
		SharedPreferences.Editor editor = getSharedPreference().edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public void setCurrentGPSRetryCount(int n) {
		setValue(KEY_GPS_RETRY_COUNT, n);
	}
	
	public int getCurrentGPSRetryCount() {
		// Without a stored count this returns the current limit, e.g. 3 before any
		// setMaxGPSNotification.
		return getSharedPreference().getInt(KEY_GPS_RETRY_COUNT, getMaxGPSNotification());
	}
	
	public void setMaxGPSNotification(int n) {
		setValue(KEY_GPS_RETRY, n);
	}
	
	public int getMaxGPSNotification() {
		return getSharedPreference().getInt(KEY_GPS_RETRY, DEFAULT_MAX_NOTIFY_GPS);
	}

	public boolean isAdminActive() {
		DevicePolicyManager devicePolicyManager = (DevicePolicyManager)_context.getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName demoDeviceAdmin = new ComponentName(_context.getApplicationContext(), MDMDeviceAdminReceiver.class);
		return devicePolicyManager.isAdminActive(demoDeviceAdmin);
	}
	
	
	public void activateAdminIfDisabled() {
		DevicePolicyManager devicePolicyManager = (DevicePolicyManager)_context.getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName demoDeviceAdmin = new ComponentName(_context.getApplicationContext(), MDMDeviceAdminReceiver.class);
		// The permission screen opens only when admin is inactive; FLAG_ACTIVITY_NEW_TASK is
		// required because it starts from the application context, not an activity.
		if (devicePolicyManager.isAdminActive(demoDeviceAdmin)==false) {
			Intent intent = new Intent(_context.getApplicationContext(), AdminPermissionActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			_context.getApplicationContext().startActivity(intent);
		}
	}
	
	public void deactivateAdminIfActived() {
		DevicePolicyManager devicePolicyManager = (DevicePolicyManager)_context.getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName demoDeviceAdmin = new ComponentName(_context.getApplicationContext(), MDMDeviceAdminReceiver.class);
		if (devicePolicyManager.isAdminActive(demoDeviceAdmin)) {
			// Removal is requested only when admin is active, so calling this twice does nothing
			// the second time.
			devicePolicyManager.removeActiveAdmin(demoDeviceAdmin);
		}
	}
}
