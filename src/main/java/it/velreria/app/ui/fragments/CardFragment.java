package it.velreria.app.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.velreria.pedemontana.R;

/**
 * Waiting card shown in the content frame until the menu is ready.
 */
public class CardFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no container the fragment is not placed in any view, so no view is built.
		if (container == null) {
			return null;
		}

		return inflater.inflate(R.layout.fragment_card, container, false);
	}
}
