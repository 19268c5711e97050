/*
 * Stand-in for the Samsung Knox Standard SDK's EnterpriseLicenseManager (the ELM licence service).
 * No licence is ever activated here: activateLicense answers, as Samsung's licence server does for
 * a key it refuses, with the licence status broadcast carrying an error code, so the app's licence
 * check stays in force.
 */
package android.app.enterprise.license;

import android.content.Context;
import android.content.Intent;

public class EnterpriseLicenseManager {

	public static final String ACTION_LICENSE_STATUS = "edm.intent.action.license.status";
	public static final String EXTRA_LICENSE_ERROR_CODE = "edm.intent.extra.license.errorcode";
	public static final int ERROR_NONE = 0;
	private static final int ERROR_INVALID_LICENSE = 201;

	private final Context context;

	private EnterpriseLicenseManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static EnterpriseLicenseManager getInstance(Context context) {
		return new EnterpriseLicenseManager(context);
	}

	public void activateLicense(String licenseKey, String packageName) {
		Intent intent = new Intent(ACTION_LICENSE_STATUS);
		intent.setPackage(packageName);
		intent.putExtra(EXTRA_LICENSE_ERROR_CODE, ERROR_INVALID_LICENSE);
		context.sendBroadcast(intent);
	}

	public void activateLicense(String licenseKey) {
		activateLicense(licenseKey, context.getPackageName());
	}
}
