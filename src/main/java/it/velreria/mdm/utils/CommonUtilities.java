package it.velreria.mdm.utils;

/**
 * Impostazioni comuni dell' agente MDM
 *
 */
public class CommonUtilities {

	/** Abilita i log di debug dell' agente */
	public static boolean DEBUG_MODE_ENABLED = false;

}
