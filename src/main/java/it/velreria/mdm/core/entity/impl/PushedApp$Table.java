package it.velreria.mdm.core.entity.impl;

/**
 * Table and column names of the PushedApp model.
 */
public final class PushedApp$Table {
  /**
   * These names must match the strings used in PushedApp$Adapter.
   */
  public static final String TABLE_NAME = "pushed_apps";

  public static final String PACKAGE = "package";
}
