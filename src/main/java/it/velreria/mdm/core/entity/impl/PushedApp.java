package it.velreria.mdm.core.entity.impl;

import it.velreria.mdm.core.entity.PushedEntity;

/**
 * App installed by the MDM; the package name is the row's primary key.
 */
public class PushedApp extends PushedEntity {

	/** This Column represents the package name of the app **/
	private String _package;

	public String get_package() {
		return _package;
	}

	public void set_package(String _package) {
		this._package = _package;
	}

}
