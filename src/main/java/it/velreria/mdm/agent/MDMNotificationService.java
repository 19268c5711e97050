/*
 * Handles each incoming push intent: it creates the MDMFacade singleton if missing, then asks a
 * ProcessMessage to fetch pending operations only when the device is both active and registered,
 * and otherwise logs and drops the request.
 */
package it.velreria.mdm.agent;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import it.velreria.mdm.MDMFacade;
import it.velreria.mdm.service.ProcessMessage;
import it.velreria.mdm.utils.CommonUtilities;

public class MDMNotificationService extends IntentService{

	public static String TAG = MDMNotificationService.class.getSimpleName();
	
	public MDMNotificationService() {
		super("MDMNotificationService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i(TAG,"MDM PUSH REQUEST RECEIVED.....");
		
		// Initialisation has to come first because the check below calls methods on the result of
		// getInstance.
		if (MDMFacade.getInstance()==null){
			MDMFacade.init(null, getApplicationContext());
		}
		
		if (MDMFacade.getInstance().isDeviceActive() && MDMFacade.getInstance().isRegistered()){
			
			if (CommonUtilities.DEBUG_MODE_ENABLED){
				Log.i(TAG,"PROCESSING MDM NOTIFICATION..REQUEST PENDING...");
			}
			ProcessMessage msg = new ProcessMessage(getApplicationContext());
			msg.getOperations(null);
			
		}else{
			Log.e(TAG, "MDM REQUEST IGNORED!! DEVICE NOT REGISTERED");
		}
	}
}
