/*
 * Event fields are package-private and annotated, so Jackson writes them under the given names.
 * data is a plain Object serialized by its runtime type, and sensor is outside the constructor, so
 * it stays null until setSensor is called.
 */
package it.velreria.app.engine.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One analytics event: time, type (DM_Tracker.EVENT_TYPE name) and the payload of that type.
 */
public class DM_Trace_Event {

	@JsonProperty("dateTime")
	String dateTime;

	@JsonProperty("type")
	String type;

	@JsonProperty("data")
	Object data;

	@JsonProperty("sensor")
	DM_Trace_Event_Sensor sensor;

	@JsonCreator
	public DM_Trace_Event(
			@JsonProperty("dateTime") String dateTime,
			@JsonProperty("type") String type,
			@JsonProperty("data") Object data
			) {
		this.dateTime = dateTime;
		this.type = type;
		this.data = data;
	}

	public void setSensor(DM_Trace_Event_Sensor sensor) {
		this.sensor = sensor;
	}
}
