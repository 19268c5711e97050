/*
 * Runs as a started Android service that gets fused location updates from Google Play services,
 * using an interval and priority taken from the start intent. onStartCommand reads those options,
 * stops tracking if they changed while running, and starts tracking when idle. startTracking
 * builds the LocationRequest and connects the client; onConnected then registers for updates. Each
 * fix goes through onLocationChanged to dispatchData, which logs it, adds up the distance, stores
 * it as the app's last detection, records it with the tracker and posts a LocationEvent on the
 * EventBus.
 */
package it.velreria.app.engine.location;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import de.greenrobot.event.EventBus;

import it.velreria.app.DM_App;
import it.velreria.app.event.LocationEvent;
import it.velreria.app.utils.LogUtils;
import it.velreria.engine.shared.model.DetectedGeoPosition;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class LocationService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
	private static final String TAG = LogUtils.makeLogTag(LocationService.class);
	
	/**
	 * True from startTracking until stopTracking; it stops onStartCommand from starting a second
	 * client.
	 */
	private boolean currentlyProcessingLocation = false;
	private LocationRequest locationRequest;
	private GoogleApiClient locationClient;
	private Location previousLocation;
	
	private float totalDistanceInMeters = 0;
	private boolean firstTimeGettingPosition = true;

	/**
	 * Defaults of 30 s and low power, replaced by the intent extras in onStartCommand.
	 */
	long interval = 30 * 1000;
	int priority =  LocationRequest.PRIORITY_LOW_POWER;
	/**
	 * Maps the priority index sent in the intent (0..2) to a LocationRequest priority constant.
	 */
	int priorityValues [] = new int[3];

	public LocationService() {

		priorityValues[0] = LocationRequest.PRIORITY_LOW_POWER;
		priorityValues[1] = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
		priorityValues[2] = LocationRequest.PRIORITY_HIGH_ACCURACY;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		try {
			// The extra is used as an index. Any value outside 0..2 throws, and so does a null
			// intent; the catch then keeps the previous interval and priority.
			int passedPriorityIndex =  intent.getIntExtra("PRIORITY", LocationRequest.PRIORITY_LOW_POWER);
			int passedPriority = priorityValues[passedPriorityIndex];
			long passedInterval = intent.getLongExtra("INTERVAL", 30 * 1000);

			// A running client is restarted only when the interval or priority actually changed.
			// stopTracking clears the flag so the check below starts tracking again with the new
			// values.
			boolean dirty = currentlyProcessingLocation && (passedInterval != interval || passedPriority != priority);

			if( dirty ){
				stopTracking();
			}

			interval = passedInterval;
			priority = passedPriority;

			LogUtils.wtf(TAG, "VALUES");
			LogUtils.wtf(TAG, "INTERVAL = "+interval);
			LogUtils.wtf(TAG, "PRIORITY = "+priority);

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!currentlyProcessingLocation) {
			startTracking();
		}

		return START_STICKY;
	}

	
	private void startTracking() {
		LogUtils.w(TAG, "startTracking");
		currentlyProcessingLocation = true;
		
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(interval);

		long fastestInterval = 1000;

		try {
			// The fastest interval is one sixth of the interval, floored at 1 s. For example, 30
			// 000 ms gives 5 000 ms, and 3 000 ms gives 500 ms, which is raised to 1 000 ms.
			fastestInterval = interval/6;
			if(fastestInterval<1000){
				fastestInterval = 1000;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		locationRequest.setFastestInterval(fastestInterval);

        locationRequest.setPriority(priority);

        int resp  = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        
        // Without Play services no client is built and no updates arrive, yet the processing flag
        // stays true, so later starts do not retry until the service is stopped.
        if (resp != ConnectionResult.SUCCESS) {
        	LogUtils.e(TAG, "unable to connect to google play services.");
        } else {
            locationClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
               .build();
            
            // This is true unless the client is both connected and connecting, so a freshly built
            // client is always connected.
            if ((!locationClient.isConnected() || !locationClient.isConnecting())) {
               locationClient.connect();
            }
        }     
	}
	
	private void stopTracking() {
		if (locationClient != null) {
			// Updates can only be removed from a connected client, but disconnect is called in
			// either case.
			if (locationClient.isConnected()) {
	    		LocationServices.FusedLocationApi.removeLocationUpdates(locationClient, this);
			}
	    	locationClient.disconnect();
		}
	    currentlyProcessingLocation = false;
	}
	
	protected void dispatchData(Location location) {
		
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getDefault());

		Date date = new Date(location.getTime());

		// The first fix has nothing to measure from, so distance is added only from the second fix
		// onward.
		if (firstTimeGettingPosition) {
			firstTimeGettingPosition = false;
		} else {
			float distance = location.distanceTo(previousLocation);
			totalDistanceInMeters += distance;
		}

		previousLocation = location;
		
		LogUtils.w("latitude", Double.toString(location.getLatitude()));
		LogUtils.w("longitude", Double.toString(location.getLongitude()));
		LogUtils.w("speed", Double.toString(location.getSpeed()));
		LogUtils.w("date", dateFormat.format(date));
		LogUtils.w("locationmethod", location.getProvider());
		
		if (totalDistanceInMeters > 0) {
			// Distances over 1000 m are logged in km, e.g. 1500 m logs "km: 1.5".
			if (totalDistanceInMeters > 1000)
				LogUtils.w("distance", "km: " + totalDistanceInMeters/1000);
			else
				LogUtils.w("distance", "m: " + totalDistanceInMeters);
		} else
			LogUtils.w("distance", "0");

        LogUtils.w("accuracy", Float.toString(location.getAccuracy()));
		LogUtils.w("extrainfo", Double.toString(location.getAltitude()));
		LogUtils.w("direction", Float.toString(location.getBearing()));

		// Replaces the shared last detection, which the tracker's addEvent also reads for each
		// event's sensor data.
		DM_App.dmData.data.lastDetection = new DetectedGeoPosition(location.getLatitude(), location.getLongitude(), location.getProvider(), location.getAccuracy(), location.getTime() );
		// false means no immediate flush; the location event waits for the tracker's periodic
		// dispatch.
		DM_App.tracker.traceLocation(DM_App.dmData.data.lastDetection, false);
        EventBus.getDefault().post(new LocationEvent(location));				
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopTracking();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onLocationChanged(Location location) {
		LogUtils.w(TAG, "ON LOCATION CHANGE");
		if (location != null) {
			LogUtils.e(TAG, "position: " + location.getLatitude() + ", " + location.getLongitude() + " accuracy: " + location.getAccuracy());
			
			// Accuracy is only logged; every non-null fix is dispatched whatever its accuracy.
			if (location.getAccuracy() < 100.0f) {
				LogUtils.w(TAG, "ACCURACY UNDER 100 Meters");
			}
			dispatchData(location);
		}
	}
	
	@Override
    public void onConnected(Bundle bundle) {
		LogUtils.w(TAG, "onConnected");
        // Updates are requested only once the client has connected, using the request built in
        // startTracking before connect.
        LocationServices.FusedLocationApi.requestLocationUpdates(
            locationClient, locationRequest, this);
    }

    /*
     * Called by Location Services if the connection to the
     * location client is suspended.
     */
    @Override
    public void onConnectionSuspended(int i) {
    }
    
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    	// A failed connection is only logged, so no updates arrive and the processing flag stays
    	// true.
    	LogUtils.w(TAG, "onConnectionFailed");
    }
}
