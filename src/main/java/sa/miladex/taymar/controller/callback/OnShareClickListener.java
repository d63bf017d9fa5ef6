/*
 * Single-method callback that receives an untyped item on a share click.
 */
package sa.miladex.taymar.controller.callback;

public interface OnShareClickListener {
    void onShareClick(Object item);
}
