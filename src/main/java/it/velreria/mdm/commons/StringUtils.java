/*
 * Null-or-empty checks for strings; a whitespace-only string still counts as not blank.
 */
package it.velreria.mdm.commons;

public class StringUtils {

	public static boolean isNotBlankNull(String string){

		if (string != null && !"".equals(string))
			return true;
		else
			return false;
	}

	public static boolean isBlankNull(String string){
		return !isNotBlankNull(string);
	}
}
