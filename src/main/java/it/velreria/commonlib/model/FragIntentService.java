/*
 * Runs a request on the IntentService worker thread and reports back through a ResultReceiver
 * supplied by the caller. onHandleIntent reads the request type and a params Bundle from the
 * intent extras and hands them to the subclass's processData. It then sends SUCCESS_ID with the
 * returned Bundle, or ERROR_ID with a null Bundle if processData throws. An intent without the
 * receiver extra is only logged and is never processed.
 */
package it.velreria.commonlib.model;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

public abstract class FragIntentService extends IntentService {	
	// Constants
	public static final int ERROR_ID = -1;
	public static final int SUCCESS_ID = 200;
	//INTENT EXTRAS
    public static final String REQUEST_TYPE = "it.velreria.lib.REQUEST_TYPE";
	public static final String EXTRA_PARAMS = "it.velreria.lib.EXTRA_PARAMS";
	public static final String EXTRA_RESULT_RECEIVER = "it.velreria.lib.EXTRA_RESULT_RECEIVER";
	private static final String TAG = FragIntentService.class.getName();
	
    /** RESPONSE PROPERTIES **/
    public static String RESPONSE_CODE = "it.velreria.commonlib.model.RESPONSE_CODE";
    public static String RESPONSE_RESULT = "it.velreria.commonlib.model.RESPONSE_RESULT";
    public static String RESPONSE_MSG = "it.velreria.commonlib.model.RESPONSE_MSG";
    public static String RESPONSE_DATA = "it.velreria.commonlib.model.RESPONSE_DATA";

	/**
	 * Subclasses branch on requestType; any exception thrown here becomes an ERROR_ID result.
	 */
	public abstract Bundle processData(int requestType, Bundle params) throws Exception;

	public FragIntentService(String name) {
		super(name);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		Long timeStarted = System.currentTimeMillis();
		Long timeSpent;
		String operation = "Unknown";
		if(extras != null && extras.containsKey(EXTRA_RESULT_RECEIVER)) {
		    // A missing request type arrives as -1, and missing params arrive as null.
		    int requestType = extras.getInt(REQUEST_TYPE, -1);
		    Bundle params = extras.getParcelable(EXTRA_PARAMS);
		        // Get the receiver
			ResultReceiver receiver = (ResultReceiver) extras.getParcelable(EXTRA_RESULT_RECEIVER);
			try {
				Bundle response = processData(requestType, params);
				// Elapsed milliseconds since onHandleIntent began, logged only on success.
				timeSpent = System.currentTimeMillis() - timeStarted;
				Log.i(TAG, "OPERATION: " + operation + " execute duration: " + timeSpent);
				receiver.send(SUCCESS_ID, response);
			} catch (Exception e) {
				Log.w(TAG, "There was a problem when sending the request.", e);
				receiver.send(ERROR_ID, null);
			}
		} else {
			Log.e(TAG, "Unable to handle intent extras or EXTRA_RESULT_RECEIVER is not specified");
 		}
	}
}
