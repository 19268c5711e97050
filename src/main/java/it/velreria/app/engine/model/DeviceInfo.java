/*
 * Gathers device details into a bean from an Android Context: a persistent id plus screen, OS,
 * model, language, root and app version values. The id is read from private shared preferences.
 * When it is absent, it is created once from the Google InstanceID and reused on later runs. The
 * same id fills every hardware identifier field, so none of them holds a real MAC, serial or IMEI.
 * registrationCode is left null by both constructors and is only set through its setter.
 */
package it.velreria.app.engine.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.iid.InstanceID;

import it.velreria.app.utils.DM_Utils;

public class DeviceInfo {

	private String generatedId;
	
	private String wifiMac;
	private String bluetoothMac;
	private String ethernetMac;
	private String serialNumber;
	private String imei;
	private String universalId;
	private String sim;
	
	private boolean rooted;
	private Float scaledDensity;
	private String screenResolution;
	private String appVersion;
	private String deviceModel;
	private String osVersion;
	private String language;
	
	private String registrationCode;
	
	
	/**
	 * Leaves every field at its default: null, or false for rooted.
	 */
	public DeviceInfo() {
		super();
	}
	
	public DeviceInfo(Context context) {
		super();
		try {
			SharedPreferences preferences = context.getSharedPreferences("Pedemontana", Context.MODE_PRIVATE);
			// The literal string "null" is the default and marks that no id has been stored yet.
			String instantId = preferences.getString("uniqueid", "null");
			if (instantId.equals("null")) {
				// Generated only on first run; the suffix is added before storing, so later reads
				// return the same suffixed value.
				instantId = InstanceID.getInstance(context).getId()+":D";
				
				SharedPreferences.Editor editor = preferences.edit();
		        editor.putString("uniqueid", instantId);
		        // apply() writes in the background, while the local value is used at once below.
		        editor.apply();
			}
			
			//set Ids
			setGeneratedId(instantId);
			setUniversalId(instantId);
			
			//set identificativi rete/sistema
			setWifiMac(instantId);
			setBluetoothMac(instantId);
			setEthernetMac(instantId);
			setSerialNumber(instantId);
			setImei(instantId);
			
			//set MISC
			setRooted(DM_Utils.isRooted());
			setScaledDensity(DM_Utils.getScaledDensity(context));
			// Stored as the string form of whatever getRealSize returns.
			setScreenResolution(DM_Utils.getRealSize(context).toString());
			setOsVersion(DM_Utils.getOsVersion());
			setDeviceModel(DM_Utils.getDeviceModel());
			setLanguage(DM_Utils.getLanguage());
			setAppVersion(DM_Utils.getDmVersion(context));
			
		} catch (Exception e) {
			// Any failure is only printed; fields set before the failing call keep their values
			// and the rest stay null.
			e.printStackTrace();
		}
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getLanguage() {
		return language;
	}
	
	public void setLanguage(String language) {
		this.language = language;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getRegistrationCode() {
		return registrationCode;
	}

	public void setRegistrationCode(String registrationCode) {
		this.registrationCode = registrationCode;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public boolean isRooted() {
		return rooted;
	}

	public void setRooted(boolean rooted) {
		this.rooted = rooted;
	}

	public Float getScaledDensity() {
		return scaledDensity;
	}

	public void setScaledDensity(Float scaledDensity) {
		this.scaledDensity = scaledDensity;
	}

	public String getScreenResolution() {
		return screenResolution;
	}

	public void setScreenResolution(String screenResolution) {
		this.screenResolution = screenResolution;
	}

	public String getGeneratedId() {
		return generatedId;
	}

	public void setGeneratedId(String generatedId) {
		this.generatedId = generatedId;
	}

	public String getWifiMac() {
		return wifiMac;
	}

	public void setWifiMac(String wifiMac) {
		this.wifiMac = wifiMac;
	}

	public String getBluetoothMac() {
		return bluetoothMac;
	}

	public void setBluetoothMac(String bluetoothMac) {
		this.bluetoothMac = bluetoothMac;
	}

	public String getEthernetMac() {
		return ethernetMac;
	}

	public void setEthernetMac(String ethernetMac) {
		this.ethernetMac = ethernetMac;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getUniversalId() {
		return universalId;
	}

	public void setUniversalId(String universalId) {
		this.universalId = universalId;
	}
	
}
