/*
 * Lets a listing read any item's display title and numeric ID.
 */
package sa.miladex.taymar.model.dropdownlist;

public interface ListingInterface {
    String getListingTitle();

    long getListingId();
}
