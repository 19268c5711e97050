/*
 * Adapter over a list of NewsSectionBean owned by the caller. Each row is inflated once and then
 * recycled, and its title text is reset on every bind.
 */
package it.velreria.catalogue.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.velreria.catalogue.R;
import it.velreria.catalogue.model.NewsSectionBean;

import java.util.ArrayList;

/**
 * The feeds listed in the news sections popup, by title
 */
public class NewsSectionAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<NewsSectionBean> sections;

	public NewsSectionAdapter(Context context, ArrayList<NewsSectionBean> sections) {
		this.sections = sections;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return sections.size();
	}

	@Override
	public NewsSectionBean getItem(int position) {
		// Returns the bean itself, so click handlers can read its url without a cast.
		return sections.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.news_section_item, parent, false);
		((TextView) convertView.findViewById(R.id.news_section_title)).setText(sections.get(position).getTitle());
		return convertView;
	}
}
