/*
 * Extends MonthAdapter and adds one behaviour: each date passed to onDate is printed to standard
 * output as three slash-separated numbers.
 */
package it.velreria.app.ui.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

public class MyMonthAdapter extends MonthAdapter {

	public MyMonthAdapter(final Context c, final int month, final int year, final DisplayMetrics metrics) {
		super(c, month, year, metrics);
	}

	@Override
	protected void onDate(final int[] date, final int position, final View item) {
		// The empty catch swallows any failure, for example an index error when the date array
		// holds fewer than three elements.
		try {
			System.out.println("ON DATE " + date[0] + "/" + date[1] + "/" + date[2]);
		} catch (Exception e) {}
	}

}
