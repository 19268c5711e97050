/*
 * Runs the network requests sent by DM_Bridge inside an IntentService, which handles queued
 * intents one at a time on a worker thread. For each intent it reads the reply Messenger, the
 * request-type code and an optional params Bundle, then builds a DM_CallbackMessage with a number
 * fixed per request. It hands that message to the matching DM_Ops method and sends the returned
 * message back through the Messenger. Each operation's name and duration are logged, and intents
 * without the messenger extra are logged and dropped.
 */
package it.velreria.app.engine.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Messenger;

import it.velreria.app.engine.messaging.DM_CallbackMessage;
import it.velreria.app.utils.EngineFileCache;
import it.velreria.app.utils.LogUtils;
import it.velreria.app.utils.TimeUtils;

public class DM_InternalService extends IntentService  {
    
	private static final String TAG = LogUtils.makeLogTag(DM_InternalService.class);

	/**
	 * Set at the start of each intent that carries a messenger, so they hold values only inside
	 * onHandleIntent.
	 */
	Context    context;
	EngineFileCache fc;

	
    Messenger messenger = null;
    
    int MY_NOTIFICATION_ID = 7;
    
    /**
     * Request-type codes shared with DM_Bridge; each value equals the ordinal of the operations
     * constant of the same name, which is how the log finds a name.
     */
    public static final int GET_UNIQUE_ID        = 0;
    public static final int GET_INSTANCE_LIST    = 1;
	public static final int CHECK_REGISTRATION   = 2;
	public static final int CHECK_UPDATE         = 3;
	public static final int DO_LOGIN             = 4;
	public static final int DO_LOGOUT            = 5;
	public static final int GET_STATUS			 = 6;
	public static final int PUSH_INIT		     = 7;
	public static final int PUSH_TAIL		     = 8;
	public static final int PUSH_ACK		     = 9;
	public static final int GET_RENEWALS 		 = 10;
	public static final int SCRATCH_CODE_PAYMENT = 11;
	public static final int CHANGE_INSTANCE      = 12;	
	public static final int SET_REGISTRATION_CODE= 13;
	public static final int DO_FB_LOGIN			= 14;
	public static final int DO_MDMENROLL         = 15;
	public static final int DO_MDM_RETIRE        = 16;
	
	/**
	 * Used only to name operations in the log, so its order must follow the int codes, since the
	 * name is looked up by values()[requestType]. The last entry is MDM_RETIRE, so DO_MDM_RETIRE
	 * is logged under that name.
	 */
	enum operations {
		GET_UNIQUE_ID       ,	// 0;
		GET_INSTANCE_LIST   , 	// 1;
		CHECK_REGISTRATION  , 	// 2;
		CHECK_UPDATE        , 	// 3;
		DO_LOGIN            , 	// 4;
		DO_LOGOUT           , 	// 5;
		GET_STATUS          , 	// 6;
		PUSH_INIT           , 	// 7;
		PUSH_TAIL           , 	// 8;
		PUSH_ACK            , 	// 9;
		GET_RENEWALS        , 	// 10;
		SCRATCH_CODE_PAYMENT, 	// 11;
		CHANGE_INSTANCE     , 	// 12;
		SET_REGISTRATION_CODE, 	// 13;
		DO_FB_LOGIN         , 	// 14;
		DO_MDMENROLL        ,  	// 15;
		MDM_RETIRE			,	// 16;
	};

