/*
 * Lets a module talk to the engine app through two PendingIntents and a local Messenger, all taken
 * from the launch extras. Notification-style calls fire msgIntent with code 200 and an intent
 * carrying PKG, serviceId, the reply Messenger, the request ordinal and an optional params bundle.
 * Login-style calls fire requestIntent with code 0 and the same content minus PKG and serviceId.
 * Replies arrive on handler through mMessenger and go straight to the DM_ModuleCallback. One
 * ObjectMapper serializes locations and parses user and instance-list JSON, and providerHelper
 * exists only when an authority was passed.
 */
package it.velreria.engine.shared;

import static it.velreria.engine.shared.DM_Constants_Shared.debug;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.velreria.engine.shared.DM_Constants_Shared.MODULE_REQUEST_TYPES;
import it.velreria.engine.shared.model.BasicNameValuePairMixIn;
import it.velreria.engine.shared.model.DM_InstanceArray;
import it.velreria.engine.shared.model.DM_InstanceListElement;
import it.velreria.engine.shared.model.DM_UserInfo;
import it.velreria.engine.shared.model.DetectedGeoPosition;
import it.velreria.engine.shared.model.KeyValue;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

@SuppressLint({"NewApi", "HandlerLeak"})
public class DM_Module {

	static final String TAG = DM_Module.class.getSimpleName();
	
	public static final String RELOAD = "reload";
	
	private Context 					context;
	private DM_ModuleCallback 			callback;
	private Messenger 					mMessenger;
	public DM_ProviderHelper			providerHelper;
	
	private ObjectMapper				mapper;

	public 	DM_UserInfo 				currentUser;
	// Set by the module's own code; notifyIfCompleted sends MSG_EVENT_COMPLETE only when both this
	// and notifyCompleted are true.
	public  boolean						completed = false; 
	private String						authority; 
	private PendingIntent 				msgIntent;
	private PendingIntent 				requestIntent;
	// Read from extras under the key it.velreria itself, and echoed back in every intent built by
	// getMessageIntent.
	public  String 						PKG;
	public  String						serviceId;
	// Defaults to false when the extras lack PENDING_INTENT_NOTIFY_COMPLETION, which turns
	// notifyIfCompleted into a no-op.
	public  boolean						notifyCompleted;
	
	public DM_Module(Context context, Bundle extras, DM_ModuleCallback callback){
		this.context = context;
		this.callback = callback;
		// handler is a field initializer, so it is already built when the constructor body runs;
		// the no-argument Handler binds to the calling thread's Looper, so the constructor must
		// run on a thread that has one.
		mMessenger = new Messenger(handler);	
		
		// Jackson reads and writes fields directly, ignoring getters and setters, skips unknown
		// JSON properties instead of failing, omits null fields on output, and maps
		// BasicNameValuePair through its mix-in.
		mapper 	= new ObjectMapper();
		mapper.setVisibility(PropertyAccessor.ALL, Visibility.NONE);
		mapper.setVisibility(PropertyAccessor.FIELD, Visibility.ANY);
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapper.addMixInAnnotations(BasicNameValuePair.class, BasicNameValuePairMixIn.class);
		mapper.setSerializationInclusion(Include.NON_NULL);
		
		// With null extras every routing field stays null, so each send method below only logs and
		// returns.
		if (extras != null){
			
			PKG  	  			= extras.getString(DM_Constants_Shared.PKG);
			msgIntent 			= extras.getParcelable(DM_Constants_Shared.BROADCAST_PENDING_INTENT_KEYWORD);
			requestIntent 		= extras.getParcelable(DM_Constants_Shared.SERVICE_PENDING_INTENT_KEYWORD);
			serviceId			= extras.getString(DM_Constants_Shared.PENDING_INTENT_SERVICE_ID);
			notifyCompleted		= extras.getBoolean(DM_Constants_Shared.PENDING_INTENT_NOTIFY_COMPLETION, false);
			authority 			= extras.getString(DM_Constants_Shared.AUTHORITY_KEYWORD);
		}
		
		// Without an authority providerHelper stays null, so callers must check it before use.
		if (authority != null){
			if (debug) Log.i(TAG, "MODULE authority: "+authority);
			providerHelper = new DM_ProviderHelper(context, authority);
		}
	}
	
