/*
 * Holds analytics settings bound from hyphenated JSON keys, with the defaults used when a key is
 * absent. An integer switch counts as on only when it is exactly 1. The getters turn durations
 * stored in seconds into milliseconds.
 */
package it.velreria.app.engine.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import it.velreria.app.engine.DM_Config;

public class DM_Analytics_Conf {

	public @JsonProperty("dma-trace-activate") int traceActivate = 0;
	public @JsonProperty("dma-trace-id") String traceId = "it.velreria.app";
	public @JsonProperty("dma-analytics-url-secure") String urlPrefix = "https://dma.analytics.example";
	public @JsonProperty("dma-session-timeout") int sessionTimeout = 500;
	public @JsonProperty("dma-dispatch-timeout") int dispatchTimeout = 60;
	public @JsonProperty("dma-start-session-on-login") int startSessionOnLogin = 1;
	public @JsonProperty("dma-enable-gps-events") int gpsActivate = 1;
	public @JsonProperty("dma-sensor-activate") int sensorActivate = 0;
	public @JsonProperty("dma-location-sampletime-interval") int gpsSampleTimeInterval = 60; //secondi
	public @JsonProperty("dma-location-distance-filter") int gpsDistanceFilter = 10000;
	public @JsonProperty("dma-location-provider") String loactionProvider = "network";

	/**
	 * Joins the prefix, the API version and the suffix with slashes, so the endpoint follows
	 * whatever urlPrefix the configuration supplied.
	 */
	public String getUrl(){
		return urlPrefix+"/"+DM_Config.DMA_API_VERSION+"/"+DM_Config.DMA_URL_SUFFIX;
	}
	
	public boolean isTraceActivate(){
		return traceActivate == 1;
	}
	
	public boolean isGpsActivate(){
		return gpsActivate == 1;
	}
	
	public boolean isSensorActivate(){
		return sensorActivate == 1;
	}
	
	/**
	 * For example, the default of 500 seconds gives 500000 milliseconds.
	 */
	public int getSessionTimeoutMillis(){
		return sessionTimeout * 1000;
	}
	
	public int getDispatchTimeoutMillis(){
		return dispatchTimeout * 1000;
	}
	
	public long getGpsSampleTimeIntervalMillis(){
		return gpsSampleTimeInterval * 1000;
	}
	
}
