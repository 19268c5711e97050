/*
 * Shows the home screen's two horizontal strips: covers built from the showcases in the local
 * database and news built from the current feed. On the first run, or when the user picks the
 * updates menu item, doUpdate starts CatalogueIntentService with this fragment's result receiver
 * and shows a blocking progress dialog. The service's answer arrives through onSuccess or onError,
 * both of which close the dialog, and only onSuccess rebuilds the strips through bindUi. The
 * static instance, set in onCreateView, is what lets the static progress methods reach an activity
 * and its resources.
 */
package it.velreria.catalogue.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import it.velreria.catalogue.R;
import it.velreria.catalogue.controller.CurrentState;
import it.velreria.catalogue.db.CatalogueDBHelper;
import it.velreria.catalogue.layouts.CoversViewHolder;
import it.velreria.catalogue.layouts.NewsViewHolder;
import it.velreria.catalogue.services.CatalogueIntentService;
import it.velreria.commonlib.model.ReceiverTabFragment;

public class HomeFragment extends ReceiverTabFragment{


	private static final String TAG = HomeFragment.class.getSimpleName();
	private HorizontalScrollView coversView;
	private HorizontalScrollView newsView;
	private SparseArray<CoversViewHolder> coversList;
	private SparseArray<NewsViewHolder> newsList;
	/**
	 * Set only in onCreateView, so until a view has been created getInstance returns null and
	 * startProgressBar cannot show anything.
	 */
	private static HomeFragment instance = null;
	private LinearLayout coversChildren;
	private LinearLayout newsChildren;
	LinearLayout bgContainer;
	private ImageView logo;

	public SharedPreferences sharedPreferences;
	private long lastUpdateTimeInMillisec;
	/**
	 * Static so the static start and stop methods share one dialog; null means no dialog is
	 * currently held.
	 */
	private static ProgressDialog mProgressDialog;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retains the fragment across configuration changes, so its fields and the static instance
		// survive activity recreation.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		getActivity().setTitle(getResources().getString(R.string.app_name));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.home_frag_menu,menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;
		// The user item does not open a screen of its own; it hands off to the activity's back
		// navigation.
		if(item.getItemId()==R.id.home_user) {
			getActivity().onBackPressed();		
		} else if (item.getItemId() == R.id.home_updates) {
			doUpdate();
		} else {
			result =  super.onOptionsItemSelected(item);
		}

		return result;

	}

	@Override
	public void onStart() {
		super.onStart();    
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {

		View v = null;
		// With no parent container there is nothing to attach to, so no view is built and instance
		// stays unchanged.
		if (container == null) {
			return null;
		}else{
			LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.home_fragment_layout, container, false);
			v = linearLayout;
			instance = this;
			logo = (ImageView) linearLayout.findViewById(R.id.logo);


			sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

			bgContainer = (LinearLayout) linearLayout.findViewById(R.id.background);

			coversView = (HorizontalScrollView) linearLayout.findViewById(R.id.coverFlowGallery);
			coversChildren = (LinearLayout) linearLayout.findViewById(R.id.coversChildren);

			newsView = (HorizontalScrollView) linearLayout.findViewById(R.id.newsGallery);
			newsChildren = (LinearLayout) linearLayout.findViewById(R.id.newsChildren);

			// COntrollare shared preference per l'update

			if(sharedPreferences.getBoolean("first_run_key", true) ) {			    

				// A missing key reads as true, so a fresh install triggers one automatic update;
				// the flag is committed as false before the update starts, so later view creations
				// skip it even if that update fails.
				sharedPreferences.edit().putBoolean("first_run_key", false).commit();
				doUpdate();

			}
		}
		return v;
	}

	public static HomeFragment getInstance(){
		return instance;
	}



	public static void startProgressBar( ) {

		// Any exception here, such as a null instance or a detached activity, is swallowed and no
		// dialog appears.
		try {
			// Repeated calls while a dialog is already showing do nothing, so dialogs never stack.
			if(mProgressDialog ==  null || !mProgressDialog.isShowing()) {
				Log.e(TAG, "STARAT_PROG_BAR");
				mProgressDialog = ProgressDialog.show(HomeFragment.getInstance().getActivity(), "",
						HomeFragment.getInstance().getResources().getString(R.string.loading));	
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
			}
		} catch (Exception e) { }

	}

	public static void stopProgressBar() {

		if(mProgressDialog!=null) {
			if(mProgressDialog.isShowing()) {
				Log.w(TAG, "STOP_PROG_BAR");
				mProgressDialog.dismiss();
				mProgressDialog.cancel();
				// Clearing the reference lets the next startProgressBar create a new dialog
				// instead of reusing a dismissed one.
				mProgressDialog = null;
			}		
		}
	}

	public void doUpdate() {

		startProgressBar();
		Intent intent = new Intent(getActivity(), CatalogueIntentService.class);	
		// The receiver is how the service reports back to onSuccess or onError; request type 0 is
		// the only type sent from this screen.
		intent.putExtra("it.velreria.lib.EXTRA_RESULT_RECEIVER", getResultReceiver());
		intent.putExtra("it.velreria.lib.REQUEST_TYPE", 0);
		getActivity().startService(intent);

	}


	public void bindUi() {

		// Covers	
		CurrentState.showcasesList = CatalogueDBHelper.getInstance().getAllShowcases();
		// The old children are removed first so that calling bindUi again replaces the strip
		// instead of appending duplicates; each holder is given only its index i.
		coversChildren.removeAllViews();
		coversList = new SparseArray<CoversViewHolder>();
		if(CurrentState.showcasesList!=null) {

			for (int i = 0; i < CurrentState.showcasesList.size(); i++) {
				CoversViewHolder cover = new CoversViewHolder(getActivity(), i);
				coversChildren.addView(cover.getRelativeLayout());
				coversList.append(i, cover);	
			}
			coversView.invalidate();


		}

		// News	
		newsChildren.removeAllViews();
		newsList = new SparseArray<NewsViewHolder>();
		// This method does not load the feed; it shows whatever CurrentState.currentFeed holds at
		// this moment, and a null feed or item list leaves the news strip empty.
		if(CurrentState.currentFeed!=null) {
			if(CurrentState.currentFeed.getRssItems()!=null) {

				for (int i = 0; i < CurrentState.currentFeed.getRssItems().size(); i++) {
					NewsViewHolder cover = new NewsViewHolder(getActivity(), i);
					newsChildren.addView(cover.getLinearLayout());
					newsList.append(i, cover);	
				}
				newsView.invalidate();


			}
		}
	}


	@Override
	public void onSuccess(Bundle res) {

		// The dialog is closed before rebuilding, so it never stays up while the strips are being
		// filled.
		stopProgressBar();
		Log.e(TAG, "SUCCESS");
		bindUi();
	}

	@Override
	public void onError() {
		// On error the strips keep whatever they showed before.
		stopProgressBar();
		Log.e(TAG, "ERROR");
		
	}





}
