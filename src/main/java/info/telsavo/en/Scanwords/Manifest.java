/*
 * Holds the app-specific C2D_MESSAGE permission name as a string constant.
 */
package info.telsavo.en.Scanwords;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "info.telsavo.en.Scanwords.permission.C2D_MESSAGE";
	}
}
