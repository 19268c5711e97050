package it.velreria.mdm.core.controller.impl;

import com.raizlabs.android.dbflow.sql.builder.Condition;

import it.velreria.mdm.core.controller.BaseController;
import it.velreria.mdm.core.entity.impl.PushedApp;

/**
 * DBFlow Controller  class
 * Provide table query methods
 **/
public class ControllerPushedApp extends BaseController {

    /**
     * Constructor pass PushedApp class like Base-Controller entity
     *
     * @see     PushedApp
     */
    public ControllerPushedApp() {

        super(PushedApp.class);
    }

    /**
     * Returns PushedApp entity with package like 'parameter'.
     *
     * @param   packageName
     *          The package associated with PushedApp-entity.
     * @return  PushedApp-entity.
     * @see     Condition
     */
    public PushedApp getPushedAppWithPackage(String packageName){

        // The column name must match the package column of the PushedApp table; querySingle yields
        // one row, or null when none matches.
        return (PushedApp) getBaseTableSelectFromQuery().where(Condition.column("package").eq(packageName)).querySingle();
    }
}
