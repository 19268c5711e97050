/*
 * Broadcast receiver for Samsung license intents. It logs the action, builds a SamsungController
 * on the given context and passes the intent to it only when that controller reports the SDK as
 * compatible.
 */
package it.velreria.mdm.samsung;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Questa classe riceve i messaggi broadcast di licenza Samsung
 *
 */
public class SamsungLicenseReceiver extends BroadcastReceiver{

	private static final String TAG = SamsungLicenseReceiver.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(SamsungController.TAG,"[" +TAG+"] Received Samsung Intent : " + intent.getAction());
		// A new controller is built for each broadcast, so no state carries over from one
		// reception to the next.
		SamsungController samsung = new SamsungController(context);
		if(samsung.isSDKCompatible()) {
			samsung.processSamsungResponse(intent);
		}
	}

}
