package it.velreria.catalogue.model;

import android.app.Activity;
import android.widget.ImageView;

/**
 * Contiene tutte le informazione necessarie per  lavorare
 * con una coda di oggetti.
 * Si noti che è possibile specificare un ImageView 
 * al fine di attribuire l'immagine direttamente all'interno
 * dell'interfaccia grafica
 */
public class QueueElement 
{
	public Activity activity;
	public int pageIndex;
	public String pdfURL;
	public String jpegURL;
	public String jpegLandURL;
	public ImageView customImageView;
	public boolean isLandscape;
	/**
	 * Not set by the constructor, so it starts false.
	 */
	public boolean isInDownload;
	
	/**
	 * @param activity context
	 * @param pdfUrl URL della pagina in formato PDF
	 * @param jpegUrl URL della pagina in formato JPEG (verticale)
	 * @param jpegLandUrl URL della pagina in formato JPEG (orizzontale)
	 * @param pageIndex indice della pagina
	 * @param customImageView specifica un ImageView su cui disegnare la cover in uscita
	 * @param isLandscape indica se l'immagine è in modalita landscape
	 */
	public QueueElement(Activity activity, String pdfUrl, String jpegUrl, String jpegLandUrl, int pageIndex, ImageView customImageView, boolean isLandscape)
	{
		this.activity = activity;
		this.pdfURL = pdfUrl;
		this.pageIndex = pageIndex;
		this.jpegURL = jpegUrl;
		this.jpegLandURL = jpegLandUrl;
		this.customImageView = customImageView;
		this.isLandscape = isLandscape;
	}
	
	/**
	 * Equality depends only on pdfURL, compared ignoring case, so elements with different images
	 * or orientation count as equal. The argument must be a QueueElement, and both pdfURL values
	 * must be non-null.
	 */
	@Override
	public boolean equals(Object qe)
	{
		return ((QueueElement) qe).pdfURL.equalsIgnoreCase(this.pdfURL);
	}
}
