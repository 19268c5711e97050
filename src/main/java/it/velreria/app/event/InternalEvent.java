/*
 * Carries a package, an event key and an Android Message; msg is package-private.
 */
package it.velreria.app.event;

import android.os.Message;

public class InternalEvent {
	public String pkg;
	public String eventKey;
	Message msg;
	
	public InternalEvent(String pkg, String eventKey, Message msg) {
		this.pkg = pkg;
		this.eventKey = eventKey;
		this.msg = msg;
	}	
	
}