	public void notifyIfCompleted(){
		if(notifyCompleted){
			if (completed){
				doNotifyEventComplete();
			}
		}
	}
	
	public void doNotifyEventComplete(){
		if (msgIntent != null) {
			if (debug) Log.i(TAG, "# SEND COMPLETE EVENT");
			// An empty bundle is still nested under PENDING_INTENT_BUNDLE, whereas passing null
			// adds no key at all.
			Bundle params = new Bundle();
			try {				
				// The built intent is merged as fill-in extras into the pending intent's own
				// intent; a CanceledException is only printed, so the caller sees no error.
				msgIntent.send(context, 200, getMessageIntent(MODULE_REQUEST_TYPES.MSG_EVENT_COMPLETE.ordinal(), params, mMessenger));
				if (debug) Log.i(TAG, "SENT");
			} catch (CanceledException e) {
				e.printStackTrace();
			}
		}
		else{
			if (debug) Log.i(TAG, "# MSG INTENT NOT FOUND");
		}
	}

	public void gotoLogin(){
		if (msgIntent != null) {
			if (debug) Log.i(TAG, "# GO TO LOGIN");
			try {				
				msgIntent.send(context, 200, getMessageIntent(MODULE_REQUEST_TYPES.MSG_GOTO_LOGIN.ordinal(), null, mMessenger));
				if (debug) Log.i(TAG, "SENT");
			} catch (CanceledException e) {
				e.printStackTrace();
			}
		}
		else{
			if (debug) Log.i(TAG, "# MSG INTENT NOT FOUND");
		}
	}

