package it.velreria.app.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

public class UIUtils {

	/**
	 * Null until initFonts runs.
	 */
	public static Typeface Roboto_Light;
	public static Typeface Roboto_Regular;

	/**
	 * Loads the app fonts: the platform Roboto faces.
	 */
	public static void initFonts(Context context) {
		Roboto_Light = Typeface.create("sans-serif-light", Typeface.NORMAL);
		Roboto_Regular = Typeface.create("sans-serif", Typeface.NORMAL);
	}

	/**
	 * dp to pixels
	 */
	public static int getDp(Context context, int dp) {
		// Example: 16 dp at density 2.0 gives 32 px. The result is rounded to the nearest pixel.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * pixels to dp
	 */
	public static int getPixel(Context context, int px) {
		// The inverse of getDp, also rounded, so a round trip can be off by one.
		return Math.round(px / context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Screen width and height in pixels
	 */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}
}
