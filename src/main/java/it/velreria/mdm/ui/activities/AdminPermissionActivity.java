/*
 * Opens the system screen that asks the user to enable MDMDeviceAdminReceiver as device
 * administrator, with an explanation string, and closes itself once the user answers.
 */
package it.velreria.mdm.ui.activities;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import it.velreria.mdm.R;
import it.velreria.mdm.service.MDMDeviceAdminReceiver;

/**
 * Chiede all' utente di attivare l' amministratore del dispositivo dell' MDM (MDMDeviceAdminReceiver)
 *
 */
public class AdminPermissionActivity extends Activity {

	private static final String TAG = AdminPermissionActivity.class.getSimpleName();

	private static final int REQUEST_CODE_ENABLE_ADMIN = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only on first creation: after a recreation such as a rotation the system screen is
		// already pending, and launching it again would stack a second request.
		if (savedInstanceState == null) {
			Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(this, MDMDeviceAdminReceiver.class));
			intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.device_admin_explanation));
			startActivityForResult(intent, REQUEST_CODE_ENABLE_ADMIN);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_ENABLE_ADMIN) {
			Log.d(TAG, "Device admin " + (resultCode == RESULT_OK ? "enabled" : "not enabled"));
			// The activity finishes whether the user accepted or declined; the outcome is only
			// logged.
			finish();
		}
	}
}
