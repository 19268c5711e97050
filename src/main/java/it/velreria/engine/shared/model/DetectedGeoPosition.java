/*
 * Holds one location fix: coordinates, provider, accuracy and time from the five-argument
 * constructor, plus optional altitude, speed and a list of key/value segmentation pairs when it is
 * built from an Android Location. Values are set only through constructors and read through
 * getters, and the no-argument constructor leaves every field null.
 */
package it.velreria.engine.shared.model;

import android.location.Location;

import java.util.ArrayList;

public class DetectedGeoPosition {
	private Double latitude;
	private Double longitude;
	private String provider;
	private Float accuracy;
	private Long detectionTime;
	private Double altitude;
	private Float speed;
	private ArrayList<KeyValue> segmentation;

	public DetectedGeoPosition() {
	}

	public DetectedGeoPosition(double latitude, double longitude, String provider, float accuracy, long detectionTime) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.provider = provider;
		this.accuracy = accuracy;
		this.detectionTime = detectionTime;
	}

	public DetectedGeoPosition(Location location, ArrayList<KeyValue> segmentation) {
		this(location.getLatitude(), location.getLongitude(), location.getProvider(), location.getAccuracy(), location.getTime());
		// Altitude and speed are copied only when the fix reports them, so their getters return
		// null otherwise; the boxed field types let them stay null.
		if (location.hasAltitude())
			this.altitude = location.getAltitude();
		if (location.hasSpeed())
			this.speed = location.getSpeed();
		this.segmentation = segmentation;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public Long getDetectionTime() {
		return detectionTime;
	}

	public Float getAccuracy() {
		return accuracy;
	}

	public Double getAltitude() {
		return altitude;
	}

	public Float getSpeed() {
		return speed;
	}

	public ArrayList<KeyValue> getSegmentation() {
		return segmentation;
	}
}
