/*
 * Holds a view trace event, a view name and a count, that Jackson builds from and writes to the
 * keys viewName and count.
 */
package it.velreria.app.engine.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class DM_Trace_Event_View {

	@JsonProperty("viewName")
	String viewName;
	
	@JsonProperty("count")
	Integer count;
	
	@JsonCreator
	public DM_Trace_Event_View(
			@JsonProperty("viewName") String viewName, 
			@JsonProperty("count") Integer count			 
			) {
		this.viewName = viewName;
		this.count = count;
	}
}
