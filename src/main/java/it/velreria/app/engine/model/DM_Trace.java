/*
 * One analytics session that Jackson maps to and from JSON: tracker, device, instance and user
 * identifiers, the session id and start, and the list of events. The annotated constructor lets
 * Jackson rebuild a trace from JSON; events is not a constructor argument, so it starts empty and
 * is filled through its field or by callers appending to the list getEvents returns.
 */
package it.velreria.app.engine.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class DM_Trace {

	@JsonProperty("trackerId")
	String trackerId;

	@JsonProperty("deviceId")
	String deviceId;

	@JsonProperty("instanceCode")
	String instanceCode;

	@JsonProperty("username")
	String username;

	@JsonProperty("usertoken")
	String usertoken;

	@JsonProperty("sessionId")
	String sessionId;

	@JsonProperty("sessionStart")
	int sessionStart;

	@JsonProperty("events")
	List<DM_Trace_Event> events = new ArrayList<DM_Trace_Event>();

	@JsonCreator
	public DM_Trace(
			@JsonProperty("trackerId") String trackerId,
			@JsonProperty("deviceId") String deviceId,
			@JsonProperty("instanceCode") String instanceCode,
			@JsonProperty("username") String username,
			@JsonProperty("usertoken") String usertoken,
			@JsonProperty("sessionId") String sessionId,
			@JsonProperty("sessionStart") int sessionStart
			) {
		this.trackerId = trackerId;
		this.deviceId = deviceId;
		this.instanceCode = instanceCode;
		this.username = username;
		this.usertoken = usertoken;
		this.sessionId = sessionId;
		this.sessionStart = sessionStart;
	}

	public List<DM_Trace_Event> getEvents() {
		return events;
	}
}
