/*
 * Pairs an integer dialog type with an optional custom message.
 */
package it.velreria.app.event;

public class DialogEvent{
	

	public int dialogType;
	public String customMessage;
	
	public DialogEvent(int dialogType, String msg){
		this.dialogType = dialogType;
		customMessage = msg;
	}
	
}
