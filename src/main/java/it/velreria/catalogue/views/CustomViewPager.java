package it.velreria.catalogue.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the photogallery (layout photogallery_layout)
 */
public class CustomViewPager extends ViewPager {

	/**
	 * The two-argument constructor lets the layout inflater build it from xml.
	 */
	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
