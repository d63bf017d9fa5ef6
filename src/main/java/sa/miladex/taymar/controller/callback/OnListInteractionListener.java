/*
 * Generic callback that receives one item of type T from a list.
 */
package sa.miladex.taymar.controller.callback;

public interface OnListInteractionListener<T> {

    void onListInteraction(T item);
}
