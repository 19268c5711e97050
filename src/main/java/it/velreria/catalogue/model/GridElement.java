package it.velreria.catalogue.model;

/**
 * A cell of the editions grid: a folder (idValue = folder caption) or a book (idValue = book id)
 */
public class GridElement {

	public static final String FOLDER_TYPE = "folder";
	public static final String BOOK_TYPE = "book";

	private int id;
	/**
	 * Holds the folder caption when type is FOLDER_TYPE, and the book id as text when type is
	 * BOOK_TYPE.
	 */
	private String idValue;
	private String type;
	private String title;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIdValue() {
		return idValue;
	}

	public void setIdValue(String idValue) {
		this.idValue = idValue;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
