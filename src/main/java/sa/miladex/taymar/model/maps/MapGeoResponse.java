/*
 * Returns the first locality or sublocality name found across its results, delegating each lookup
 * to MapGeoResult and falling back to an empty string.
 */
package sa.miladex.taymar.model.maps;

import java.util.ArrayList;

import sa.miladex.taymar.Utilities;

public class MapGeoResponse {
    ArrayList<MapGeoResult> results;

    /**
     * Calls getLocality twice on a matching result, once to test it and once to return it, so the
     * scan repeats for that result.
     */
    public String getLocality() {
        if (Utilities.isValidList(results)) {
            for (MapGeoResult result : results) {
                if (Utilities.isValidString(result.getLocality())) {
                    return result.getLocality();
                }
            }
        }

        return "";
    }

    public String getSubLocality() {
        if (Utilities.isValidList(results)) {
            for (MapGeoResult result : results) {
                if (Utilities.isValidString(result.getSubLocality())) {
                    return result.getSubLocality();
                }
            }
        }

        return "";
    }
}
