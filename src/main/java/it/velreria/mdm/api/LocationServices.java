/*
 * Reads the network provider's last known location once, in the constructor, and returns its
 * latitude and longitude as strings. Each getter returns an empty string when no location was
 * available, and later calls never refresh the stored location.
 */
package it.velreria.mdm.api;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationServices {

	Context context = null;
	LocationManager lm = null;
	Location location = null;
	String latitude = null;
	String longitude = null;
	
	public LocationServices(Context context){
		this.context=context;
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}
	
	public String getLatitude(){
		return location!=null?location.getLatitude()+"":"";
	}
	
	public String getLongitude(){
		return location!=null?location.getLongitude()+"":"";
	}
}
