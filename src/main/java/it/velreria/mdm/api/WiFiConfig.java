/*
 * Adds or removes saved Wi-Fi networks through WifiManager, matching networks by SSID wrapped in
 * double quotes, which is how the platform stores them. Each change is persisted with
 * saveConfiguration only when it succeeds.
 */
package it.velreria.mdm.api;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.List;

/**
 * Aggiunge e rimuove le reti Wi-Fi configurate dall' MDM
 *
 */
public class WiFiConfig {

	private static final String TAG = WiFiConfig.class.getSimpleName();

	private WifiManager wifiManager;

	public WiFiConfig(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Aggiunge la rete (WPA se c'e' la password, altrimenti aperta)
	 */
	public boolean saveWiFiConfiguration(String ssid, String password) {
		WifiConfiguration config = new WifiConfiguration();
		// A name such as MyNet becomes "MyNet" with the quotes; removal builds the same quoted
		// form, so both sides match.
		config.SSID = "\"" + ssid + "\"";
		if (password == null || password.length() == 0) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.preSharedKey = "\"" + password + "\"";
		}
		int networkId = wifiManager.addNetwork(config);
		Log.d(TAG, "Added network " + ssid + " : " + networkId);
		// addNetwork returns -1 on failure; enableNetwork with false leaves the other saved
		// networks enabled.
		if (networkId == -1)
			return false;
		wifiManager.enableNetwork(networkId, false);
		wifiManager.saveConfiguration();
		return true;
	}

	public boolean removeWiFiConfigurationBySSID(String ssid) {
		boolean removed = false;
		List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
		if (networks != null) {
			for (WifiConfiguration network : networks) {
				if (("\"" + ssid + "\"").equals(network.SSID)) {
					// removeNetwork comes first in the or, so it still runs for every matching
					// entry after an earlier success; removed ends true if any removal succeeded.
					removed = wifiManager.removeNetwork(network.networkId) || removed;
				}
			}
		}
		if (removed)
			wifiManager.saveConfiguration();
		Log.d(TAG, "Removed network " + ssid + " : " + removed);
		return removed;
	}
}
