/*
 * Wraps one Android Location so it can be posted as an event.
 */
package it.velreria.app.event;

import android.location.Location;

public class LocationEvent{
	
	public Location location;
	
	public LocationEvent(Location location){
		this.location = location;
	}
}
