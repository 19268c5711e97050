/*
 * Stand-in for DBFlow's Where (DBFlow is not served by the registries): runs the query on the
 * platform's SQLite and loads the rows through the table's ModelAdapter.
 */
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.Model;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Only queryList, querySingle and hasData are here: DBFlow's Where also takes orderBy, groupBy,
 * having, limit and offset, which this stub lacks, so queryList gives rows in whatever order
 * SQLite returns them.
 */
public class Where<ModelClass extends Model> {

	private final Class<ModelClass> table;
	private final ConditionQueryBuilder<ModelClass> conditionQueryBuilder;

	Where(Class<ModelClass> table, ConditionQueryBuilder<ModelClass> conditionQueryBuilder) {
		this.table = table;
		this.conditionQueryBuilder = conditionQueryBuilder;
	}

	private Cursor query(ModelAdapter<ModelClass> adapter, String limit) {
		String sql = "SELECT * FROM `" + adapter.getTableName() + "`";
		String[] args = null;
		if (conditionQueryBuilder != null) {
			sql += " WHERE " + conditionQueryBuilder.getQuery();
			args = conditionQueryBuilder.getArgs();
		}
		if (limit != null)
			sql += " LIMIT " + limit;
		return FlowManager.getWritableDatabase().rawQuery(sql, args);
	}

	@SuppressWarnings("unchecked")
	public List<ModelClass> queryList() {
		ModelAdapter<ModelClass> adapter = (ModelAdapter<ModelClass>) FlowManager.getModelAdapter(table);
		List<ModelClass> list = new ArrayList<ModelClass>();
		Cursor cursor = query(adapter, null);
		try {
			while (cursor.moveToNext()) {
				ModelClass model = adapter.newInstance();
				adapter.loadFromCursor(cursor, model);
				list.add(model);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	public ModelClass querySingle() {
		ModelAdapter<ModelClass> adapter = (ModelAdapter<ModelClass>) FlowManager.getModelAdapter(table);
		Cursor cursor = query(adapter, "1");
		try {
			if (!cursor.moveToFirst())
				return null;
			ModelClass model = adapter.newInstance();
			adapter.loadFromCursor(cursor, model);
			return model;
		} finally {
			cursor.close();
		}
	}

	@SuppressWarnings("unchecked")
	public boolean hasData() {
		ModelAdapter<ModelClass> adapter = (ModelAdapter<ModelClass>) FlowManager.getModelAdapter(table);
		Cursor cursor = query(adapter, "1");
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}
}
