package it.velreria.app.engine.model;

import java.util.ArrayList;

/**
 * The structure XML of an offline web content: version, root html and the resources to download.
 */
public class DM_OfflineWebContentStructure {
	private int version;
	private String root;
	private ArrayList<String> resources = new ArrayList<String>();

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getRoot() {
		return root;
	}

	public void setRoot(String root) {
		this.root = root;
	}

	/**
	 * Returns the live list. Resources are added through it because there is no setter.
	 */
	public ArrayList<String> getResources() {
		return resources;
	}
}
