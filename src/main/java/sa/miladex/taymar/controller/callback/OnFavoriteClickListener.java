/*
 * Single-method callback that receives an untyped item on a favorite click.
 */
package sa.miladex.taymar.controller.callback;

public interface OnFavoriteClickListener {
    void onFavoriteClick(Object item);
}
