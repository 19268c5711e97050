/*
 * Handles one module request per intent on the IntentService worker thread. It reads a request
 * type, a params bundle and a reply Messenger from the extras, then runs the matching DM_Ops
 * operation with a DM_CallbackMessage built around the helper bridge's internal messenger. The
 * callback's result is turned into a status code, a message and, for session requests, the current
 * user as Jackson JSON. That outcome goes back through sendResponseMessage and addResultData. A
 * successful login or logout also posts a UiEvent on the default EventBus.
 */
package it.velreria.app.engine.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import de.greenrobot.event.EventBus;

import it.velreria.app.engine.DM_Constants;
import it.velreria.app.engine.helpers.DM_Data;
import it.velreria.app.engine.helpers.DM_Helper;
import it.velreria.app.engine.messaging.DM_CallbackMessage;
import it.velreria.app.event.UiEvent;
import it.velreria.app.utils.DM_Utils;
import it.velreria.app.utils.EngineFileCache;
import it.velreria.app.utils.LogUtils;
import it.velreria.app.utils.TimeUtils;
import it.velreria.engine.shared.DM_Constants_Shared.MODULE_REQUEST_TYPES;
import it.velreria.mdm.R;

public class DM_ModulesAPIService extends IntentService{
	
	private static final String TAG = LogUtils.makeLogTag(DM_ModulesAPIService.class);
	
	/**
	 * Reply channel supplied by the caller; sendResponseMessage sends nothing while this is null.
	 */
	private Messenger messenger = null;
	/**
	 * The bridge handler's in-messenger, handed to each DM_CallbackMessage.
	 */
	private Messenger internalMessenger = null;
	
	private Context context;
	@SuppressWarnings("unused")
	private EngineFileCache fc;
	
	public DM_ModulesAPIService() {
		super("DM_ModulesAPIService");
		
	}
	
