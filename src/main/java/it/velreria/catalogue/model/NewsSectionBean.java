package it.velreria.catalogue.model;

/**
 * A news feed (a row of table feed) as listed in the sections popup
 */
public class NewsSectionBean {

	private String title;
	private String url;

	/**
	 * Both values are fixed here; there are no setters.
	 */
	public NewsSectionBean(String title, String url) {
		this.title = title;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
