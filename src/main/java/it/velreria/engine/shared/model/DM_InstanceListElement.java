/*
 * Plain holder pairing a name string with a code string.
 */
package it.velreria.engine.shared.model;

public class DM_InstanceListElement {
	
	public String name;
	public String code;
}