	@Override
	protected void onHandleIntent(Intent workIntent) {
		
		Long timeStarted = System.currentTimeMillis();
		
		Bundle data = workIntent.getExtras();
		// Without extras or the messenger key, no operation runs; a 503 reply is attempted through
		// whatever the messenger field currently holds.
		if (data == null || !data.containsKey("it.velreria.BUNDLE_MESSENGER")){
			LogUtils.wtf(TAG, "MESSENGER NOT FOUND!!! - QUIT");
			sendResponseMessage(-1, 503, "MESSENGER NOT FOUND!!! - QUIT", null);
			return;
		}
		
		context = this;
		String APP_NAME = context.getResources().getString (R.string.app_name);
	    LogUtils.wtf(TAG, APP_NAME);
		
	    int requestType = -1;
		Bundle params = null;
		DM_CallbackMessage resp = null;
		DM_Ops op = null; 
		String json = null;
		String message = null;
		int code = 200;
		
		// An absent type becomes -1, so values()[-1] two steps below throws
		// ArrayIndexOutOfBoundsException, and the catch turns it into a 500 reply.
		requestType = data.getInt("it.velreria.PI_REQUEST_TYPE", -1);
		params = (Bundle) data.getParcelable("it.velreria.PI_PARAMS");
		messenger = data.getParcelable("it.velreria.BUNDLE_MESSENGER");
		
		internalMessenger =  DM_Helper.getInstance(context).bridge.handler.getInMessenger();
		
		op = new DM_Ops(context);
		// An empty bundle keeps the keySet log and the operations from seeing null params.
		if (params == null)
			params = new Bundle();
		
		try {
		
			LogUtils.wtf(TAG, "MESSENGER IS NULL = " + (internalMessenger == null));
			LogUtils.wtf(TAG, "REQUEST TYPE = " + MODULE_REQUEST_TYPES.values()[requestType].name());
			LogUtils.wtf(TAG, "PARAMS SIZE = " + params.keySet().size());
						
			if (requestType == MODULE_REQUEST_TYPES.SERVICE_DO_LOGIN.ordinal()){
				resp = new DM_CallbackMessage(context, internalMessenger, params, 12);
				resp = op.login(resp);	
			}
			else if(requestType == MODULE_REQUEST_TYPES.SERVICE_DO_FBLOGIN.ordinal()){
				resp = new DM_CallbackMessage(context, internalMessenger, params, 12);
				resp = op.loginWithFacebook(resp);	
			}
			else if (requestType == MODULE_REQUEST_TYPES.SERVICE_DO_AUTO_LOGIN.ordinal()){
				resp = new DM_CallbackMessage(context, internalMessenger, params, 12);
				resp = op.autologin(resp);	
			}
			else if (requestType == MODULE_REQUEST_TYPES.SERVICE_DO_LOGOUT.ordinal()){
				resp = new DM_CallbackMessage(context, internalMessenger, params, 13);
				resp = op.logout(resp);	
			}
			else if (requestType == MODULE_REQUEST_TYPES.SERVICE_DO_CHANGE_INSTANCE.ordinal()){
				resp = new DM_CallbackMessage(context, internalMessenger, params, 160);
				resp = op.changeInstance(resp);	
			}
			else {
				LogUtils.wtf(TAG, "REQUEST_TYPE UNSPECIFIED OR UNKNOWN :: " + requestType);
				code = 400;
			}
			
			// For example, 250 ms is logged as "250 millis", while 1000 ms or more goes through
			// TimeUtils.
			long operationDuration = System.currentTimeMillis() - timeStarted;
			String operation = "???";
			try{operation = MODULE_REQUEST_TYPES.values()[requestType].name();}catch (Exception e){}
			LogUtils.wtf(TAG, "OPERATION: " +  operation + " [" + requestType + "] execute duration: " + (operationDuration < 1000 ? operationDuration + " millis" : TimeUtils.formatMillisIntoHumanReadable(operationDuration)));
			if (resp != null){
				// On "ok", login, Facebook login, auto-login and logout reply with the serialized
				// current user when one exists. A serialization failure leaves json null but keeps
				// code 200.
				if ("ok".equals(resp.bundleMsgResult)){
					message = resp.bundleMsgMessage;
					if(requestType == MODULE_REQUEST_TYPES.SERVICE_DO_LOGIN.ordinal() || requestType == MODULE_REQUEST_TYPES.SERVICE_DO_LOGOUT.ordinal() || 
							requestType == MODULE_REQUEST_TYPES.SERVICE_DO_AUTO_LOGIN.ordinal() || requestType == MODULE_REQUEST_TYPES.SERVICE_DO_FBLOGIN.ordinal() ){
						if(requestType == MODULE_REQUEST_TYPES.SERVICE_DO_LOGIN.ordinal() || requestType == MODULE_REQUEST_TYPES.SERVICE_DO_FBLOGIN.ordinal()){
							EventBus.getDefault().post(new UiEvent(DM_Constants.UI_EVENTS.LOGGED_IN.ordinal(), null));
						}
						else if(requestType == MODULE_REQUEST_TYPES.SERVICE_DO_LOGOUT.ordinal()){
							EventBus.getDefault().post(new UiEvent(DM_Constants.UI_EVENTS.LOGGED_OUT.ordinal(), null));
						}
						if (DM_Data.getHelper().getData().currentUser != null){
							try {
								json = DM_Utils.getJacksonMapper().writeValueAsString(DM_Data.getHelper().getData().currentUser);							
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					else if(requestType == MODULE_REQUEST_TYPES.SERVICE_DO_CHANGE_INSTANCE.ordinal()){
						if(resp.getCustomBundle() != null){
							if(resp.getCustomBundle().containsKey("same_instance")){
								message = "same_instance";
							}
							else if(resp.getCustomBundle().containsKey("instance_not_found")){
								message = "instance_not_found";
							}
						}
					}
				}
				else if ("completeUserRegistration".equals(resp.bundleMsgResult)){
					code = 200;
					message= resp.bundleMsgResult;
				}
				else{
					// Any other result string becomes a 400 carrying the callback's own message.
					code = 400;
					message = resp.bundleMsgMessage;
				}
			}
			else{
				LogUtils.wtf(TAG, "RESPONSE IS NULL");
				code = 500;
				message = "RESPONSE IS NULL";
				// Failure replies carry an empty JSON string rather than null.
				json = "";
			}	
		}
		catch (Exception e){
			e.printStackTrace();
			code = 500;
			// Any exception from dispatch or result handling becomes a 500 whose message is the
			// exception text, which may be null.
			message = e.getMessage();
			json = "";
		}
		
		// Every intent that passes the messenger check ends with exactly one reply attempt here.
		sendResponseMessage(requestType, code, message, json);
		
	}
	
	/**
	 * Request type and code travel both in arg1/arg2 and inside the nested bundle; a
	 * RemoteException from a dead receiver is only printed.
	 */
	private void sendResponseMessage(int request, int code, String errorMessage, String json){
		if (messenger == null)
			return;
				
		Message msg = new Message();
		msg.arg1 = request;
		msg.arg2 = code;
		try {
			addResultData(msg, request, code, errorMessage, json);
			messenger.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
	}
	
	void addResultData(Message msg, int request, int code, String errorMessage, String json){
		Bundle resultData = new Bundle();
		resultData.putInt("it.velreria.PI_REQUEST_TYPE", request);
		resultData.putInt("it.velreria.PI_CODE", code);
		resultData.putString("it.velreria.PI_MSG", errorMessage);
		resultData.putString("it.velreria.PI_JSON_DATA", json);
    	// getData creates the message's data bundle if it has none; the four values sit nested
    	// under PI_BUNDLE_DATA.
    	msg.getData().putBundle("it.velreria.PI_BUNDLE_DATA", resultData);

	}
	

}
