/*
 * Lists the downloaded books in the archive. Each row shows the title, a cover loaded by
 * ImageLoader with a local folder taken from the database, and the size of the book's cache
 * folder. Tapping the cover or the title selects the book in the controller, shows the row's
 * progress wheel and starts offline page elaboration. The delete button asks for confirmation,
 * then removes the book's database record, its cache folder and its list entry, and refreshes the
 * archive fragment. Rows come from the list passed in, which getCount and getItem read instead of
 * ArrayAdapter's own storage.
 */
package it.velreria.catalogue.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.velreria.catalogue.MainApplication;
import it.velreria.catalogue.R;
import it.velreria.catalogue.commons.Utils;
import it.velreria.catalogue.controller.CurrentState;
import it.velreria.catalogue.db.CatalogueDBHelper;
import it.velreria.catalogue.fragments.ArchiveFragment;
import it.velreria.catalogue.model.ArchiveItemBean;
import it.velreria.commonlib.imgs.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class ArchiveAdapter extends ArrayAdapter<ArchiveItemBean> {

	/**
	 * The static inflater is replaced each time an adapter is constructed.
	 */
	private static LayoutInflater INFLATER = null;
	private ArrayList<ArchiveItemBean> items;
	private Activity activity;
    ImageLoader imageLoader;

	public ArchiveAdapter(Activity m, ArrayList<ArchiveItemBean> items) {
		super(m, R.layout.archive_item);		
		this.activity = m;
		this.INFLATER = LayoutInflater.from(m);		
		this.items = items;
		
		imageLoader = new ImageLoader(m.getApplicationContext());
		
	} 

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public ArchiveItemBean getItem(int position) {
		return items.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		// New rows are inflated once and their child views cached in a ViewHolder tag. Recycled
		// rows reuse the tag.
		if (convertView == null) {
            convertView = INFLATER.inflate (R.layout.archive_item, parent, false);
            holder = new ViewHolder();

            holder.cover = (ImageView) convertView.findViewById(R.id.cover_image);
            holder.title = (TextView) convertView.findViewById(R.id.bookTitle);
            holder.delete = (ImageButton) convertView.findViewById(R.id.delete_button);
            holder.info = (TextView) convertView.findViewById(R.id.bookInfo);
            
            convertView.setTag(holder);		
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final int bookId = items.get(position).getId();
		final String bookTitle = items.get(position).getBookTitle();
		
		// The progress wheel is not kept in the holder, so it is looked up on every call.
		final ProgressBar progress_wheel = (ProgressBar) convertView.findViewById(R.id.progressWheel);
		
		// folder_caption from the book's first database row is passed to ImageLoader. It stays
		// null when there is no cursor or no row. The cursor is closed in both cases.
		Cursor bookCursor = CatalogueDBHelper.getInstance().getBookData(bookId + "");
		String local_image_folder = null;
		
		if (bookCursor != null) {
			if (bookCursor.moveToFirst()) {
				local_image_folder = bookCursor.getString(bookCursor.getColumnIndex("folder_caption"));
			}
			bookCursor.close();
		}
		
		
		// Integer division gives whole units, and exactly one megabyte falls into the Kb branch.
		// For example, 3,500,000 bytes shows "3 Mb. ", 1,048,576 shows "1024 Kb. ", 500,000 shows
		// "488 Kb. ", and 0 leaves the text empty.
		long kilobyte = 1024l;
		long mega = kilobyte * kilobyte;
		// The path is the cache folder string followed directly by the book id, with no separator
		// added here.
		File bookFolder = new File(MainApplication.getInstance().getCacheFolder() + bookId);				
		long size = Utils.dirSize(bookFolder);
		System.out.println("BOOK FOLDER = " + bookFolder.getAbsolutePath() + " = " + size);
		String sizeDescr = "";
		if (size > 0) {
			if (size > mega) {
				sizeDescr = (size / mega) + " Mb. ";
			} else {
				sizeDescr = (size / kilobyte) + " Kb. ";
			}
		}
		holder.info.setText(sizeDescr);
		holder.cover.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainApplication.getController().setSelectedBook(bookId, bookTitle);
				MainApplication.getController().setShowProgressWheel(true);
				progress_wheel.setVisibility(ProgressBar.VISIBLE);				
				//viene smpre aperto offline
				MainApplication.getController().startBookPagesElaborationOffline(bookId);
			}
			
		});

		holder.title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainApplication.getController().setSelectedBook(bookId, bookTitle);
				MainApplication.getController().setShowProgressWheel(true);
				progress_wheel.setVisibility(ProgressBar.VISIBLE);
				MainApplication.getController().startBookPagesElaborationOffline(bookId); //viene smpre aperto offline
			}
			
		});
		
		// The wheel is set on every bind, so a recycled row does not keep another book's wheel. It
		// shows only for the current book while the controller flag is on.
		if (CurrentState.currentBookId == bookId && MainApplication.getController().getShowProgressWheel()) {
			progress_wheel.setVisibility(ProgressBar.VISIBLE);
		} else {
			progress_wheel.setVisibility(ProgressBar.GONE);
		}
		holder.title.setText(items.get(position).getBookTitle());
		holder.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				new AlertDialog.Builder(activity)
				.setTitle("")
				.setMessage(activity.getResources().getString(R.string.confirm_delete_element))
				.setCancelable(true)
				.setNegativeButton(activity.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								//Come on its cancel!
							}
						})
				.setPositiveButton(activity.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								// On confirmation, the database record and cache folder go first,
								// then the row is dropped from the list and the list view is
								// redrawn.
								CatalogueDBHelper.getInstance().deleteUpdateDB(bookId);
								Utils.deleteDirectory(new File(MainApplication.getInstance().getCacheFolder()+ bookId));
								items.remove(position);
								notifyDataSetChanged();
								ArchiveFragment.getInstance().refresh();								
							}
						}).create().show();				
			}
		});
		// The cover is requested on every bind, so a recycled row gets the right image for its new
		// position.
		imageLoader.DisplayImage(items.get(position).getBookImageUrl(), holder.cover, local_image_folder); 

		return convertView;
	}	

	/**
	 * Caches a row's child views so getView skips findViewById on recycled rows.
	 */
	private static class ViewHolder {
		private ImageView cover;
		private ImageButton delete;
		private TextView title;
		private TextView info;

	}


}
