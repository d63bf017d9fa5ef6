/*
 * Holds the list of places in one response, as MapPlace objects.
 */
package sa.miladex.taymar.model.maps;

import java.util.ArrayList;

public class MapServicesResponse {
    public ArrayList<MapPlace> results;
}
