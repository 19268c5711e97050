/*
 * On each alarm, makes sure MDMFacade is initialized, then asks the server for pending operations
 * only while the facade reports the device active and registered.
 */
package it.velreria.mdm.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import it.velreria.mdm.MDMFacade;

/**
 * Allarme periodico (impostato da DeviceStartupIntentReceiver): chiede al server MDM le operazioni in attesa
 *
 */
public class AlarmReceiver extends BroadcastReceiver {

	private static final String TAG = AlarmReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {

		if(!MDMFacade.isInit()) MDMFacade.init(null, context.getApplicationContext());

		if (MDMFacade.getInstance().isDeviceActive() && MDMFacade.getInstance().isRegistered()) {
			// null means no results from earlier operations go with this first request.
			new ProcessMessage(context).getOperations(null);
		}
		else {
			Log.i(TAG, "MDM not active...skipping");
		}
	}

}
