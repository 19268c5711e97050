package it.velreria.catalogue.model;

/**
 * A page of a book, as listed in the bookpages xml
 */
public class BookPageModel {

	private int bookId;
	private String caption;
	private String number;
	private String id;
	private String thumbUrl;
	private String url;

	/**
	 * Only id and thumbUrl can be read back; bookId, caption, number and url are only stored.
	 */
	public BookPageModel(int bookId, String caption, String number, String id, String thumbUrl, String url) {
		this.bookId = bookId;
		this.caption = caption;
		this.number = number;
		this.id = id;
		this.thumbUrl = thumbUrl;
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}
}
