/*
 * Holds the package, service id and result Bundle of a finished service call; RELOAD is a shared
 * key string.
 */
package it.velreria.app.event;

import android.os.Bundle;

public class CompletedServiceEvent {
	public static final String RELOAD = "reload";
	public String pkg;
	public String serviceId;
	public Bundle data;
	
	public CompletedServiceEvent(String pkg, String serviceId, Bundle data){
		this.pkg = pkg;
		this.serviceId = serviceId;
		this.data = data;
	}
	
}
