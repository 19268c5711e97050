/*
 * Draws the theme's list divider between adjacent visible children of a RecyclerView, as a
 * horizontal band under each child or a vertical band to its right. The drawable is read once from
 * the theme's listDivider attribute in the constructor; onDraw sets its bounds per child and draws
 * it.
 */
package it.velreria.app.ui.decorators;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider between the items of a RecyclerView:
 * below each item for a vertical list (1), right of each item for a horizontal one (0).
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	private static final int VERTICAL_LIST = 1;

	private Drawable mDivider;
	private int mOrientation;

	public DividerItemDecoration(Context context, int orientation) {
		TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.listDivider });
		mDivider = a.getDrawable(0);
		a.recycle();
		mOrientation = orientation;
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent) {
		// A theme without a listDivider leaves the drawable null, and then nothing is drawn.
		if (mDivider == null) {
			return;
		}

		// Stops one short of the last visible child, so no divider follows it.
		for (int i = 0; i < parent.getChildCount() - 1; i++) {
			View child = parent.getChildAt(i);
			// Any orientation other than 1 is drawn as horizontal. Vertical example: a child whose
			// bottom is at 100 with a divider 2 px high fills rows 100 to 102 between the list's
			// left and right padding.
			if (mOrientation == VERTICAL_LIST) {
				int top = child.getBottom();
				mDivider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mDivider.getIntrinsicHeight());
			} else {
				int left = child.getRight();
				mDivider.setBounds(left, parent.getPaddingTop(), left + mDivider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom());
			}
			mDivider.draw(c);
		}
	}
}
