/*
 * Acts on push messages and registers the device for GCM pushes. A message that targets a service
 * launches that module with the message id and XML in a Bundle. Any other message goes to
 * processCommand, which parses its XML and then shows a popup, posts a background update or retire
 * event, or stores and shows a banner. After dispatch, processCommand removes the stored message
 * or marks it read, then sends two acknowledgements through the bridge. The constructor captures
 * the helper, its data object and the current activity once.
 */
package it.velreria.app.engine.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import de.greenrobot.event.EventBus;

import it.velreria.app.DM_App;
import it.velreria.app.engine.DM_Config;
import it.velreria.app.engine.model.DMAdvEvent;
import it.velreria.app.engine.model.DM_Obj;
import it.velreria.app.engine.model.DM_PushData;
import it.velreria.app.engine.model.DM_Service;
import it.velreria.app.engine.parsers.DM_PushDataParser;
import it.velreria.app.event.UiEvent;
import it.velreria.app.ui.activities.DM_AbstractActivity;
import it.velreria.app.utils.LogUtils;
import it.velreria.pedemontana.R;

import java.util.ArrayList;

public class DM_PushManager {

	private static final String TAG = LogUtils.makeLogTag(DM_LauncherManager.class);

	private PackageManager pm;
	private Context context;
	DM_Helper dmHelper;
	DM_Obj data;
	DM_AbstractActivity activity;
	
	
	/**
	 * The activity captured here is the one showPushAlert uses, so that method does not see a
	 * later activity; processCommand instead asks DM_AbstractActivity.getInstance again for
	 * banners.
	 */
	public DM_PushManager(Context context) {
		this.context = context;
		dmHelper = DM_Helper.getInstance(context);
		data = dmHelper.dmData.data;
		activity = DM_AbstractActivity.getInstance();
	}
	
