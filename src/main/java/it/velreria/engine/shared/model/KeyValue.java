/*
 * A string key and value pair, set only through the constructor; the no-argument constructor
 * leaves both null.
 */
package it.velreria.engine.shared.model;

public class KeyValue {
	private String key;
	private String value;

	public KeyValue() {
	}

	public KeyValue(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
