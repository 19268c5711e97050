/*
 * Handles broadcasts from separate module apps. Each intent carries a Messenger, a caller package
 * name, a request ordinal, an optional service id and a params Bundle. onReceive checks the
 * messenger and the package prefix, then maps the ordinal onto the shared MODULE_REQUEST_TYPES
 * enum. Depending on the request it posts an EventBus event, updates app state, serializes app
 * data to JSON with Jackson, or launches another module. sendResponseMessage and addResultData
 * pack the request type, a status code and optional text and JSON into a Message sent back through
 * that Messenger. The args, moduleMessenger and request fields carry one broadcast's values from
 * onReceive into the reply helpers and the error path.
 */
package it.velreria.app.engine.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.greenrobot.event.EventBus;

import it.velreria.app.DM_App;
import it.velreria.app.engine.DM_Constants;
import it.velreria.app.engine.helpers.DM_Helper;
import it.velreria.app.engine.helpers.DM_LauncherManager;
import it.velreria.app.engine.model.DM_FeedbackClick;
import it.velreria.app.engine.model.DM_Service;
import it.velreria.app.event.ChangeContentEvent;
import it.velreria.app.event.CompletedServiceEvent;
import it.velreria.app.event.OnForegroundEvent;
import it.velreria.app.event.UiEvent;
import it.velreria.app.ui.fragments.ProfileFragment;
import it.velreria.app.utils.DM_Utils;
import it.velreria.app.utils.LogUtils;
import it.velreria.engine.shared.DM_Constants_Shared;
import it.velreria.engine.shared.model.DM_InstanceArray;
import it.velreria.engine.shared.model.DetectedGeoPosition;
import it.velreria.pedemontana.R;

// receives requests broadcast by modules and answers them through the messenger they pass in

public class DM_AppEventReceiver extends BroadcastReceiver {

	private static final String TAG = LogUtils.makeLogTag(DM_AppEventReceiver.class); 
	public static final String DM_APP_EVENT_ACTION = "it.velreria.app.DM_APP_EVENT";
	
	/**
	 * Set from each incoming intent and kept as fields, so the catch block and sendResponseMessage
	 * can reach the values of the broadcast being handled.
	 */
	private Bundle args = null;
	private Messenger moduleMessenger = null;
	/**
	 * Stays -1 until the request type is read, so an error raised before that point replies, if at
	 * all, with -1 as the request.
	 */
	private int request = -1;

	@Override
	@SuppressWarnings("deprecation")
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		args = intent.getExtras();
		// Default reply code; branches set 200 on success, and the generic catch uses 503.
		int code = 400;
		
		ObjectMapper mapper = DM_Utils.getJacksonMapper();
		
