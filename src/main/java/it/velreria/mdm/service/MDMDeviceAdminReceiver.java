/*
 * Device admin receiver that reacts to the admin being enabled or disabled and to password events.
 * On enable it creates an Operation, marks the device active in MDMFacade, asks ProcessMessage for
 * operations, shows a toast and revalidates the Samsung SDK when it is compatible. The other
 * callbacks only call super and log, and disable also shows a toast. startUnRegistration reads the
 * magic value and then clears the app data.
 */
package it.velreria.mdm.service;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import it.velreria.mdm.MDMFacade;
import it.velreria.mdm.R;
import it.velreria.mdm.proxy.APIResultCallBack;
import it.velreria.mdm.samsung.SamsungController;
import it.velreria.mdm.utils.ServerUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * DeviceAdminReceiver dell' MDM
 *
 */
public class MDMDeviceAdminReceiver extends DeviceAdminReceiver implements APIResultCallBack{
	
	boolean unregState = false;

	static final String TAG = "DeviceAdminReceiver";
	
	String regId = "";
	
	Operation operation;
	
	AsyncTask<Void, Void, Void> mRegisterTask;
	
	@Override
	public void onEnabled(Context context, Intent intent) {
		
		super.onEnabled(context, intent);
		
		// A new Operation is built from the context each time the admin is enabled.
		operation = new Operation(context);
		//Notifico il fatto che l' app e' attiva
		MDMFacade.getInstance().setDeviceActive(true);
		
		new ProcessMessage(context).getOperations(null);
		
		try
        {
            String notification = MDMFacade.getInstance().getPolicy();
            if ( (notification != null) 
                   && (!notification.equals("") ) )
            {
            }
        }
        catch (Exception exce)
        {
           
        }
		
	    // Toast message when enabling the admin resource.
	    Toast.makeText(context, R.string.device_admin_enabled, Toast.LENGTH_LONG).show();
	    Log.d(TAG, "onEnabled");
	    
	    // Same Samsung check as on startup: validation is attempted only when the SDK is
	    // compatible.
	    SamsungController samsungConroller = new SamsungController(context.getApplicationContext());
	    if(samsungConroller.isSDKCompatible()) {
	    	samsungConroller.validateSDKIfNotValid();
	    }
	    
	}

	
	
	@Override
	public void onDisabled(Context context, Intent intent) {
	    super.onDisabled(context, intent);
	    Toast.makeText(context, R.string.device_admin_disabled, Toast.LENGTH_LONG).show();
	    Log.d(TAG, "onDisabled");
	}
	
	/**
	 * Initialises the facade from the application context if getInstance returns null. It then
	 * reads the magic value into a map under dm-magic and calls ServerUtils.clearAppData with the
	 * given context.
	 */
	public void startUnRegistration(final Context app_context) {
	    	
		
		if(MDMFacade.getInstance()==null) {
			MDMFacade.init(null, app_context.getApplicationContext());
        }
        
		String magic = MDMFacade.getInstance().getConfigurationAPI().getMagic();
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("dm-magic", magic);
		
		ServerUtils.clearAppData(app_context);
		
	}
	
	
	@Override
	public void onPasswordChanged(Context context, Intent intent) {
	    super.onPasswordChanged(context, intent);
	    Log.d(TAG, "onPasswordChanged");
	}

	@Override
	public void onPasswordFailed(Context context, Intent intent) {
	    super.onPasswordFailed(context, intent);
	    Log.d(TAG, "onPasswordFailed");
	}

	
	@Override
	public void onPasswordSucceeded(Context context, Intent intent) {
	    super.onPasswordSucceeded(context, intent);
	    Log.d(TAG, "onPasswordSucceeded");
	}

	@Override
	public void onReceiveAPIResult(Map<String, String> result,int requestCode) {
	
	}

}
