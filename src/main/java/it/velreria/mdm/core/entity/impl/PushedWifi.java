/*
 * Entity holding one Wi-Fi network SSID, which the adapter stores as the primary key of
 * pushed_wifi.
 */
package it.velreria.mdm.core.entity.impl;

import it.velreria.mdm.core.entity.PushedEntity;

public class PushedWifi extends PushedEntity {
	
	/** This Column represents the SSID **/
	private String _ssid;

	public String get_ssid() {
		return _ssid;
	}

	public void set_ssid(String _ssid) {
		this._ssid = _ssid;
	}	
	
}
