/*
 * Payload of a custom analytics event: category, action, service, label, optional count and sum,
 * and key-value segmentation, all set once in the constructor.
 */
package it.velreria.app.engine.model;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import it.velreria.engine.shared.model.KeyValue;

import java.util.ArrayList;

/**
 * Jackson writes this type through DM_TraceEventCustomSerializer, so the JSON shape is decided
 * there and not by the getters.
 */
@JsonSerialize(using = DM_TraceEventCustomSerializer.class)
public class DM_Trace_Event_Custom {
	private String category;
	private String action;
	private String serviceId;
	private String label;
	/**
	 * Boxed so that count and sum can be null when the event has no value for them.
	 */
	private Integer count;
	private Integer sum;
	private ArrayList<KeyValue> segmentation;

	public DM_Trace_Event_Custom(String category, String action, String serviceId, String label, Integer count, Integer sum, ArrayList<KeyValue> segmentation) {
		this.category = category;
		this.action = action;
		this.serviceId = serviceId;
		this.label = label;
		this.count = count;
		this.sum = sum;
		this.segmentation = segmentation;
	}

	public String getCategory() {
		return category;
	}

	public String getAction() {
		return action;
	}

	public String getServiceId() {
		return serviceId;
	}

	public String getLabel() {
		return label;
	}

	public Integer getCount() {
		return count;
	}

	public Integer getSum() {
		return sum;
	}

	public ArrayList<KeyValue> getSegmentation() {
		return segmentation;
	}
}
