package it.velreria.app.ui.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button declared in layouts in the Bootstrap style.
 */
public class BootstrapButton extends Button {

	/**
	 * With only the layout-inflation constructor, instances come from XML or need an AttributeSet.
	 */
	public BootstrapButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
