/*
 * Wraps the location that MapPlace reads to build its LatLng.
 */
package sa.miladex.taymar.model.maps;

public class MapGeometry {
    public MapLocation location;
}
