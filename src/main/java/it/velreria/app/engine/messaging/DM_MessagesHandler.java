/*
 * Receives Messages through a Messenger that wraps this Handler and routes each one by
 * Message.what to one DM_MessageReceivedListener callback. The implicit Handler constructor binds
 * it to the Looper of the thread that creates it. getInMessenger returns the Messenger to give to
 * a sender such as DM_CallbackMessage, and whatever is sent through it arrives in handleMessage.
 * Until a listener is supplied by the two-argument constructor or setOnMessageReceiveListener,
 * every incoming message is dropped without logging.
 */
package it.velreria.app.engine.messaging;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import it.velreria.app.utils.LogUtils;

public class DM_MessagesHandler extends Handler
{
	private Context                   context;
	private DM_MessageReceivedListener listener;
	/**
	 * Built from this handler when the object is created, so every send through it lands in
	 * handleMessage; getInMessenger returns this same instance on each call.
	 */
	private Messenger                  inMessenger = new Messenger(this);
	
	private static final String TAG = LogUtils.makeLogTag(DM_MessagesHandler.class);
	
	
	
	
	public DM_MessagesHandler(Context context, DM_MessageReceivedListener dmListener){
		this.context = context;
		this.listener = dmListener;
	}

	public DM_MessagesHandler(Context context){
		// Leaves the listener null, so handleMessage discards everything, including unknown ids
		// that would otherwise be logged, until setOnMessageReceiveListener is called.
		this.context = context;
	}
	
	
	public Context getContext() {
		return context;
	}
	
	
	public Messenger getInMessenger()
	{
		return inMessenger;
	}

	@Override
	public void handleMessage(final Message msg) {
		
		if(listener!=null) {
			
			// Setting the context class loader lets Parcelable or Serializable values in the
			// Bundle be unmarshalled with the app's classes before any callback reads them.
			msg.getData().setClassLoader(getContext().getClassLoader());
			
			switch (msg.what) {
			
			// INTERNAL OPERATION
			case DM_MessageProtocol.MSG_GET_RENEWAL_PACKAGES:
				listener.onGetRenewalPackagesReceived(msg);
				break;
			case DM_MessageProtocol.MSG_STATUS_UPDATE:
				listener.onStatusUpdateReceived(msg);
				break;
			case DM_MessageProtocol.MSG_GET_STATUS:
				listener.onGetStatusReceived(msg);
				break;
			case DM_MessageProtocol.MSG_LOGIN:
				listener.onLoginReceived(msg);
				break;
			case DM_MessageProtocol.MSG_LOGOUT:
				listener.onLogoutReceived(msg);
				break;
			case DM_MessageProtocol.MSG_REQUEST_UNIQUE_ID:
				listener.onUniqueIdReceived(msg);
				break;
			case DM_MessageProtocol.MSG_PUSH_MESSAGE_RECEIVED:
				listener.onPushMessageReceived(msg);
				break;
			case DM_MessageProtocol.MSG_ACTIVATION_CODE:
				listener.onActivationCode(msg);
				break;
			case DM_MessageProtocol.MSG_CHECK_REGISTRATION:
				listener.onCheckRegistrationReceived(msg);
				break;
			case DM_MessageProtocol.MSG_CHECK_UPDATE:
				listener.onCheckUpdateReceived(msg);
				break;
			
			case DM_MessageProtocol.MSG_INSTANCE_CHOOSEN:
				
				// An "error" result, compared ignoring case, is rewritten in place before the
				// callback. For example, "ERROR" becomes "noInstance", while a null result or "ok"
				// passes through unchanged. Both branches call onInstanceChoosen.
				if (msg.getData().getString(DM_MessageProtocol.BUNDLE_MSG_RESULT)!=null && msg.getData().getString(DM_MessageProtocol.BUNDLE_MSG_RESULT).compareToIgnoreCase(DM_MessageProtocol.CLIENT_RESULT_ERROR)==0){
					msg.getData().putString(DM_MessageProtocol.BUNDLE_MSG_RESULT, DM_MessageProtocol.CLIENT_RESULT_NO_INSTANCE_CHOOSEN);
					listener.onInstanceChoosen(msg);
				}else
					listener.onInstanceChoosen(msg);
				
				break;
				
			case DM_MessageProtocol.MSG_INSTANCE_TO_CHOOSE:
				listener.onInstanceToChoose(msg);
				break;
				
			case DM_MessageProtocol.MSG_CHANGE_INSTANCE:
				listener.onInstanceChanged(msg);
				break;
				
			case DM_MessageProtocol.MSG_SET_REGISTRATION_CODE:
				listener.onRegistrationcodeInsert(msg);
				break;
				
			default:
				// Only ids with no case reach this branch, for example the session ids 170 to 176
				// or MSG_GET_MENU.
				LogUtils.wtf(TAG, "IGNORED MESSAGE ID "+ msg.what);
				break;
			}
		}
	}
	
	public void setOnMessageReceiveListener(DM_MessageReceivedListener listener) {
		// The listener can be swapped at any time; the next message handled uses whichever
		// listener is set then, and passing null stops all dispatch.
		this.listener=listener;
	}

}
