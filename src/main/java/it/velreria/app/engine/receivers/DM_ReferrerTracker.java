/*
 * Logs the action and every extra key and value of each broadcast it receives, or a marker when
 * there are no extras; it does nothing else.
 */
package it.velreria.app.engine.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class DM_ReferrerTracker extends BroadcastReceiver {

	private static final String TAG = "DM_" + DM_ReferrerTracker.class.getSimpleName();
	private Bundle args;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG,"-----------REFERRER TRACKER-----------------");
		
		try {
				String action = intent.getAction();
				args = intent.getExtras();
		        Log.i(TAG,"ACTION = "+action);
		        if (args != null){
		        	for (String k : args.keySet()){
		        		Log.i(TAG," . ");
		        		Log.i(TAG," KEY = "+k); 
		        		// args.get(k) returns an Object, so each value prints through string
		        		// concatenation, with a null value shown as "null".
		        		Log.i(TAG," VALUE= "+args.get(k));
		        	}
		        } else {
		        	Log.i(TAG,"- NO EXTRAs -");
		        }
		        
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i(TAG,"----------------------------------------------");
	}
}
