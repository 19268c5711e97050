/*
 * Keeps a title view and four top-bar buttons, and clears or fills them together. The constructor
 * copies the buttons into a four-slot array in the order left, left2, right, right2. reset and set
 * work only through that array by index, so the single-button setters do not change which buttons
 * those two methods touch.
 */
package it.velreria.commonlib.beans;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class TopbarBean {
	TextView title;
	Button nav_left, nav_left2, nav_right, nav_right2;
	Button[] topBarButtons;

	public TopbarBean(TextView title, Button nav_left, Button nav_left2, Button nav_right, Button nav_right2) {
		this.title = title;
		this.nav_left = nav_left;
		this.nav_left2 = nav_left2;
		this.nav_right = nav_right;
		this.nav_right2 = nav_right2;

		this.topBarButtons = new Button[4];
		this.topBarButtons[0] = nav_left;
		this.topBarButtons[1] = nav_left2;
		this.topBarButtons[2] = nav_right;
		this.topBarButtons[3] = nav_right2;
	}

	public Button[] getTopBarButtons() {
		return topBarButtons;
	}

	public void setTopBarButtons(Button[] topBarButtons) {
		this.topBarButtons = topBarButtons;
	}

	public TextView getTitle() {
		return title;
	}

	public void setTitle(TextView title) {
		this.title = title;
	}

	public Button getNav_left() {
		return nav_left;
	}

	public void setNav_left(Button nav_left) {
		this.nav_left = nav_left;
	}

	public Button getNav_left2() {
		return nav_left2;
	}

	public void setNav_left2(Button nav_left2) {
		this.nav_left2 = nav_left2;
	}

	public Button getNav_right() {
		return nav_right;
	}

	public void setNav_right(Button nav_right) {
		this.nav_right = nav_right;
	}

	public Button getNav_right2() {
		return nav_right2;
	}

	public void setNav_right2(Button nav_right2) {
		this.nav_right2 = nav_right2;
	}

	public void reset() {
		String[] labels = { "", "", "", "" };
		int i = 0;
		title.setText("");
		// Loops over exactly four empty labels, so the array must hold at least four buttons;
		// every button is blanked and hidden.
		for (String label : labels) {
			this.topBarButtons[i].setText(label);
			this.topBarButtons[i].setVisibility(View.GONE);
			i += 1;
		}
	}

	/**
	 * Buttons with a null or empty label keep their earlier text, visibility and listener, so call
	 * reset first to hide them. Labels index the array directly and must not outnumber it.
	 */
	public void set(String title, String[] labels, View.OnClickListener listener) {
		int i = 0;
		this.title.setText(title);
		for (String label : labels) {
			if (label != null && label.length() > 0) {
				this.topBarButtons[i].setText(labels[i]);
				this.topBarButtons[i].setVisibility(View.VISIBLE);
				this.topBarButtons[i].setOnClickListener(listener);
			}
			i += 1;
		}

	}
}
