/*
 * A title text with its language code, filled by DM_ServiceParser from each title element of a
 * service.
 */
package it.velreria.app.engine.model;

public class LangTitle {
	private String lang;
	private String title;

	public LangTitle() {
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
