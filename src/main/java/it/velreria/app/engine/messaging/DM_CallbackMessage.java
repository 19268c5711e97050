/*
 * Builds one reply Message and sends it through a Messenger, and also sends a copy to each
 * Messenger added with addMessenger. A caller creates it with a context, a target Messenger and a
 * message id. It can then fill the result and message strings through setResults or the public
 * fields, and add keys through getData or setCustomBundle. Then it calls sendResponse, which picks
 * the plain, bundle-merging or no-network output from responseType. noNewtworkFAllback has to run
 * before sendResponse for its offline check to take effect. Every path writes into the same data
 * Bundle, so a repeated send still carries keys left by earlier ones.
 */
package it.velreria.app.engine.messaging;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import it.velreria.app.engine.helpers.NetworkHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class DM_CallbackMessage
{

	/**
	 * These are the values setResponseType accepts and sendResponse switches on; any other value
	 * falls into the default branch and is sent as TYPE_SEND_MESSAGE.
	 */
	public static final int TYPE_SEND_MESSAGE = 0;
	public static final int TYPE_SEND_MESSAGE_BUNDLE = 1;
	public static final int TYPE_NO_NETWORK = 3;
	public Messenger messenger;
	public Bundle extras;
	public Context context;
	/**
	 * Both send paths that use server values copy these two fields under BUNDLE_MSG_RESULT and
	 * BUNDLE_MSG_MESSAGE; a field left null is stored as a null string under its key.
	 */
	public String bundleMsgResult = null;
	public String bundleMsgMessage = null;
	/**
	 * Becomes Message.what for the main recipient and for every copy; the constructor and setMsgId
	 * set it.
	 */
	public int msgId = -1;
	private int responseType = TYPE_SEND_MESSAGE;
	/**
	 * The single payload for every send path; it is created once in the constructor and never
	 * cleared.
	 */
	private Bundle data;
	/**
	 * Only the TYPE_SEND_MESSAGE_BUNDLE path reads this, merging it into data with putAll.
	 */
	private Bundle customBundle;
	
	/**
	 * Each of these gets its own freshly obtained Message with the same id, and they all share the
	 * data Bundle; copies go out only after the main send.
	 */
	ArrayList<Messenger> otherRecipients = new ArrayList<Messenger>();
	
	public DM_CallbackMessage(Context context,Messenger messenger, Bundle extras, int msgId){
		this.messenger = messenger;
		this.context = context;
		this.extras = extras;
		this.msgId = msgId;
		this.data = new Bundle();
	}
	
	/**
	 * Duplicates are not filtered, so adding the same Messenger twice delivers two copies to it.
	 */
	public void addMessenger(Messenger messenger){
		otherRecipients.add(messenger);
	}
	
	public void setMsgId(int msgId){
		this.msgId = msgId;
	}
	
	/**
	 * 
	 * @return a Bundle containing the extra parameters that will be sent with the callback message 
	 */
	public Bundle getData(){
		// Callers can put extra keys here before sendResponse; the send paths then write the
		// result and message keys over any same-named entries.
		return this.data;
	}
	
	public void setResponseType(int type){
		this.responseType = type;
	}
	
	public void setCustomBundle(Bundle b){
		this.customBundle = b;
	}
	
	public Bundle getCustomBundle(){
		return this.customBundle;
	}
	
	/**
	 * Dispatches on the current responseType, so an earlier offline noNewtworkFAllback turns this
	 * into the no-network reply unless setResponseType is called again afterwards.
	 */
	public void sendResponse(){
		switch(responseType){
			case TYPE_SEND_MESSAGE:
			default:
				sendMessage();
				break;
			case TYPE_SEND_MESSAGE_BUNDLE:
				sendMessageWithBundle();
				break;
			case TYPE_NO_NETWORK:
				sendNoNetworkMessage();
				break;
		}
	}
	
	public boolean noNewtworkFAllback(){
		// Checks against the current msgId; the private overload does not use its ID argument.
		return noNewtworkFAllback(msgId);
	}
	
	// switches the response to the no-network message when offline; always returns false
	private boolean noNewtworkFAllback(int ID){
		
		boolean r = false;
		// When NetworkHelper reports no connection the type change stays in place for the life of
		// this object, because nothing switches it back.
		if (!NetworkHelper.checkConnection(context)){
			this.responseType = TYPE_NO_NETWORK;
		}
		
		return r;
		
		
	}
	
	private void send(int ID, Bundle data){
		
		Message msg = Message.obtain(null, ID);
		msg.setData(data);
		
		try {
			// A RemoteException here jumps to the outer catch and skips every extra recipient.
			messenger.send(msg);
			
			try{
				// An exception from one extra recipient ends the loop, so the recipients after it
				// get nothing; it is caught separately from a failure of the main send.
				for (Messenger temp : otherRecipients){
					Message copy = Message.obtain(null, ID);
					copy.setData(data);
					temp.send(copy);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public void sendMessage(){
		sendMessage(msgId);
	}
	
	public void sendNoNetworkMessage(){
		// Both keys get the same no-connection constant and overwrite anything already in data;
		// bundleMsgResult and bundleMsgMessage are ignored on this path.
		data.putString(DM_MessageProtocol.BUNDLE_MSG_RESULT, DM_MessageProtocol.CLIENT_RESULT_NO_CONNECTION);
		data.putString(DM_MessageProtocol.BUNDLE_MSG_MESSAGE, DM_MessageProtocol.CLIENT_RESULT_NO_CONNECTION);
		send(msgId, data);
	}
	
	private void sendMessage(int ID){

		data.putString(DM_MessageProtocol.BUNDLE_MSG_RESULT, bundleMsgResult);
		data.putString(DM_MessageProtocol.BUNDLE_MSG_MESSAGE, bundleMsgMessage);
		
		send(ID, data);

	}
	
	public void sendMessageWithBundle(){
		sendMessageWithBundle(msgId,customBundle);
	}
	
	private void sendMessageWithBundle(int ID, Bundle myBundle){
	
		data.putString(DM_MessageProtocol.BUNDLE_MSG_RESULT, bundleMsgResult);
		data.putString(DM_MessageProtocol.BUNDLE_MSG_MESSAGE, bundleMsgMessage);
		// putAll runs after the two header keys, so a customBundle holding msg_result or
		// msg_message overrides the server values.
		data.putAll(myBundle);
		
		send(ID, data);
 
	}
	
	
	
	
	
	/*************************************************************************************************
	 * 
	 * CONVERT RESULTS HEADER TO CONSTANTS USED IN THE APPLICATION
	 *  
	 *************************************************************************************************/
	
	public void setResults(HashMap<String,String> hashMap) throws Exception {
		
		// A null map doesn't throw here: the catch in getMessageHeader yields null, and
		// mapResultHeader returns the error constant.
		this.bundleMsgMessage = getMessageHeader(hashMap);
		this.bundleMsgResult = mapResultHeader(hashMap);
	}
	
	private String getMessageHeader(HashMap<String,String> hashMap){
		String r = null;
		try {
			r = (String) hashMap.get("dm-returnMessage");
		} catch (Exception e) {
			r = null;
		}
		
		return r;
	}
	
	private String getResultHeader(HashMap<String,String> hashMap){
		
		// This has no null guard of its own; mapResultHeader checks the map for null before
		// calling it.
		return (String) hashMap.get("dm-result");
		
	}
	
	/**
	 * Turns the "dm-result" entry into a CLIENT_RESULT constant by exact, case-sensitive match. A
	 * null map, or a value that is missing, empty or not recognised, gives CLIENT_RESULT_ERROR.
	 * For example, "badCode" yields CLIENT_RESULT_BAD_CODE, but "BadCode" or "ok " yields the
	 * error constant.
	 */
	public String mapResultHeader(HashMap<String,String> hashMap) throws Exception{
		
		String r = DM_MessageProtocol.CLIENT_RESULT_ERROR;
		
		if (hashMap == null) return r;
		
		String headerResult = getResultHeader(hashMap);
		
		if (headerResult == null || headerResult.equals("")){
			r = DM_MessageProtocol.CLIENT_RESULT_ERROR;
			return r;
		}
		
		if( headerResult.compareTo("ok") == 0 ) 
			r = DM_MessageProtocol.CLIENT_RESULT_OK;
		
		else if ( headerResult.compareTo("error") == 0 ){
			r = DM_MessageProtocol.CLIENT_RESULT_ERROR;
		}
		else if(headerResult.compareTo("manteinance") == 0){
			r = DM_MessageProtocol.CLIENT_RESULT_MAINTENANCE;
		}
		else if(headerResult.compareTo("badCode") == 0){
			r = DM_MessageProtocol.CLIENT_RESULT_BAD_CODE;
		}
		else if(headerResult.compareTo("badDevice") == 0){
			r = DM_MessageProtocol.CLIENT_RESULT_BAD_DEVICE;
		}
		else if(headerResult.compareTo("requiredCode") == 0){
			r = DM_MessageProtocol.CLIENT_RESULT_REQUIRED_CODE;
		}
		else if(headerResult.compareTo("registrationCheck") == 0){
			r = DM_MessageProtocol.CLIENT_RESULT_REGISTER;
		}
		else if(headerResult.compareTo("noInstance") == 0){
			r = DM_MessageProtocol.CLIENT_RESULT_NO_INSTANCE_CHOOSEN;
		}
		else if(headerResult.compareTo("update") == 0){
			r = DM_MessageProtocol.CLIENT_RESULT_UPDATE;
		}
		else if(headerResult.compareTo("noUpdate") == 0){
			r = DM_MessageProtocol.CLIENT_RESULT_NO_UPDATE;
		}
		else if(headerResult.compareTo("doLogout") == 0){
			r = DM_MessageProtocol.CLIENT_RESULT_DO_LOGOUT;
		}else if(headerResult.compareTo("completeUserRegistration") == 0){
			r = DM_MessageProtocol.CLIENT_RESULT_COMPLETE_USER_REGISTRATION;
		}
		else
			r = DM_MessageProtocol.CLIENT_RESULT_ERROR;
		
		return r;
		
	}
	
	
}
