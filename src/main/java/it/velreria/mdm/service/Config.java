/*
 * An empty final class in the service package that holds no members.
 */
package it.velreria.mdm.service;

public final class Config {

}
