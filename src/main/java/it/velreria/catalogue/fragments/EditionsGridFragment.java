/*
 * Shows a grid of folders followed by books for one catalogue folder, read from the local
 * database. The folder comes from the arrive or depart argument, or is the top level when neither
 * is set. When the top level is empty, or a "load" argument is present, doUpdate starts the
 * catalogue service with a result receiver and shows a progress dialog. onSuccess and onError
 * close that dialog and reload the grid. INSTANCE and isFirstLevel are static, so the most
 * recently created view and the last loaded level are shared with other classes.
 */
package it.velreria.catalogue.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import it.velreria.catalogue.MainApplication;
import it.velreria.catalogue.R;
import it.velreria.catalogue.adapters.CoverAdapter;
import it.velreria.catalogue.commons.CatalogueConstants;
import it.velreria.catalogue.commons.Utils;
import it.velreria.catalogue.db.CatalogueDBHelper;
import it.velreria.catalogue.dialogs.MyAlertDialogFragment;
import it.velreria.catalogue.model.Book;
import it.velreria.catalogue.model.GridElement;
import it.velreria.catalogue.services.CatalogueIntentService;
import it.velreria.commonlib.model.ReceiverTabFragment;

import java.util.ArrayList;

public class EditionsGridFragment extends ReceiverTabFragment {
	private View editionsLayout;
	private GridView gridView;
	public CoverAdapter gridAdapter;
	public ArrayList<GridElement> items = new ArrayList<GridElement>();
	private ArrayList<String> folderItems;
	private ArrayList<String> bookItems;