		try{

			// With no extras, args is null and this line throws, which lands in the generic catch
			// below.
			moduleMessenger = (Messenger) args.getParcelable("it.velreria.BUNDLE_MESSENGER");
			
			if (moduleMessenger == null){
				LogUtils.wtf(TAG, "!! RECEIVER MESSENGER IS NULL");
				
			} else {
				// caller package name as declared by the module
				String callerPackageName = ""+args.getString("it.velreria");
				// only requests from it.velreria packages are served
				if ( ! callerPackageName.startsWith("it.velreria")){
					LogUtils.wtf(TAG, "!! BAD REQUEST = "+callerPackageName);
					
				} else {
					
					// A missing key gives 0, the first MODULE_REQUEST_TYPES constant; the branches
					// below compare against enum ordinals, so module and app must agree on the
					// same MODULE_REQUEST_TYPES order.
					request = args.getInt("it.velreria.PI_REQUEST_TYPE");
					String serviceId = args.getString("it.velreria.PI_SERVICE_ID");
					Bundle moduleParams = args.getBundle("it.velreria.PI_PARAMS");
					
					// Indexing values() by the ordinal throws for an out-of-range request, such as
					// -1 or one past the last constant; the generic catch then answers with 503
					// before any branch runs.
					String requestName =""+DM_Constants_Shared.MODULE_REQUEST_TYPES.values()[request].name();
					
					LogUtils.printTitle(TAG, "message from module:");
					LogUtils.i(TAG, "- REQUEST : \t"+requestName);
					LogUtils.i(TAG, "- ACTION  : \t"+action);
					LogUtils.i(TAG, "- PACKAGE : \t"+callerPackageName);
					LogUtils.i(TAG, "- SERVICE_ID: \t"+serviceId);
					
					// - - - - - - manage supported requests
					if (request == DM_Constants_Shared.MODULE_REQUEST_TYPES.MSG_EVENT_COMPLETE.ordinal()){
						LogUtils.wtf(callerPackageName, "MSG_EVENT_COMPLETE");
						// The event is posted before the reply is sent, and the reply carries
						// neither message nor JSON.
						EventBus.getDefault().post( new CompletedServiceEvent( callerPackageName, serviceId, moduleParams) );
						code = 200;
									
						sendResponseMessage(request, code, null, null);					
						
					} else if (request == DM_Constants_Shared.MODULE_REQUEST_TYPES.MSG_APP_TITLE.ordinal()){					
						// The title is read under the key equal to the enum's name; if PI_PARAMS
						// is missing, moduleParams is null and this throws, giving a 503 reply.
						String title = moduleParams.getString(DM_Constants_Shared.MODULE_REQUEST_TYPES.MSG_APP_TITLE.name());
						LogUtils.wtf(TAG, "APP TITLE == "+title);

						DM_App.providerHelper.setKey("APP_NAME_KEY", title);
						code = 200;
									
						sendResponseMessage(request, code, null, null);
						
					} else if (request == DM_Constants_Shared.MODULE_REQUEST_TYPES.MSG_USER_INFO.ordinal()){
						String jsonString = null;
						try{
							if (DM_App.dmData.getData().currentUser != null)
								jsonString = mapper.writeValueAsString(DM_App.dmData.getData().currentUser);
									
						} catch(Exception e){
							e.printStackTrace();
						}
						// The reply is 200 even when jsonString is null, whether because no user
						// is set or because serialization failed, so the module must treat null
						// JSON as no data; MSG_DM_INFO below follows the same rule.
						code = 200;	
						sendResponseMessage(request, code, null, jsonString);
						
					} else if (request == DM_Constants_Shared.MODULE_REQUEST_TYPES.MSG_DM_INFO.ordinal()){
						String jsonString = null;
						try{
							if (DM_App.dmData.getData().info != null)
								jsonString = mapper.writeValueAsString(DM_App.dmData.getData().info);
							
						} catch(Exception e){
							e.printStackTrace();
						}
						code = 200;	
						sendResponseMessage(request, code, null, jsonString);
					
					} else if (request == DM_Constants_Shared.MODULE_REQUEST_TYPES.MSG_INSTANCE_LIST.ordinal()){
						String jsonString = null;
						try{
							if (DM_App.dmData.getData().instances != null){
								// The instance list is wrapped in a DM_InstanceArray, so the
								// module deserializes that wrapper rather than a bare list.
								DM_InstanceArray obj = new DM_InstanceArray();
								obj.instanceList = DM_App.dmData.getData().instances;
								jsonString = mapper.writeValueAsString(obj);
							}
							
						} catch(Exception e){
							e.printStackTrace();
						}
						code = 200;	
						sendResponseMessage(request, code, null, jsonString);
						
					} else if (request == DM_Constants_Shared.MODULE_REQUEST_TYPES.MSG_GOTO_LOGIN.ordinal()){	
						// Opens ProfileFragment titled with the login string; no reply is sent for
						// this request.
						EventBus.getDefault().post( new ChangeContentEvent(new ProfileFragment(),
	                			false,
	                			context.getResources().getString(R.string.login),
	                			System.currentTimeMillis(), OnForegroundEvent.CHANGE_CONTENT) );
						
					} else if (request == DM_Constants_Shared.MODULE_REQUEST_TYPES.MSG_TRACE_LOCATION.ordinal()) {
						
						try{
							String jsonString = moduleParams.getString(DM_Constants_Shared.MODULE_REQUEST_TYPES.MSG_TRACE_LOCATION.name());
							// The location arrives as a JSON string under the enum's name and is
							// parsed into DetectedGeoPosition; a null or malformed string throws
							// here.
							DetectedGeoPosition position = (DetectedGeoPosition) mapper.readValue(jsonString, DetectedGeoPosition.class);
							
							// The immediate-send flag is optional and defaults to false when the
							// key is absent.
							boolean sendImmediately = (moduleParams.containsKey("SEND_LOCATION_IMMEDIATELY")) ? moduleParams.getBoolean("SEND_LOCATION_IMMEDIATELY") : false;
							DM_App.tracker.traceLocation(position, sendImmediately);
							code = 200;		
							sendResponseMessage(request, code, "0 Ok", null);
							
						} catch(Exception e){
							// A failure here is only printed and the module gets no reply, because
							// this inner catch keeps the outer 503 path from running.
							e.printStackTrace();
						}
						
					} else if (request == DM_Constants_Shared.MODULE_REQUEST_TYPES.MSG_START_SERVICE.ordinal()) {
						
						// get target service_id
						String target = moduleParams.getString(DM_Constants_Shared.MODULE_REQUEST_TYPES.MSG_START_SERVICE.name());
						
						LogUtils.wtf(TAG, "TARGET SERVICEID == "+target);
						String response = "ok";
						// Three outcomes, each answered below: a null target gives 400, an unknown
						// service id gives 400, and a launch gives 200 only when startModule
						// returns a feedback object.
						if (target == null){
							code = 400;
							response = "passed service_id for target is null";
							LogUtils.wtf(TAG, response);
						} else {
							if ( DM_App.dmData.getData().getServicebyId(target) == null){
								code = 400;
								response = "service not found";
								LogUtils.wtf(TAG, response);
								
							} else {
								DM_FeedbackClick feedBack = null;	
								
								try{
									DM_Service serviceTarget = DM_Helper.dmData.data.getServicebyId(target);
									// startModule gets null and false as its extra arguments; an
									// exception leaves feedBack null.
									feedBack = (new DM_LauncherManager(context)).startModule(serviceTarget, null, false);
									
								} catch (Exception e){
									e.printStackTrace();
								}
								
								// On a failed launch, code keeps the 400 set at the start of
								// onReceive and response becomes "error on launch".
								if (feedBack != null) code = 200;
								else response = "error on launch";
								
								LogUtils.wtf(TAG, response);
							}
						}
						
						sendResponseMessage(request, code, response, null);
						
					} else if (request == DM_Constants_Shared.MODULE_REQUEST_TYPES.MSG_QUIT_APP.ordinal()) {
						
						// Asks the UI to quit through a UiEvent; as with MSG_GOTO_LOGIN, no reply
						// goes to the module.
						EventBus.getDefault().post( new UiEvent( DM_Constants.UI_EVENTS.APP_QUIT.ordinal(), null) );
					}
				}
			}
		} catch (RemoteException re){
			// A failure to deliver a reply is only printed; no retry or second reply is attempted.
			re.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
			// Any other exception, such as a null params bundle or a bad request index, is
			// answered with 503 and no message or JSON.
			code = 503;
			
			try{
				// there is no one to answer when the messenger is missing
				if (moduleMessenger != null)
					sendResponseMessage(request, code, null, null);
			} catch (RemoteException rex){
				rex.printStackTrace();
			}
		} 
	}
	
	/**
	 * Puts request and code both in arg1/arg2 and in the nested result bundle. It needs
	 * moduleMessenger to be set and lets a RemoteException from Messenger.send reach the caller.
	 */
	void sendResponseMessage(int request, int code, String errorMessage, String json) throws RemoteException{
		Message msg = new Message();
		msg.arg1 = request;
		msg.arg2 = code;
		
		addResultData(msg, request, code, errorMessage, json);
		
		moduleMessenger.send(msg);
	}
	
	void addResultData(Message msg, int request, int code, String errorMessage, String json){
		// Result fields go into their own Bundle, stored under PI_BUNDLE_DATA inside the message
		// data; errorMessage and json may be null and are stored as null.
		Bundle resultData = new Bundle();
		resultData.putInt("it.velreria.PI_REQUEST_TYPE"   , request);
		resultData.putInt("it.velreria.PI_CODE"           , code);
		resultData.putString("it.velreria.PI_MSG"         , errorMessage);
		resultData.putString("it.velreria.PI_JSON_DATA"   , json);
		msg.getData().putBundle("it.velreria.PI_BUNDLE_DATA" , resultData);
	}
}
