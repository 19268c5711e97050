package it.velreria.catalogue.model;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * Rappresenta un oggetto che per essere
 * identificati hanno bisogno come coordinate.
 * Ad Esempio: pulsanti, video, immagini.
 *
 */
public class Spot 
{
	/** RIFERIMENTO ALLA BITMAP DISEGNABILE */
	private Bitmap bitmap;
	/**
	 * Not set by the constructor; it stays null until setRect is called.
	 */
	private RectF rect;
	/** TIPO DI SPOT */
	private int type;
	/** COORDINATA DI POSIZIONE DEL BORDO SINISTRO NELLA PAGINA */
	private float left;
	/** COORDINATA DI POSIZIONE DEL BORDO SUPERIORE NELLA PAGINA */
	private float top;
	/** NUMERO DI PAGINA  LINKATA (SE IL PLACE ? UN PULSANTE)*/
	private int pageNumber;
	/** IL RIFERIMENTO (ES.: PIL FB3) */
	private String bookReference;
	/** Id della pagina (coincide con il nome del file PDF relativo alla pagina */
	private String pageId;
	
	/**
	 * The string forms of the coordinates are stored separately. setLeft and setTop do not update
	 * them, so the two forms can drift apart.
	 */
	private String topStringValue;
	private String leftStringValue;

	/**
	 * @param bitmap {@link Bitmap}
	 * @param type intero indicante il tipo di place
	 * @param left posizione orizzontale nel pdf (lato sinistro)
	 * @param top posizione  verticale nel pdf (bordo superiore)
	 * @param link indica il numero di pagina (luogo di destinazione nel caso si tratti di un link)
	 * @param bookReference identifica il riferimento al prodotto (ad esempio il PIL FB3)
	 * @param pageId identifica la pagina all'interno della quale compare lo spot
	 */
	public Spot(Bitmap bitmap, int type, float left, float top, int link, String bookReference, String pageId)
	{
		this.bitmap = bitmap;
		this.type = type;
		this.left = left;
		this.top = top;
		this.pageNumber = link;
		this.bookReference = bookReference;
		this.pageId = pageId;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	public RectF getRect() {
		return rect;
	}
	public void setRect(RectF rect) {
		this.rect = rect;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public float getLeft() {
		return left;
	}
	public void setLeft(float left) {
		this.left = left;
	}
	public float getTop() {
		return top;
	}
	public void setTop(float top) {
		this.top = top;
	}
	
	public int getPageNumber() {
		return pageNumber;
	}
	public void setPageNumber(int page) {
		this.pageNumber = page;
	}
	public String getBookReference() {
		return bookReference;
	}
	public void setBookReference(String bookReference) {
		this.bookReference = bookReference;
	}
	public String getPageId() {
		return pageId;
	}
	public void setPageId(String pageId) {
		this.pageId = pageId;
	}
	public String getLeftStringValue() {
		return leftStringValue;
	}
	public void setLeftStringValue(String leftStringValue) {
		this.leftStringValue = leftStringValue;
	}
	public String getTopStringValue() {
		return topStringValue;
	}
	public void setTopStringValue(String topStringValue) {
		this.topStringValue = topStringValue;
	}
	@Override
	public String toString()
	{
		// Leaves out the coordinates, the rect and the bitmap.
		return " PAGE NUMBER ="+pageNumber+"\n PAGE ID ="+pageId+"\n TYPE ="+type;
	}
	
	
}
