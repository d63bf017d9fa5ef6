/*
 * Callback that receives a new position as a latitude and longitude pair.
 */
package sa.miladex.taymar.controller.manager;

public interface MyLocationObserver {

    void onLocationUpdated(final double latitude, final double longitude);

}
