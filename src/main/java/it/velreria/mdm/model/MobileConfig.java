/*
 * Holds three string settings, each starting as an empty string rather than null, with plain
 * getters and setters and no validation.
 */
package it.velreria.mdm.model;

public class MobileConfig {

	String _checkinUrl = "";
	String _magic = "";
	String _serverUrl = "";
	public String get_checkinUrl() {
		return _checkinUrl;
	}
	public void set_checkinUrl(String _checkinUrl) {
		this._checkinUrl = _checkinUrl;
	}
	public String get_magic() {
		return _magic;
	}
	public void set_magic(String _magic) {
		this._magic = _magic;
	}
	public String get_serverUrl() {
		return _serverUrl;
	}
	public void set_serverUrl(String _serverUrl) {
		this._serverUrl = _serverUrl;
	}
	
	
}
