/*
 * Starts DM_InternalService with one intent per network request, so each call returns at once
 * while the work runs in the service. Every intent carries the in-messenger of the
 * DM_MessagesHandler built in the constructor, which routes the service's reply to the
 * DM_MessageReceivedListener passed in. The public methods pack their arguments into a Bundle
 * under fixed keys and pick a request-type constant from DM_InternalService.
 */
package it.velreria.app.engine.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import it.velreria.app.engine.messaging.DM_MessageReceivedListener;
import it.velreria.app.engine.messaging.DM_MessagesHandler;

/**
 * BRIDGE CLASS FOR DIGITAL MARKET NETWORK REQUESTS
 */
	
public class DM_Bridge {
	
	/**
	 * One handler per bridge, so replies to every request made through the same bridge reach the
	 * same listener.
	 */
	DM_MessagesHandler handler;
	Context context;
	
	public DM_Bridge(Context context, DM_MessageReceivedListener dmListener){
		this.context = context;
		this.handler = new DM_MessagesHandler(context, dmListener);
	}
	
	
	/**
	 * Extra keys must match the ones DM_InternalService.onHandleIntent reads; the messenger key is
	 * always set here, and that service does nothing without it.
	 */
	private Intent getServiceIntent(int requestType, Bundle extras){
		Intent serviceIntent = new Intent(context, DM_InternalService.class);
		serviceIntent.putExtra("it.velreria.pedemontana.DM_MESSSENGER", handler.getInMessenger());
		serviceIntent.putExtra("it.velreria.pedemontana.DM_REQUEST_TYPE", requestType);		
		// Params are left out when extras is null; the service then substitutes an empty Bundle.
		if (extras != null) serviceIntent.putExtra("it.velreria.pedemontana.DM_PARAMS", extras);
		return serviceIntent;
	}
	
	public void requestUniqueID(){
		context.startService(getServiceIntent(DM_InternalService.GET_UNIQUE_ID, null));
	}
	
	public void checkRegistration(boolean registrationMode, String registrationCode){
		Bundle extras    = new Bundle();
		extras.putBoolean("REGISTRATION_MODE", registrationMode);
		extras.putString("REGISTRATION_CODE", registrationCode);
		context.startService(getServiceIntent(DM_InternalService.CHECK_REGISTRATION, extras));
	}
	
	public void checkUpdate(boolean msg_show_result, boolean msg_force_update){
		Bundle extras    = new Bundle();
		extras.putBoolean("msg_show_result", msg_show_result);
		extras.putBoolean("msg_force_update", msg_force_update);
		context.startService(getServiceIntent(DM_InternalService.CHECK_UPDATE, extras));
	}
	
	public void getInstanceList(){
		context.startService(getServiceIntent(DM_InternalService.GET_INSTANCE_LIST, null));
	}
	
	public void changeInstance(String instanceCode){
		Bundle extras    = new Bundle();
		extras.putString("INSTANCE_CODE", instanceCode);
		context.startService(getServiceIntent(DM_InternalService.CHANGE_INSTANCE, extras));
	}
	
	public void setRegistrationCode(String registrationCode){
		Bundle extras    = new Bundle();
		extras.putString("REGISTRATION_CODE", registrationCode);
		context.startService(getServiceIntent(DM_InternalService.SET_REGISTRATION_CODE, extras));
	}
	
	public void login(String username, String password){
		Bundle extras    = new Bundle();
		// Null credentials become empty strings, so the service always finds both keys.
		extras.putString("USERNAME", (username == null) ? "" : username);
		extras.putString("PASSWORD", (password == null) ? "" : password);
		context.startService(getServiceIntent(DM_InternalService.DO_LOGIN, extras));
	}
	
	public void mdmEnroll( String enrollUrl){
		Bundle extras    = new Bundle();
		// The enrollment URL is stored under the TICKET key.
		extras.putString("TICKET", (enrollUrl == null) ? "" : enrollUrl);
		context.startService(getServiceIntent(DM_InternalService.DO_MDMENROLL, extras));
	}
	
	public void mdmRetire(){
		Bundle extras    = new Bundle();
		// An empty Bundle is sent here; since the service builds an empty one for null params
		// anyway, both paths lead to the same params.
		context.startService(getServiceIntent(DM_InternalService.DO_MDM_RETIRE, extras));
	}
	
	public void loginWithFacebbok(String access_token){

		Bundle extras = new Bundle();
		// The token is stored as given, without the null-to-empty substitution that login applies.
		extras.putString("ACCESS_TOKEN", access_token);
		context.startService(getServiceIntent(DM_InternalService.DO_FB_LOGIN, extras));
	}

	public void logout(){
		context.startService(getServiceIntent(DM_InternalService.DO_LOGOUT, null));
	}
	
	/**
	 * registerAction and token travel under PUSH_ACTION and PUSH_TOKEN with the PUSH_INIT request
	 * type.
	 */
	public void pushRegistration(String registerAction, String token){
		Bundle extras    = new Bundle();
		extras.putString("PUSH_ACTION", registerAction);
		extras.putString("PUSH_TOKEN", token);
		context.startService(getServiceIntent(DM_InternalService.PUSH_INIT, extras));
	}
	
	public void getStatus(){
		context.startService(getServiceIntent(DM_InternalService.GET_STATUS, null));
	}
	
	public void pushAck(String messageId, String messageArg){
		Bundle extras    = new Bundle();
		extras.putString("MESSAGE_ID", messageId);
		extras.putString("ACK_TYPE", messageArg);
		context.startService(getServiceIntent(DM_InternalService.PUSH_ACK, extras));
	}
	
	public void pushTail(){
		context.startService(getServiceIntent(DM_InternalService.PUSH_TAIL, null));
	}
	
	public void getRenewalPackages(String dgCode){
		Bundle extras    = new Bundle();
		// The dgCode argument travels under the SERVICE_ID key.
		extras.putString("SERVICE_ID", dgCode);
		context.startService(getServiceIntent(DM_InternalService.GET_RENEWALS, extras));
	}
	
	public void activationCode(String renewalId, String activationCode){
		Bundle extras    = new Bundle();
		extras.putString("RENEWAL_ID", renewalId);
		extras.putString("ACTIVATION_CODE", activationCode);
		// Activation codes are sent with the SCRATCH_CODE_PAYMENT request type.
		context.startService(getServiceIntent(DM_InternalService.SCRATCH_CODE_PAYMENT, extras));
	}
	
}
