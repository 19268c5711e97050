/*
 * Stand-in for DBFlow's From (DBFlow is not served by the registries): the rows of a table, all of
 * them or those a WHERE clause picks.
 */
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.Model;

import java.util.List;

public class From<ModelClass extends Model> {

	private final Class<ModelClass> table;

	From(Class<ModelClass> table) {
		this.table = table;
	}

	public Where<ModelClass> where(Condition condition) {
		return new Where<ModelClass>(table, new ConditionQueryBuilder<ModelClass>(table, condition));
	}

	public Where<ModelClass> where(ConditionQueryBuilder<ModelClass> conditionQueryBuilder) {
		return new Where<ModelClass>(table, conditionQueryBuilder);
	}

	public List<ModelClass> queryList() {
		return new Where<ModelClass>(table, null).queryList();
	}
}
