package it.velreria.mdm.core.controller;

import com.raizlabs.android.dbflow.sql.language.From;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.Model;

import java.util.List;

/**
 * Base DBFlow Controller class to fetch inner table entities.
 * It contains the table's entity-class who describe table and row field, and generic method to perform
 * a query for retrieving an entity.
 * Concrete-Controllers must inherit from this class.
 */
public class BaseController<T extends Model> {

    /**
     * The entity-class who describe table and row field
     **/
    private Class _entityClass;

    /**
     * Return the table's entity-class
     *
     * @return  The table's entity-class.
     * @see     Class
     */
    public Class getEntityClass() {
        return _entityClass;
    }

    /**
     * Constructor for BaseController class.
     *
     * @param   entity
     *          The entity-class who describe table and row field.
     * @see     Class
     */
    public BaseController(Class entity) {
        // The class is stored as given and not checked against T; subclasses cast query results to
        // their own entity type.
        this._entityClass = entity;
    }

    /**
     * Returns select-query from the current entity-table
     *
     * @return  BaseSelectFromQuery since nothing where-statement.
     * @see     From
     */
    public From getBaseTableSelectFromQuery() {
        // Builds a new query on each call, so a caller can add a where clause without affecting
        // other callers.
        return new Select().from(_entityClass);
    }

    /**
     * Returns all inner-table value
     *
     * @return  Entities list.
     */
    public List<T> getAll() {
        // Unfiltered: loads every row of the entity table into memory.
        return getBaseTableSelectFromQuery().queryList();
    }

    /**
     * Meant to delete all table rows; currently does nothing.
     */
    public void deleteAll() {

    }

}
