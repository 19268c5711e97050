package it.velreria.app.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

import it.velreria.app.utils.LogUtils;

/*******************************************************************************
 * 
 * 
 * This receiver receives a notification from the GCM service when a push
 * notification is available. The receiver will call the 
 * {@link it.velreria.app.gcm.GCMIntentService} Intent Service to properly handle the
 * Push Notification
 * 
 */

public class GCMRedirectedBroadcastReceiver extends GCMBroadcastReceiver {
	
	private static String TAG = LogUtils.makeLogTag(GCMRedirectedBroadcastReceiver.class);
	
	@Override
	protected String getGCMIntentServiceClassName( Context context ) {
		 String name = GCMIntentService.class.getCanonicalName();
		 LogUtils.printTitle(TAG, "name = "+name, "*");
	     return name;
	}

}
