/*
 * Defines the callbacks DM_MessagesHandler invokes, one per recognised Message.what, passing a
 * Message whose data Bundle already has the context class loader set. Each call runs on the Looper
 * thread of that handler.
 */
package it.velreria.app.engine.messaging;

import android.os.Message;

public interface DM_MessageReceivedListener {

	public void onGetRenewalPackagesReceived(Message msg);
	public void onGetStatusReceived(Message msg);
	public void onStatusUpdateReceived(Message msg);
	public void onLoginReceived(Message msg);
	public void onLogoutReceived(Message msg);
	public void onInstanceChanged(Message msg);
	public void onUniqueIdReceived(Message msg);
	public void onPushMessageReceived(Message msg);
	public void onActivationCode(Message msg);
	public void onCheckRegistrationReceived(Message msg);
	public void onRegistrationcodeInsert(Message msg);
	public void onCheckUpdateReceived(Message msg);
	public void onInstanceToChoose(Message msg);
	public void onInstanceChoosen(Message msg);
}
