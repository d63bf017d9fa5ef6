/*
 * Generic callback that receives a finished list of items of type T.
 */
package sa.miladex.taymar.controller.callback;

import java.util.List;

public interface OnListChangedListener<T> {
    void onListReady(List<T> list);
}