	public void showPushToast( String message, Context ctx ) {
		try {
			LayoutInflater inflater = LayoutInflater.from(ctx);
			View layout = inflater.inflate(it.velreria.pedemontana.R.layout.toast_notification, null);
			TextView text = (TextView) layout.findViewById(it.velreria.mdm.R.id.text);
			text.setText(message);
			Toast toast = new Toast(ctx);
			// Anchors the toast at the top right, shifted by the given x and y pixel offsets.
			toast.setGravity(Gravity.TOP|Gravity.RIGHT, -10, 100);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(layout);
			toast.show();
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	
	
	public void showPushAlert(String msg) {
		try {
			// A dialog needs a live activity window, so the alert is dropped quietly when there is
			// no activity or it is finishing.
			if (activity == null || activity.isFinishing() == true) {
				return;
			}
			LogUtils.i(TAG,"----------------------------------");
			LogUtils.i(TAG,"ON PUSH APS MESSAGE RECEIVED");
			LogUtils.i(TAG,"----------------------------------");
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			// The dialog is not cancelable, so only the OK button, which cancels it, dismisses it.
			builder.setMessage(msg).setCancelable(false)
			.setPositiveButton(activity.getString(R.string.ok),	new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e){
			e.printStackTrace();
		}

	}
	
	
	
	public void processPushNotification(DM_PushData notify){
		
		
		LogUtils.e(TAG, "NOTIFICATION CLICK ON:" + notify.toString());

		// if is a module launch module
		if (notify.target.equals("service") && notify.id != null ) {
			
			// send parameters also to modules
			Bundle b = new Bundle();
			// The module receives the message id and raw XML; the service itself is looked up
			// below by serviceId, which is a different field from id.
			b.putString("PUSH_MESSAGE_ID",notify.id);
			b.putString("PUSH_MESSAGE_XML",notify.xml);
			
			// find the right service and launch
			DM_Service service = data.getServicebyId(notify.serviceId);
			new DM_LauncherManager(context).startModule( service, b, false);
			
		} else {
			// process engine command
			processCommand(notify);
		}

	}
	
	public void processCommand(DM_PushData command) {
		
		LogUtils.wtf(TAG, "PROCESS COMMAND ");
			
		// check if is a engine command
		if (command.xml != null && command.xml.length()>0){

			// Dispatch runs only for non-empty XML; the storage update and the acks below happen
			// for every command either way.
			DM_PushCommandHelper cmd = new DM_PushCommandHelper(command.xml);
			switch (cmd.getType()) {
			case popup:
				// A popup shows the arg named text.
				showPushAlert(cmd.getParams().get("text"));
				break;
			case checkupdate:
				EventBus.getDefault().post(new UiEvent(UiEvent.BACKGROUND_UPDATE, new Bundle()));
				break;
			case banner_v1:
				String bannerImage = cmd.getParams().get(DM_PushDataParser.PARAM_IMAGE);
				String bannerLink = cmd.getParams().get(DM_PushDataParser.PARAM_LINK);

				// A banner is handled only when both the image and link args exist; otherwise
				// nothing is shown, but the command is still acknowledged.
				if (bannerImage != null && bannerLink != null) {
					Log.e(TAG, "commandToken: " + command.token);
					/**
					 *	Salvataggio dei dati del messaggio attuale.
					 */
					DMAdvEvent event = new DMAdvEvent();

					// The push token is preferred as the advert id, and the message id is used
					// when the token is absent.
					if (command.token != null) {
						event.setAdvId(command.token);
					} else {
						event.setAdvId(command.id);
					}

					event.setBannerLink(bannerLink);
					event.setBannerImage(bannerImage);
					DM_App.getInstance();
					// The banner is saved as image and link joined by a semicolon, e.g.
					// img.png;promo, and commit writes it synchronously before the promo is shown.
					DM_App.mPrefs.edit()
								 .putString(DM_AbstractActivity.ADV_VALUE, bannerImage+";"+bannerLink)
								 .commit();
					DM_AbstractActivity currentActivity = DM_AbstractActivity.getInstance();
					if (currentActivity != null) {
						currentActivity.showDMPromo(event);
					}
				}	

				break;
			case mdm_retire:
				EventBus.getDefault().post(new UiEvent(UiEvent.MDM_RETIRE, null));
			}
		}
		
		
			
		
		// remove from db
		if (command.toNotify == 0) {
			// toNotify 0 deletes the stored message; 2 becomes 1, read is set to 1 and the message
			// is saved; any other value leaves it unchanged.
			dmHelper.dmData.data.pushManager.removeMessage(command);	
		} else 
		// mark as read and update db so if not click it appears as notification again
		if (command.toNotify == 2) {
			command.toNotify = 1;
			command.read = 1;
			dmHelper.dmData.data.pushManager.updateNotification(command);			
		}
		
		// ack to bridge
		dmHelper.bridge.pushAck(command.id, "ack-engine");
		// Both ack-engine and exec-engine go out for the same message id, whatever the command
		// type.
		dmHelper.bridge.pushAck(command.id, "exec-engine");
		

		
	}
	
	
	
	/**
	 * processa i comandi push salvati
	 */
	public void processPushCommands() {
		LogUtils.wtf(TAG, "PROCESSPUSHCOMMANDS");
		// prendi tutti i comandi da data
		ArrayList<DM_PushData> commands = dmHelper.dmData.data.pushManager.getCommands();
		// processa tutti i comandi
		for (DM_PushData command: commands) {
			// Each stored command goes through the same dispatch, storage update and acks as a
			// live one.
			processCommand(command);
		}

	}
	
	
	
	/**
	 * registra il device sul push service
	 * 
	 * @param newRegistration
	 */
	public void registerPush(boolean newRegistration) {
		try {
			if (newRegistration) {
				// A new registration first drops the existing GCM registration; if that fails, the
				// error is printed and registration still proceeds.
				GCMRegistrar.unregister(context);
			}
		} catch (Exception e) {
			e.printStackTrace();	
		}
		
		try {
			
			LogUtils.i(TAG,"----------------------------------");
			LogUtils.i(TAG,"REGISTER PUSH");
			LogUtils.i(TAG,"----------------------------------");
			// Make sure the device has the proper dependencies.
			GCMRegistrar.checkDevice(context);
			// Make sure the manifest was properly set.
			GCMRegistrar.checkManifest(context);

			// registra il device per i push GCM
			final String regId = GCMRegistrar.getRegistrationId(context);
			LogUtils.i(TAG, "REGISTRATION ID = " + regId);
			// An empty id means GCM holds no registration yet, so a registration request is
			// started with PUSH_ID; an existing id is sent straight to the bridge with the
			// registration action.
			if (regId.equals("")) {
				// Automatically registers application on startup.
				LogUtils.i(TAG, "AUTO REGISTER ON STARTUP");
				GCMRegistrar.register(context, DM_Config.PUSH_ID);
			} else {
				LogUtils.i(TAG, "DEVICE IS ALREADY REGISTERED ON GCM ");
				// device already registered on google server, only register it on our server
				dmHelper.bridge.pushRegistration( DM_Data.PUSHACTIONVALUE.registration.name(), regId);
			}			

		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
}
