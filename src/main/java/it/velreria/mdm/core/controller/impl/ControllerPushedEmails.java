package it.velreria.mdm.core.controller.impl;

import com.raizlabs.android.dbflow.sql.builder.Condition;

import it.velreria.mdm.core.controller.BaseController;
import it.velreria.mdm.core.entity.impl.PushedEmails;

/**
 * DBFlow Controller  class
 * Provide table query methods
 **/
public class ControllerPushedEmails extends BaseController {

    /**
     * Constructor pass PushedEmails class like Base-Controller entity
     *
     * @see     PushedEmails
     */
    public ControllerPushedEmails() {

        super(PushedEmails.class);
    }

    /**
     * Returns PushedEmails entity with address like 'parameter'.
     *
     * @param   address
     *          The email address associated with PushedEmails-entity.
     * @return  PushedEmails-entity.
     * @see     Condition
     */
    public PushedEmails getPushedEmailWithAddress(String address) {

        // Email is the primary key of pushed_emails, so at most one row matches; the result is
        // null when the address is not stored.
        return (PushedEmails) getBaseTableSelectFromQuery().where(Condition.column("email").eq(address)).querySingle();
    }
}
