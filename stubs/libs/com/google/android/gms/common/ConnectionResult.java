/*
 * Stand-in for Google Play Services' ConnectionResult (Google's services are not rebuilt here).
 */
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
