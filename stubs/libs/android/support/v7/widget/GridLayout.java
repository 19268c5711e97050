/*
 * Stand-in for gridlayout-v7's GridLayout (not served here): the platform GridLayout under the support name.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class GridLayout extends android.widget.GridLayout {

	public GridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
