/*
 * Shows the news items of one RSS feed section in a list and opens a paged detail screen when an
 * item is tapped. onCreateView restores the saved section title and URL from shared preferences,
 * then either asks CatalogueIntentService to refresh (the "load" argument) or calls loadNews
 * directly; the service's answer comes back through onSuccess or onError, which also call
 * loadNews. loadNews checks the saved URL against the feed list in the database, falls back to the
 * first feed, saves the choice, and starts DownloadSingleFeed. That task stores the parsed feed in
 * CurrentState.currentFeed, and populate binds it to a one- or two-column adapter. The sections
 * popup changes the saved URL and runs loadNews again.
 */
package it.velreria.catalogue.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import it.velreria.catalogue.R;
import it.velreria.catalogue.activities.PagedNewsActivity;
import it.velreria.catalogue.adapters.NewsAdapter;
import it.velreria.catalogue.adapters.NewsSectionAdapter;
import it.velreria.catalogue.adapters.NewsSingleAdapter;
import it.velreria.catalogue.commons.Utils;
import it.velreria.catalogue.controller.CurrentState;
import it.velreria.catalogue.db.CatalogueDBHelper;
import it.velreria.catalogue.dialogs.MyAlertDialogFragment;
import it.velreria.catalogue.model.NewsSectionBean;
import it.velreria.catalogue.parsers.RSSNewsParser;
import it.velreria.catalogue.rssreader.RSSFeed;
import it.velreria.catalogue.services.CatalogueIntentService;
import it.velreria.catalogue.views.BetterPopupWindow;
import it.velreria.commonlib.model.ReceiverTabFragment;

import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.xml.sax.InputSource;

public class NewsFragment extends ReceiverTabFragment {

	/**
	 * Extra key under which runOnClick passes the index of the tapped item to PagedNewsActivity.
	 */
	public static final String NEWS_POSITION_KEY 				= "news_position_key";
	public static final String NEWS_FRAGMENT_ID_KEY 			= "news_fragment_id_key";
	
	private static String TAG = NewsFragment.class.getSimpleName();

	private ListView lv;
	private View newsLayout;
	private TextView noNewsFeedback;
	
	/**
	 * Comes from the "feed_id" argument and filters every feed list read from the database; a
	 * non-empty value also hides the refresh menu item.
	 */
	private String feedId = null;
	
	private ProgressDialog progressDialog;

	/**
	 * Set in onCreateView, so it points at the fragment whose view was created last; the
	 * no-network dialogs use it as target and fragment-manager source.
	 */
	private static NewsFragment INSTANCE = null;
	
	private MenuItem sectionMenuItem;
	
	/**
	 * Static application context, used by the feed parser and as the popup's context.
	 */
	private static Context context;
	private BaseAdapter newsAdapter;
	/**
	 * The section title and URL are static and kept in step with the "current_feed_title_key" and
	 * "current_feed_url_key" preferences.
	 */
	private static String newsSectionTitle;
	private static String newsSectionUrl;
	
	private SharedPreferences sharedPreferences;
	
	private Intent serviceIntent;
	
	/**
	 * Compared with the R.integer.news_columns resource to choose between the single and double
	 * column adapters.
	 */
	private static final int SINGLE_COLUMN = 1;
	private static final int DOUBLE_COLUMN = 2;
	
	/**
	 * Arguments bundle, or an empty one; runOnClick adds the position to it and sends the whole
	 * bundle as intent extras.
	 */
	private Bundle args;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		//no container, no view to build
		if (container == null)
			return null;
		
		setRetainInstance(false);
		context = getActivity().getApplicationContext();
		
		setHasOptionsMenu(true);

		INSTANCE = this;
		
		// Preferences file is named after the package and opened in mode 0 (private).
		sharedPreferences = context.getSharedPreferences(context.getPackageName(), 0);
    	newsSectionTitle  = sharedPreferences.getString("current_feed_title_key", null);
    	newsSectionUrl    = sharedPreferences.getString("current_feed_url_key", null);
    	
    	System.out.println("GET FROM CACHE = " + newsSectionUrl);
    	Log.e(TAG, "GET FROM CACHE = " + newsSectionUrl);

    	newsLayout = inflater.inflate(R.layout.news_fragment_layout, container, false);

        lv = (ListView) newsLayout.findViewById(R.id.news_list);
        noNewsFeedback = (TextView) newsLayout.findViewById(R.id.no_news_feedback);

        // The list slides up from 200 pixels below into place over 500 ms; fillBefore applies the
        // start offset before the animation begins.
        TranslateAnimation translateAnim = new TranslateAnimation(0, 0, 200, 0);
		lv.clearAnimation();
		translateAnim.setDuration(500);
		translateAnim.setFillBefore(true);
		lv.startAnimation(translateAnim);
        
