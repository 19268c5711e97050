/*
 * Stand-in for DBFlow's Model (DBFlow is not served by the registries): the type of a table row.
 */
package com.raizlabs.android.dbflow.structure;

public interface Model {
}