	// Serializes the location and segmentation to JSON first; if that throws, nothing is sent and
	// no debug line is written.
	public void traceLocation(Location location, ArrayList<KeyValue> segmentation, boolean sendImmediately){
		String locationJsonString = null;
		try {
			DetectedGeoPosition locationInfo = new DetectedGeoPosition(location, segmentation);
			locationJsonString = mapper.writeValueAsString(locationInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (locationJsonString != null){
			if (msgIntent != null) {
				if (debug) Log.i(TAG, "# TRACE LOCATION");
				Bundle params = new Bundle();
				// The JSON goes under the enum name MSG_TRACE_LOCATION, next to a flag telling the
				// engine whether to send it at once.
				params.putString(MODULE_REQUEST_TYPES.MSG_TRACE_LOCATION.name(), locationJsonString);
				params.putBoolean(DM_Constants_Shared.SEND_LOCATION_IMMEDIATELY, sendImmediately);
				try {				
					msgIntent.send(context, 200, getMessageIntent(MODULE_REQUEST_TYPES.MSG_TRACE_LOCATION.ordinal(), params, mMessenger));
					if (debug) Log.i(TAG, "SENT");
				} catch (CanceledException e) {
					e.printStackTrace();
				}
			}
			else{
				if (debug) Log.i(TAG, "# MSG INTENT NOT FOUND");
			}
		}
	}

	public void startModule(String service){
		if (service != null){
			if (msgIntent != null) {
				if (debug) Log.i(TAG, "# START MODULE");
				Bundle params = new Bundle();
				params.putString(MODULE_REQUEST_TYPES.MSG_START_SERVICE.name(), service);
				try {				
					msgIntent.send(context, 200, getMessageIntent(MODULE_REQUEST_TYPES.MSG_START_SERVICE.ordinal(), params, mMessenger));
					if (debug) Log.i(TAG, "SENT");
				} catch (CanceledException e) {
					e.printStackTrace();
				}
			}
			else{
				if (debug) Log.i(TAG, "# MSG INTENT NOT FOUND");
			}
		}
	}

	public void setAppTitle(String title){
		// Null or empty titles and a missing msgIntent are all dropped silently, without the debug
		// log the other senders write.
		if (title != null && title.length() > 0 && msgIntent != null){
			Bundle params = new Bundle();
			params.putString(MODULE_REQUEST_TYPES.MSG_APP_TITLE.name(), title);
			try {				
				msgIntent.send(context, 200, getMessageIntent(MODULE_REQUEST_TYPES.MSG_APP_TITLE.ordinal(), params, mMessenger));
			} catch (CanceledException e) {
				e.printStackTrace();
			}
		}
	}

	public void requestUserInfo(){
		if (msgIntent != null) {
			if (debug) Log.i(TAG, "# GET USER INFO");
			try {				
				msgIntent.send(context, 200, getMessageIntent(MODULE_REQUEST_TYPES.MSG_USER_INFO.ordinal(), null, mMessenger));
				if (debug) Log.i(TAG, "SENT");
			} catch (CanceledException e) {
				e.printStackTrace();
			}
		}
		else{
			if (debug) Log.i(TAG, "# MSG INTENT NOT FOUND");
		}
	}

	public void requestInstanceList(){
		if (msgIntent != null) {
			if (debug) Log.i(TAG, "# GET USER INFO");
			try {				
				msgIntent.send(context, 200, getMessageIntent(MODULE_REQUEST_TYPES.MSG_INSTANCE_LIST.ordinal(), null, mMessenger));
				if (debug) Log.i(TAG, "SENT");
			} catch (CanceledException e) {
				e.printStackTrace();
			}
		}
		else{
			if (debug) Log.i(TAG, "# MSG INTENT NOT FOUND");
		}
	}

	
	
	public void quitApp(){
		if (msgIntent != null) {
			if (debug) Log.i(TAG, "# QUIT APP");
			try {				
				msgIntent.send(context, 200, getMessageIntent(MODULE_REQUEST_TYPES.MSG_QUIT_APP.ordinal(), null, mMessenger));
				if (debug) Log.i(TAG, "SENT");
			} catch (CanceledException e) {
				e.printStackTrace();
			}
		}
		else{
			if (debug) Log.i(TAG, "# MSG INTENT NOT FOUND");
		}
	}

	
	public void doChangeInstance(String instance_code){
		// Service calls use requestIntent, request code 0 and getResponseIntent, so the engine
		// gets no PKG or serviceId with them.
		if (requestIntent != null) {
			if (debug) Log.i(TAG, "# DO LOGIN");
			Bundle params = new Bundle();
			// The code is passed through unchecked, null included.
			params.putString("INSTANCE_CODE", instance_code);
			try {				
				requestIntent.send(context, 0, getResponseIntent(MODULE_REQUEST_TYPES.SERVICE_DO_CHANGE_INSTANCE.ordinal(), params, mMessenger));
			} catch (CanceledException e) {
				e.printStackTrace();
			}
		}
		else{					
			if (debug) Log.i(TAG, "# CALLBACK NOT FOUND");
		}
	}

	public void doAutoLogin(){
		if (requestIntent != null) {
			if (debug) Log.i(TAG, "# DO AUTO LOGIN");
			try {				
				requestIntent.send(context, 0, getResponseIntent(MODULE_REQUEST_TYPES.SERVICE_DO_AUTO_LOGIN.ordinal(), null, mMessenger));
			} catch (CanceledException e) {
				e.printStackTrace();
			}
		}
		else{					
			if (debug) Log.i(TAG, "# CALLBACK NOT FOUND");
		}
	}

	public void doLogin(String user, String password){
		if (requestIntent != null) {
			if (debug) Log.i(TAG, "# DO LOGIN");
			Bundle params = new Bundle();
			params.putString("USERNAME", user);
			params.putString("PASSWORD", password);
			try {				
				requestIntent.send(context, 0, getResponseIntent(MODULE_REQUEST_TYPES.SERVICE_DO_LOGIN.ordinal(), params, mMessenger));
			} catch (CanceledException e) {
				e.printStackTrace();
			}
		}
		else{					
			if (debug) Log.i(TAG, "# CALLBACK NOT FOUND");
		}
	}
	
	public void doLogout(){
		if (requestIntent != null) {
			if (debug) Log.i(TAG, "# DO LOGOUT");
			try {				
				requestIntent.send(context, 0, getResponseIntent(MODULE_REQUEST_TYPES.SERVICE_DO_LOGOUT.ordinal(), null, mMessenger));
			} catch (CanceledException e) {
				e.printStackTrace();
			}
		}
		else{					
			if (debug) Log.i(TAG, "# CALLBACK NOT FOUND");
		}
	}
	
	public void doLoginWithFacebook(String token){
		if (requestIntent != null) {
			if (debug) Log.i(TAG, "# DO FACEBOOK LOGIN");
			Bundle params = new Bundle();
			params.putString("ACCESS_TOKEN", token);
			try {				
				requestIntent.send(context, 0, getResponseIntent(MODULE_REQUEST_TYPES.SERVICE_DO_FBLOGIN.ordinal(), params, mMessenger));
			} catch (CanceledException e) {
				e.printStackTrace();
			}
		}
		else{					
			if (debug) Log.i(TAG, "# CALLBACK NOT FOUND");
		}
	}
	
	
	
	// DO SOMETHING WITH RESPONSE
	Handler handler = new Handler(){

		// Runs on the Looper thread captured at construction for every Message the engine sends to
		// mMessenger, and hands it unchanged to callback; with no callback the reply is dropped.
		@Override
		public void handleMessage(Message msg) {
			if (debug) Log.e(TAG, "RECEIVED  RESPONSE FROM DM");
			if (callback != null){
				callback.onReceive(msg);
			}
			super.handleMessage(msg);
		}
	};

	// PARSE USER 

	public DM_UserInfo parseUser(String userInfo){
		// On null input or a parse error currentUser is left as it was, so this returns the last
		// successfully parsed user, or null if none was ever parsed.
		if(userInfo != null) {
			try {			
				currentUser = mapper.readValue(userInfo, DM_UserInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			} 

		}
		return currentUser;
	}

	public ArrayList<DM_InstanceListElement> parseInstanceList(String instances){
		// Starting from a fresh DM_InstanceArray means null input or a parse error returns that
		// object's default instanceList instead of throwing.
		DM_InstanceArray array = new DM_InstanceArray();
		if(instances != null) {
			try {			
				array = mapper.readValue(instances, DM_InstanceArray.class);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		return array.instanceList;
	}

	// UTILS
	private Intent getMessageIntent(int type, Bundle params, Messenger replyTo){

		// Message intents carry PKG and serviceId so the engine can tell which module and service
		// sent them.
		Bundle b = new Bundle();
		Intent i = new Intent();

		b.putString(DM_Constants_Shared.PKG, 	PKG);
		b.putString(DM_Constants_Shared.PENDING_INTENT_SERVICE_ID, 	serviceId);
		b.putParcelable(DM_Constants_Shared.MODULE_MESSENGER, replyTo);
		// The type travels as an enum ordinal, so both sides need the same MODULE_REQUEST_TYPES
		// order: MSG_EVENT_COMPLETE is 2, MSG_TRACE_LOCATION 4, SERVICE_DO_LOGIN 9; inserting a
		// constant shifts every later value.
		b.putInt(DM_Constants_Shared.MODULE_REQUEST, type);
		if (params != null){			
			b.putBundle(DM_Constants_Shared.PENDING_INTENT_BUNDLE, params);
		}
		i.putExtras(b);		
		return i;
	}
	
	
	private Intent getResponseIntent(int type, Bundle params, Messenger replyTo){

		Intent i = new Intent();
		Bundle b = new Bundle();

		b.putParcelable(DM_Constants_Shared.MODULE_MESSENGER, replyTo);
		b.putInt(DM_Constants_Shared.MODULE_REQUEST, type);
		if (params != null){			
			b.putBundle(DM_Constants_Shared.PENDING_INTENT_BUNDLE, params);
		}
		i.putExtras(b);		
		return i;
	}
}
