package it.velreria.app.ui.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Adapter of a 7-column GridView showing one month: a row of week day names, then the days,
 * starting under their week day. Each day cell is handed to onDate as {day, month (1-12), year}.
 *
 * @param month the month as in Calendar (0 = January)
 */
public abstract class MonthAdapter extends BaseAdapter {

	private static final int WEEK_DAYS = 7;

	private final Context context;
	private final int month;
	private final int year;
	private final int cellSize;
	private final String[] dayNames;
	private final int firstDayOffset;
	private final int daysInMonth;

	public MonthAdapter(Context c, int month, int year, DisplayMetrics metrics) {
		this.context = c;
		this.month = month;
		this.year = year;
		// Square cells a seventh of the screen width wide. Example: 1080 px gives 154 px, and the
		// remainder is left over.
		this.cellSize = metrics.widthPixels / WEEK_DAYS;

		GregorianCalendar calendar = new GregorianCalendar(year, month, 1);
		this.daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Blank cells before day 1: 0 when the month starts on Sunday, 6 on Saturday. Weeks always
		// start on Sunday, whatever the locale.
		this.firstDayOffset = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		this.dayNames = new String[WEEK_DAYS];
		String[] shortWeekdays = new DateFormatSymbols().getShortWeekdays();
		for (int i = 0; i < WEEK_DAYS; i++) {
			// getShortWeekdays is indexed from Calendar.SUNDAY (1) to SATURDAY (7), and index 0 is
			// unused.
			dayNames[i] = shortWeekdays[Calendar.SUNDAY + i];
		}
	}

	/**
	 * Called for each day cell shown.
	 */
	protected void onDate(int[] date, int position, View item) {
	}

	@Override
	public int getCount() {
		// Example: a 31-day month starting on Wednesday has offset 3, giving 7 + 3 + 31 = 41
		// cells.
		return WEEK_DAYS + firstDayOffset + daysInMonth;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = new TextView(context);
		cell.setGravity(Gravity.CENTER);
		cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));

		if (position < WEEK_DAYS) {
			cell.setText(dayNames[position]);
		} else {
			// Leading cells give day <= 0; they stay blank and never reach onDate.
			int day = position - WEEK_DAYS - firstDayOffset + 1;
			if (day > 0) {
				cell.setText(String.valueOf(day));
				// month + 1 turns the Calendar month (0-11) into 1-12.
				onDate(new int[] { day, month + 1, year }, position, cell);
			}
		}
		return cell;
	}
}
