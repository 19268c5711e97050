/*
 * Stand-in for DBFlow's ConditionQueryBuilder (DBFlow is not served by the registries): the
 * conditions of a WHERE clause, joined by AND, with their values as bind arguments.
 */
package com.raizlabs.android.dbflow.sql.builder;

import com.raizlabs.android.dbflow.structure.Model;

import java.util.ArrayList;
import java.util.List;

public class ConditionQueryBuilder<ModelClass extends Model> {

	private final StringBuilder query = new StringBuilder();
	private final List<String> args = new ArrayList<String>();

	public ConditionQueryBuilder(Class<ModelClass> table, Condition... conditions) {
		for (Condition condition : conditions) {
			if (query.length() > 0)
				query.append(" AND ");
			query.append('`').append(condition.columnName).append('`');
			if (condition.value == null) {
				query.append(" IS NULL");
			} else {
				query.append(" = ?");
				args.add(String.valueOf(condition.value));
			}
		}
	}

	public String getQuery() {
		return query.toString();
	}

	public String[] getArgs() {
		return args.toArray(new String[args.size()]);
	}
}
