/*
 * Plain holder for the module a service starts, filled by DM_ServiceParser from the module
 * element. Its params are kept in document order and looked up by name without regard to case.
 */
package it.velreria.app.engine.model;

import java.util.ArrayList;

/**
 * The module of a DM_Service: what a click on the service starts.
 */
public class DM_Module {

	/** Values of the module "type" (ordinal). */
	public static enum MODULE_TYPES {
		MODULE,
		WEBVIEW,
		EMBEDDED,
	}

	private String name;
	private String url;
	private String version;
	/**
	 * -1 means no type was read; otherwise the value is meant to match a MODULE_TYPES ordinal,
	 * e.g. 1 for WEBVIEW.
	 */
	private int type = -1;
	private ArrayList<KeyValueLangParam> params = new ArrayList<KeyValueLangParam>();

	public DM_Module() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public ArrayList<KeyValueLangParam> getParams() {
		return params;
	}

	public void addParam(KeyValueLangParam param) {
		this.params.add(param);
	}

	/**
	 * Linear scan that returns the first param whose name equals paramName ignoring case, so
	 * "Color" finds "color"; returns null if none matches.
	 */
	public KeyValueLangParam getParamByName(String paramName) {
		for (int i = 0; i < params.size(); i++) {
			String tName = params.get(i).getName();
			if (tName.compareToIgnoreCase(paramName) == 0) {
				return params.get(i);
			}
		}

		return null;
	}

	public String getParamValue(String paramName) {
		KeyValueLangParam param = getParamByName(paramName);
		return (param != null) ? param.getValue() : null;
	}
}
