/*
 * Wraps a single mutable list of name and code elements.
 */
package it.velreria.engine.shared.model;

import java.util.ArrayList;

public class DM_InstanceArray  {
	public ArrayList<DM_InstanceListElement> instanceList = new ArrayList<DM_InstanceListElement>();
}
