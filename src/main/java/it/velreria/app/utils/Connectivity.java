/*
 * Builds an Apache HttpClient for the DM server with plain HTTP on port 80 and HTTPS on port 443.
 */
package it.velreria.app.utils;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public class Connectivity {

	/**
	 * An HttpClient for the DM server: HTTPS with the platform's certificate and host name checks.
	 */
	@SuppressWarnings("deprecation")
	public static HttpClient getSecureClient(HttpParams params) {
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		// The default SSLSocketFactory keeps the platform's certificate and host name checks.
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		// The thread-safe connection manager lets several threads share one client; the same
		// params configure both the manager and the client.
		ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
		return new DefaultHttpClient(cm, params);
	}
}
