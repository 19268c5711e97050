/*
 * Host callbacks that a ReceiverTabFragment stores, for swapping fragments, switching tabs or
 * handling back.
 */
package it.velreria.commonlib.model;

import android.support.v4.app.Fragment;

public interface FragmentBehaviour {
	 
	void swapFragReq(Fragment fragment, String fragmentTitle);
	void switchTab(String fragmentReleasedTag);
	void onBackPressed();
}
