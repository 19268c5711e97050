/*
 * Holds two permission name strings as constants in a nested permission class.
 */
package it.velreria.pedemontana;

public final class Manifest {
    public static final class permission {
        public static final String DM_MODULE_PERMISSION="it.velreria.app.DM_MODULE_PERMISSION";
		public static final String C2D_MESSAGE = "it.velreria.pedemontana.permission.C2D_MESSAGE";
    }
}
