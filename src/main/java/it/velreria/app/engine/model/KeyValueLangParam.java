/*
 * A named parameter value with an optional language code; it cannot change once built with the
 * three-argument constructor, and the no-argument constructor leaves all fields null.
 */
package it.velreria.app.engine.model;

public class KeyValueLangParam {
	private String name;
	private String value;
	private String lang;

	public KeyValueLangParam() {
	}

	public KeyValueLangParam(String name, String value, String lang) {
		this.name = name;
		this.value = value;
		this.lang = lang;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getLang() {
		return lang;
	}
}