        args = getArguments();
		if (args == null)
			args = new Bundle();
		
		//i get the update argument from params;
		
		if (args.containsKey("feed_id"))
			feedId = args.getString("feed_id");
		
		// With "load" the service refreshes first and onSuccess or onError then calls loadNews;
		// otherwise the feed is downloaded at once.
		if (args.getBoolean("load")){
			System.out.println("DO UPDATE");
			doUpdate();
		}
		else {
			System.out.println("LOAD NEWS");
			loadNews();
		}
		
		return newsLayout;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Rebinding lets the news_columns value for the new configuration pick the adapter again.
		populate();
	}
	
	/**
	 * Rebuilds the list from CurrentState.currentFeed; it returns without changes when the
	 * activity is gone or no feed has been downloaded yet.
	 */
	public void populate(){

		if (getActivity() == null || getActivity().isFinishing())
			return;
		
		if (CurrentState.currentFeed == null || CurrentState.currentFeed.getRssItems() == null)
			return;
		
		System.out.println(CurrentState.currentFeed.getRssItems().size());

		// After the early return only an empty item list can reach this branch, which swaps the
		// list for the empty-feed message.
		if (CurrentState.currentFeed == null || CurrentState.currentFeed.getRssItems() == null || CurrentState.currentFeed.getRssItems().isEmpty()){

			lv.setVisibility(View.GONE);
			noNewsFeedback.setVisibility(View.VISIBLE);
			
		}
		else{
			
			lv.setVisibility(View.VISIBLE);
			noNewsFeedback.setVisibility(View.GONE);

			
			// A news_columns value other than 1 or 2 shows the list but sets no adapter or click
			// listener in this call.
			if (getResources().getInteger(R.integer.news_columns) == SINGLE_COLUMN){
				
				newsAdapter = new NewsSingleAdapter(getActivity(), CurrentState.currentFeed.getRssItems());
				lv.setAdapter(newsAdapter);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						//passing the position in the ArrayList
						runOnClick(((NewsSingleAdapter)newsAdapter).sideID + position);
					}
				});
				
			}
			else if (getResources().getInteger(R.integer.news_columns) == DOUBLE_COLUMN){
				
				newsAdapter = new NewsAdapter(getActivity(), CurrentState.currentFeed.getRssItems());
				lv.setAdapter(newsAdapter);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						//passing the position in the ArrayList
						runOnClick(((NewsAdapter)newsAdapter).sideID + position * 2);
					}
				});
				
			}
		
		}
	}
	
	//After click i start Single News Activity
	public void runOnClick(int newPosition){
		// The position goes into the shared args bundle, so "feed_id" and "load" travel to
		// PagedNewsActivity as well.
		args.putInt(NEWS_POSITION_KEY, newPosition);
		Intent ni = new Intent(getActivity(), PagedNewsActivity.class);
		ni.putExtras(args);
		startActivity(ni);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// A fragment bound to a given feed id gets no refresh action.
		if (feedId != null && !"".equalsIgnoreCase(feedId)){
			MenuItem vgd = menu.findItem(R.id.action_news_refresh);
	        if (vgd != null)
	        	vgd.setVisible(false);
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.news_menu, menu);
		// Kept so loadNews can show or hide it and the popup can swap its action view; loadNews
		// skips that step while it is still null.
		sectionMenuItem = menu.findItem(R.id.action_news_section);
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				System.out.println("Home");
				getActivity().onBackPressed();
				break;
	
			default:
	
				if (item.getItemId() == R.id.action_news_refresh){
					System.out.println("AGGIORNA");
					doUpdate();
					break;
				}
	
				if (item.getItemId() == R.id.action_news_section) {

					// The item temporarily becomes an action view whose button anchors the popup;
					// the popup's onDismiss removes that view again.
					MenuItemCompat.setActionView(sectionMenuItem, R.layout.menuitem_news_sections);

					final Button popup = (Button) MenuItemCompat.getActionView(sectionMenuItem).findViewById(R.id.popup);
					final SectionsPopupWindow dw = new SectionsPopupWindow(popup);
					dw.showLikePopDownMenu(50, 50);
					break;
				}
		
				return super.onOptionsItemSelected(item);
		}
	
		return true;
	}
	
	/**
	 * Request type 2 is sent with this fragment's result receiver; without a network only the
	 * alert dialog is shown and nothing is reloaded.
	 */
	public void doUpdate(){
		
		if (Utils.isNetworkAvailable(getActivity(), null)){
			
			serviceIntent = new Intent(getActivity(), CatalogueIntentService.class);
		    serviceIntent.putExtra("it.velreria.lib.EXTRA_RESULT_RECEIVER", getResultReceiver());
		    serviceIntent.putExtra("it.velreria.lib.REQUEST_TYPE", 2);
			
			// The dialog is shown before the service starts so that cancelling it can stop the
			// service held in serviceIntent.
			showProgressDialog();

			getActivity().startService(serviceIntent);	

		}
		else {
			
			MyAlertDialogFragment.newInstance(1234, null, NewsFragment.getInstance())
			.show(NewsFragment.getInstance().getFragmentManager(), "DIALOG_NO_NETWORK");
			
		}
	}
	
	void loadNews(){
		
		//this set of data is used to load the feeds in the title section button
		ArrayList<NewsSectionBean> feedItems = CatalogueDBHelper.getInstance().getFeedList(feedId);
		
		if (sectionMenuItem != null){
			// The section menu is visible only when more than one feed is available.
			if (feedItems != null && feedItems.size() > 1)
				sectionMenuItem.setVisible(true);
			else
				sectionMenuItem.setVisible(false);
		}
		
		Log.e(TAG, "==========================");
		Log.e(TAG, "TITLE  = " + newsSectionTitle);
		Log.e(TAG, "URL = " + newsSectionUrl);
		Log.e(TAG, "==========================");

		//fall back to the first feed when the saved url is missing or no longer among the feeds
		boolean justFirstTime = true;

		if (feedItems != null && feedItems.size() > 0){
			
			for (NewsSectionBean feedItem : feedItems){
				// Prefixing "" makes a null feed URL compare as a string, so equals never throws
				// on it.
				if (("" + feedItem.getUrl()).equals(newsSectionUrl)){
					justFirstTime = false;
					break;
				}
			}	
		}

		// With no saved URL, or one no longer in the feed list, the first feed is used; its
		// tokenizer yields the title first and the URL second.
		if (newsSectionUrl == null || justFirstTime){
	    	
			Log.e(TAG, "FIRST TIME CALL");
			StringTokenizer defaultFeed = CatalogueDBHelper.getInstance().getFirstFeedUrl(feedId);
			
	    	if (defaultFeed != null && defaultFeed.countTokens() > 0) {
	    		
	    		newsSectionTitle = defaultFeed.nextToken();
	    		newsSectionUrl = defaultFeed.nextToken();
	    	}
	    }
		
		// Saved even when unchanged, so the next onCreateView restores this section.
		sharedPreferences.edit().putString("current_feed_title_key", newsSectionTitle).apply();
		sharedPreferences.edit().putString("current_feed_url_key", newsSectionUrl).apply();
		
		//finished the check procedure
		
		if (Utils.isNetworkAvailable(getActivity(), null)){
			// The activity title follows the section before the download starts.
			getActivity().setTitle(newsSectionTitle);
			new DownloadSingleFeed().execute(newsSectionUrl);
		}
		else {
			MyAlertDialogFragment.newInstance(1234, null, NewsFragment.getInstance())
			.show(NewsFragment.getInstance().getFragmentManager(), "DIALOG_NO_NETWORK");
		}
	}
	
	//read a remote xml feed, applying the custom tags stored for its url
	public RSSFeed readRemote(String urlString){

		RSSFeed rssFeed = null;
		
		Log.w(TAG, "START READ FEED FROM URL = " + urlString);
		
		try {

			URL url 	= new URL(urlString);
			// The stream opened here is the one handed to the parser through getByteStream.
			InputSource is = new InputSource(url.openStream());
			Hashtable<String, String> tagsRule = new Hashtable<String, String>();
			
			// Each custom tag is added only when the database has one for this URL, because a
			// Hashtable rejects null values.
			String customDateTag = CatalogueDBHelper.getInstance().getCustomDateTag(urlString);
			if(customDateTag!=null)
			tagsRule.put(RSSNewsParser.TAG_DATE_KEY, customDateTag);
			
			String customImageTag = CatalogueDBHelper.getInstance().getCustomImageTag(urlString);
			if(customImageTag!=null)
			tagsRule.put(RSSNewsParser.TAG_IMAGE_KEY, customImageTag);
			
			String customContentTag = CatalogueDBHelper.getInstance().getCustomContentTag(urlString);
			if(customContentTag!=null)
			tagsRule.put(RSSNewsParser.TAG_CONTENT_KEY, customContentTag);   

			RSSNewsParser parser = new RSSNewsParser();
			rssFeed = parser.doParse(is.getByteStream(), context, tagsRule);

			
			System.out.println("FEED_XML_STRING = " + rssFeed.getXml());

		} 
		catch (Exception e) {
			// Any failure, including a null result from the parser reaching the print above, is
			// only logged and leaves the method returning null.
			e.printStackTrace();
		}

		return rssFeed;	
	}
	
	private void showProgressDialog() {

		// A new dialog is made only when none is showing, so back-to-back calls from doUpdate and
		// the download task do not stack dialogs.
		if (progressDialog == null || !progressDialog.isShowing())
			progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading), true, true,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {

							// Cancelling the dialog also stops the service request that doUpdate
							// started.
							getActivity().stopService(serviceIntent);
							stopProgressDialog();

						}
					});

	}
	
	private void stopProgressDialog() {

		if (getActivity() == null || getActivity().isFinishing())
			return;

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			// Cleared so the next showProgressDialog builds a fresh dialog.
			progressDialog = null;
		}

	}
	
	public static NewsFragment getInstance(){
		return INSTANCE;
	}

	/**
	 * Takes the feed URL as its first parameter and reports true only when a feed was parsed and
	 * stored.
	 */
	public class DownloadSingleFeed extends AsyncTask<String, Integer, Boolean> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected Boolean doInBackground(String... feedUrl) {

			boolean result = false;

			try {

				// A malformed URL throws here and the task reports false.
				URL feedUrlToRead = new URL(feedUrl[0]);
				feedUrlToRead.openConnection();
				RSSFeed feed = readRemote(feedUrl[0]);

				if (feed != null) {
					System.out.println("FEED NEWS ITEMS SIZE  = " + feed.getRssItems().size());

					// Shared static state read by populate, including after a configuration
					// change.
					CurrentState.currentFeed = feed;
					result = true;
				}

			}

			catch (Exception ex) {
				ex.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... value) {

		}

		@Override
		protected void onPostExecute(Boolean result) {

			// Results that arrive after the activity is gone or finishing are dropped.
			if (getActivity() == null || getActivity().isFinishing())
				return;

			if (result)
				populate();
			else {
				//download failed: clear the cached news and show the empty feedback
				if (CurrentState.currentFeed != null && CurrentState.currentFeed.getRssItems() != null){

					// The old items are cleared in place and the adapter is notified before the
					// empty message is shown.
					CurrentState.currentFeed.getRssItems().clear();
					
					if (newsAdapter != null)
						newsAdapter.notifyDataSetChanged();

					if (lv != null)
						lv.setVisibility(View.GONE);

					if (noNewsFeedback != null)
						noNewsFeedback.setVisibility(View.VISIBLE);
				}
			}
			
			// The dialog is closed whether or not the download succeeded.
			stopProgressDialog();
			
		}
	}
	
	/*
	 * Popup listing the feed sections; choosing one reloads the news for it
	 */

	private class SectionsPopupWindow extends BetterPopupWindow implements PopupWindow.OnDismissListener {

		public SectionsPopupWindow(View anchor) {
			super(anchor, NewsFragment.context);
		}

		@Override
		protected void onCreate() {

			// Builds the popup content: a list of the same feedId-filtered sections that loadNews
			// checks against.
			LayoutInflater inflater = (LayoutInflater) anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			setOnDismissListener(this);
			ViewGroup sectionLayout = (ViewGroup) inflater.inflate(R.layout.news_sections_list_layout, null);

			ArrayList<NewsSectionBean> elements = CatalogueDBHelper.getInstance().getFeedList(feedId);

			NewsSectionAdapter newsSectionsAdapter = new NewsSectionAdapter(context, elements);
			ListView lv = (ListView) sectionLayout.findViewById(R.id.list);
			lv.setAdapter(newsSectionsAdapter);

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					NewsSectionBean current = (NewsSectionBean) parent.getItemAtPosition(position);
					newsSectionTitle = current.getTitle();
					newsSectionUrl = current.getUrl();

					// Saved before loadNews runs, so its matching loop finds the chosen URL and
					// does not fall back to the first feed.
					sharedPreferences.edit().putString("current_feed_title_key", newsSectionTitle).apply();
					sharedPreferences.edit().putString("current_feed_url_key", newsSectionUrl).apply();

					// loadNews is posted 100 ms later on this thread's handler, after the popup
					// below has been dismissed.
					new Handler().postDelayed(
							new Runnable() {
								@Override
								public void run () {
									loadNews();
								}
							}, 100);

					SectionsPopupWindow.this.dismiss();
				}
			});

			setContentView(sectionLayout);
		}

		@Override
		public void onDismiss() {

			//impostiamo il menu di selezione feed in default
			MenuItemCompat.setActionView(NewsFragment.this.sectionMenuItem, null);
		}
	}

	@Override
	public void onSuccess(Bundle res) {
		// After a refresh the news is reloaded from the saved section.
		stopProgressDialog();
		loadNews();
	}

	@Override
	public void onError() {
		// On failure the dialog is closed and the current section is still loaded.
		stopProgressDialog();
		System.out.println("error");	
		loadNews();
	}

}
