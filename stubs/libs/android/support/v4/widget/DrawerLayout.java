/*
 * Stand-in for the newer support-v4 DrawerLayout (support-v4 r7 lacks it): a FrameLayout whose
 * first child is the content and whose other children are drawers, shown and hidden on request.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

	public interface DrawerListener {
		void onDrawerSlide(View drawerView, float slideOffset);

		void onDrawerOpened(View drawerView);

		void onDrawerClosed(View drawerView);

		void onDrawerStateChanged(int newState);
	}

	private DrawerListener listener;

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 1; i < getChildCount(); i++)
			getChildAt(i).setVisibility(View.GONE);
	}

	public void setDrawerListener(DrawerListener listener) {
		this.listener = listener;
	}

	public void setDrawerShadow(int resId, int gravity) {
	}

	public boolean isDrawerOpen(View drawer) {
		return drawer.getVisibility() == View.VISIBLE;
	}

	/**
	 * Shows the drawer at once, and the listener hears only onDrawerOpened, while the support
	 * DrawerLayout animates it and also reports onDrawerSlide and onDrawerStateChanged.
	 */
	public void openDrawer(View drawer) {
		drawer.setVisibility(View.VISIBLE);
		drawer.bringToFront();
		if (listener != null)
			listener.onDrawerOpened(drawer);
	}

	public void closeDrawer(View drawer) {
		if (drawer.getVisibility() == View.GONE)
			return;
		drawer.setVisibility(View.GONE);
		if (listener != null)
			listener.onDrawerClosed(drawer);
	}

	/** Used by the ActionBarDrawerToggle stand-in: opens the first drawer, or closes it. */
	public void toggleDrawer() {
		if (getChildCount() < 2)
			return;
		View drawer = getChildAt(getChildCount() - 1);
		if (isDrawerOpen(drawer))
			closeDrawer(drawer);
		else
			openDrawer(drawer);
	}
}
