/*
 * Supplies the pages of a photo gallery ViewPager, one page per Photo. instantiateItem inflates a
 * fresh page each time, wires its PageImageView to the touch callback and ImageViewTouch given to
 * the constructor, sets the caption and calls displayImage. displayImage shows the photo from a
 * per-book cache folder, or downloads it there on a background thread and decodes it on the UI
 * thread afterwards. The adapter adds pages to and removes them from the ViewPager itself, and
 * each page layout doubles as the key object returned to the pager.
 */
package it.velreria.catalogue.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.velreria.catalogue.MainApplication;
import it.velreria.catalogue.R;
import it.velreria.catalogue.activities.PhotogalleryActivity;
import it.velreria.catalogue.commons.Utils;
import it.velreria.catalogue.connections.ConnectionUtilities;
import it.velreria.catalogue.model.PageTouchCallback;
import it.velreria.catalogue.model.Photo;
import it.velreria.catalogue.views.ImageViewTouch;
import it.velreria.catalogue.views.PageImageView;

import java.io.File;
import java.util.ArrayList;

public class PhotogalleryAdapter extends PagerAdapter {

	private static final String TAG = PhotogalleryAdapter.class.getSimpleName();
	
	private Activity activity;
	private ArrayList<Photo> photos;
	
	/**
	 * Cache folder followed by the book reference and "/photogallery/". Downloaded photos are
	 * looked up here by the last segment of their URL.
	 */
	public String photosFolder;
	private PageTouchCallback touchCallback;
	private ImageViewTouch pageTouch;

	public PhotogalleryAdapter(Activity activity, ArrayList<Photo> photos, String bookReference, PageTouchCallback touchCallback, ImageViewTouch pageTouch){
		this.activity = activity;
		this.photos = photos;
		System.out.println("-----------------------------");
		System.out.println("GALLERY SIZE = "+photos.size());
		System.out.println("-----------------------------");
		this.photosFolder = MainApplication.getInstance().getCacheFolder()+bookReference+"/photogallery/";
		this.touchCallback = touchCallback;
		this.pageTouch = pageTouch;
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout convertView = (RelativeLayout) inflater.inflate(R.layout.photogallery_item, null);
		PhotogalleryAdapter.ViewHolder holder = new PhotogalleryAdapter.ViewHolder();

		holder.photogallery_title = (TextView)convertView.findViewById(R.id.photogallery_title);
		holder.photo = (PageImageView)convertView.findViewById(R.id.photo_image);
		holder.photo.setData(touchCallback, pageTouch);
		
		// The activity must be a PhotogalleryActivity, or the cast throws. When the photo is
		// present, this title is replaced below by the gallery string plus the caption.
		if (((PhotogalleryActivity)activity).photogalleryTitle != null) 
			((TextView)convertView.findViewById(R.id.photogallery_title)).setText(((PhotogalleryActivity)activity).photogalleryTitle);
		

		convertView.setTag(holder);

		final Photo photo = photos.get(position);

		Log.i(TAG, "POSITION = " + position);
		Log.i(TAG, "FOTO = " + photo.getUrl());

		//estraggo i dati
		if (photo != null) {
			//mostro l'immagine, scaricandola nella cartella locale se non è già presente

			holder.photogallery_title.setText(collection.getResources().getString(R.string.photogallery) + " " + photo.getCaption());
			
			// Creates the cache folder before any download needs to write into it.
			File folder = new File(photosFolder);
			if (!folder.exists())
				folder.mkdirs();

			try {
				displayImage(photo.getUrl(), activity, holder.photo);
			} catch (OutOfMemoryError oome) {
				oome.printStackTrace();
				Utils.freeMemory();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		((ViewPager) collection).addView(convertView, 0);
		return convertView;
	}


	public void displayImage(final String url, final Activity activity, final ImageView imageView) {
		// The file name is the text after the last slash: "a/b/pic.jpg" gives "pic.jpg".
		final String[] splitResult = url.split("/");
		final String fileName = splitResult[splitResult.length - 1];

		// A cached file is decoded at once, on the calling thread.
		if (new File(photosFolder + fileName).exists()) {
			imageView.setImageBitmap(Utils.decodeImg(photosFolder + fileName, activity));
		} else {
			// Without a network connection nothing is fetched, and only the placeholder below is
			// shown.
			if (ConnectionUtilities.isThereNetwork(activity)) {
				new Thread(
						new Runnable() {					
							@Override
							public void run() {
								try {
									// The download runs off the UI thread. On success, the bitmap
									// is decoded from photosFolder + fileName and set back on the
									// UI thread, because views may only be changed there.
									if (Utils.downloadFile(activity, url, photosFolder)) {
										Log.i("FILE SCARICATO", "FILE SCARICATO");
										activity.runOnUiThread(new Runnable() {								
											@Override
											public void run() {
												imageView.setImageBitmap(Utils.decodeImg(photosFolder + fileName, activity));								
											}
										});
									} else {
										Log.e("FILE NON SCARICATO", "FILE NON SCARICATO");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						).start();
			} 

		//immagine provvisoria finché il file non è disponibile
		imageView.setImageResource(R.drawable.icon);
		}
	}
	
	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((RelativeLayout) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are matched by identity with the layout returned from instantiateItem.
		return view == ((RelativeLayout) object);
	}

	private static class ViewHolder {
		public TextView photogallery_title;
		public PageImageView photo;
	}

}
