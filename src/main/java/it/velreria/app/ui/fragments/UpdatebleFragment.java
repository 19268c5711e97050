package it.velreria.app.ui.fragments;

import android.support.v4.app.Fragment;

/**
 * Generic {@code Fragment} whose content can be updated from outside.
 *
 */

abstract public class UpdatebleFragment extends Fragment {

	/**
	 * method that must provide a logic to update content of views
     */
	abstract public void update();
}
