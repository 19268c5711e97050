/*
 * Small rounded red label with white bold text that places itself in the top right corner of its
 * target. The constructor styles it, hides it and adds it to the target only when that is a
 * RelativeLayout; show and hide then toggle its visibility.
 */
package it.velreria.app.ui.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.velreria.pedemontana.R;

/**
 * A count badge shown at the top right corner of its target container (a RelativeLayout).
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);

		// 5 dp in pixels, e.g. 10 px at density 2; the corner radius is twice this.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
		GradientDrawable background = new GradientDrawable();
		background.setColor(getResources().getColor(R.color.badge_red));
		background.setCornerRadius(padding * 2);

		setBackgroundDrawable(background);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		setPadding(padding, 0, padding, 0);
		setVisibility(View.GONE);

		// Any other target gets no badge added, so the view stays detached and show has no visible
		// effect.
		if (target instanceof RelativeLayout) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			((RelativeLayout) target).addView(this, params);
		}
	}

	public void show() {
		// Moved to the end of the parent's child order so it is drawn over siblings added later.
		bringToFront();
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
