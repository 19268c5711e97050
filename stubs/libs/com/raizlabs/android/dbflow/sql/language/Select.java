/*
 * Stand-in for DBFlow's Select (DBFlow is not served by the registries): SELECT * of a model's table.
 */
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.structure.Model;

public class Select {

	public <ModelClass extends Model> From<ModelClass> from(Class<ModelClass> table) {
		return new From<ModelClass>(table);
	}
}
