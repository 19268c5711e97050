/*
 * Builds one tappable news card for the home list. The constructor inflates the item layout into
 * itself, finds its date, title, image and text views, and registers itself as click listener. It
 * then calls populate, which fills those views from the RSS item at the given position of the
 * shared CurrentState.currentFeed. Tapping the card starts InnerActivity through the HomeFragment
 * instance, passing only that position.
 */
package it.velreria.catalogue.layouts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.velreria.catalogue.R;
import it.velreria.catalogue.activities.InnerActivity;
import it.velreria.catalogue.commons.Utils;
import it.velreria.catalogue.controller.CurrentState;
import it.velreria.catalogue.fragments.HomeFragment;
import it.velreria.catalogue.rssreader.RSSItem;

public class NewsViewHolder extends LinearLayout implements View.OnClickListener{

	private Context context;
	private LinearLayout ll;
	
	private int position;
	
	private TextView dateTextView;
	private TextView titleTextView;
	private ImageView imageImageView;
	private TextView textTextView;

	/**
	 * position is an index into CurrentState.currentFeed's item list; populate and onClick both
	 * read it, and populate uses it without comparing it to the list size.
	 */
	public NewsViewHolder(Context context, int position) 
	{
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		if (inflater != null) 
		{
			// Inflating with this as root attaches the layout's children to this view, which lets
			// findViewById below find them; the returned root, stored in ll, is this view itself.
			ll = (LinearLayout) inflater.inflate(R.layout.news_home_item, this);
		}
		
		this.position = position;
		
		dateTextView = (TextView) findViewById(R.id.news_date);
		titleTextView = (TextView) findViewById(R.id.news_title);
		imageImageView = (ImageView) findViewById(R.id.news_image);
		textTextView	= (TextView) findViewById(R.id.news_text);
		
		setOnClickListener(this);
		
		this.context = context;
		
		populate();

	}
	
	
	public void populate()
	{
		// With no feed loaded, nothing is set and the views keep their layout defaults.
		if(CurrentState.currentFeed != null && CurrentState.currentFeed.getRssItems().get(position) != null)
		{
			RSSItem item = (RSSItem) CurrentState.currentFeed.getRssItems().get(position);

			/* date */
			dateTextView.setText(item.getPubDate());
			Utils.setTextViewFont(dateTextView, Utils.loadFont(context, "georgiab.ttf"));
			
			/* title */
			titleTextView.setText(item.getTitle());
			Utils.setTextViewFont(titleTextView, Utils.loadFont(context, "georgiab.ttf"));
			
			/* text */			
			textTextView.setText(item.getText());
			Utils.setTextViewFont(textTextView, Utils.loadFont(context, "georgia.ttf"));

			// The image view is hidden before it is handed to Utils.setImage, so it stays hidden
			// unless that call changes it.
			imageImageView.setVisibility(View.GONE);
			Utils.setImage(HomeFragment.getInstance().getActivity(), imageImageView, item, "news");
		}
	}
	
	public LinearLayout getLinearLayout()
	{
		return ll;
	}

	
	@Override
	public void onClick(View v) 
	{
		// Only the index is sent, under the key news_position_key, not the RSS item itself.
		Bundle b = new Bundle();
		b.putInt("news_position_key", position);
		
		Intent intent = new Intent(context, InnerActivity.class);
		intent.putExtras(b);
		
		HomeFragment.getInstance().startActivity(intent);
	}

	
	
}
