package it.velreria.catalogue.layouts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.velreria.catalogue.MainApplication;
import it.velreria.catalogue.R;
import it.velreria.catalogue.commons.Utils;
import it.velreria.catalogue.controller.Controller;
import it.velreria.catalogue.controller.CurrentState;
import it.velreria.catalogue.db.CatalogueDBHelper;
import it.velreria.catalogue.dialogs.CustomMessageAlertDialog;
import it.velreria.catalogue.fragments.HomeFragment;

/**
 * Il 
 * costruttore deve essere inizializzato con il {@link Context} ed 
 * il valore corrispondente alla posizione contenuta all'interno dell'arrayList
 * contenente tutte le riviste idonee a comparire in formato cover all'interno della griglia.
 * Nel costruttore settiamo il riferimento al layout interno
 * le vari info relative alla data si trovano all'interno di una lista di oggetti di tipo {@link Showcase} 
 * Si procede alla manipolazione degli elementi grafici componenti la cover
 */
public class CoversViewHolder extends RelativeLayout implements View.OnClickListener{

	/** context */
	private Context context;
	/** riferimento al layout contenente tutti gli oggetti delle cover */
	private RelativeLayout rl;

	private ImageView bookImg;
	private ImageView downloadImg;
	private TextView bookTitle;
	private ProgressBar progressWheel;
	private ProgressBar downloadProgress;
	private int position;
	private int currentBookId;

	/**
	 * Static, so one flag is shared by every cover. onClick sets it and populate reads it, which
	 * means the most recent click on any cover decides whether a cover with a running download
	 * re-selects its book.
	 */
	private static boolean opened_book_offline = false;

	/**
	 * position indexes CurrentState.showcasesList. It must be in range when the view is built,
	 * because the book id is read from that entry right away.
	 */
	public CoversViewHolder(Context context, int position) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		if (inflater != null) 
		{
			// Passing this as root attaches the inflated layout to this view and returns the root,
			// so rl refers to this view itself.
			rl = (RelativeLayout) inflater.inflate(R.layout.home_box_for_book, this);
		}

		this.position = position;
		this.setOnClickListener(this);


		bookImg = (ImageView) findViewById(R.id.home_item_cover);
		downloadImg = (ImageView) findViewById(R.id.home_item_download_marker);
		bookTitle = (TextView) findViewById(R.id.home_item_title);
		progressWheel = (ProgressBar) findViewById(R.id.progressWheel);
		downloadProgress = (ProgressBar) findViewById(R.id.downloads_progress);

		// The id is cached once. populate reads the title from the list again each time, but it
		// keeps using this id.
		currentBookId = CurrentState.showcasesList.get(this.position).getId();

		this.context = context;

		populate();
	}

	/**
	 * Recomputes every indicator from global state: the selected book, the controller's wheel
	 * flag, the running download and the database. It is safe to call again after any of these
	 * change.
	 */
	public void populate()
	{
		/** testo delo titolo del libro */
		bookTitle.setText(CurrentState.showcasesList.get(this.position).getTitle());

		/** se la spinward pu? essere disegnata e sono su questo libro */
		if(CurrentState.currentBookId == currentBookId && MainApplication.getController().getShowProgressWheel())
		{
			// The wheel appears only on the cover of the selected book, and only while the
			// controller asks for it. The download bar is hidden if the book is already stored
			// locally.
			progressWheel.setVisibility(View.VISIBLE);

			/** progress bar download libro */
			if(CatalogueDBHelper.getInstance().isBookYetDownloaded(currentBookId+""))
			{
				downloadProgress.setVisibility(View.GONE);
			}
			else
			{
				downloadProgress.setVisibility(View.VISIBLE);
			}

			// Gives this cover's bar to the controller, so progress updates reach the visible
			// cover, and resets the bar to 0.
			MainApplication.getController().setDownloadsProgress(downloadProgress);
			MainApplication.getController().updateProgress(0);

		}
		else
		{
			// A download running for this book shows both indicators even when another book is
			// selected.
			if(Controller.currentDownload != null && Controller.currentDownload.bookId == currentBookId)
			{
				if(opened_book_offline)
				{
					MainApplication.getController().setSelectedBook(currentBookId, CurrentState.showcasesList.get(this.position).getTitle());
				}

				progressWheel.setVisibility(View.VISIBLE);
				downloadProgress.setVisibility(View.VISIBLE);
			}
			else
			{
				progressWheel.setVisibility(View.GONE);
				downloadProgress.setVisibility(View.GONE);
			}
		}

		/** se il libro ? stato scaricato  */
		if(CatalogueDBHelper.getInstance().isBookYetDownloaded(currentBookId+""))
		{
			// INVISIBLE keeps the marker's space in the layout, so the cover does not shift once
			// the book is downloaded.
			downloadImg.setVisibility(View.INVISIBLE);
		}
		else
		{
			downloadImg.setVisibility(View.VISIBLE);
		}
	}


	public RelativeLayout getRelativeLayout()
	{
		return rl;
	}


	@Override
	public void onClick(View v) 
	{

		// Clicks are ignored while this book's own download is running.
		if(Controller.currentDownload == null || Controller.currentDownload.bookId != this.currentBookId)
		{

			String bookTitle = CurrentState.showcasesList.get(this.position).getTitle();
			// The cast keeps only the low 32 bits of the milliseconds, so the value wraps and can
			// be negative.
			int timestamp = (int) System.currentTimeMillis();


			/** se il libro ? stato scaricato  */
			if(CatalogueDBHelper.getInstance().isBookYetDownloaded(currentBookId+""))
			{
				opened_book_offline = true;
				MainApplication.getController().setSelectedBook(currentBookId, bookTitle);
				MainApplication.getController().setShowProgressWheel(true);
				MainApplication.getController().startBookPagesElaborationOffline(currentBookId);
			}
			else
			{
				opened_book_offline = false;
				MainApplication.getController().setSelectedBook(currentBookId, bookTitle);
				MainApplication.getController().setShowProgressWheel(true);
				if(Utils.isNetworkAvailable(this.context, null))
				{
					MainApplication.getController().startBookPagesElaboration(HomeFragment.getInstance().getActivity(), MainApplication.getController().getHandler(), currentBookId, timestamp);
				}
				else
				{
					CustomMessageAlertDialog.showNoNetworkDialog(HomeFragment.getInstance().getActivity());
					// Clears the flag so that the populate below hides the wheel when there is no
					// network.
					MainApplication.getController().setShowProgressWheel(false);
				}
			}


			// Only this cover is redrawn. Other covers keep their indicators until their own
			// populate runs.
			populate();
		}
	}


}
