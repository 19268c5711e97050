package it.velreria.catalogue.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup shown under an anchor view. Subclasses build their content in onCreate() with setContentView();
 * a touch outside the popup dismisses it.
 */
public class BetterPopupWindow {

	protected final View anchor;
	private final PopupWindow window;

	public BetterPopupWindow(View anchor, Context context) {
		this.anchor = anchor;
		this.window = new PopupWindow(context);
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// An outside touch dismisses a PopupWindow only when it has a background; colour 0 keeps
		// it transparent.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		// Runs inside the constructor, before a subclass's own fields are initialised; only anchor
		// and the window are set by then.
		onCreate();
	}

	/**
	 * Builds the content of the popup
	 */
	protected void onCreate() {
	}

	public void setContentView(View root) {
		window.setContentView(root);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		window.setOnDismissListener(listener);
	}

	public void showLikePopDownMenu(int xOffset, int yOffset) {
		window.showAsDropDown(anchor, xOffset, yOffset);
	}

	public void dismiss() {
		window.dismiss();
	}
}
