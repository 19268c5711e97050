/*
 * Holds one gallery photo's url and caption, both set once in the constructor and only read
 * afterwards.
 */
package it.velreria.catalogue.model;

/**
 * A photo of a page's photogallery
 */
public class Photo {

	private String url;
	private String caption;

	public Photo(String url, String caption) {
		this.url = url;
		this.caption = caption;
	}

	public String getUrl() {
		return url;
	}

	public String getCaption() {
		return caption;
	}
}
