/*
 * Holds one address part: long and short names plus type tags.
 */
package sa.miladex.taymar.model.maps;

import java.util.ArrayList;

public class MapGeoAddressComponent {
    public String long_name;
    public String short_name;
    public ArrayList<String> types;
}
