/*
 * Stand-in for the newer support-v4 GravityCompat (support-v4 r7 lacks it): the platform's Gravity values.
 */
package android.support.v4.view;

import android.view.Gravity;

public class GravityCompat {
	public static final int START = Gravity.START;
	public static final int END = Gravity.END;
}
