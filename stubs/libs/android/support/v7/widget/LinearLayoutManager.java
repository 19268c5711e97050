/*
 * Stand-in for recyclerview-v7's LinearLayoutManager: the RecyclerView stand-in lays its items out vertically.
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

	public static final int VERTICAL = 1;

	public LinearLayoutManager(Context context) {
	}

	public void setOrientation(int orientation) {
	}
}
