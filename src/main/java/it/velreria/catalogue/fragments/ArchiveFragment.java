/*
 * Lists the downloaded books of the current user, sorted by title, and shows a message view when
 * the list is empty. The user comes from the "username_key" preference, and an empty value falls
 * back to a fixed default name. onCreateView loads and sorts the rows from the database helper and
 * sets up the adapter. refresh, which also runs on resume, redraws the list and toggles the
 * message. The latest created view is exposed through a static instance.
 */
package it.velreria.catalogue.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.velreria.catalogue.MainApplication;
import it.velreria.catalogue.R;
import it.velreria.catalogue.adapters.ArchiveAdapter;
import it.velreria.catalogue.db.CatalogueDBHelper;
import it.velreria.catalogue.model.ArchiveItemBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ArchiveFragment extends Fragment {
	private ArchiveAdapter archivioAdapter;
	/**
	 * Overwritten by each onCreateView, so getInstance returns null until a view has been created.
	 */
	private static ArchiveFragment instance;
	private ListView lv;
	private TextView messageText;
	private ArrayList<ArchiveItemBean> elements;

	private SharedPreferences sharedPreferences;
	private String currentUsername;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout archiveLayout = null;

		// Without a container there is nowhere to attach the layout, so no view is built. The
		// adapter and message view then stay unset, and refresh would fail.
		if (container == null) {
			return null;
		}
		setHasOptionsMenu(true);
		getActivity().setTitle(this.getResources().getString(R.string.archive));
		instance = this;
		archiveLayout = (LinearLayout) inflater.inflate(
				R.layout.archive_fragment_layout, container, false);

		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());

		this.currentUsername = sharedPreferences.getString("username_key",
				"");
		// An empty preference maps to "_DEFAULT_", so books stored without a user are found under
		// that same key.
		if (this.currentUsername == null
				|| this.currentUsername.compareTo("") == 0) {
			this.currentUsername = "_DEFAULT_";
		}
		
		messageText = (TextView) archiveLayout.findViewById(R.id.messageText);
		
		elements = CatalogueDBHelper.getInstance().getAllDownloadedBooks(
				currentUsername);
		// Sorted once here. Later refresh calls only notify the adapter and do not re-sort.
		Collections.sort(elements, new ArchiveItemBeanComparator());
		archivioAdapter = new ArchiveAdapter(getActivity(), elements);

		if (elements == null || elements.size() < 1) {
			messageText.setVisibility(View.VISIBLE);
		}
		
		lv = (ListView) archiveLayout.findViewById(R.id.list);
		lv.setAdapter(archivioAdapter);

		return archiveLayout;
	}

	public static ArchiveFragment getInstance() {
		return instance;
	}

	public void refresh() {
		archivioAdapter.notifyDataSetChanged();
		// The message view is shown for zero rows and removed from layout otherwise. This covers
		// rows changing after the view was first built.
		if (archivioAdapter.getCount() == 0){
			messageText.setVisibility(View.VISIBLE);
		} else {
			messageText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			System.out.println("HOME"); 
			// The Up button behaves like the back key, handing control back to the activity.
			getActivity().onBackPressed();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private class ArchiveItemBeanComparator implements
			Comparator<ArchiveItemBean> {

		@Override
		public int compare(ArchiveItemBean obj1, ArchiveItemBean obj2) {
			// Null titles compare as empty strings and so sort first. The comparison is by
			// character value, so "Zeta" sorts before "alpha".
			String s1 = (obj1.getBookTitle() == null) ? "" : obj1.getBookTitle();
			String s2 = (obj2.getBookTitle() == null) ? "" : obj2.getBookTitle();
			return s1.compareTo(s2);
		}

	}

	public String getCurrentUsername() {
		return currentUsername;
	}
	
}
