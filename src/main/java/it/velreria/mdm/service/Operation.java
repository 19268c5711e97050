/*
 * Carries out one server operation and reports its outcome. doTask picks a handler by the code
 * field; the handler applies the setting on the device and, on success, saves a record of what it
 * added (a Wi-Fi SSID, a mail account or an app package) so those items can be found later.
 * E-mail, Exchange and app installs need SamsungController to be compatible and validated, while
 * Wi-Fi does not. The returned object echoes id and code with status OK or ERROR.
 */
package it.velreria.mdm.service;

import android.content.Context;
import android.util.Log;

import it.velreria.mdm.api.WiFiConfig;
import it.velreria.mdm.core.entity.impl.PushedApp;
import it.velreria.mdm.core.entity.impl.PushedEmails;
import it.velreria.mdm.core.entity.impl.PushedWifi;
import it.velreria.mdm.samsung.SamsungController;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Esegue un' operazione ricevuta dal server MDM.
 * Quello che l' operazione installa (reti Wi-Fi, account, app) viene salvato nel db,
 * cosi' ServerUtils.clearAppData lo rimuove alla deregistrazione.
 */
public class Operation {

	private static final String TAG = Operation.class.getSimpleName();

	private static final String CODE_WIFI = "WIFI";
	private static final String CODE_EMAIL = "EMAIL";
	private static final String CODE_EXCHANGE = "EXCHANGE";
	private static final String CODE_INSTALL_APP = "INSTALL_APP";
	private static final String CODE_UNENROLL = "UNENROLL";

	private static final String STATUS_OK = "OK";
	private static final String STATUS_ERROR = "ERROR";

	private Context _context;

	public Operation(Context context) {
		_context = context;
	}

	/**
	 * @param operation {"id", "code", "data":{...}}
	 * @return {"id", "code", "status": OK / ERROR}
	 */
	public JSONObject doTask(JSONObject operation) throws JSONException {
		// code is required: if it is missing, JSONException leaves doTask, as it does for missing
		// required fields inside the handlers, and no result object is built in those cases.
		String code = operation.getString("code");
		JSONObject data = operation.optJSONObject("data");
		// An absent data field, or one that is not an object, is treated as empty, so the handlers
		// fail on their own required fields rather than here.
		if (data == null) data = new JSONObject();

		Log.d(TAG, "Processing operation " + code);

		boolean done = false;
		try {
			if (CODE_WIFI.equals(code)) {
				done = addWifi(data);
			}
			else if (CODE_EMAIL.equals(code)) {
				done = addEmail(data);
			}
			else if (CODE_EXCHANGE.equals(code)) {
				done = addExchange(data);
			}
			else if (CODE_INSTALL_APP.equals(code)) {
				done = installApp(data);
			}
			else if (CODE_UNENROLL.equals(code)) {
				// Reported as OK as soon as unregistration has been started.
				new MDMDeviceAdminReceiver().startUnRegistration(_context);
				done = true;
			}
			else {
				Log.e(TAG, "Unknown operation : " + code);
			}
		} catch (SecurityException e) {
			Log.e(TAG, "Operation " + code + " not allowed : " + e.getMessage());
		}

		JSONObject result = new JSONObject();
		// opt returns null when the operation has no id, and put with a null value stores nothing,
		// so the result then has no id key.
		result.put("id", operation.opt("id"));
		result.put("code", code);
		result.put("status", done ? STATUS_OK : STATUS_ERROR);
		return result;
	}

	private boolean addWifi(JSONObject data) throws JSONException {
		String ssid = data.getString("ssid");
		// optString gives an empty password when none is sent, which saveWiFiConfiguration turns
		// into an open network; the SSID record is saved only after the network was added.
		if (!new WiFiConfig(_context).saveWiFiConfiguration(ssid, data.optString("password")))
			return false;
		PushedWifi pushedWifi = new PushedWifi();
		pushedWifi.set_ssid(ssid);
		pushedWifi.save();
		return true;
	}

	/**
	 * Account e app passano da Knox, solo con la licenza validata (come in ServerUtils): altrimenti null
	 */
	private SamsungController getSamsungController() {
		SamsungController samsungController = new SamsungController(_context);
		// Both checks must pass; a null return makes each handler that depends on it report ERROR
		// without touching the device.
		if (samsungController.isSDKCompatible() && samsungController.isSDKValidated())
			return samsungController;
		Log.e(TAG, "Knox SDK not available or not validated");
		return null;
	}

	private boolean addEmail(JSONObject data) throws JSONException {
		SamsungController samsungController = getSamsungController();
		if (samsungController == null)
			return false;
		// getString and getInt throw for missing address, protocol, server and port fields, while
		// logins and passwords default to empty through optString; the record keeps the address
		// and the incoming server, protocol and login.
		String email = data.getString("email");
		String inProtocol = data.getString("inProtocol");
		String inServer = data.getString("inServer");
		samsungController.addEmailAccount(email, inProtocol, inServer, data.getInt("inPort"), data.optString("inLogin"), data.optString("inPassword"),
				data.getString("outProtocol"), data.getString("outServer"), data.getInt("outPort"), data.optString("outLogin"), data.optString("outPassword"));
		PushedEmails pushedEmails = new PushedEmails();
		pushedEmails.set_type(PushedEmails.TYPE_EMAIL);
		pushedEmails.set_email(email);
		pushedEmails.set_serverAddress(inServer);
		pushedEmails.set_protocol(inProtocol);
		pushedEmails.set_user(data.optString("inLogin"));
		pushedEmails.save();
		return true;
	}

	private boolean addExchange(JSONObject data) throws JSONException {
		SamsungController samsungController = getSamsungController();
		if (samsungController == null)
			return false;
		String email = data.getString("email");
		String user = data.getString("user");
		String domain = data.getString("domain");
		String server = data.getString("server");
		// ssl defaults to false and password to empty when they are absent.
		samsungController.addExchangeAccount(email, user, data.optString("password"), domain, server, data.optBoolean("ssl"));
		PushedEmails pushedEmails = new PushedEmails();
		pushedEmails.set_type(PushedEmails.TYPE_EXCHANGE);
		pushedEmails.set_email(email);
		pushedEmails.set_user(user);
		pushedEmails.set_domain(domain);
		pushedEmails.set_serverAddress(server);
		pushedEmails.save();
		return true;
	}

	private boolean installApp(JSONObject data) throws JSONException {
		SamsungController samsungController = getSamsungController();
		// The package name is read before the controller is checked, so a missing package fails
		// with JSONException even when the controller is unavailable; the record is saved only
		// when installApp returns true.
		String packageName = data.getString("package");
		if (samsungController == null || !samsungController.installApp(packageName))
			return false;
		PushedApp pushedApp = new PushedApp();
		pushedApp.set_package(packageName);
		pushedApp.save();
		return true;
	}
}
