/*
 * Shows the string array stored under ARG_VIOLATIONS in the fragment's arguments as a plain list
 * with one row per string. newInstance passes the caller's Bundle through unchanged, and the
 * adapter is built only once the host activity exists.
 */
package it.velreria.mdm.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.ArrayAdapter;

/**
 * Elenco delle violazioni del device (argomento "ViolationsFragment_violations")
 *
 */
public class ViolationsFragment extends ListFragment {

	private static final String ARG_VIOLATIONS = "ViolationsFragment_violations";

	public static ViolationsFragment newInstance(Bundle extra) {
		ViolationsFragment fragment = new ViolationsFragment();
		fragment.setArguments(extra);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		String[] violations = null;
		if (getArguments() != null)
			violations = getArguments().getStringArray(ARG_VIOLATIONS);
		// Both missing arguments and a missing key end here with an empty array, so the list shows
		// no rows.
		if (violations == null)
			violations = new String[0];

		setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, violations));
	}
}
