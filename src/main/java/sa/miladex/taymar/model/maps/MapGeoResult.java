/*
 * Extracts a locality or sublocality name from address components, accepting only names that both
 * Utilities.isValidString and Utilities.isProbablyArabic accept; the two getters differ only in
 * the tag they match.
 */
package sa.miladex.taymar.model.maps;

import java.util.ArrayList;

import sa.miladex.taymar.Utilities;

public class MapGeoResult {
    ArrayList<MapGeoAddressComponent> address_components;

    /**
     * Walks the components in order and each component's type tags; compareToIgnoreCase returning
     * 0 means a whole-tag match, so "Locality" matches but "sublocality" does not.
     */
    public String getLocality() {
        if (Utilities.isValidList(address_components)) {
            for (MapGeoAddressComponent addressComponent : address_components) {
                if (Utilities.isValidList(addressComponent.types)) {
                    for (String type : addressComponent.types) {
                        if (type.compareToIgnoreCase("locality") == 0) {
                            // The long name is preferred over the short one; when neither passes,
                            // the loop continues to later tags and components rather than
                            // returning, and "" comes only after an exhausted scan. For example, a
                            // locality whose long name isProbablyArabic rejects but whose short
                            // name it accepts returns the short name.
                            if (Utilities.isValidString(addressComponent.long_name) &&
                                    Utilities.isProbablyArabic(addressComponent.long_name)) {
                                return addressComponent.long_name;
                            } else if (Utilities.isValidString(addressComponent.short_name) &&
                                    Utilities.isProbablyArabic(addressComponent.short_name)) {
                                return addressComponent.short_name;
                            }
                        }
                    }
                }
            }
        }

        return "";
    }

    public String getSubLocality() {
        if (Utilities.isValidList(address_components)) {
            for (MapGeoAddressComponent addressComponent : address_components) {
                if (Utilities.isValidList(addressComponent.types)) {
                    for (String type : addressComponent.types) {
                        // Only the exact tag matches, so tags such as sublocality_level_1 are
                        // skipped.
                        if (type.compareToIgnoreCase("sublocality") == 0) {
                            if (Utilities.isValidString(addressComponent.long_name) &&
                                    Utilities.isProbablyArabic(addressComponent.long_name)) {
                                return addressComponent.long_name;
                            } else if (Utilities.isValidString(addressComponent.short_name) &&
                                    Utilities.isProbablyArabic(addressComponent.short_name)) {
                                return addressComponent.short_name;
                            }
                        }
                    }
                }
            }
        }

        return "";
    }
}
