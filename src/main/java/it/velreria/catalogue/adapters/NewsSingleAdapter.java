/*
 * Binds RSS items to a list with one item per row. getView reuses rows through a ViewHolder in the
 * view tag, writes the date and title, strips HTML from the title and text, and cuts the text to
 * 90 characters plus an ellipsis. It shows the item's image through the adapter's ImageLoader, or
 * hides the image when there is no URL. A touch on the row's layout sets sideID to 0, the only
 * column here.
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
import it.velreria.catalogue.rssreader.RSSItem;
import it.velreria.commonlib.imgs.ImageLoader;

import java.util.LinkedList;

public class NewsSingleAdapter extends BaseAdapter{

	private Activity activity;
	private LayoutInflater inflater;
	private LinkedList<RSSItem> rssItems; 
	public int sideID;

    ImageLoader loader;
	
	public NewsSingleAdapter(Activity activity, LinkedList<RSSItem> rssItems) {
		super();
		this.activity = activity;
		this.rssItems = rssItems;
		
		inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loader = new ImageLoader(activity);
	}
	@Override
	public int getCount() {
		// One row per item; a null list gives zero rows.
		return rssItems != null ? (int)rssItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself; the matching item is rssItems.get(position).
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public static class ViewHolder{

		public TextView dateTextViewLeft;
		public TextView titleTextViewLeft;
		public TextView textTextViewLeft;
		public ImageView imageImageViewLeft;
		public LinearLayout llLeft;

	}
	
	public String stripHtml(String html) {
		 return Html.fromHtml(html).toString();
	}
	
	@Override	
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		
		// Lookups and the touch listener are set up once per inflated row and then reused through
		// the tag.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.news_single_elements, null);
			
			holder = new ViewHolder();
			
			holder.dateTextViewLeft = (TextView) convertView.findViewById(R.id.news_date_left);
			holder.titleTextViewLeft = (TextView) convertView.findViewById(R.id.news_title_left);
			holder.imageImageViewLeft = (ImageView) convertView.findViewById(R.id.news_image_left);
			holder.textTextViewLeft = (TextView) convertView.findViewById(R.id.news_text_left);
			holder.llLeft = (LinearLayout) convertView.findViewById(R.id.news_left_layout);
			
			holder.llLeft.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					sideID = 0;
					// Not consuming the touch lets the list's click handling run after sideID is
					// set.
					return false;
				}
			});
			
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String date;
		String title;
		String text;
		
		/* View di sinistra */
		RSSItem rssItem = (RSSItem) rssItems.get(position);
		if (rssItem != null) {
			date = rssItem.getPubDate();
			title = stripHtml(rssItem.getTitle());
			text = stripHtml(rssItem.getText());
			
			holder.dateTextViewLeft.setText(date);
			holder.titleTextViewLeft.setText(title);
			// Text under 90 characters is shown whole; otherwise the first 90 are kept. An
			// ellipsis is appended in both cases, so a 200-character text shows as 93 characters.
			if (text.length() < 90) {
				holder.textTextViewLeft.setText(text.substring(0, text.length()) + "...");
			} else {
				holder.textTextViewLeft.setText(text.substring(0, 90) + "...");
			}
			
			// An absent image URL hides the image. A present one restores visibility, which a
			// reused row may have lost, before loading.
			if(rssItem.getImageUrl() == null || rssItem.getImageUrl().length() == 0) {
				holder.imageImageViewLeft.setVisibility(View.GONE);
			} else {
				holder.imageImageViewLeft.setVisibility(View.VISIBLE);
				loader.DisplayImage(rssItem.getImageUrl(), holder.imageImageViewLeft, "news");
			}
		}
		return convertView;
	}

}
