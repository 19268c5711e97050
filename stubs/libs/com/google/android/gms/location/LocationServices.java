/*
 * Stand-in for Google Play Services' fused location (Google's services are not rebuilt here):
 * updates come from the platform's LocationManager, GPS for high accuracy, else the network provider.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class LocationServices {

	public static final Object API = new Object();

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

	public static class FusedLocationProviderApi {

		private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<LocationListener, android.location.LocationListener>();

		public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
			LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
			// Only high accuracy picks GPS; every other priority, low power included, uses the
			// network provider, and the fastest interval is ignored.
			String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
					? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
			android.location.LocationListener platformListener = new android.location.LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					listener.onLocationChanged(location);
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}
			};
			listeners.put(listener, platformListener);
			// Updates arrive on the main looper; Play Services uses the calling thread's looper.
			manager.requestLocationUpdates(provider, request.getInterval(), 0, platformListener, Looper.getMainLooper());
		}

		public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
			android.location.LocationListener platformListener = listeners.remove(listener);
			if (platformListener != null)
				((LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(platformListener);
		}
	}
}
