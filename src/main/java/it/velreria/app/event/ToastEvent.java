/*
 * Carries a toast's resource id, default 0, and a message string.
 */
package it.velreria.app.event;

public class ToastEvent {
	
	public int resource=0;
	public String msg;
	
	public ToastEvent(int resource, String msg){
		this.resource=resource;
		this.msg=msg;
	}

}
