/*
 * Holds an app trace event, an action and its info text, which Jackson builds from the JSON keys
 * action and info.
 */
package it.velreria.app.engine.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class DM_Trace_Event_App {
	@JsonProperty("action")
	String action;
	
	@JsonProperty("info")
	String info;
	
	@JsonCreator
	public DM_Trace_Event_App(
			@JsonProperty("action") String action, 
			@JsonProperty("info") String info		 
			) {
		this.action = action;
		this.info = info;
	}
}
