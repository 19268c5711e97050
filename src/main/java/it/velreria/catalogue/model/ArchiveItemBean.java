/*
 * Holds one archive entry: an id fixed at construction plus a mutable title, cover URL,
 * publication date, user and downloaded flag.
 */
package it.velreria.catalogue.model;

/**
 * Contiene tutte le informazioni relative ad un libro,
 * più alcune informazioni relative all'editore del libro
 */
public class ArchiveItemBean 
{
	private int id;
	private String book_title;
	private String book_image_url;
	private String book_pub_date;
	private String book_user;
	private boolean book_is_downloaded;
	
	/**
	 * Only the id is set here; the string fields stay null and the downloaded flag stays false
	 * until their setters run.
	 */
	public ArchiveItemBean(int id)
	{
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public String getBookTitle() {
		return book_title;
	}
	
	public void setBookTitle(String title)
	{
		this.book_title = title;
	}

	public String getBookImageUrl() {
		return book_image_url;
	}

	/**
	 * The cover URL is stored in book_image_url, and getBookImageUrl returns it.
	 */
	public void setBookImageUrl(String book_cover_url)
	{
		this.book_image_url = book_cover_url;
	}

	public String getBookPubDate() {
		return book_pub_date;
	}

	public void setBookPubDate(String book_pub_date)
	{
		this.book_pub_date = book_pub_date;
	}

	public boolean isBookIsDownloaded() {
		return book_is_downloaded;
	}

	public void setBookIsDownloaded(boolean book_is_downloaded) 
	{
		this.book_is_downloaded = book_is_downloaded;
	}

	public String getBookUser() {
		return book_user;
	}

	public void setBookUser(String book_user) 
	{
		this.book_user = book_user;
	}
	
}
