/*
 * DialogFragment showing a message with the number of its stack level. newInstance stores the
 * level in the fragment's arguments, which the framework keeps when it recreates the fragment, and
 * onCreateDialog reads it back to build the message.
 */
package it.velreria.app.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import it.velreria.pedemontana.R;

/**
 * Simple message dialog, numbered by its level in the dialog stack.
 */
public class MyDialogFragment extends DialogFragment {

	public static MyDialogFragment newInstance(int stackLevel) {
		MyDialogFragment frag = new MyDialogFragment();
		Bundle args = new Bundle();
		args.putInt("num", stackLevel);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int num = getArguments().getInt("num");

		// A null listener on the positive button means it only closes the dialog.
		return new AlertDialog.Builder(getActivity())
				.setIcon(it.velreria.mdm.R.drawable.ic_launcher)
				.setTitle(getString(it.velreria.mdm.R.string.app_name))
				.setMessage(getString(R.string.dialog_number, num))
				.setPositiveButton(getString(R.string.ok), null)
				.create();
	}
}
