/*
 * Payload of a location analytics event: position, fix time, accuracy, altitude, speed and
 * key-value segmentation, set once in the constructor and read through getters.
 */
package it.velreria.app.engine.model;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import it.velreria.engine.shared.model.KeyValue;

import java.util.ArrayList;

/**
 * Jackson writes this type through DM_TraceEventLocationSerializer, so the JSON field names and
 * formats come from there.
 */
@JsonSerialize(using = DM_TraceEventLocationSerializer.class)
public class DM_Trace_Event_Location {
	/**
	 * All measurements are boxed so any of them can be null when the fix lacks it.
	 */
	private Double latitude;
	private Double longitude;
	private Long locTimestamp;
	private Float accuracy;
	private Double altitude;
	private Float speed;
	private ArrayList<KeyValue> segmentation;

	public DM_Trace_Event_Location(Double latitude, Double longitude, Long locTimestamp, Float accuracy, Double altitude, Float speed, ArrayList<KeyValue> segmentation) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.locTimestamp = locTimestamp;
		this.accuracy = accuracy;
		this.altitude = altitude;
		this.speed = speed;
		this.segmentation = segmentation;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public Long getLocTimestamp() {
		return locTimestamp;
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
