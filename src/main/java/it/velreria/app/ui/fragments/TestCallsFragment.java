/*
 * Provides a test screen listing bridge operations by name; tapping a row calls the matching
 * method on the DM_Helper bridge. The row order in values must match the switch cases, since the
 * position alone picks the call. The button only shows a fixed toast, and every callback in
 * dmListener has an empty body.
 */
package it.velreria.app.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import it.velreria.app.engine.helpers.DM_Helper;
import it.velreria.app.engine.messaging.DM_MessageReceivedListener;
import it.velreria.app.utils.LogUtils;
import it.velreria.pedemontana.R;

public class TestCallsFragment extends Fragment {

	String TAG = LogUtils.makeLogTag(TestCallsFragment.class);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (container == null) {
			return null;
		}

		View rootView = inflater.inflate(R.layout.fragment_simple, container, false);
		Button button = (Button) rootView.findViewById(R.id.sendData);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Toast.makeText(getActivity(), "Email message Sent", Toast.LENGTH_SHORT).show();
			}
		});

		// The context and helper are set before the click listener, which reaches the bridge
		// through dmHelper.
		context = getActivity();
		dmHelper = DM_Helper.getInstance(context);

		myList = (ListView) rootView.findViewById(R.id.list);

		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, values);

		myList.setAdapter(adapter);

		myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Positions 0 to 6 match the entries of values in order; for example, row 3,
				// "CHECK_UPDATE", calls checkUpdate(false, true).
				switch (position) {

				case 0:
					dmHelper.bridge.requestUniqueID();
					break;

				case 1:
					dmHelper.bridge.getInstanceList();
					break;

				case 2:
					dmHelper.bridge.checkRegistration(false, null);
					break;

				case 3:
					dmHelper.bridge.checkUpdate(false, true);
					break;

				case 4:
					// Logs in with the fixed literal arguments "username" and "password".
					dmHelper.bridge.login("username", "password");
					break;

				case 5:
					dmHelper.bridge.logout();
					break;
				case 6:
					// Case 6 has no break and runs into default, which only breaks, so the effect
					// is the same.
					dmHelper.bridge.getStatus();

				default:
					break;
				}

			}
		});

		return rootView;
	}

	DM_Helper dmHelper;

	/**
	 * Labels shown in the list, in the same order as the switch cases above.
	 */
	String[] values = new String[] { "GET_UNIQUE_ID", "GET_INSTANCE_LIST", "CHECK_REGISTRATION", "CHECK_UPDATE",
			"DO_LOGIN", "DO_LOGOUT", "GET_STATUS" };

	ListView myList;

	Context context;

	ArrayAdapter<String> adapter;

	/**
	 * Implements every DM_MessageReceivedListener callback with an empty body.
	 */
	DM_MessageReceivedListener dmListener = new DM_MessageReceivedListener() {

		@Override
		public void onUniqueIdReceived(Message msg) {

		}

		@Override
		public void onCheckRegistrationReceived(Message msg) {

		}

		@Override
		public void onCheckUpdateReceived(Message msg) {

		}

		@Override
		public void onInstanceToChoose(Message msg) {

		}

		@Override
		public void onInstanceChoosen(Message msg) {

		}

		@Override
		public void onRegistrationcodeInsert(Message msg) {

		}

		@Override
		public void onStatusUpdateReceived(Message msg) {

		}

		@Override
		public void onGetStatusReceived(Message msg) {

		}

		@Override
		public void onGetRenewalPackagesReceived(Message msg) {

		}

		@Override
		public void onPushMessageReceived(Message msg) {

		}

		@Override
		public void onActivationCode(Message msg) {

		}

		@Override
		public void onLoginReceived(Message msg) {

		}

		@Override
		public void onLogoutReceived(Message msg) {

		}

		@Override
		public void onInstanceChanged(Message msg) {

		}
	};
}
