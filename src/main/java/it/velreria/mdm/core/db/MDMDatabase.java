/*
 * Declares a public class in the database package with no members.
 */
package it.velreria.mdm.core.db;

public class MDMDatabase {
}