	private String currentFolder = "";
	private Bundle args;
	/**
	 * Set by every loadData call. It decides whether back leaves through the activity or pops this
	 * fragment's back stack, and whether an empty grid triggers an update.
	 */
	public static boolean isFirstLevel = true;
	private static EditionsGridFragment INSTANCE;
	private ProgressDialog progressDialog;
	private String folderName = "";
	private ArrayList<Book> coverList;
	public ProgressDialog mProgressDialog;
	private Intent serviceIntent;
	private FragmentManager fm;
	private static String TAG = EditionsGridFragment.class
			.getSimpleName();

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container == null)
			return null;
		setHasOptionsMenu(true);
		fm = getActivity().getSupportFragmentManager();
		args = getArguments();
		INSTANCE = this;

		editionsLayout = inflater.inflate(R.layout.fragment_covers, container,
				false);

		bookItems = new ArrayList<String>();
		folderItems = new ArrayList<String>();

		// If both keys are present, the arrive folder wins. With neither key, currentFolder stays
		// empty.
		if (args != null
				&& args
						.containsKey(CatalogueConstants.INTENT_KEY_ARRIVE_FOLDER)) {
			currentFolder = args
					.getString(CatalogueConstants.INTENT_KEY_ARRIVE_FOLDER);

		} else if (args != null
				&& args.containsKey(CatalogueConstants.INTENT_KEY_DEPART_FOLDER)) {
			currentFolder = args
					.getString(CatalogueConstants.INTENT_KEY_DEPART_FOLDER);
		}

		// Only the last path segment is kept for display: "a/b/c" gives "c". A folder without a
		// slash is used whole.
		folderName = currentFolder;
		if (currentFolder.indexOf("/") > -1) {
			String[] temp = currentFolder.split("/");
			folderName = temp[temp.length - 1];
		}

		gridView = (GridView) editionsLayout.findViewById(R.id.gridview);

		// Must run before the check below, because it fills both lists and sets isFirstLevel.
		loadData();

		// se vuoto fa l'aggiornamento dal server
		if ((isFirstLevel && (bookItems == null || (bookItems != null && bookItems
				.isEmpty())))
				&& (folderItems == null || (folderItems != null && folderItems
						.isEmpty())) || (args != null && args.containsKey("load"))) {

			if (args != null)
				args.remove("load");
			doUpdate();

		}

		return editionsLayout;

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The column count is read again from resources, so a resource value specific to the new
		// orientation takes effect.
		gridView.setNumColumns(getActivity().getResources().getInteger(
				R.integer.grid_columns));
		gridAdapter.notifyDataSetChanged();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.editions_grid_frag_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			if (item.getItemId() == R.id.action_refresh) {
				doUpdate();
			} else if (item.getItemId() == R.id.action_archive) {
				try {
					FragmentTransaction ft = fm.beginTransaction();
					ArchiveFragment af = new ArchiveFragment();
					// Replaces this fragment's container with the archive list and records an
					// "ARCHIVE" back stack entry, so back returns to the grid.
					ft.replace(getId(), af);
					ft.addToBackStack("ARCHIVE");
					ft.commit();

				} catch (Exception e) {
				}
			} else {

				result = super.onOptionsItemSelected(item);
			}
			break;
		}
		return result;
	}

	private void loadData() {
		// scarica dati dal db
		items.clear();
		bookItems.clear();
		folderItems.clear();

		if (args != null
				&& args
						.containsKey(CatalogueConstants.INTENT_KEY_ARRIVE_FOLDER)) {
			isFirstLevel = false;
			// Counts slashes by splitting with limit -1, which keeps trailing empty parts: "a/b"
			// gives 1 and "a/b/" gives 2.
			int slashFound = currentFolder.split("/", -1).length - 1;
			bookItems = CatalogueDBHelper.getInstance().getBookitemsOfLevel(
					slashFound, currentFolder);
			folderItems = CatalogueDBHelper.getInstance()
					.getSubfoldersOfFolder(currentFolder);

		} else if (args != null
				&& args.containsKey(CatalogueConstants.INTENT_KEY_DEPART_FOLDER)) {
			isFirstLevel = true;
			int slashFound = currentFolder.split("/", -1).length - 1;
			bookItems = CatalogueDBHelper.getInstance().getBookitemsOfLevel(
					slashFound, currentFolder);
			folderItems = CatalogueDBHelper.getInstance()
					.getSubfoldersOfFolder(currentFolder);

		} else {

			bookItems = CatalogueDBHelper.getInstance()
					.getBookitemsOfLevel(0, null);

			folderItems = CatalogueDBHelper.getInstance()
					.getSubfoldersOfLevel(0);

			isFirstLevel = true;
		}

		// Folders are added before books, so they always appear first in the grid.
		for (String folderItem : folderItems) {
			GridElement element = new GridElement();
			element.setIdValue(folderItem);
			element.setType(GridElement.FOLDER_TYPE);
			items.add(element);
		}
		for (String s2 : bookItems) {
			Log.i(TAG, "BOOK : " + s2);
			GridElement element = new GridElement();
			element.setIdValue(s2);
			element.setType(GridElement.BOOK_TYPE);
			items.add(element);
		}

		// A new adapter is built on every load, so a reload after a service result replaces the
		// grid contents.
		gridAdapter = new CoverAdapter(getActivity(), items, coverList);
		gridView.setAdapter(gridAdapter);
	}

	/**
	 * Multiplies by the display density and adds 0.5 before truncating, which rounds to the
	 * nearest whole number for positive input. For example, 10 at density 2.25 gives 22.5 + 0.5 =
	 * 23.
	 */
	public int convertToDp(int px) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) ((px * scale) + 0.5f);

	}

	public String getFolderName() {
		return folderName;
	}

	public void onBackPressed() {

		// At the first level, back goes to the activity. Deeper levels pop the fragment back
		// stack, and a failure there is ignored.
		if (isFirstLevel) {
			getActivity().onBackPressed();
		} else {
			try {
				fm.popBackStack();
			} catch (Exception e) {
			}
		}

		// Runs on both paths, so the repository is closed on every back action when one exists.
		if (MainApplication.getRepository() != null) {
			MainApplication.getRepository().close();
		}

	}

	public void doUpdate() {

		// The request carries this fragment's result receiver, so the service's outcome arrives in
		// onSuccess or onError.
		if (Utils.isNetworkAvailable(getActivity(), null)) {
			serviceIntent = new Intent(getActivity(),
					CatalogueIntentService.class);

			serviceIntent.putExtra("it.velreria.lib.EXTRA_RESULT_RECEIVER",
					getResultReceiver());

			serviceIntent.putExtra("it.velreria.lib.REQUEST_TYPE", 1);
			showProgressDialog();
			getActivity().startService(serviceIntent);
		} else {
			try {
				// Without a network, code 1234 shows the dialog with the wireless settings button.
				// It uses the static instance and ignores any exception, such as one from a null
				// instance.
				MyAlertDialogFragment.newInstance(1234, "", getInstance())
						.show(getInstance().getFragmentManager(),
								"DIALOG_NO_NETWORK");
			} catch (Exception e) {
			}

		}

	}

	private void showProgressDialog() {
		// Only one progress dialog is shown at a time. Cancelling it stops the service and closes
		// the dialog.
		if (progressDialog == null || !progressDialog.isShowing()) {

			progressDialog = ProgressDialog.show(getActivity(), "",
					getString(R.string.loading), true, false,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							getActivity().stopService(serviceIntent);
							stopProgressDialog();

						}
					});
		}

	}

	private void stopProgressDialog() {
		// Dismisses only while the activity is alive. Clearing the field lets the next
		// showProgressDialog call create a new dialog.
		if (getActivity() != null && !getActivity().isFinishing()) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	@Override
	public void onSuccess(Bundle res) {
		// Both outcomes close the dialog and rebuild the grid from the database, so a failed
		// request still shows whatever data is stored locally.
		stopProgressDialog();
		loadData();

	}

	@Override
	public void onError() {
		stopProgressDialog();
		loadData();

	}

	public static EditionsGridFragment getInstance() {
		return INSTANCE;
	}

}
