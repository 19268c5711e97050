/*
 * Stores and reads the agent's server settings as strings in the shared preferences held by
 * MDMFacade, one prefixed key per setting. No value is kept in the object: every getter and setter
 * goes through MDMFacade.getInstance() to the preferences, so any instance sees the latest
 * committed value.
 */
package it.velreria.mdm.model;

import android.content.SharedPreferences;

import it.velreria.mdm.MDMFacade;

/**
 * Configurazione dell' agente MDM verso il server MDM.
 * I valori sono salvati nelle preference MDM, cosi' restano validi anche quando l' agente
 * viene avviato da un push, da un allarme o dal DeviceAdminReceiver.
 */
public class ConfigurationAPI {

	/**
	 * The class-name prefix keeps these keys apart from other entries in the same preferences
	 * file.
	 */
	private static final String KEY_MOBILE_CONFIG_URL = "ConfigurationAPI_mobile_config_url";
	private static final String KEY_GROUP_CODE = "ConfigurationAPI_group_code";
	private static final String KEY_INSTANCE_CODE = "ConfigurationAPI_instance_code";
	private static final String KEY_TECHNOLOGY = "ConfigurationAPI_technology";
	private static final String KEY_CLIENT_ID = "ConfigurationAPI_client_id";
	private static final String KEY_CLIENT_SECRET = "ConfigurationAPI_client_secret";
	private static final String KEY_SENDER_ID = "ConfigurationAPI_sender_id";
	private static final String KEY_CHECKIN_URL = "ConfigurationAPI_checkin_url";
	private static final String KEY_MAGIC = "ConfigurationAPI_magic";
	private static final String KEY_SERVER_BASE_URL = "ConfigurationAPI_server_base_url";

	/** Le API del server MDM non hanno versione nell' URL */
	private static final String SERVER_API_VERSION = "";

	private SharedPreferences getSharedPreference() {
		// Looked up again on every access rather than kept in a field.
		return MDMFacade.getInstance().getSharedPreference();
	}

	private void setValue(String key, String value) {
		SharedPreferences.Editor editor = getSharedPreference().edit();
		editor.putString(key, value);
		// commit writes synchronously, so the value is stored before the setter returns and a
		// receiver or service started next can read it.
		editor.commit();
	}

	private String getValue(String key) {
		// A key that was never set reads as an empty string, not null, so callers need to test for
		// blank values rather than for null.
		return getSharedPreference().getString(key, "");
	}

	public void setMobileConfigUrl(String value) {
		setValue(KEY_MOBILE_CONFIG_URL, value);
	}

	public void setGroupCode(String value) {
		setValue(KEY_GROUP_CODE, value);
	}

	public String getInstanceCode() {
		return getValue(KEY_INSTANCE_CODE);
	}

	public void setInstanceCode(String value) {
		setValue(KEY_INSTANCE_CODE, value);
	}

	public void setTechnology(String value) {
		setValue(KEY_TECHNOLOGY, value);
	}

	public String getClientID() {
		return getValue(KEY_CLIENT_ID);
	}

	public void setClientID(String value) {
		setValue(KEY_CLIENT_ID, value);
	}

	public String getClientSecret() {
		return getValue(KEY_CLIENT_SECRET);
	}

	public void setClientSecret(String value) {
		setValue(KEY_CLIENT_SECRET, value);
	}

	public void setSenderID(String value) {
		setValue(KEY_SENDER_ID, value);
	}

	public void setCheckinUrl(String value) {
		setValue(KEY_CHECKIN_URL, value);
	}

	public String getMagic() {
		return getValue(KEY_MAGIC);
	}

	public void setMagic(String value) {
		setValue(KEY_MAGIC, value);
	}

	public String getServerBaseUrl() {
		return getValue(KEY_SERVER_BASE_URL);
	}

	public void setServerBaseUrl(String value) {
		setValue(KEY_SERVER_BASE_URL, value);
	}

	public String getServerAPIVersion() {
		return SERVER_API_VERSION;
	}
}
