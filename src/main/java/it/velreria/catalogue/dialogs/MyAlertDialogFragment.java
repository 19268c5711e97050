/*
 * Builds one of three alert dialogs, chosen by an integer code passed through the fragment's
 * arguments. newInstance writes the code and a message into an argument bundle. onCreateDialog
 * reads them back and builds the matching dialog. The buttons of the first dialog reach into the
 * shared controller and the grid fragment's static instance to stop a download and redraw the
 * grid. The second opens the system wireless settings, and the third shows the given message.
 */
package it.velreria.catalogue.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import it.velreria.catalogue.MainApplication;
import it.velreria.catalogue.R;
import it.velreria.catalogue.controller.Controller;
import it.velreria.catalogue.fragments.EditionsGridFragment;

public class MyAlertDialogFragment extends DialogFragment {

	private static final String WHAT_KEY = "what_key";
	private static final String MESSAGE_KEY = "message_key";

	/**
	 * Starts from the given fragment's argument bundle when it has one, otherwise from a new
	 * bundle. The concatenation with an empty string always stores a non-null String, even when
	 * message is null.
	 */
	public static MyAlertDialogFragment newInstance(int what, String message,
			Fragment fragment) {
		MyAlertDialogFragment frag = new MyAlertDialogFragment();
		Bundle args = null;
		if (fragment != null) {
			args = fragment.getArguments();
		}
		if (args == null)
			args = new Bundle();
		args.putInt(WHAT_KEY, what);
		args.putString(MESSAGE_KEY, "" + message);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The values come from the bundle filled by newInstance. Because they are read from the
		// arguments rather than fields, the dialog can be rebuilt after the framework recreates
		// the fragment.
		int what = getArguments().getInt(WHAT_KEY);
		String message = getArguments().getString(MESSAGE_KEY);
		Dialog dialog = null;

		switch (what) {

		// Download dialog: Wait only dismisses it, while Interrupt cancels the download, hides the
		// progress wheel and asks the editions grid to update.
		case 1212:
			dialog = new AlertDialog.Builder(getActivity())
					.setIcon(R.drawable.icon)
					.setTitle(R.string.downloading_label)
					.setMessage(R.string.downloading_wait_or_cancel)
					.setPositiveButton(R.string.wait_label,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dismiss();
								}
							})
					.setNegativeButton(R.string.interrupt_label,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Any exception from these calls is caught and printed. That
									// includes a null grid instance, so the dialog button itself
									// never throws.
									try {
										Controller.cancelDownload();
										MainApplication
												.getController()
												.setShowProgressWheel(false);
										EditionsGridFragment.getInstance()
												.doUpdate();
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							}).setCancelable(false).create();
			break;

		// Network dialog: Configure launches the system wireless settings screen by its action
		// string and then closes the dialog, while Close only closes it.
		case 1234:
			dialog = new AlertDialog.Builder(getActivity())
					.setTitle(
							getResources().getString(R.string.no_network_title))
					.setMessage(
							getResources()
									.getString(
											R.string.network_connection_for_this_section))
					.setPositiveButton(
							getResources().getString(R.string.configure),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dlg,
										int sumthin) {
									Intent intent = new Intent();
									intent.setAction("android.settings.WIRELESS_SETTINGS");
									startActivity(intent);
									dismiss();
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.close),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dismiss();

								}
							}).setCancelable(false).create();
			break;
		
		// Error dialog, and the only case that shows the message passed to newInstance.
		case 4244: 
			dialog = new AlertDialog.Builder(getActivity())
			.setIcon(R.drawable.icon)
			.setTitle(R.string.error_title)
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int id) {
					dialog.dismiss();
				}
			}).create();
	break;
		}
		// A code that matches none of the three cases leaves dialog as null, and null is what gets
		// returned.
		return dialog;
	}

}
