/*
 * Checks whether a package is installed and asks the system to uninstall one; removal goes through
 * the platform's uninstall screen, so the user must confirm it.
 */
package it.velreria.mdm.api;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

/**
 * Rimozione delle applicazioni installate dall' MDM senza Knox (chiede conferma all' utente)
 *
 */
public class ApplicationManager {

	private static final String TAG = ApplicationManager.class.getSimpleName();

	private Context context;

	public ApplicationManager(Context context) {
		this.context = context;
	}

	public boolean isAppInstalled(String packageName) {
		try {
			// getPackageInfo throws NameNotFoundException for an unknown package, which is turned
			// into false; flags 0 asks for no extra package details.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public boolean unInstallApplication(String packageName) {
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
		// FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity; a true result only
		// means the uninstall screen was opened, not that the app was removed.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "Cannot uninstall " + packageName + " : " + e.getMessage());
			return false;
		}
	}
}
