/*
 * Static helpers for network access: one reports whether an active network is connected, one
 * switches Wi-Fi on, and one POSTs a JSON string gzip-compressed through HttpURLConnection and
 * wraps status, message and body in a SimpleResponse. The methods keep no state beyond the log tag
 * and the two timeouts, so they can be called in any order. The POST catches IOException itself,
 * so a caller learns of a failure only from the returned value and the log.
 */
package it.velreria.app.engine.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import it.velreria.app.engine.model.SimpleResponse;
import it.velreria.app.utils.FileUtils;
import it.velreria.app.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

public class NetworkHelper {

	private static final String TAG = LogUtils.makeLogTag(NetworkHelper.class);

	/**
	 * Both timeouts are in milliseconds: 15 s to open the connection and 30 s to wait for data
	 * while reading.
	 */
	private static final int TIMEOUT_CONNECTION = 15000;
	private static final int TIMEOUT_SOCKET = 30000;

	/**
	 * @return true if a network connection is available
	 */
	public static boolean checkConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, so the null check has to
		// come first.
		return info != null && info.isConnected();
	}

	@SuppressWarnings("deprecation")
	public static void enableWifi(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
	}

	/**
	 * POSTs the json gzipped to url.
	 * 
	 * @return the HTTP code, message and body of the answer; null if the server was not reached
	 */
	public static SimpleResponse postGZippedJsonData(Context context, String url, String json) {
		SimpleResponse response = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_CONNECTION);
			conn.setReadTimeout(TIMEOUT_SOCKET);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setRequestProperty("Content-Encoding", "gzip");

			// Closing the gzip stream writes its trailer and ends the request body; this must
			// finish before the response is read, or the server sees a truncated body.
			OutputStream os = new GZIPOutputStream(conn.getOutputStream());
			try {
				os.write(json.getBytes("UTF-8"));
			} finally {
				os.close();
			}

			response = new SimpleResponse();
			response.code = conn.getResponseCode();
			response.message = conn.getResponseMessage();
			// HttpURLConnection throws from getInputStream for codes of 400 and above, so those
			// bodies come from getErrorStream, which can be null when there is no body.
			InputStream is = (response.code < 400) ? conn.getInputStream() : conn.getErrorStream();
			if (is != null)
				response.data = FileUtils.convertStreamToString(is);
		} catch (IOException e) {
			// A failure while connecting or writing returns null; a failure while reading the
			// status or body returns the response built so far.
			LogUtils.e(TAG, "post to " + url + " failed: " + e.getMessage());
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return response;
	}
}
