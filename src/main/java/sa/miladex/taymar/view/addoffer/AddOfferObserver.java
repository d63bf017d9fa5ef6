/*
 * Callback through which the chosen offer type code reaches a listener.
 */
package sa.miladex.taymar.view.addoffer;

public interface AddOfferObserver {
    public void onAddOfferTypeSelected(int type);
}
