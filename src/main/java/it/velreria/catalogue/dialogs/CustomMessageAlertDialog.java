package it.velreria.catalogue.dialogs;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

/**
 * Alert dialogs shown from an activity (the dialogs of MyAlertDialogFragment)
 */
public class CustomMessageAlertDialog {

	/**
	 * The "no network" dialog, with a button that opens the wireless settings
	 */
	public static void showNoNetworkDialog(Activity activity) {
		// The cast requires activity to be a FragmentActivity; any other Activity throws
		// ClassCastException here.
		MyAlertDialogFragment.newInstance(1234, null, null)
				.show(((FragmentActivity) activity).getSupportFragmentManager(), "DIALOG_NO_NETWORK");
	}
}
