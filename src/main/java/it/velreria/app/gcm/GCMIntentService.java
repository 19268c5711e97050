/*
 * Handles callbacks from the GCM client library. On registration, the registration id is handed to
 * the app bridge. On each push, the "payload" extra is URL-decoded and mapped with Jackson into a
 * PushPayload. A payload with an mdm part is forwarded to a service inside the same package, while
 * one with only aps data becomes a system notification. In either case, the bridge's pushTail is
 * called when the main activity instance exists and is not finishing. generateNotification builds
 * that notification and prefers a sound copied from bundled assets into the external cache.
 */
package it.velreria.app.gcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import it.velreria.app.engine.helpers.DM_Data;
import it.velreria.app.engine.helpers.DM_Helper;
import it.velreria.app.engine.model.PushPayload;
import it.velreria.app.ui.activities.DM_AbstractActivity;
import it.velreria.app.utils.AssetsUtils;
import it.velreria.app.utils.DM_Utils;
import it.velreria.app.utils.LogUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/*******************************************
 * This is the Google Cloud Messaging Intent service that handles ALL the messages recived 
 * (Push Notification or Google Service Infos).
 *
 */

public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = 
		LogUtils.makeLogTag(GCMIntentService.class);
	
    public GCMIntentService() {
    	super("GCM_INTENT_SERVICE");
    }

    @SuppressWarnings("deprecation")
	@Override
    protected void onRegistered(Context context, String registrationId) {
        LogUtils.printTitle(TAG, "DEVICE REGISTERED: REGID = "+registrationId);

        try {
			// Reports the new id to the backend bridge, tagged with the registration action name;
			// failures are only printed, so the callback does not throw.
			DM_Helper.getInstance(context).bridge.pushRegistration(DM_Data.PUSHACTIONVALUE.registration.name(), registrationId);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        LogUtils.i(TAG, "DEVICE UNREGISTERED");
        // Both branches only log; no server call is made here.
        if (GCMRegistrar.isRegisteredOnServer(context)) {
        	LogUtils.i(TAG, "UNREGISTER FROM SERVER");
        } else {
        	LogUtils.i(TAG, "IGNORING UNREGISTER CALLBACK");
        }
    }

    @SuppressWarnings("unused")
	@Override
    protected void onMessage(Context context, Intent intent) {
    	LogUtils.i(TAG, "----------------------------------");
        LogUtils.i(TAG, "PUSH RECEIVED");
    	LogUtils.i(TAG, "----------------------------------");
    	
        PushPayload pushPayload = null;
        // Missing extras or a missing "payload" key leave pushPayload null, so neither a
        // notification nor the MDM intent is produced, but the pushTail step below still runs.
        if(intent.getExtras() != null){
        	String payload = intent.getExtras().getString("payload");
        	
        	if(payload !=null){
        	    try {
        			// If decoding fails, the raw string is kept and parsing is still attempted.
        			payload = URLDecoder.decode(payload, "UTF-8");
        		} catch (UnsupportedEncodingException e) {
        			e.printStackTrace();
        		} catch (Exception e){
        			e.printStackTrace();
        		}
        	    LogUtils.i(TAG, payload);
        	    try {
					// A parse failure is printed and leaves pushPayload null.
					pushPayload = DM_Utils.getJacksonMapper().readValue(payload, PushPayload.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
        	}
        }
		
		// The mdm branch takes precedence: a payload carrying both mdm and aps data is forwarded
		// only, and no notification is shown.
		if (pushPayload != null && pushPayload.getMdm() != null) {
			try {
				LogUtils.d(TAG, "Sending MDM intent...");
				Intent bIntent = new Intent(
						"it.velreria.mdm.agent.MDMNotificationService");
				// Limits the action to this app's own package; the whole received Intent travels
				// in the "magic" extra.
				bIntent.setPackage(context.getPackageName());
				bIntent.putExtra("magic", intent);
				context.startService(bIntent);
				LogUtils.d(TAG, "Sending MDM Service intent...");
			} catch (Exception e) {
				LogUtils.e(TAG, "ERROR SENDING MDM INTENT!! " + e.getMessage());
			}
		}else if(pushPayload != null && pushPayload.getAps() != null){
				  generateNotification(context, pushPayload);
        }
        	
        try {
			// pushTail runs only while a main activity instance exists and is not finishing;
			// otherwise the push is just logged.
			if(DM_AbstractActivity.getInstance()==null|| DM_AbstractActivity.getInstance().isFinishing()) LogUtils.i(TAG, "APP NOT VISIBLE DO NO CALL TAIL");
			else {
				LogUtils.i(TAG, "PUSH RECEIVED, DO PUSH TAIL CALL");
				DM_Helper.getInstance(context).bridge.pushTail();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
    }

    @Override
    public void onError(Context context, String errorId) {
    	LogUtils.i(TAG, "RECEIVED ERROR: "+errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // log message
    	LogUtils.i(TAG, "RECEIVED RECOVERABLE ERROR: "+errorId);
        // Leaves the retry decision to the base class.
        return super.onRecoverableError(context, errorId);
    }
    
    
    
	@SuppressWarnings("deprecation")
	private void generateNotification(Context context , PushPayload pushPayload) {
	    // The application's launcher icon becomes the small icon, and its label becomes the title.
	    int icon = context.getApplicationInfo().icon;
	    long when = System.currentTimeMillis();
	    PackageManager pm = context.getPackageManager();
	    
	    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

	    String title = context.getApplicationContext().getApplicationInfo().loadLabel(pm).toString();
	    Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getApplicationInfo().packageName);
	    
	    // CLEAR_TOP together with SINGLE_TOP reuses an existing top instance of the launch
	    // activity instead of stacking a new one.
	    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

	    // With request code 0 and no flags, every notification gets the same PendingIntent for
	    // this launch intent.
	    PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
	    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
	    notificationBuilder.setSmallIcon(icon);
	    notificationBuilder.setContentTitle(title);

	    String message = pushPayload.getAps().getAlert();
	    // With no alert text, the system string android.R.string.paste is used as the body.
	    if(message == null) message = getString(android.R.string.paste);
	    
	    notificationBuilder.setContentText(message);

	    notificationBuilder.setContentIntent(intent);
	    notificationBuilder.setWhen(when);
	    

        Notification notification = notificationBuilder.build(); 
        // Lights are always on by default; sound and vibration defaults are added only when the
        // payload names a sound.
        notification.defaults |= Notification.DEFAULT_LIGHTS; //  set the Light
        
        /*SOUND SECTION
         * Uses the bundled asset sound if available, otherwise the default sound
         */
        
        if(pushPayload.getAps().getSound() !=null){
        	Uri sound = null;
        	// getExternalCacheDir can return null when external storage is unavailable; then no
        	// file lookup happens and DEFAULT_SOUND is used.
        	File externalDir = context.getExternalCacheDir();
        	String soundName = pushPayload.getAps().getSound();
        	File soundFile = null;
        	if(externalDir != null){
        		try {
		        	File soundDir = new File(externalDir.getAbsolutePath() + File.separator + "notification_sounds");
		            soundDir.mkdirs();
		            
		            soundFile = new File(soundDir.getAbsolutePath() + File.separator + soundName);
		            List<String> assets = Arrays.asList(context.getAssets().list("notification_sounds"));
		            // The asset is copied into the cache folder only on first use and only if an
		            // asset of that exact name exists; later pushes reuse the cached copy.
		            if(!soundFile.exists()){
		            	if(assets.contains(soundName)){
		            		AssetsUtils.copyFileFromAsset(context.getAssets(), "notification_sounds" + File.separator  + soundName, soundDir.getAbsolutePath());
		            	}
		            	
		            	soundFile = new File(soundDir.getAbsolutePath() + File.separator + soundName);
		            }
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        	}
        	
        	// An unknown sound name leaves no file, so the code falls back to DEFAULT_SOUND below.
        	if(soundFile != null && soundFile.exists())
        		sound = Uri.fromFile(soundFile); 
        	
        	if(sound != null){
        		 notification.sound = sound; 
        	}else{
        		notification.defaults |= Notification.DEFAULT_SOUND;
        	}
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        
        // Auto-cancel removes the notification when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        
        // A random id makes each push a separate notification instead of replacing the last one;
        // Math.abs(Integer.MIN_VALUE) stays negative, which is still a usable id.
        notificationManager.notify(Math.abs(new Random().nextInt()), notification);
	}

}
