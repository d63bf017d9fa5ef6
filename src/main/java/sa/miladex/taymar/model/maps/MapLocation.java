/*
 * Holds a latitude and longitude pair as plain doubles.
 */
package sa.miladex.taymar.model.maps;

public class MapLocation {
    public double lat;
    public double lng;
}
