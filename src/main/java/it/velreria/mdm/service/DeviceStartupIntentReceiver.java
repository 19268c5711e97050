/*
 * Broadcast receiver that schedules a repeating wake-up alarm targeting AlarmReceiver whenever it
 * gets any broadcast. It first makes sure MDMFacade is initialised and stops if the device is not
 * registered. When the SDK is compatible it revalidates the Samsung SDK. It then reads the repeat
 * interval from shared preferences and registers that interval with AlarmManager.
 */
package it.velreria.mdm.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import it.velreria.mdm.MDMFacade;
import it.velreria.mdm.R;
import it.velreria.mdm.samsung.SamsungController;

public class DeviceStartupIntentReceiver extends BroadcastReceiver {
	
  @Override
  public void onReceive(Context context, Intent intent) {
     setRecurringAlarm(context);
  }

 
  private void setRecurringAlarm(Context context) {
	  
	  // The mode is fixed to LOCAL, so the alarm branch below is the one taken.
	  String mode="LOCAL";
	  
	  
	  // Init runs only when needed, so a receiver started on its own still has a facade to query.
	  if(!MDMFacade.isInit()) MDMFacade.init(null, context);
	  
	  if(!MDMFacade.getInstance().isRegistered()) {
		  Log.i("DeviceStartupReceiver","MDM not configured...skipping");
		  return;
	  }
	  
	  SamsungController samsungController = new SamsungController(context.getApplicationContext());
		if(samsungController.isSDKCompatible()) {
			samsungController.validateSDKIfNotValid();
			
		}
	  

	  // The interval is in milliseconds and defaults to 900000 ms (15 minutes) when no value is
	  // stored. intValue() below drops any fraction.
	  Float _interval = MDMFacade.getInstance().getSharedPreference().getFloat(context.getResources().getString(R.string.shared_pref_interval), 900000);

      if (mode.trim().toUpperCase().equals("LOCAL")) 
      {
    	  // The first trigger is one second after now, on the elapsed-realtime clock that
    	  // ELAPSED_REALTIME_WAKEUP uses to wake the device.
    	  Long alarm_time =SystemClock.elapsedRealtime() + 1000;
    	  Intent downloader = new Intent(context, AlarmReceiver.class);
    	  // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching pending intent,
    	  // so repeated broadcasts replace the alarm instead of adding another one.
    	  PendingIntent recurringDownload = PendingIntent.getBroadcast(context,
                  0, downloader, PendingIntent.FLAG_CANCEL_CURRENT);
    	  AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    	  
    	  Float temp = _interval;
    	  
    	  if(_interval < 1) {
    		  alarms.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm_time,
    				  temp.intValue(), recurringDownload);
    	  }

    	  else {
    		  
    		  alarms.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm_time,
    				  temp.intValue(), recurringDownload);
    		  
    	  }
          
      }
  }
}
