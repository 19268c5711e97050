/*
 * Shows a fixed three-string list in a plain ListView; reload builds a new ArrayAdapter over
 * values and attaches it.
 */
package it.velreria.app.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import it.velreria.pedemontana.R;

public class SimpleFragment extends Fragment {

	String[] values = new String[] { "lore", "lzz", "lp" };

	ListView myList;

	Context context;

	ArrayAdapter<String> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Without a container no view is made, so context and myList stay null.
		if (container == null) {
			return null;
		}

		View rootView = inflater.inflate(R.layout.fragment_simple, container, false);

		context = getActivity();
		myList = (ListView) rootView.findViewById(R.id.list);

		reload();

		return rootView;
	}

	/**
	 * Depends on onCreateView having set context and myList; called earlier, it would dereference
	 * null.
	 */
	public void reload() {

		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, values);

		myList.setAdapter(adapter);

	}
}
