/*
 * Holds one place entry, with helpers for its first type tag and its coordinates that tolerate
 * missing data.
 */
package sa.miladex.taymar.model.maps;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class MapPlace {

    public MapGeometry geometry;
    public String icon;
    public String id;
    public String name;
    public String place_id;
    public float rating;
    public ArrayList<String> types;
    public String vicinity;

    public String getFirstType() {
        if (types != null && types.size() > 0) {
            return types.get(0);
        }

        return "";
    }

    /**
     * Returns null rather than a default point when geometry or its location is missing, so
     * callers must check the result.
     */
    public LatLng getPlaceLatLng() {
        if (geometry != null && geometry.location != null) {
            return new LatLng(geometry.location.lat, geometry.location.lng);
        }

        return null;
    }
}
