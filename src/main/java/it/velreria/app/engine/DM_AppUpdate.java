package it.velreria.app.engine;

/**
 * A new version of the application offered by checkUpdate (dm-dmUrl, dm-dmVersion, dm-dmMandatory).
 */
public class DM_AppUpdate {
	private String url;
	private String version;
	private boolean mandatory;

	/**
	 * Immutable once built: the three fields are set only here and have no setters.
	 */
	public DM_AppUpdate(String url, String version, boolean mandatory) {
		this.url = url;
		this.version = version;
		this.mandatory = mandatory;
	}

	public String getUrl() {
		return url;
	}

	public String getVersion() {
		return version;
	}

	public boolean isMandatory() {
		return mandatory;
	}
}
