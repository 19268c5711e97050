/*
 * TextView that draws one icon glyph from a font loaded from the app's assets. The typeface is
 * held in a static field shared by all instances and loaded by the first one that finds it unset;
 * setIcon maps an icon name to its glyph through a fixed table.
 */
package it.velreria.app.ui.fa;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import it.velreria.app.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows one FontAwesome icon, named as in FontAwesome ("fa-home"), with the font from the assets.
 */
public class FontAwesomeText extends TextView {

	private static final String TAG = LogUtils.makeLogTag(FontAwesomeText.class);

	private static final String FONT_FILE = "fontawesome-webfont.ttf";

	private static final Map<String, String> ICONS = new HashMap<String, String>();
	static {
		ICONS.put("fa-home", "\uf015");
		ICONS.put("fa-refresh", "\uf021");
		ICONS.put("fa-chevron-circle-right", "\uf138");
		ICONS.put("fa-info", "\uf129");
	}

	private static Typeface font;

	public FontAwesomeText(Context context, AttributeSet attrs) {
		super(context, attrs);

		// If loading fails, the error is logged and font stays null, so the next instance tries
		// again.
		if (font == null) {
			try {
				font = Typeface.createFromAsset(context.getAssets(), FONT_FILE);
			} catch (Exception e) {
				LogUtils.e(TAG, "NO FONT " + FONT_FILE);
			}
		}
		if (font != null) {
			setTypeface(font);
		}
	}

	public void setIcon(String faIcon) {
		String icon = ICONS.get(faIcon);
		// An unknown name or a missing font gives empty text rather than a stray character in the
		// default font.
		setText(font != null && icon != null ? icon : "");
	}
}
