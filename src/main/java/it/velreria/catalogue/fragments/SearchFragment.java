/*
 * Runs a keyword search against the catalogue through CatalogueIntentService, pages through the
 * results and opens a tapped result at its page. A search starts from the Search button, the Enter
 * key or Show more. search() picks an offset, shows a cancelable progress dialog and starts the
 * service with this fragment's result receiver. onSuccess or onError later closes the dialog.
 * onSuccess parses the XML reply, appends to or replaces searchResult and rebuilds the list
 * adapter. A tap reads that row's map, records the zero-based page in CurrentState and starts
 * offline or online page processing through the application controller.
 */
package it.velreria.catalogue.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import it.velreria.catalogue.MainApplication;
import it.velreria.catalogue.R;
import it.velreria.catalogue.adapters.FindAdapter;
import it.velreria.catalogue.commons.Utils;
import it.velreria.catalogue.controller.CurrentState;
import it.velreria.catalogue.db.CatalogueDBHelper;
import it.velreria.catalogue.dialogs.MyAlertDialogFragment;
import it.velreria.catalogue.model.Book;
import it.velreria.catalogue.parsers.SearchResponseParser;
import it.velreria.catalogue.services.CatalogueIntentService;
import it.velreria.commonlib.model.ReceiverTabFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchFragment extends ReceiverTabFragment {
	private static final String TAG = SearchFragment.class.getSimpleName();

	private Button search_btn;

	private Button show_more_btn;

	private TextView no_results;
	
	private EditText searchEditText;

	private ListView lv;

	public FindAdapter findAdapter;

	/**
	 * Rows of the current result list, one map per hit; the tap handler reads it by position, so
	 * it must keep the same order as the adapter built from it in onSuccess.
	 */
	private ArrayList<HashMap<String, String>> searchResult = null;
	
	public int pageNumber;

	public String title;

	/**
	 * Offset sent with the last request; it is above zero only when Show more repeats the same
	 * keyword, and onSuccess uses it to choose between append and replace.
	 */
	private int startOffset = 0;
	
	/**
	 * Total hit count reported by the parser; compared with the list size to decide whether Show
	 * more is visible.
	 */
	private int numberOfResults;
	
	private int resultPerPage = 15;
	
	/**
	 * Keyword of the last request sent; it is null after a fresh search from the text field, which
	 * makes the next search clear the old rows.
	 */
	private String lastSearch = null;

	private ProgressDialog progressDialog;
	private Intent serviceIntent;

  	/**
  	 * Set in onCreateView once a view is built; the no-network dialog uses it as its target
  	 * fragment and as the source of its fragment manager.
  	 */
  	private static SearchFragment instance;
	
	public static SearchFragment getInstance() {
		return instance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		setHasOptionsMenu(true);
		((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.search));

		LinearLayout searchLayout = null;
		
		// With no container nothing is inflated and null is returned, so none of the view fields
		// or listeners below are set in that case.
		if (container == null) {
			searchLayout = null;
		} else {
			searchLayout = (LinearLayout) inflater.inflate(
					R.layout.search_fragment_layout, container, false);
			
			instance = this;

			lv = (ListView) searchLayout.findViewById(R.id.search_list);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
					
					parentView.getAdapter().getItem(position);
					HashMap<String, String> currentHashMap = searchResult.get(position);
					String bookId = currentHashMap.get("id_book");

					// page_number in the row is one-based; subtracting 1 gives the index stored in
					// CurrentState, so "5" becomes 4.
					pageNumber = Integer.parseInt(currentHashMap
							.get("page_number")) - 1;
					title = currentHashMap.get("title");

					boolean bookAvailable = CatalogueDBHelper.getInstance()
							.isBookAvailable(bookId);

					boolean downloaded = CatalogueDBHelper.getInstance()
							.isBookYetDownloaded(bookId);

					// Having no network blocks the tap only when the book is not stored yet; a
					// stored book opens offline.
					if (downloaded == false &&
							Utils.isNetworkAvailable(getActivity(), null) == false) {
						MyAlertDialogFragment
								.newInstance(1234, null, SearchFragment.getInstance())
								.show(SearchFragment.getInstance().getFragmentManager(),
								"DIALOG_NO_NETWORK");
					} else {

						if (bookAvailable) {
							ProgressBar download_progress = (ProgressBar) childView
									.findViewById(R.id.downloads_progress);

							// Records the tapped page for this book before its pages are
							// processed.
							CatalogueDBHelper.getInstance().updateToPage(Integer.parseInt(bookId), pageNumber);
							
							// Casting the milliseconds to int keeps only the low 32 bits; the
							// result is passed on as the request timestamp.
							int timestamp = (int) System.currentTimeMillis();

							int mBookId = Integer.parseInt(bookId);

							String mBookTitle = "";
							Book book = null;
							// If the title cannot be read it stays an empty string, and the book
							// still opens.
							try {
								book = CatalogueDBHelper.getInstance().getBook(bookId);
								if (book != null)
									mBookTitle = book.getTitle();

							} catch (Exception e) {
								System.err.println("book title not found");
							}
							
							CurrentState.currentPageIndex = pageNumber;							
							
							// For a stored book the row's progress bar is hidden, and the pages
							// are processed offline with the progress wheel switched on before the
							// call and off after it.
							if (downloaded) {

								CurrentState.currentPageIndex = pageNumber;

								download_progress.setVisibility(View.GONE);
								MainApplication.getController().setSelectedBook(
										mBookId, mBookTitle);
								MainApplication.getController()
										.setShowProgressWheel(true);
								MainApplication.getController()
										.startBookPagesElaborationOffline(
												mBookId);
								MainApplication.getController()
										.setShowProgressWheel(false);
							} else {
								// For a book that is not stored, the row's progress bar is handed
								// to the controller and shown while the pages are fetched through
								// the controller's handler.
								MainApplication.getController().setSelectedBook(
										mBookId, mBookTitle);
								MainApplication.getController()
										.setShowProgressWheel(true);
								MainApplication.getController()
										.setDownloadsProgress(download_progress);

								download_progress.setVisibility(View.VISIBLE);

								CurrentState.currentPageIndex = pageNumber;								
								MainApplication.getController().startBookPagesElaboration(
										getActivity(),
										MainApplication.getController().getHandler(),
										Integer.parseInt(bookId), 
										timestamp);

							}

							// Redraws the rows so they reflect the progress bar changes.
							findAdapter.notifyDataSetChanged();

						} else {
							Toast toast = Toast
									.makeText(
											childView.getContext(),
											getResources()
													.getString(
															R.string.book_not_available),
											Toast.LENGTH_SHORT);

							toast.show();
						}
					} 
				}

			});

			show_more_btn = (Button) searchLayout.findViewById(R.id.button_show_more);
			show_more_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick (View v) {
					// Repeats lastSearch; if no search has run yet, lastSearch is null and the
					// text field is read instead.
					search(lastSearch);
				}
			});

			search_btn = (Button) searchLayout.findViewById(R.id.search_button);
			search_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears the total from the previous search before a new one starts.
					numberOfResults = -1;
					search(null);
				}
			});

			no_results = (TextView) searchLayout.findViewById(R.id.no_results);

			searchEditText = (EditText) searchLayout
					.findViewById(R.id.search_edit_text);
			searchEditText.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// If the event is a key-down event on the "enter"
					// button
					if ((event.getAction() == KeyEvent.ACTION_DOWN)
							&& (keyCode == KeyEvent.KEYCODE_ENTER)) {

						search(null);
						return true;
					}
					return false;
				}
			});
		}
		
		return searchLayout;
		
	}

	private void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void showProgressDialog() {
		// A new dialog is made only when none is showing, so repeated searches never stack
		// dialogs.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = ProgressDialog.show(getActivity(), "", 
					getString(R.string.loading), true, true,
					new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog also stops the service started by the last request.
					getActivity().stopService(serviceIntent);
					stopProgressDialog();
				}
			});
		}
	}

	private void stopProgressDialog() {
		// Dismissal is skipped when the activity is gone or finishing; clearing the reference lets
		// showProgressDialog create a fresh dialog next time.
		if (getActivity() != null
				&& !getActivity().isFinishing()) {
			if (progressDialog != null)
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
		}
	}

	private void search(String searchKeyword) {
	
		// A null keyword means a fresh search from the text field; clearing lastSearch makes the
		// branch below drop the old rows.
		if (searchKeyword == null) {
			searchKeyword = searchEditText.getText().toString();
			lastSearch = null;
		} 
			// An empty keyword sends nothing and leaves the field unchanged.
			if ((searchKeyword != null) && !searchKeyword.equals("")) {
			
			if (Utils.isNetworkAvailable(getActivity(), null) == false) {
				MyAlertDialogFragment
						.newInstance(1234, null, getInstance())
						.show(getInstance().getFragmentManager(), "DIALOG_NO_NETWORK");
				return;
			}
			
			// The field is cleared only after the keyword has been read from it.
			searchEditText.setText(null);
			
			hideKeyboard();
			
			// The empty catch keeps any exception from removeAllViews from stopping the search.
			try {
				lv.removeAllViews();
			} catch (Exception e) {
			}
			
			showProgressDialog();
			
			// The offset defaults to 0; only the same-keyword branch below raises it.
			startOffset = 0;
			
			// Same keyword as before: continue from the end of the current list
			if((searchResult == null) || !((searchResult != null) && (searchResult.size() > 0))) {
				
			} else if((lastSearch == null) || (lastSearch != null && !lastSearch.equals(searchKeyword))) {
				// A different keyword, or a fresh search, starts a new list.
				searchResult.clear();
			} else {
				Log.wtf(TAG, "NUMER OF RESULTS = " + numberOfResults);
				Log.wtf(TAG, "CURRENT LIST SIZE = " + searchResult.size());
				// For example, 40 hits in total with 15 rows shown gives offset 15, and onSuccess
				// appends the next page to make 30 rows; if the total is below the row count, the
				// offset falls back to 0 and the list is replaced.
				startOffset = (numberOfResults >= searchResult.size()) ? searchResult.size() : 0;
			}
			
			lastSearch = searchKeyword;	
			
			Log.wtf(TAG, "SEARCH_KEYWORD = " + searchKeyword);
			Log.wtf(TAG, "SEARCH_OFFSET = " + startOffset);

			Bundle params = new Bundle();
			params.putString("SEARCH_KEYWORD", searchKeyword);
			// The offset travels as a string in the params bundle.
			params.putString("SEARCH_OFFSET", startOffset + "");
			
			// The app doesn't know the editions yet: load their list as the newsstand does, before a result is tapped
			if (CatalogueDBHelper.getInstance().getBooks().isEmpty())
				getActivity().startService(new Intent(getActivity(), CatalogueIntentService.class)
						.putExtra("it.velreria.lib.EXTRA_RESULT_RECEIVER", new ResultReceiver(null))
						.putExtra("it.velreria.lib.REQUEST_TYPE", CatalogueIntentService.REQUEST_TYPE_BOOKS));

			serviceIntent = new Intent(getActivity(), CatalogueIntentService.class);
			serviceIntent.putExtra("it.velreria.lib.EXTRA_RESULT_RECEIVER", getResultReceiver());
			serviceIntent.putExtra("it.velreria.lib.EXTRA_PARAMS", params);
			// The reply goes to this fragment's receiver and comes back through onSuccess or
			// onError.
			serviceIntent.putExtra("it.velreria.lib.REQUEST_TYPE", 3);            
			getActivity().startService(serviceIntent);
		}
	}

	/**
	 * Returns the live list held by the fragment, not a copy.
	 */
	public ArrayList<HashMap<String, String>> getSearchResult() {

		return searchResult;
	}
 	
 	@Override
 	public boolean onOptionsItemSelected(MenuItem item) {
 		
 		boolean ret = false;
		switch (item.getItemId())
		{
			case android.R.id.home:
				// The action bar home button acts as Back.
				getActivity().onBackPressed();
				ret = true;
			break;
			default:
				ret = super.onOptionsItemSelected(item);
			break;
		}
 		
 		return ret;
 	}

	@Override
	public void onSuccess(Bundle res) {

		stopProgressDialog();
		
		String searchResponseXmlString = res
				.getString(CatalogueIntentService.RESPONSE_DATA);

		SearchResponseParser searchResponseParser = new SearchResponseParser();

		try {
			// Appends only when paging an existing list; otherwise the parsed page replaces it. If
			// parsing throws, searchResult and numberOfResults keep their earlier values.
			if((startOffset > 0) && (searchResult != null) && (searchResult.size() > 0))
				searchResult.addAll(searchResponseParser.doParser(searchResponseXmlString));
			else
				searchResult = searchResponseParser.doParser(searchResponseXmlString);			
			numberOfResults = searchResponseParser.getNumberOfResults();
		} catch (Exception e) {
			e.printStackTrace();
		}
		

		if (searchResult != null && !searchResult.isEmpty()) {
			
			// Show more stays visible while the total exceeds the rows held (40 > 30, for example)
			// and is hidden once they match.
			if(numberOfResults > searchResult.size())
				show_more_btn.setVisibility(Button.VISIBLE);
			else
				show_more_btn.setVisibility(Button.GONE);
			
			no_results.setVisibility(TextView.VISIBLE);
			// Each string resource has a # placeholder, replaced by the total and by the number of
			// rows shown.
			String msg1 = getResources().getString(R.string.found_results).replace("#", (numberOfResults + ""));
			String msg2 = getResources().getString(R.string.displayed_result_of).replace("#", (searchResult.size() + ""));
			no_results.setText(msg1 + "\n" + msg2);
			lv.setTextFilterEnabled(true);
			// Each reply builds a new adapter instead of updating the old one.
			findAdapter = new FindAdapter(getActivity(), searchResult);

			lv.setAdapter(findAdapter);
			// After an append, the list scrolls to the first new row.
			if(startOffset > 0)
				lv.setSelection(startOffset);
			
		} else {
			// An empty or failed result hides Show more and shows the no-results text.
			show_more_btn.setVisibility(Button.GONE);
			no_results.setVisibility(TextView.VISIBLE);
			
			no_results.setText(R.string.no_results);
		}
	}

	@Override
	public void onError() {

		stopProgressDialog();
		
		// Only closes the dialog and shows a fixed toast; the list is left unchanged.
		Toast.makeText(getActivity(), "ERRORE RECUPERO DATI", Toast.LENGTH_SHORT).show();
	}
}
