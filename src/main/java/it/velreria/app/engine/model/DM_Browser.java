/*
 * Holds a list of language-keyed parameters and looks them up by name.
 */
package it.velreria.app.engine.model;

import java.util.ArrayList;

public class DM_Browser {
	
	public DM_Browser(){}
	
	public ArrayList<KeyValueLangParam> params = new ArrayList<KeyValueLangParam>();

	public ArrayList<KeyValueLangParam> getParams() {
		return params;
	}
	
	/**
	 * Compares names ignoring case and returns the first match in list order, or null when none
	 * matches.
	 */
	public KeyValueLangParam getParamByName(String paramName){
		for (int i = 0; i < params.size(); i++) {
			String tName = params.get(i).getName();
			if (tName.compareToIgnoreCase(paramName) == 0){
				return params.get(i);
			}
		}
		
		return null;
	}

	public void setParams(ArrayList<KeyValueLangParam> params) {
		this.params = params;
	}
	
	public void addParam(KeyValueLangParam param) {
		this.params.add(param);
	}

}
