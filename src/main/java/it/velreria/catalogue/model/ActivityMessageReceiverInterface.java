/*
 * Callback for delivering a message type with a cancel flag.
 */
package it.velreria.catalogue.model;

public interface ActivityMessageReceiverInterface 
{
	public void onMessageReceiver(int messageType, boolean cancel);
}
