/*
 * Shows a swipeable gallery of the photos linked to one page spot. onCreate reads the book, page
 * and position extras, loads the title and photo list from CatalogueDBHelper and starts GetImg.
 * GetImg runs under a progress dialog and makes sure each photo is in the FileCache folder
 * bookReference/photogallery, downloading any that are missing. When it finishes it either shows
 * the no-network dialog or installs SamplePagerAdapter, which decodes each page's photo from that
 * cache.
 */
package it.velreria.catalogue.views;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import it.velreria.catalogue.commons.Utils;
import it.velreria.catalogue.db.CatalogueDBHelper;
import it.velreria.catalogue.dialogs.CustomMessageAlertDialog;
import it.velreria.catalogue.model.Photo;
import it.velreria.commonlib.imgs.FileCache;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoSpotsViewPagerActivity extends ActionBarActivity {

	private ViewPager mViewPager;
	private ImageView imageView;
	private PhotoViewAttacher attacher;
	private FileCache fc;
	private Bitmap bmp;
	private Context context;
	private String destFolder;
	
	private ArrayList<Photo> sDrawables;
	
	ProgressDialog progressDialog;
	private String title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;

		Bundle bundle = getIntent().getExtras();

		String bookReference = bundle.getString("bookReference");
		String pageId = bundle.getString("pageId");
		String left = bundle.getString("left");
		String top = bundle.getString("top");
    	
		title = CatalogueDBHelper.getInstance().getPhotogalleryTitle(bookReference, pageId, left, top);
		// One cache subfolder per book; for example, a reference of b12 gives b12/photogallery.
		destFolder= bookReference+File.separator+"photogallery";
		sDrawables = CatalogueDBHelper.getInstance().getPhotogalleryPhotos(pageId);

        // The pager is the whole content view, and it gets pages only once load sets the adapter.
        mViewPager = new HackyViewPager(this);
		setContentView(mViewPager);
		fc = new FileCache(this);
        new GetImg().execute();

	}


	
	public void noNetwork() {
        CustomMessageAlertDialog.showNoNetworkDialog(this);
		
	}

	public void load() {
		mViewPager.setAdapter(new SamplePagerAdapter());
		mViewPager.invalidate();
	}
	 

	private void showProgressDialog() {

		// A new dialog is created only when none is showing, so repeated calls do not stack
		// dialogs.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = ProgressDialog.show(this, "", "Loading", true, false, new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					stopProgressDialog();
				}
			});
		}
		
	}
	
	

	class GetImg extends AsyncTask<String, Integer, Integer> {
		
		@Override
		protected void onPreExecute() {;
			showProgressDialog();
			super.onPreExecute();
		}
				
		@SuppressLint("NewApi")
		@Override
		protected Integer doInBackground(String... temp) {

			// use the cached image if present, otherwise download it
			for (int i = 0; i < sDrawables.size(); i++) {
				try {
					// The cached file is tried first; bmp stays null when the file is absent or
					// cannot be decoded, which leads to the download.
					bmp = fc.decodeFile(fc.getFile(sDrawables.get(i).getUrl(), destFolder));
					// Returning -1 stops the loop at the first photo that is neither cached nor
					// downloadable because the network is down; photos handled before it stay
					// cached.
					if (bmp == null)
						if (Utils.isNetworkAvailable(context, null))
							bmp=fc.getRemoteBitmap(sDrawables.get(i).getUrl(), destFolder);
						else
							return -1;

				} catch (Exception e) {
					// A failure on one photo is logged, and the loop moves on to the next.
					e.printStackTrace();
				}

			}

			return 0;

		}

		@Override
		protected void onPostExecute(Integer result) {
			// -1 means a photo was missing while offline; any other value shows the pager.
			if (result==-1)
				noNetwork();
			else{
				load();
			}
			stopProgressDialog();
		}
	}
	
	private void stopProgressDialog() {
		// Dismissal is skipped once the activity is finishing; clearing the field lets
		// showProgressDialog create a fresh dialog next time.
		if (this != null)
			if (!isFinishing())
				if (progressDialog != null)
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}
	}

	
	/**
	 * Pages map one to one onto sDrawables; each page's view is also its key object, which
	 * isViewFromObject compares by identity.
	 */
	class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return sDrawables.size();
		}
		
		@Override
		public View instantiateItem(ViewGroup container, int position) {			

				imageView = new ImageView(container.getContext());
				imageView.setImageResource(android.R.id.empty);

			    attacher = new PhotoViewAttacher(imageView);
			    container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			    // Reads only the cache that GetImg filled, so a photo that failed to download
			    // gives a null bitmap here.
			    bmp = fc.decodeFile(fc.getFile(sDrawables.get(position).getUrl(), destFolder));
			    imageView.setImageBitmap(bmp);

			    // update makes the attacher recompute its zoom matrix for the bitmap just set.
			    attacher.update();
				
		        return imageView;

		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			container.removeView((View) object);
			

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

}
