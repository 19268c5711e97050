/*
 * Logs each received broadcast: its action, the request type and the service id carried in the
 * intent extras. A request number that indexes a shared enum is logged by that constant's name.
 */
package it.velreria.engine.shared.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Messenger;
import android.util.Log;

import it.velreria.engine.shared.DM_Constants_Shared;

public class DM_ModuleReceiver extends BroadcastReceiver {
	
	private final static String TAG=DM_ModuleReceiver.class.getSimpleName();
	
	private Bundle args = null;
	private Messenger main_messenger = null;
	private int request = -1;	

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		this.args = intent.getExtras();
		// The messenger, request and extras are kept in fields, so each broadcast overwrites those
		// of the previous one.
		this.main_messenger = (Messenger)args.getParcelable("it.velreria.BUNDLE_MESSENGER");
		// Bundle.getInt yields 0 when the key is absent, so a missing request type logs as the
		// first enum constant.
		request = args.getInt("it.velreria.PI_REQUEST_TYPE");
		String account_id = args.getString("it.velreria.PI_SERVICE_ID");
		
		DM_Constants_Shared.MODULE_REQUEST_TYPES[] request_types = DM_Constants_Shared.MODULE_REQUEST_TYPES.values();
		// The index is range-checked against the enum. With five constants, request 2 logs the
		// third constant's name, while 9 or -1 logs the raw number.
		String s_request = (request >= 0 && request < request_types.length)
				? "" + request_types[request].name()
				: "" + request;
		Log.i(TAG, "- ACTION  : \t" + action);
		Log.i(TAG, "- REQUEST : \t" + s_request);
		Log.i(TAG, "- SERVICE_ID: \t" + account_id);
	}
}
