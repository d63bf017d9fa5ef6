/*
 * Single-method callback that receives an untyped item on an edit click.
 */
package sa.miladex.taymar.controller.callback;

public interface OnEditClickListener {
    void onEditClick(Object item);
}
