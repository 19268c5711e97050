/*
 * Holds three strings, selected, code and interTagValue, each set only through its setter and
 * otherwise left null.
 */
package it.velreria.app.engine.model;

public class DM_ZoneList {
	private String selected;
	private String code;
	private String interTagValue;

	public void setSelected(String selected) {
		this.selected = selected;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setInterTagValue(String interTagValue) {
		this.interTagValue = interTagValue;
	}
}
