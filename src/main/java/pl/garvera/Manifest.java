/*
 * Holds the app's custom maps-receive permission name as a string constant.
 */
package pl.garvera;

public final class Manifest {
	public static final class permission {
		public static final String MAPS_RECEIVE = "pl.garvera.permission.MAPS_RECEIVE";
	}
}
