/*
 * Shows the photos of one gallery in a swipeable pager and lets the user open the current photo in
 * a full-screen zoomable view. getPhotosFromPhotogallery runs two SQLite queries. The first finds
 * the gallery's page_id and title by book reference, page id and the left/top extras, and the
 * second lists url and caption for that page_id. touchCallback is shared by the adapter and the
 * ImageViewTouch. It switches between the pager and the zoom view and decodes the current photo
 * from the adapter's photosFolder.
 */
package it.velreria.catalogue.activities;

import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;

import it.velreria.catalogue.MainApplication;
import it.velreria.catalogue.R;
import it.velreria.catalogue.adapters.PhotogalleryAdapter;
import it.velreria.catalogue.commons.Utils;
import it.velreria.catalogue.model.PageTouchCallback;
import it.velreria.catalogue.model.Photo;
import it.velreria.catalogue.views.CustomViewPager;
import it.velreria.catalogue.views.ImageViewTouch;

import java.io.File;
import java.util.ArrayList;

public class PhotogalleryActivity extends ActionBarActivity{
	private static String TAG = PhotogalleryActivity.class.getSimpleName();
	public String photogalleryTitle;
	private CustomViewPager photoGallery;
	private ArrayList<Photo> photos;
	private ImageViewTouch photoTouch;
	private PhotogalleryAdapter photoAdapter;
	
	/**
	 * isShowing records whether the zoom view is visible, so repeated show or hide calls change
	 * nothing.
	 */
	PageTouchCallback touchCallback = new PageTouchCallback(){
		private boolean isShowing = false;
		@Override
		public void hideImage() {
			if (isShowing == true){
				photoTouch.setVisibility(View.INVISIBLE);
				photoGallery.setVisibility(View.VISIBLE);
				isShowing = false;
			}
		}

		@Override
		public void tapTriggerInZoom(float x, float y, int parentWidth,
																 int parentHeight, float currentScale) {
		}

		@Override
		public void tapTrigger(float x, float y, float currentScale) {
		}

		@Override
		public void hideBars() {
		}

		@Override
		public void showImage() {
			try {
				// Frees memory before decoding a full-size bitmap. If an OutOfMemoryError escapes,
				// both views keep their current visibility.
				Utils.freeMemory();

				// The views are switched only when setImage finds and decodes the local file, so a
				// photo that has not been downloaded yet keeps the pager visible.
				if (isShowing == false)
					if (setImage()){
						photoTouch.setVisibility(View.VISIBLE);
						photoGallery.setVisibility(View.INVISIBLE);
						isShowing = true;
					}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				Utils.freeMemory();
			}
		}

		/**
		 * Shows the current photo from the local photos folder.
		 * @return false if the photo isn't stored locally or can't be decoded
		 */
		private boolean setImage() {
			boolean toReturn;
			try {
				int currentPage = photoGallery.getCurrentItem();
				// The local name is the last path segment of the photo URL. Because the path is
				// built by string concatenation, photosFolder must end with a separator.
				String[] splitResult = photos.get(currentPage).getUrl().split("/");
				String fileName = splitResult[splitResult.length - 1];
				if (new File(photoAdapter.photosFolder+ fileName).exists()) {
					String path = photoAdapter.photosFolder+ fileName;
					photoTouch.setImageBitmapReset(Utils.decodeImg(path, PhotogalleryActivity.this), 0, true);
					toReturn = true;
				} else {
					toReturn = false;
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				Utils.freeMemory();
				toReturn = false;
			}
			return toReturn;
		}
	};



	/**
	 * Called when the Activity is created.
	 */
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.photogallery_layout);

		photoTouch = (ImageViewTouch) findViewById(R.id.page_touch);
		photoTouch.setCallback(touchCallback);
				
		Bundle bundle = getIntent().getExtras();
		// getExtras must be non-null, since the bundle is read without a check.
		String bookReference = bundle.getString("bookReference");
		
		String pageId  = bundle.getString("pageId");
		String left = bundle.getString("left");
		String top = bundle.getString("top");
		
		// Returns an empty list when no gallery or photo rows match.
		photos = getPhotosFromPhotogallery(bookReference, pageId, left, top);
		
		Log.e(TAG, "GALLERY SIZE = "+photos.size());

		photoAdapter = new PhotogalleryAdapter(this, photos, bookReference, touchCallback, photoTouch);

		photoGallery = (CustomViewPager) findViewById(R.id.photogallery_gallery);

		//Photogallery to show is set
		photoGallery.setAdapter(photoAdapter);	
	}

	@Override
	protected void onResume() {
		MainApplication.getController().setCurrentActivity(this);
		super.onResume();
	}

	private ArrayList<Photo> getPhotosFromPhotogallery(String bookReference, String bookPageId, String left, String top){

	String pageId = null;

	String preTable = "photogallery";

	String[] preColumns = new String[] { "title" , "page_id"};
	// preTable is a non-null constant, so every column is qualified, for example
	// "photogallery.book_reference == ?".
	String preSelection = (preTable==null?"":preTable+".")+"book_reference == ?"
			+" AND "+(preTable==null?"":preTable+".")+"page_id == ? AND "+(preTable==null?"":preTable+".")+"left == ?"
			+" AND "+(preTable==null?"":preTable+".")+"top == ?";
	// values are bound as text; String.valueOf keeps null matching the literal 'null'
	String[] preSelectionArgs = new String[] { String.valueOf(bookReference), String.valueOf(bookPageId),
			String.valueOf(left), String.valueOf(top) };

	SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
	queryBuilder.setTables(preTable);

	Cursor cursor = queryBuilder.query(MainApplication.getRepository().getReadableDatabase(), preColumns, preSelection, preSelectionArgs, null, null, null);

	if (cursor!=null) {
		// Only the first matching gallery row is read, and its title is stored in the public
		// photogalleryTitle field as a side effect.
		if (cursor.moveToFirst()){
			pageId = cursor.getString(cursor.getColumnIndex("page_id"));
			photogalleryTitle = cursor.getString(cursor.getColumnIndex("title"));
		}
		cursor.close();
	}

	ArrayList<Photo> photos = new ArrayList<Photo>();

	String table = "photogalleryPhoto";

	String[] columns = new String[] { "url" , "caption" };
	String selection = (table==null?"":table+".")+"page_id == ?";
	String[] selectionArgs = new String[] { String.valueOf(pageId) };

	SQLiteQueryBuilder queryBuilder2 = new SQLiteQueryBuilder();
	queryBuilder2.setTables(table);

	Cursor cursor2 = queryBuilder2.query(MainApplication.getRepository().getReadableDatabase(), columns, selection, selectionArgs, null, null, null);

	if (cursor2!=null) {
		if (cursor2.moveToFirst()) {
			// moveToFirst followed by do/while adds each row in cursor order and adds nothing when
			// there are no rows.
			do {
				Photo photo = new Photo(cursor2.getString(cursor2.getColumnIndex("url")),cursor2.getString(cursor2.getColumnIndex("caption")));
				photos.add(photo);
			} while (cursor2.moveToNext());
		}
		cursor2.close();
	}
	return photos;

	}
}
