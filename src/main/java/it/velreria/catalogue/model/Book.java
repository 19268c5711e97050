/*
 * Plain mutable record of a book: ids, title, style, remote image URL, dates, URLs for page XML,
 * links and sections, the last reading position and a downloaded flag. Several fields have two
 * accessor pairs, one camel-case and one underscore-named, that read and write the same field, so
 * a write through either spelling shows up in the other.
 */
package it.velreria.catalogue.model;

/**
 * Contiene tutte le informazioni relative ad un libro
 */
public class Book 
{
	private int id;
	private String title;
	private String style;
	private String image_url_remote;
	private String pub_date;
	private String mod_date;
	private String bookpages_xml;
	private String links_url;
	private String sections_url;
	/**
	 * The last reading position is kept as three strings, page, orientation and section, with no
	 * numeric parsing here.
	 */
	private String last_page;
	private String last_orientation;
	private String last_section;
	/**
	 * False by default, so a new Book counts as not downloaded until setDownloaded or
	 * setIs_downloaded is called.
	 */
	private boolean is_downloaded;
	private String folder_caption;
	/**
	 * Defaults to 0 until set.
	 */
	private int id_parent;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * getIdParent and setIdParent use the same id_parent field as getId_parent and setId_parent
	 * further down.
	 */
	public int getIdParent() {
		return id_parent;
	}
	public void setIdParent(int id_parent) {
		this.id_parent = id_parent;
	}
	public String getStyle() {
		return style;
	}
	public void setStyle(String style) {
		this.style = style;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * Both this pair and getImage_url_remote/setImage_url_remote read and write image_url_remote.
	 */
	public String getImageUrlRemote() {
		return image_url_remote;
	}
	public void setImageUrlRemote(String image_url_remote) {
		this.image_url_remote = image_url_remote;
	}
	/**
	 * Same field as getPub_date and setPub_date.
	 */
	public String getPubDate() {
		return pub_date;
	}
	public void setPubDate(String pub_date) {
		this.pub_date = pub_date;
	}

	/**
	 * setDownloaded and setIs_downloaded both write is_downloaded, and isDownloaded and
	 * isIs_downloaded both read it.
	 */
	public void setDownloaded(boolean value) {
		this.is_downloaded = value;
	}
	public boolean isDownloaded() {
		return is_downloaded;
	}

	/**
	 * Same field as getFolder_caption and setFolder_caption.
	 */
	public void setFolderCaption(String value) {
		folder_caption = value;
	}
	public String getFolderCaption() {
		return folder_caption;
	}
	public String getMod_date() {
		return mod_date;
	}
	/**
	 * The parameter is named book_mod_date, but the value goes into mod_date, which has only this
	 * one accessor pair.
	 */
	public void setMod_date(String book_mod_date) {
		this.mod_date = book_mod_date;
	}

	public int getId_parent() {
		return id_parent;
	}
	public void setId_parent(int id_parent) {
		this.id_parent = id_parent;
	}
	public String getImage_url_remote() {
		return image_url_remote;
	}
	public void setImage_url_remote(String image_url_remote) {
		this.image_url_remote = image_url_remote;
	}
	public String getPub_date() {
		return pub_date;
	}
	public void setPub_date(String pub_date) {
		this.pub_date = pub_date;
	}

	public boolean isIs_downloaded() {
		return is_downloaded;
	}
	public void setIs_downloaded(boolean is_downloaded) {
		this.is_downloaded = is_downloaded;
	}
	public String getFolder_caption() {
		return folder_caption;
	}
	public void setFolder_caption(String folder_caption) {
		this.folder_caption = folder_caption;
	}
	public String getSections_url() {
		return sections_url;
	}
	public void setSections_url(String sections_url) {
		this.sections_url = sections_url;
	}
	public String getLinks_url() {
		return links_url;
	}
	public void setLinks_url(String links_url) {
		this.links_url = links_url;
	}
	public String getLast_page() {
		return last_page;
	}
	public void setLast_page(String last_page) {
		this.last_page = last_page;
	}
	public String getLast_orientation() {
		return last_orientation;
	}
	public void setLast_orientation(String last_orientation) {
		this.last_orientation = last_orientation;
	}
	public String getBookpages_xml() {
		return bookpages_xml;
	}
	public void setBookpages_xml(String bookpages_xml) {
		this.bookpages_xml = bookpages_xml;
	}
	public String getLast_section() {
		return last_section;
	}
	public void setLast_section(String last_section) {
		this.last_section = last_section;
	}
	
}
