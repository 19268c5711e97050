/*
 * Turns a list of search hits into recycled rows, where each hit is a map with "title",
 * "page_number" and "id_book" keys. A row reveals its ProgressBar and passes it to the controller
 * through setDownloadsProgress when two things hold: its id_book equals
 * CurrentState.currentBookId, and the controller reports that the wheel is shown. Every other row
 * hides the bar.
 */
package it.velreria.catalogue.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.velreria.catalogue.MainApplication;
import it.velreria.catalogue.R;
import it.velreria.catalogue.controller.CurrentState;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The search results: title and page of each hit. The row of the book being downloaded shows the download progress.
 */
public class FindAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * The list is held by reference, so the caller's later changes appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> results;

	public FindAdapter(Activity activity, ArrayList<HashMap<String, String>> results) {
		this.activity = activity;
		this.results = results;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return results.size();
	}

	@Override
	public Object getItem(int position) {
		return results.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Each inflated row keeps its views in a ViewHolder tag, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_item, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.search_item_title);
			holder.page = (TextView) convertView.findViewById(R.id.search_item_page);
			holder.downloadsProgress = (ProgressBar) convertView.findViewById(R.id.downloads_progress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, String> result = results.get(position);
		holder.title.setText(result.get("title"));
		holder.page.setText(activity.getString(R.string.search_result_page, result.get("page_number")));

		// currentBookId is turned into a string to compare with the map's id_book text, so 42
		// becomes "42".
		if ((CurrentState.currentBookId + "").equals(result.get("id_book")) && MainApplication.getController().getShowProgressWheel()) {
			holder.downloadsProgress.setVisibility(View.VISIBLE);
			MainApplication.getController().setDownloadsProgress(holder.downloadsProgress);
		} else {
			// The bar is hidden explicitly because a recycled row may still show it from the book
			// it displayed before.
			holder.downloadsProgress.setVisibility(View.GONE);
		}
		return convertView;
	}

	private static class ViewHolder {
		private TextView title;
		private TextView page;
		private ProgressBar downloadsProgress;
	}
}
