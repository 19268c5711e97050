package it.velreria.mdm.core.controller.impl;

import com.raizlabs.android.dbflow.sql.builder.Condition;

import it.velreria.mdm.core.controller.BaseController;
import it.velreria.mdm.core.entity.impl.PushedWifi;

/**
 * DBFlow Controller  class
 * Provide table query methods
 **/
public class ControllerPushedWifi extends BaseController {

    /**
     * Constructor pass PushedWifi class like Base-Controller entity
     *
     * @see     PushedWifi
     */
    public ControllerPushedWifi() {

        super(PushedWifi.class);
    }

    /**
     * Returns PushedWifi entity with ssid like 'parameter'.
     *
     * @param   ssid
     *          The ssid associated with PushedWifi-entity.
     * @return  PushedWifi-entity.
     * @see     Condition
     */
    public PushedWifi getPushedWifiWithSSID(String ssid) {

        // SSID is the primary key of pushed_wifi, so at most one row matches; the result is null
        // when the network is not stored.
        return (PushedWifi) getBaseTableSelectFromQuery().where(Condition.column("ssid").eq(ssid)).querySingle();
    }
}