	public DM_InternalService(){
		super("DM_InternalService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		// Taken before any work, so the logged duration covers building the callback message as
		// well as the DM_Ops call.
		Long timeStarted = System.currentTimeMillis();
		Bundle args = intent.getExtras();
		
		if (args!= null && args.containsKey("it.velreria.pedemontana.DM_MESSSENGER")){
			context = this;
			fc = new EngineFileCache(context);
			
			DM_Ops op = new DM_Ops(context);
			
			// A missing request type gives -1, which falls to the default case: resp stays null,
			// the log name is ??? and "RESPONSE IS NULL" is logged.
			int requestType  = args.getInt("it.velreria.pedemontana.DM_REQUEST_TYPE", -1);
			Bundle params = (Bundle) args.getParcelable("it.velreria.pedemontana.DM_PARAMS");
			messenger = (Messenger) args.getParcelable("it.velreria.pedemontana.DM_MESSSENGER");
			DM_CallbackMessage resp = null;
			
			// Ensures every DM_CallbackMessage receives a non-null params Bundle, empty when the
			// bridge sent none.
			if (params == null) params = new Bundle();
			
			
			try{
				// Each case builds a callback message from the messenger, the params and a fixed
				// number, then replaces resp with what the DM_Ops method returns, so only the
				// returned object is sent.
				switch (requestType) {
				
					// request the unique ID
					case GET_UNIQUE_ID: 		resp = new DM_CallbackMessage(context, messenger, params, 14); 			resp    = op.requestUniqueID(resp); 
												break;
												
					// request the instance list
					case GET_INSTANCE_LIST: 	resp = new DM_CallbackMessage(context, messenger, params, 165);		resp    = op.getInstanceList(resp); 		
												break;										
					
					// check the registration
					case CHECK_REGISTRATION: 	resp = new DM_CallbackMessage(context, messenger, params, 160);  	resp    = op.checkRegistration(resp); 	
												break; 									
					
					// request the contents
					case CHECK_UPDATE: 		    resp = new DM_CallbackMessage(context, messenger, params, 161);		resp    = op.getContents(resp); 			
												break;		
												
					// login
					case DO_LOGIN: 		    	resp = new DM_CallbackMessage(context, messenger, params, 12);  				resp    = op.login(resp); 				
												break;	
												
					// Passes the same number, 12, as DO_LOGIN but calls loginWithFacebook.
					case DO_FB_LOGIN: 			resp = new DM_CallbackMessage(context, messenger, params, 12);  				resp    = op.loginWithFacebook(resp); 				
												break;	

					case DO_MDMENROLL: 			resp = new DM_CallbackMessage(context, messenger, params, 16);  		resp    = op.mdmEnroll(resp); 				
												break;	

					case DO_MDM_RETIRE: 		resp = new DM_CallbackMessage(context, messenger, params, 184);  		resp    = op.mdmRetire(resp); 				
												break;	
												
					// logout
					case DO_LOGOUT: 	    	resp = new DM_CallbackMessage(context, messenger, params, 13);  			resp    = op.logout(resp); 				
												break;																					
					
					// request the status
					case GET_STATUS: 	    	resp = new DM_CallbackMessage(context, messenger, params, 4);  			resp    = op.getStatus(resp); 				
												break;
					
					// push registration
					case PUSH_INIT: 	    	resp = new DM_CallbackMessage(context, messenger, params, 9);  	resp    = op.pushRegistration(resp); 				
												break;	


					// pending push messages
					case PUSH_TAIL: 	    	resp = new DM_CallbackMessage(context, messenger, params, 10);  	        resp    = op.pushTail(resp); 				
												break;	

					// push message ack
					case PUSH_ACK: 	    		resp = new DM_CallbackMessage(context, messenger, params, 0);  	        resp    = op.pushAck(resp); 				
												break;
												
					// renewal packages
					case GET_RENEWALS: 			resp = new DM_CallbackMessage(context, messenger, params, 2);     	resp    = op.getRenewalPackages(resp); 		
												break;
												
					// payment activation code
					case SCRATCH_CODE_PAYMENT: 	resp = new DM_CallbackMessage(context, messenger, params, 11);     resp    = op.activationCode(resp); 		
												break;
					
					// change instance
					case CHANGE_INSTANCE: 		resp = new DM_CallbackMessage(context, messenger, params, 160);  		resp    = op.changeInstance(resp); 		
												break;
					
					case SET_REGISTRATION_CODE:	resp = new DM_CallbackMessage(context, messenger, params, 183);  		resp    = op.registrationCode(resp); 		
												break;
												
													
					default: 								
						// Unknown codes leave resp null, so no reply reaches the bridge's handler.
						LogUtils.wtf(TAG, "REQUEST_TYPE UNSPECIFIED OR UNKNOWN :: "+requestType);
						break;
				}
				
				// Durations under 1000 ms print as millis, so 250 gives "250 millis"; longer ones
				// go through TimeUtils.formatMillisIntoHumanReadable.
				long operationDuration = System.currentTimeMillis() - timeStarted;
				String name = "???";
				// Codes outside the enum, such as -1 or 17, throw here and leave the name as ???.
				try{ name = operations.values()[requestType].name(); } catch (Exception ex){}
				LogUtils.wtf(TAG, "OPERATION: "+name+" ["+requestType+"] execute duration: "+((operationDuration < 1000) ? (operationDuration+" millis") : TimeUtils.formatMillisIntoHumanReadable(operationDuration)));
				
				// send response
				if (resp != null) resp.sendResponse();
				else LogUtils.wtf(TAG, "RESPONSE IS NULL");
				
			} catch ( Exception e){
				// An exception from a DM_Ops call or from sendResponse is only printed; no reply
				// is sent from here.
				e.printStackTrace();
			}
			
		} else {
			LogUtils.e(TAG, "Unable to handle intent extras or BUNDLE_MESSENGER is not specified");
		}
	}
	
}
