package it.velreria.engine.shared.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Jackson mix-in for org.apache.http.message.BasicNameValuePair (no default constructor):
 * reads back the "name" and "value" fields it is written with.
 */
public abstract class BasicNameValuePairMixIn {

	/**
	 * The body never runs. Jackson uses only this signature to call BasicNameValuePair(name,
	 * value).
	 */
	@JsonCreator
	public BasicNameValuePairMixIn(@JsonProperty("name") String name, @JsonProperty("value") String value) {
	}
}
