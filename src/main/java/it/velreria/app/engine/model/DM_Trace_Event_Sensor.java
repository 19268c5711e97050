/*
 * Holds one sensor reading of a trace event: a lat/lon position, the UI orientation and a location
 * timestamp, mapped by Jackson to the keys lat, lon, uiOrientation and locTS.
 */
package it.velreria.app.engine.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class DM_Trace_Event_Sensor {
	
	@JsonProperty("lat")
	public Double lat = null;
	
	@JsonProperty("lon")
	public Double lon = null;
	
	@JsonProperty("uiOrientation")
	public String uiOrientation;

	/**
	 * The JSON key is locTS, not the field name.
	 */
	@JsonProperty("locTS")
	public String locTimestamp;
	
	@JsonCreator
	public DM_Trace_Event_Sensor(
			@JsonProperty("lat") Double lat, 
			@JsonProperty("lon") Double lon,
			@JsonProperty("uiOrientation") String uiOrientation,
			@JsonProperty("locTS") String locTimestamp		 
			) {
		this.lat = lat;
		this.lon = lon;
		this.uiOrientation = uiOrientation;
		this.locTimestamp = locTimestamp;
	}
}
