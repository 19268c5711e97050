package it.velreria.mdm.service;

import android.content.Context;
import android.util.Log;

import it.velreria.mdm.MDMFacade;
import it.velreria.mdm.commons.StringUtils;
import it.velreria.mdm.model.ConfigurationAPI;
import it.velreria.mdm.proxy.APIController;
import it.velreria.mdm.proxy.APIResultCallBack;
import it.velreria.mdm.utils.ServerUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chiede al server MDM le operazioni in attesa per il device, le esegue con Operation
 * e rimanda i risultati nella richiesta successiva, finche' il server non ha piu' operazioni.
 */
public class ProcessMessage implements APIResultCallBack {

	private static final String TAG = ProcessMessage.class.getSimpleName();

	private static final String API_OPERATIONS = "api/device/operations";
	private static final int REQUEST_CODE_OPERATIONS = 1;

	private Context _context;
	private Operation _operation;

	public ProcessMessage(Context context) {
		// The application context lets this instance outlive the caller, such as a
		// BroadcastReceiver.
		_context = context.getApplicationContext();
		_operation = new Operation(_context);
	}

	/**
	 * @param replyData risultati (JSON array) delle operazioni eseguite, null alla prima richiesta
	 */
	public void getOperations(String replyData) {

		if (MDMFacade.getInstance() == null) {
			MDMFacade.init(null, _context);
		}

		ConfigurationAPI conf = MDMFacade.getInstance().getConfigurationAPI();
		// A blank stored URL means the server is not configured; nothing is sent.
		if (StringUtils.isBlankNull(conf.getServerBaseUrl())) {
			Log.e(TAG, "MDM SERVER NOT CONFIGURED...skipping");
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceId", conf.getClientID());
		params.put("instanceCode", conf.getInstanceCode());
		// The results are a JSON array serialised to a string, so the server receives them as a
		// string value, not a nested array.
		if (replyData != null) {
			params.put("results", replyData);
		}

		ServerUtils.callSecuredAPI(_context, API_OPERATIONS, "POST", params, this, REQUEST_CODE_OPERATIONS);
	}

	@Override
	public void onReceiveAPIResult(Map<String, String> result, int requestCode) {

		// Anything but HTTP 200, or no response at all, ends the cycle without a retry.
		if (result == null || !"200".equals(result.get(APIController.STATUS_KEY))) {
			Log.e(TAG, "ERROR REQUEST OPERATIONS : " + (result != null ? result.get(APIController.STATUS_KEY) : "no response"));
			return;
		}

		try {
			JSONObject jobjResponse = new JSONObject(result.get(APIController.RESPONSE_KEY));
			//Il responso del server deve contenere un stato di struttura sempre uguale
			JSONObject jobjResponseStatus = jobjResponse.getJSONObject("status");
			int returnCode = jobjResponseStatus.getInt("returnCode");
			// The server reports errors with a non-zero returnCode inside a 200 response.
			if (returnCode != 0) {
				Log.e(TAG, "SERVER DID RESPONSE ERROR : [" + returnCode + "] - " + jobjResponseStatus.getString("returnMessage"));
				return;
			}

			// Il server conosce il device: l' MDM e' registrato
			MDMFacade.getInstance().setRegistered(true);

			JSONArray operations = jobjResponse.getJSONObject("payload").getJSONArray("operations");
			// An empty list ends the loop. Otherwise the results go out with the next request,
			// which fetches more operations, until the server returns none.
			if (operations.length() == 0) {
				return;
			}

			JSONArray results = new JSONArray();
			for (int i = 0; i < operations.length(); i++) {
				results.put(_operation.doTask(operations.getJSONObject(i)));
			}
			getOperations(results.toString());

		} catch (JSONException e) {
			// A malformed response or a failing operation stops the cycle; results of operations
			// already run are not sent.
			Log.e(TAG, "ERROR PROCESS JSON RESPONSE : " + e.getMessage());
		}
	}

}
