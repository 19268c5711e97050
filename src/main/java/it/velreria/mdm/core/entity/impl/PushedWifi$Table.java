package it.velreria.mdm.core.entity.impl;

/**
 * Table and column names of the PushedWifi model.
 */
public final class PushedWifi$Table {
  /**
   * Must match the table and column names in PushedWifi$Adapter.
   */
  public static final String TABLE_NAME = "pushed_wifi";

  public static final String SSID = "ssid";
}
