/*
 * Binds a list of RSS items to a list whose rows each show three items side by side: left, center
 * and right. getCount turns the item count into a row count, and getView maps row n to items 3n,
 * 3n+1 and 3n+2, filling each column's date, title, trimmed text and optional image. Row views are
 * reused through a ViewHolder kept in the view tag, so widget lookup, font setup and touch
 * listeners run only when a row is first inflated. Touching a column records its index in sideID
 * for the code that handles the row click.
 */
package it.velreria.catalogue.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.velreria.catalogue.R;
import it.velreria.catalogue.commons.Utils;
import it.velreria.catalogue.rssreader.RSSItem;
import it.velreria.commonlib.imgs.ImageLoader;

import java.util.LinkedList;

public class News3ElementsAdapter extends BaseAdapter{

	private Activity activity;
	private LayoutInflater inflater;
	private LinkedList<RSSItem> rssItems; 
	/**
	 * Index of the column last touched: 0 left, 1 center, 2 right. The touch listeners in getView
	 * write it, and it is public so a row click handler can tell which of the three items was
	 * chosen. It holds a single value for the whole adapter, not one per row.
	 */
	public int sideID;

    ImageLoader loader;
    
	public News3ElementsAdapter(Activity activity, LinkedList<RSSItem> rssItems) {
		super();
		this.activity = activity;
		this.rssItems = rssItems;
		inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loader = new ImageLoader(activity);
	}
	@Override
	public int getCount() {
		// Rows needed at three items each, rounded up: 7 items give ceil(7 / 3.0) = 3 rows, and
		// the last row holds only one item. A null list yields no rows.
		return rssItems != null ? (int)Math.ceil(rssItems.size() / 3.0) : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the row position itself, boxed, not an RSSItem. Callers must map it back to
		// items position * 3 through position * 3 + 2.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Caches the widgets of one inflated row so that reused rows skip findViewById. It is stored
	 * on the row with setTag.
	 */
	public static class ViewHolder{
		public TextView dateTextViewLeft;
		public TextView dateTextViewCenter;
		public TextView dateTextViewRight;
		public TextView titleTextViewLeft;
		public TextView titleTextViewCenter;
		public TextView titleTextViewRight;
		public TextView textTextViewLeft;
		public TextView textTextViewCenter;
		public TextView textTextViewRight;
		public ImageView imageImageViewLeft;
		public ImageView imageImageViewCenter;
		public ImageView imageImageViewRight;
		public LinearLayout llLeft;
		public LinearLayout llCenter;
		public LinearLayout llRight;
	}
	
	public String stripHtml(String html) {
		 // Html.fromHtml parses the markup, and toString keeps only the plain text, dropping tags
		 // and styling.
		 return Html.fromHtml(html).toString();
	}
	
	@Override	
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		
		// Only a freshly inflated row needs its widgets looked up, its fonts set and its listeners
		// attached. A recycled row already carries all of that in its tag.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.news_item_3_elements, null);
			
			holder = new ViewHolder();
			
			holder.dateTextViewLeft = (TextView) convertView.findViewById(R.id.news_date_left);
			// Date and title use the bold face; the body text uses the regular one.
			Utils.setTextViewFont(holder.dateTextViewLeft, Utils.loadFont(activity, "georgiab.ttf"));
			
			holder.titleTextViewLeft = (TextView) convertView.findViewById(R.id.news_title_left);
			Utils.setTextViewFont(holder.titleTextViewLeft, Utils.loadFont(activity, "georgiab.ttf"));
			
			holder.imageImageViewLeft = (ImageView) convertView.findViewById(R.id.news_image_left);
			holder.textTextViewLeft = (TextView) convertView.findViewById(R.id.news_text_left);
			Utils.setTextViewFont(holder.textTextViewLeft, Utils.loadFont(activity, "georgia.ttf"));
			holder.llLeft = (LinearLayout) convertView.findViewById(R.id.news_left_layout);
			
			holder.llLeft.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					sideID = 0;
					// Returning false leaves the touch unconsumed, so after sideID is set the
					// normal click still reaches the list.
					return false;
				}
			});
			
			holder.dateTextViewCenter = (TextView) convertView.findViewById(R.id.news_date_center);
			Utils.setTextViewFont(holder.dateTextViewCenter, Utils.loadFont(activity, "georgiab.ttf"));
			
			holder.titleTextViewCenter = (TextView) convertView.findViewById(R.id.news_title_center);
			Utils.setTextViewFont(holder.titleTextViewCenter, Utils.loadFont(activity, "georgiab.ttf"));
			
			holder.imageImageViewCenter = (ImageView) convertView.findViewById(R.id.news_image_center);
			holder.textTextViewCenter = (TextView) convertView.findViewById(R.id.news_text_center);
			Utils.setTextViewFont(holder.textTextViewCenter, Utils.loadFont(activity, "georgia.ttf"));
			holder.llCenter = (LinearLayout) convertView.findViewById(R.id.news_center_layout);
			
			holder.llCenter.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					sideID = 1;
					return false;
				}
			});
			
			holder.dateTextViewRight = (TextView) convertView.findViewById(R.id.news_date_right);
			Utils.setTextViewFont(holder.dateTextViewRight, Utils.loadFont(activity, "georgiab.ttf"));
			
			holder.titleTextViewRight = (TextView) convertView.findViewById(R.id.news_title_right);
			Utils.setTextViewFont(holder.titleTextViewRight, Utils.loadFont(activity, "georgiab.ttf"));
			
			holder.imageImageViewRight = (ImageView) convertView.findViewById(R.id.news_image_right);
			holder.textTextViewRight = (TextView) convertView.findViewById(R.id.news_text_right);
			Utils.setTextViewFont(holder.textTextViewRight, Utils.loadFont(activity, "georgia.ttf"));
			holder.llRight = (LinearLayout) convertView.findViewById(R.id.news_right_layout);
			
			holder.llRight.setOnTouchListener(new View.OnTouchListener() {
				
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					sideID = 2;
					return false;
				}
			});
			
			convertView.setTag(holder);
		}
		else {
			// Recycled row: reuse the holder set when it was inflated. The binding below
			// overwrites its contents for the new position.
			holder = (ViewHolder) convertView.getTag();
		}
		final ViewHolder final_holder = holder;
		String date;
		String title;
		String text;
		
		/* View di sinistra */
		if (rssItems.size() > (position * 3)) {
			// recupero l'item
			RSSItem rssItem = (RSSItem) rssItems.get(position * 3);
			if (rssItem != null) {
				date = rssItem.getPubDate();
				title = stripHtml(rssItem.getTitle());
				text = stripHtml(rssItem.getText());
				
				final_holder.dateTextViewLeft.setText(date);
				final_holder.titleTextViewLeft.setText(title);
				// The text is always followed by an ellipsis. Under 90 characters it is shown
				// whole; otherwise it is cut to 90, so a 120-character text becomes 90 characters
				// plus "..." (93 in all).
				if (text.length() < 90) {
					final_holder.textTextViewLeft.setText(text.substring(0, text.length()) + "...");
				} else {
					final_holder.textTextViewLeft.setText(text.substring(0, 90) + "...");
				}
				
				// With no image URL the image is hidden so the column collapses. Otherwise
				// visibility is set back to VISIBLE, since a reused row may still have it GONE
				// from an earlier item.
				if(rssItem.getImageUrl() == null || rssItem.getImageUrl().length() == 0) {
					holder.imageImageViewLeft.setVisibility(View.GONE);
				} else {
					final_holder.imageImageViewLeft.setVisibility(View.VISIBLE);
					loader.DisplayImage(rssItem.getImageUrl(), final_holder.imageImageViewLeft, "news");
				}
			}
		}
		// The center column uses item 3n+1, which may not exist on the last row. With 7 items, row
		// 2 covers indices 6 to 8 and only index 6 exists.
		if (rssItems.size() > (position * 3) + 1) {
			RSSItem rssItem = (RSSItem) rssItems.get((position * 3) + 1);
			
			if (rssItem != null) {
				date = rssItem.getPubDate();
				title = stripHtml(rssItem.getTitle());
				text = stripHtml(rssItem.getText());
				
				final_holder.dateTextViewCenter.setText(date);
				final_holder.titleTextViewCenter.setText(title);
				if (text.length() < 90) {
					final_holder.textTextViewCenter.setText(text.substring(0, text.length()) + "...");
				} else {
					final_holder.textTextViewCenter.setText(text.substring(0, 90) + "...");
				}
				
				if(rssItem.getImageUrl() == null || rssItem.getImageUrl().length() == 0) {
					holder.imageImageViewCenter.setVisibility(View.GONE);
				} else {
					final_holder.imageImageViewCenter.setVisibility(View.VISIBLE);
					loader.DisplayImage(rssItem.getImageUrl(), final_holder.imageImageViewCenter, "news");
				}
			}
		} else {
			// No item exists for this column, so the recycled widgets are blanked and text and
			// image from a row shown earlier do not linger.
			final_holder.dateTextViewCenter.setText("");
			final_holder.titleTextViewCenter.setText("");
			final_holder.textTextViewCenter.setText("");
			final_holder.imageImageViewCenter.setImageBitmap(null);
			final_holder.llCenter.setOnClickListener(null);
			
		}
		// The right column uses item 3n+2, with the same blanking when the list ends before it.
		if (rssItems.size() > (position * 3) + 2) {
			RSSItem rssItem = (RSSItem) rssItems.get((position * 3) + 2);
			
			if (rssItem != null) {
				date = rssItem.getPubDate();
				title = stripHtml(rssItem.getTitle());
				text = stripHtml(rssItem.getText());
				
				final_holder.dateTextViewRight.setText(date);
				final_holder.titleTextViewRight.setText(title);
				if(text.length() < 90) {
					final_holder.textTextViewRight.setText(text.substring(0, text.length()) + "...");
				} else {
					final_holder.textTextViewRight.setText(text.substring(0, 90) + "...");
				}
				
				if(rssItem.getImageUrl() == null || rssItem.getImageUrl().length() == 0) {
					holder.imageImageViewRight.setVisibility(View.GONE);
				} else {
					final_holder.imageImageViewRight.setVisibility(View.VISIBLE);
					loader.DisplayImage(rssItem.getImageUrl(), final_holder.imageImageViewRight, "news");
				}
			}
		} else {
			final_holder.dateTextViewRight.setText("");
			final_holder.titleTextViewRight.setText("");
			final_holder.textTextViewRight.setText("");
			final_holder.imageImageViewRight.setImageBitmap(null);
			final_holder.llRight.setOnClickListener(null);
		}

		
		return convertView;
	}

}
