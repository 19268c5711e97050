/*
 * Builds one menu entry: a focusable, transparent ImageButton icon with a bold, centered label
 * under it, both placed in a container inflated from mev_element, plus a BadgeView attached to
 * that layout's badgeContainer. The element intercepts every touch, forwards it to the icon and
 * fires its own click on ACTION_UP, so click listeners belong on the element itself. Focus that
 * reaches the element is passed on to the icon.
 */
package it.velreria.app.ui.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.velreria.app.engine.model.DM_Theme;
import it.velreria.pedemontana.R;

public class HorziontalMenuElement extends RelativeLayout{


	private RelativeLayout buttonContainer;

	private ImageButton icon;

	private TextView label;

	/**
	 * -1 means no focus color; onFocusChanged applies it only when it is above -1.
	 */
	private int overColor = -1;

	private boolean visible = true;


	public HorziontalMenuElement(Context context, Drawable img, int imgWidth, int imgHeight, String txt, DM_Theme theme, int badgeCount, boolean isVisible) {
		super(context);
		// Stays -1 when parsing throws, including when the theme is null, and the font size is
		// applied only when positive.
		float labelSettedSize = -1;
		try {
			labelSettedSize = Float.parseFloat(theme.getMenuFontSize());
		} catch (Exception e) {}

		icon = new ImageButton(context); 
		// A generated id is needed so the label's BELOW rule can refer to the icon.
		icon.setId(View.generateViewId());
		icon.setFocusable(true);
		icon.setFocusableInTouchMode(true);
		icon.setBackgroundColor(Color.TRANSPARENT);
		icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);


		if(img != null) {
			icon.setImageDrawable(img);
		}

		label = new TextView(context);
		label.setText(txt);
		if(labelSettedSize > 0) {
			label.setTextSize(labelSettedSize);
		}
		label.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		label.setMaxLines(2);
		label.setGravity(Gravity.CENTER);
		label.setPadding(0,10,0,0);

		Log.e("HorziontalMenuElement", label+" "+imgWidth+"x"+imgHeight);
		LayoutParams labelParms = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		labelParms.addRule(RelativeLayout.BELOW, icon.getId());
		labelParms.addRule(RelativeLayout.ALIGN_BOTTOM);

		if(theme != null && theme.getMenuColor() != null) {
			try {
				String colorStr = theme.getMenuColor();
				// A bare hex value such as "FF0000" becomes "#FF0000" for Color.parseColor. An
				// unparsable value throws, is caught, and the label keeps its default color.
				if(!colorStr.startsWith("#")) {
					colorStr = "#"+colorStr;
				}
				System.out.println("COLOR = "+colorStr);
				label.setTextColor(Color.parseColor(colorStr));

			} catch (Exception e) {
				System.err.println("Error on setting color");	
			}
		}



		//BADGE
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.mev_element, null);
		buttonContainer = rl;
		
		// The icon gets exactly imgWidth by imgHeight pixels, centered horizontally in the
		// container.
		android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(imgWidth, imgHeight);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rl.addView(icon, params);
		rl.addView(label, labelParms);
		
		RelativeLayout badgeRl = (RelativeLayout) rl.findViewById(R.id.badgeContainer);
		BadgeView badge = new BadgeView(context, badgeRl);
		// Only a positive count shows the badge; zero or a negative count hides it.
		if(badgeCount > 0) {
			badge.setText(""+badgeCount);
			badge.setTextSize(14);
			badge.show();
		} else {
			badge.hide();
		}
		// Only the inner container is set to GONE; the visible field and the element's own
		// visibility are not changed.
		if(!isVisible) {
			rl.setVisibility(View.GONE);
		}
		
		//FINE BADGE

		addView(rl);
	}


	public boolean isVisible() {
		return visible;
	}



	/**
	 * Empties the container of icon and label first, then removes the container from this element.
	 */
	public void cleanUp() {
		Log.i("MENUELEMENT", "CLEAN UP");
		buttonContainer.removeAllViews();
		removeAllViews();
	}


	/**
	 * Backgrounds set on the element go to the icon, so focus or press drawables surround only the
	 * image.
	 */
	@Override
	public void setBackgroundDrawable(Drawable d) {
		icon.setBackgroundDrawable(d);
	}

	

	/**
	 * Forwarding the event lets the icon show its pressed state. performClick on ACTION_UP runs
	 * the element's listener, and returning true consumes the whole gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		icon.dispatchTouchEvent(event);
		if(event.getAction() == MotionEvent.ACTION_UP) {
			try {
				performClick();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}


	/**
	 * Intercepting everything keeps children from handling touches directly, so each event reaches
	 * onTouchEvent above.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		if(gainFocus) {
			icon.requestFocus();
			if(overColor > -1) {
				label.setTextColor(overColor);
			}
		}
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}


}
