/*
 * Shows a screen where the user types a registration code, pre-filled with the stored one, and
 * posts a non-empty trimmed code as a SET_REGISTRATION_CODE UiEvent on the default EventBus. The
 * fragment registers on that bus when its view is built and unregisters in onDestroy. While
 * registered it gets REGISTRATION_CODE_ACCEPTED back on the main thread and confirms it with a
 * dialog before returning to the menu. Whether empty input or Cancel is allowed depends on the
 * shared flag DM_App.dmData.state.registrationCodeRequired, which OK clears; warnings go out as
 * ToastEvents.
 */
package it.velreria.app.ui.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import it.velreria.app.DM_App;
import it.velreria.app.engine.DM_Constants;
import it.velreria.app.event.ChangeContentEvent;
import it.velreria.app.event.ToastEvent;
import it.velreria.app.event.UiEvent;
import it.velreria.app.utils.LogUtils;
import it.velreria.pedemontana.R;

public class RegistrationCodeFragment extends Fragment {

	static final String TAG = LogUtils.makeLogTag(RegistrationCodeFragment.class);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// With no container no view is built, and the bus registration below is skipped as well.
		if (container == null) {
			return null;
		}

		// The check avoids registering twice when the view is recreated for the same instance,
		// since the matching unregister runs only in onDestroy.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		// Title selection
		Bundle args = getArguments();
		String serviceTitle = getString(R.string.insert_registration_code);
		if (args != null) {
			serviceTitle = args.getString("srvice_title");
		}
		LogUtils.wtf(TAG, "SERVICE NAME = " + serviceTitle);

		View rootView = inflater.inflate(R.layout.fragment_registration_code, container, false);

		TextView titleView = (TextView) rootView.findViewById(it.velreria.mdm.R.id.title);
		titleView.setText((serviceTitle == null) ? "" : serviceTitle);

		View okButton = rootView.findViewById(R.id.OkButton);
		View cancelButton = rootView.findViewById(R.id.CancelButton);

		edit = (EditText) rootView.findViewById(R.id.edit_text_1);
		// lastValue keeps the raw stored code, possibly null, for the mandatory check on OK;
		// currentValue is only the copy, normalised to "", that the field shows.
		lastValue = DM_App.dmData.getData().info.getRegistrationCode();
		currentValue = lastValue;

		LogUtils.wtf(TAG, "PREVIOUS REGISTRATION CODE = " + currentValue);
		LogUtils.wtf(TAG, "REGISTRATION REQUIRED?  = " + DM_App.dmData.state.registrationCodeRequired);

		currentValue = (currentValue == null) ? "" : currentValue;
		edit.setText(currentValue);

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				hideKeyboard();

				if (edit.getText().toString().trim().length() == 0) {

					LogUtils.wtf(TAG, "LAST VALUE == NULL ? " + (lastValue == null));

					// The "required" toast appears only when a code is required and none was
					// stored. For example, if a code is required, "ABC" is stored and the field is
					// cleared, the empty-code toast is shown instead.
					if (DM_App.dmData.state.registrationCodeRequired == true && lastValue == null) {
						showMandatory();
					} else {
						showBadData();
					}
				} else {

					String registrationCode = "" + edit.getText().toString().trim();

					Bundle data = new Bundle();
					data.putString("code", registrationCode);

					// The event type is the enum ordinal, so reordering DM_Constants.UI_EVENTS
					// changes the number receivers match on; the code travels under key "code".
					EventBus.getDefault().post(new UiEvent(DM_Constants.UI_EVENTS.SET_REGISTRATION_CODE.ordinal(), data));

					// The flag is cleared as soon as the code is posted, before any acceptance
					// arrives, so a later Cancel goes straight back to the menu.
					DM_App.dmData.state.registrationCodeRequired = false;

				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if (DM_App.dmData.state.registrationCodeRequired == true) {

					showMandatory();

				} else {
					backToMenu();
				}
			}
		});

		return rootView;
	}

	/**
	 * Called by EventBus on the main thread for every UiEvent posted while registered; only
	 * REGISTRATION_CODE_ACCEPTED is handled, reading the code under "code".
	 */
	public void onEventMainThread(UiEvent event) {

		if (event == null) {
			return;
		}

		if (event.eventType == UiEvent.REGISTRATION_CODE_ACCEPTED) {

			String code = event.data.getString("code");

			String forwardMessage = "Codice " + code + " accettato";

			// Being non-cancelable, the dialog closes only through its button, which always leads
			// to backToMenu.
			AlertDialog ad = new AlertDialog.Builder(getActivity()).setIcon(it.velreria.mdm.R.drawable.ic_launcher)
					.setMessage(forwardMessage).setCancelable(false)
					.setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {

							backToMenu();
						}
					}).create();

			ad.show();

		}
	}

	String lastValue;
	String currentValue;
	EditText edit;

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	void hideKeyboard() {

		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Needs the view built, so that edit is set, and an attached activity.
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);

	}

	void showMandatory() {

		hideKeyboard();

		EventBus.getDefault().post(
				new ToastEvent(R.string.registration_code_is_required, null));

	}

	void showBadData() {

		hideKeyboard();

		EventBus.getDefault().post(new ToastEvent(R.string.registration_code_empty, null));

	}

	/**
	 * Posts two ChangeContentEvents with no content and the current time: first CHANGE_CONTENT,
	 * then DATA_UPDATE.
	 */
	void backToMenu() {
		hideKeyboard();

		EventBus.getDefault().post(
				new ChangeContentEvent(null, true, null, System.currentTimeMillis(),
						DM_Constants.UI_EVENTS.CHANGE_CONTENT.ordinal()));

		EventBus.getDefault().post(
				new ChangeContentEvent(null, true, null, System.currentTimeMillis(), DM_Constants.UI_EVENTS.DATA_UPDATE.ordinal()));
	}

}
