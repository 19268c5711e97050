/*
 * Holds one snapshot of a managed device's properties, built from a server JSON reply by the
 * static fromJSON factory. fromJSON reads a nested "deviceInfo" object and copies each key into
 * its field through the matching setter. Each key is read in its own try block, so a missing or
 * mistyped key only logs a warning and leaves that field at its Java default (null, false or 0)
 * while the other keys are still read. Timestamp strings are parsed as UTC. The other members are
 * plain accessors, and an instance can be changed freely afterwards through its setters.
 */
package it.velreria.mdm.model;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MDMDeviceInfo {
	
	/**
	 * Log tag for every warning written by fromJSON, taken from the class's simple name.
	 */
	private static final String TAG = MDMDeviceInfo.class.getSimpleName();
	
	// ATTRIBUTES
	private String _pictureUrl;
	private String _deviceID;
	/**
	 * Filled from the JSON key "compliance", even though the field and accessor names are spelled
	 * differently.
	 */
	private String _compilance;
	private String _udid;
	/**
	 * Filled from the JSON key "technologyClass".
	 */
	private String _technology;
	private boolean _rooted;
	private boolean _companyDevice;
	private boolean _tester;
	private boolean _pushable;
	
	/**
	 * Parsed from the "enrolledAt" string as a UTC instant, and stays null when the key is missing
	 * or its text does not parse.
	 */
	private Date _dateEnrolled;
	private String _enrollTicket;
	private String _model;
	private String _producer;
	private String _versionOS;
	private String _display;
	private String _versionDMApp;
	private String _versionDMEngine;
	private Date _dateRegistration;
	
	/**
	 * Filled from the key "lastTurnedUpDate", so its case differs from the field name.
	 */
	private Date _dateLastTurnedUpdate;
	private String _language;
	private Date _dateMDMCheckin;
	private boolean _mdmEnrolled;
	
	/**
	 * Holds one string for each element of "violationList", and stays null when that array is
	 * absent. Nothing ties its length to _violations, which is read from a separate key.
	 */
	private String[] violationsData;
	
	/**
	 * Count read from the integer key "violations", on its own and with no check against
	 * violationsData.
	 */
	private int _violations;
	/**
	 * Filled from "deviceCapacityAvailable". All four capacity fields keep 0 when their key is
	 * missing, which cannot be told apart from a real zero.
	 */
	private int _capacityDeviceAvaiable;
	private int _capacityDevice;
	private int _capacityExternal;
	private int _capacityExternalAvaiable;
	private int _batteryLevel;
	
	private String _simCarrierNetwork;
	private boolean _roaming;
	/**
	 * Filled from the key "dataRoamingEnabled".
	 */
	private boolean _roamingDataAvaiable;
	/**
	 * Parsed as UTC from the key "lastCheckDeviceInformation".
	 */
	private Date _dateLastCheckinDeviceInformation;
	
	private String _MACBluetooth;
	private String _serialNumber;
	
	
	private String _versionModemFirmware;
	
	
	private String _phoneNumber;
	private String _imei;   // international mobile equipment identifier
	private String _MACWifi;
	private String _namePersonalDevice;
	private String _nameOnDevice;
	
	// GETTERS / SETTERS
	public String get_compilance() {
		return _compilance;
	}
	
	public void set_compilance(String _compilance) {
		this._compilance = _compilance;
	}
	
	/**
	 * Returns the stored array itself, so a caller that changes its elements also changes this
	 * object.
	 */
	public String[] getViolationsData() {
		return violationsData;
	}
	
	/**
	 * Keeps a reference to the passed array rather than a copy, and null is accepted.
	 */
	public void setViolationsData(String[] violationsData) {
		this.violationsData = violationsData;
	}
	
	public String get_deviceID() {
		return _deviceID;
	}
	public void set_deviceID(String _deviceID) {
		this._deviceID = _deviceID;
	}
	public String get_udid() {
		return _udid;
	}
	public void set_udid(String _udid) {
		this._udid = _udid;
	}
	public String get_technology() {
		return _technology;
	}
	public void set_technology(String _technology) {
		this._technology = _technology;
	}
	public boolean is_rooted() {
		return _rooted;
	}
	public void set_rooted(boolean _rooted) {
		this._rooted = _rooted;
	}
	public boolean is_companyDevice() {
		return _companyDevice;
	}
	public void set_companyDevice(boolean _companyDevice) {
		this._companyDevice = _companyDevice;
	}
	public boolean is_tester() {
		return _tester;
	}
	public void set_tester(boolean _tester) {
		this._tester = _tester;
	}
	public boolean is_pushable() {
		return _pushable;
	}
	public void set_pushable(boolean _pushable) {
		this._pushable = _pushable;
	}
	public Date get_dateEnrolled() {
		return _dateEnrolled;
	}
	public void set_dateEnrolled(Date _dateEnrolled) {
		this._dateEnrolled = _dateEnrolled;
	}
	public String get_enrollTicket() {
		return _enrollTicket;
	}
	public void set_enrollTicket(String _enrollTicket) {
		this._enrollTicket = _enrollTicket;
	}
	public String get_model() {
		return _model;
	}
	public void set_model(String _model) {
		this._model = _model;
	}
	public String get_producer() {
		return _producer;
	}
	public void set_producer(String _producer) {
		this._producer = _producer;
	}
	public String get_versionOS() {
		return _versionOS;
	}
	public void set_versionOS(String _versionOS) {
		this._versionOS = _versionOS;
	}
	public String get_display() {
		return _display;
	}
	public void set_display(String _display) {
		this._display = _display;
	}
	public String get_versionDMApp() {
		return _versionDMApp;
	}
	public void set_versionDMApp(String _versionDMApp) {
		this._versionDMApp = _versionDMApp;
	}
	public String get_versionDMEngine() {
		return _versionDMEngine;
	}
	public void set_versionDMEngine(String _versionDMEngine) {
		this._versionDMEngine = _versionDMEngine;
	}
	public Date get_dateRegistration() {
		return _dateRegistration;
	}
	public void set_dateRegistration(Date _dateRegistration) {
		this._dateRegistration = _dateRegistration;
	}
	public Date get_dateLastTurnedUpdate() {
		return _dateLastTurnedUpdate;
	}
	public void set_dateLastTurnedUpdate(Date _dateLastTurnedUpdate) {
		this._dateLastTurnedUpdate = _dateLastTurnedUpdate;
	}
	public String get_language() {
		return _language;
	}
	public void set_language(String _language) {
		this._language = _language;
	}
	public Date get_dateMDMCheckin() {
		return _dateMDMCheckin;
	}
	public void set_dateMDMCheckin(Date _dateMDMCheckin) {
		this._dateMDMCheckin = _dateMDMCheckin;
	}
	public boolean is_mdmEnrolled() {
		return _mdmEnrolled;
	}
	public void set_mdmEnrolled(boolean _mdmEnrolled) {
		this._mdmEnrolled = _mdmEnrolled;
	}
	public String get_pictureUrl() {
		return _pictureUrl;
	}
	public void set_pictureUrl(String _pictureUrl) {
		this._pictureUrl = _pictureUrl;
	}
	public int get_violations() {
		return _violations;
	}
	public void set_violations(int _violations) {
		this._violations = _violations;
	}
	public int get_capacityDeviceAvaiable() {
		return _capacityDeviceAvaiable;
	}
	public void set_capacityDeviceAvaiable(int _capacityDeviceAvaiable) {
		this._capacityDeviceAvaiable = _capacityDeviceAvaiable;
	}
	public int get_capacityDevice() {
		return _capacityDevice;
	}
	public void set_capacityDevice(int _capacityDevice) {
		this._capacityDevice = _capacityDevice;
	}
	public int get_capacityExternal() {
		return _capacityExternal;
	}
	public void set_capacityExternal(int _capacityExternal) {
		this._capacityExternal = _capacityExternal;
	}
	public int get_capacityExternalAvaiable() {
		return _capacityExternalAvaiable;
	}
	public void set_capacityExternalAvaiable(int _capacityExternalAvaiable) {
		this._capacityExternalAvaiable = _capacityExternalAvaiable;
	}
	public int get_batteryLevel() {
		return _batteryLevel;
	}
	public void set_batteryLevel(int _batteryLevel) {
		this._batteryLevel = _batteryLevel;
	}
	public String get_simCarrierNetwork() {
		return _simCarrierNetwork;
	}
	public void set_simCarrierNetwork(String _simCarrierNetwork) {
		this._simCarrierNetwork = _simCarrierNetwork;
	}
	public boolean is_roaming() {
		return _roaming;
	}
	public void set_roaming(boolean _roaming) {
		this._roaming = _roaming;
	}
	public boolean is_roamingDataAvaiable() {
		return _roamingDataAvaiable;
	}
	public void set_roamingDataAvaiable(boolean _roamingDataAvaiable) {
		this._roamingDataAvaiable = _roamingDataAvaiable;
	}
	public Date get_dateLastCheckinDeviceInformation() {
		return _dateLastCheckinDeviceInformation;
	}
	public void set_dateLastCheckinDeviceInformation(
			Date _dateLastCheckinDeviceInformation) {
		this._dateLastCheckinDeviceInformation = _dateLastCheckinDeviceInformation;
	}
	public String get_MACBluetooth() {
		return _MACBluetooth;
	}
	public void set_MACBluetooth(String _MACBluetooth) {
		this._MACBluetooth = _MACBluetooth;
	}
	public String get_serialNumber() {
		return _serialNumber;
	}
	public void set_serialNumber(String _serialNumber) {
		this._serialNumber = _serialNumber;
	}
	public String get_versionModemFirmware() {
		return _versionModemFirmware;
	}
	public void set_versionModemFirmware(String _versionModemFirmware) {
		this._versionModemFirmware = _versionModemFirmware;
	}
	public String get_phoneNumber() {
		return _phoneNumber;
	}
	public void set_phoneNumber(String _phoneNumber) {
		this._phoneNumber = _phoneNumber;
	}
	public String get_imei() {
		return _imei;
	}
	public void set_imei(String _imei) {
		this._imei = _imei;
	}
	public String get_MACWifi() {
		return _MACWifi;
	}
	public void set_MACWifi(String _MACWifi) {
		this._MACWifi = _MACWifi;
	}
	public String get_namePersonalDevice() {
		return _namePersonalDevice;
	}
	public void set_namePersonalDevice(String _namePersonalDevice) {
		this._namePersonalDevice = _namePersonalDevice;
	}
	public String get_nameOnDevice() {
		return _nameOnDevice;
	}
	public void set_nameOnDevice(String _nameOnDevice) {
		this._nameOnDevice = _nameOnDevice;
	}
	/**
	 * Returns null only when json is null. Otherwise it always returns a new instance, even when
	 * "deviceInfo" is absent, in which case every field keeps its default. For example, an input
	 * of {} gives an object whose strings and dates are null, flags false and counts 0.
	 */
	public static MDMDeviceInfo fromJSON(JSONObject json) {

		MDMDeviceInfo result = null;
		if(json!=null) {
			result = new MDMDeviceInfo();

			// Holds the key being read. Each try block sets it before the getter call, so its
			// catch block can log exactly which key failed.
			String tmp= "";
			JSONObject deviceInfo = null;

			// A new formatter is made on each call, because SimpleDateFormat keeps internal state
			// and is not safe to share across threads. The quoted 'Z' is matched as literal text,
			// not as a zone offset, so the zone comes only from the next line.
			DateFormat dateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			// Without this, a string ending in Z would be read in the device's default zone, and
			// the stored instant would be shifted by that zone's offset.
			dateTimeFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

			try {
				// getJSONObject throws if the key is absent or holds something other than an
				// object. The catch then leaves deviceInfo null.
				deviceInfo = json.getJSONObject("deviceInfo");
			} catch (JSONException e) { Log.w(TAG, "FROM JSON : element 'deviceInfo' not found!!!"); }

			// When deviceInfo is null, no keys are read and result keeps all its defaults.
			if(deviceInfo!=null) {
				try { tmp = "pictureUrl";
				result.set_pictureUrl(deviceInfo.getString(tmp)); } catch (JSONException e) { Log.w(TAG, "FROM JSON : field missing or incompatible : " +tmp); }

				try { tmp = "deviceId";
				result.set_deviceID(deviceInfo.getString(tmp)); } catch (JSONException e) { Log.w(TAG, "FROM JSON : field missing or incompatible : " +tmp); }

				try { tmp = "udid";
				result.set_udid(deviceInfo.getString(tmp)); } catch (JSONException e) { Log.w(TAG, "FROM JSON : field missing or incompatible : " +tmp); }

				try { tmp = "technologyClass";
				result.set_technology(deviceInfo.getString(tmp)); } catch (JSONException e) { Log.w(TAG, "FROM JSON : field missing or incompatible : " +tmp); }

				try { tmp = "isRooted";
				// If the value is missing or not a boolean, the call throws before the setter
				// runs, so the flag stays false.
				result.set_rooted(deviceInfo.getBoolean(tmp)); } catch (JSONException e) { Log.w(TAG, "FROM JSON : field missing or incompatible : " +tmp); }

				try { tmp = "isACompanyDevice";
				result.set_companyDevice(deviceInfo.getBoolean(tmp)); } catch (JSONException e) { Log.w(TAG, "FROM JSON : field missing or incompatible : " +tmp); }

				try { tmp = "isTester";
				result.set_tester(deviceInfo.getBoolean(tmp)); } catch (JSONException e) { Log.w(TAG, "FROM JSON : field missing or incompatible : " +tmp); }

				try { tmp = "isPushable";
				result.set_pushable(deviceInfo.getBoolean(tmp)); } catch (JSONException e) { Log.w(TAG, "FROM JSON : field missing or incompatible : " +tmp); }

				try { tmp = "enrolledAt";
				// The two catches tell the failure modes apart: a missing or non-string key logs
				// one warning, and text the formatter rejects logs another. In both cases the date
				// stays null. DateFormat.parse reads from the start of the string and ignores
				// trailing text. The formatter is lenient by default, so out-of-range parts roll
				// over instead of failing.
				result.set_dateEnrolled(dateTimeFormatter.parse(deviceInfo.getString(tmp))); } catch (JSONException e) { Log.w(TAG, "FROM JSON : field missing or incompatible : " +tmp); } catch (ParseException e) { Log.w(TAG, "FROM JSON : date uncovertable : " +tmp); }

				try { tmp = "enrollmentTicket";
				result.set_enrollTicket(deviceInfo.getString(tmp)); } catch (JSONException e) { Log.w(TAG, "FROM JSON : field missing or incompatible : " +tmp); }

				try { tmp = "model";
				result.set_model(deviceInfo.getString(tmp)); } catch (JSONException e) { Log.w(TAG, "FROM JSON : field missing or incompatible : " +tmp); }

				try { tmp = "producer";
				result.set_producer(deviceInfo.getString(tmp)); } catch (JSONException e) { Log.w(TAG, "FROM JSON : field missing or incompatible : " +tmp); }

				try { tmp = "osVersion";
				result.set_versionOS(deviceInfo.getString(tmp)); } catch (JSONException e) { Log.w(TAG, "FROM JSON : field missing or incompatible : " +tmp); }

				try { tmp = "display";
				result.set_display(deviceInfo.getString(tmp)); } catch (JSONException e) { Log.w(TAG, "FROM JSON : field missing or incompatible : " +tmp); }

				try { tmp = "dmAppVersion";
				result.set_versionDMApp(deviceInfo.getString(tmp)); } catch (JSONException e) {  Log.w(TAG, "FROM JSON : field missing or incompatible : " +tmp);}

				try { tmp = "dmEngineVersion";
				result.set_versionDMEngine(deviceInfo.getString(tmp)); } catch (JSONException e) { Log.w(TAG, "FROM JSON : field missing or incompatible : " +tmp); }

				try { tmp = "registrationDate";
				// Uses the same UTC formatter and the same two-step failure handling as
				// "enrolledAt".
				result.set_dateRegistration(dateTimeFormatter.parse(deviceInfo.getString(tmp))); } catch (JSONException e) { Log.w(TAG, "FROM JSON : field missing or incompatible : " +tmp); } catch (ParseException e) { Log.w(TAG, "FROM JSON : date uncovertable : " +tmp); }

				try { tmp = "lastTurnedUpDate";
				result.set_dateLastTurnedUpdate(dateTimeFormatter.parse(deviceInfo.getString(tmp))); } catch (JSONException e) { Log.w(TAG, "FROM JSON : field missing or incompatible : " +tmp); } catch (ParseException e) { Log.w(TAG, "FROM JSON : date uncovertable : " +tmp); }

				try { tmp = "language";
				result.set_language(deviceInfo.getString(tmp)); } catch (JSONException e) { Log.w(TAG, "FROM JSON : field missing or incompatible : " +tmp); }

				try { tmp = "mdmCheckin";
				// The key "mdmCheckin" holds a timestamp string, not a flag; the separate boolean
				// is read from "mdmEnrolled" below.
				result.set_dateMDMCheckin(dateTimeFormatter.parse(deviceInfo.getString(tmp))); } catch (JSONException e) { Log.w(TAG, "FROM JSON : field missing or incompatible : " +tmp); } catch (ParseException e) { Log.w(TAG, "FROM JSON : date uncovertable : " +tmp); }

				try { tmp = "mdmEnrolled";
				result.set_mdmEnrolled(deviceInfo.getBoolean(tmp)); } catch (JSONException e) { Log.w(TAG, "FROM JSON : field missing or incompatible : " +tmp); }

				try { tmp = "violations";
				// Stored as an int from getInt, so a missing key leaves 0, the same as a device
				// reporting no violations.
				result.set_violations(deviceInfo.getInt(tmp)); } catch (JSONException e) { Log.w(TAG, "FROM JSON : field missing or incompatible : " +tmp); }

				try { tmp = "deviceCapacityAvailable"; 
				result.set_capacityDeviceAvaiable(deviceInfo.getInt(tmp)); } catch (JSONException e) { Log.w(TAG, "FROM JSON : field missing or incompatible : " +tmp); }

				try { tmp = "deviceCapacity"; 
				result.set_capacityDevice(deviceInfo.getInt(tmp)); } catch (JSONException e) { Log.w(TAG, "FROM JSON : field missing or incompatible : " +tmp); }

				try { tmp = "externalCapacity";
				result.set_capacityExternal(deviceInfo.getInt(tmp)); } catch (JSONException e) { Log.w(TAG, "FROM JSON : field missing or incompatible : " +tmp); }

				try { tmp = "externalCapacityAvailable";
				result.set_capacityExternalAvaiable(deviceInfo.getInt(tmp)); } catch (JSONException e) { Log.w(TAG, "FROM JSON : field missing or incompatible : " +tmp); }

				try { tmp = "simCarrierNetwork";
				result.set_simCarrierNetwork(deviceInfo.getString(tmp)); } catch (JSONException e) { Log.w(TAG, "FROM JSON : field missing or incompatible : " +tmp); }

				try { tmp = "compliance";
				// Reads "compliance" into the field that the accessors call compilance.
				result.set_compilance(deviceInfo.getString(tmp)); } catch (JSONException e) { Log.w(TAG, "FROM JSON : field missing or incompatible : " +tmp); }

				try { tmp = "isRoaming";
				result.set_roaming(deviceInfo.getBoolean(tmp)); } catch (JSONException e) { Log.w(TAG, "FROM JSON : field missing or incompatible : " +tmp); }

				try { tmp = "dataRoamingEnabled";
				result.set_roamingDataAvaiable(deviceInfo.getBoolean(tmp)); } catch (JSONException e) { Log.w(TAG, "FROM JSON : field missing or incompatible : " +tmp); }

				try { tmp = "lastCheckDeviceInformation";
				result.set_dateLastCheckinDeviceInformation(dateTimeFormatter.parse(deviceInfo.getString(tmp))); } catch (JSONException e) { Log.w(TAG, "FROM JSON : field missing or incompatible : " +tmp); } catch (ParseException e) { Log.w(TAG, "FROM JSON : date uncovertable : " +tmp); }

				try { tmp = "bluetoothMAC"; 
				result.set_MACBluetooth(deviceInfo.getString(tmp)); } catch (JSONException e) { Log.w(TAG, "FROM JSON : field missing or incompatible : " +tmp); }

				try { tmp = "serialNumber";
				result.set_serialNumber(deviceInfo.getString(tmp)); } catch (JSONException e) { Log.w(TAG, "FROM JSON : field missing or incompatible : " +tmp); }

				try { tmp = "modemFirmwareVersion";
				result.set_versionModemFirmware(deviceInfo.getString(tmp)); } catch (JSONException e) { Log.w(TAG, "FROM JSON : field missing or incompatible : " +tmp); }

				try { tmp = "phoneNumber";
				result.set_phoneNumber(deviceInfo.getString(tmp)); } catch (JSONException e) { Log.w(TAG, "FROM JSON : field missing or incompatible : " +tmp); }

				try { tmp = "imei";
				result.set_imei(deviceInfo.getString(tmp)); } catch (JSONException e) { Log.w(TAG, "FROM JSON : field missing or incompatible : " +tmp); }

				try { tmp = "wifiMAC";
				result.set_MACWifi(deviceInfo.getString(tmp)); } catch (JSONException e) { Log.w(TAG, "FROM JSON : field missing or incompatible : " +tmp); }

				try { tmp = "personalDeviceName";
				result.set_namePersonalDevice(deviceInfo.getString(tmp)); } catch (JSONException e) { Log.w(TAG, "FROM JSON : field missing or incompatible : " +tmp); }

				try { tmp = "onDeviceName";
				result.set_nameOnDevice(deviceInfo.getString(tmp)); } catch (JSONException e) { Log.w(TAG, "FROM JSON : field missing or incompatible : " +tmp); }

				try { tmp = "batteryLevel";
				// Read after every other scalar key, but since each key has its own try, this
				// order does not affect the result.
				result.set_batteryLevel(deviceInfo.getInt(tmp)); } catch (JSONException e) { Log.w(TAG, "FROM JSON : field missing or incompatible : " +tmp); }
				
				// This block's failure handling differs from the scalar keys: a missing or
				// non-array "violationList" prints a stack trace instead of a Log.w warning, and
				// violationsData stays null.
				try {
					JSONArray violations = deviceInfo.getJSONArray("violationList");
					if(violations!=null) {
						// Sized to the array's length, so index i in the JSON array maps to the
						// same index here.
						String[] violationData = new String[violations.length()];
						if (violations!=null) { 
						   for (int i=0;i<violations.length();i++){ 
							   // Each element goes through toString, so strings keep their text
							   // while numbers and nested objects become their JSON text. For
							   // example, ["a", 2, {"k":1}] becomes "a", "2", "{"k":1}".
							   violationData[i] = violations.get(i).toString();
						   } 
						} 
						// Set only after every element has been copied, so an exception partway
						// through leaves violationsData null rather than partly filled.
						result.setViolationsData(violationData);
					}
				
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
		// Null only for null input. Otherwise the object may be partly filled, with failed keys
		// logged above.
		return result;

	}


}
