/*
 * Holds a batch of analytics traces sent with a group code, a send time and a carrier, under short
 * JSON keys such as gc.
 */
package it.velreria.app.engine.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class DM_Analytics_Data {

	public @JsonProperty("gc")	String groupCode;
	public @JsonProperty("dateTime") 	String sendTime;
	public @JsonProperty("carrier") DM_Carrier carrier;
	public @JsonProperty("traces")	ArrayList<DM_Trace> traces = new ArrayList<DM_Trace>();
	
}
