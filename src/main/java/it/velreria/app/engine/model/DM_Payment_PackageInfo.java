/*
 * Holds a payment package's id, name, title and renewal list, filled through setters; the renewal
 * list is stored as the reference given.
 */
package it.velreria.app.engine.model;

import java.util.ArrayList;

public class DM_Payment_PackageInfo {
	private String id;
	private String name;
	private String title;
	private ArrayList<DM_Payment_Renewal> renewals;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setRenewals(ArrayList<DM_Payment_Renewal> renewals) {
		this.renewals = renewals;
	}
}
