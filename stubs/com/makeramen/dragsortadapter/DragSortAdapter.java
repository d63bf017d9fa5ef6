// Stand-in for the DragSortAdapter library (not served): a RecyclerView adapter whose rows a
// ViewHolder drags with the platform's drag and drop. While a row is dragged over others, move() is
// called with the dragged row's position (getPositionForId) and the row under the pointer, each
// time that row changes; when the drag ends, onDrop() is called. getDraggingId() is the dragged
// row's id, or RecyclerView.NO_ID.
package com.makeramen.dragsortadapter;

import android.graphics.Point;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.View;

public abstract class DragSortAdapter<VH extends DragSortAdapter.ViewHolder> extends RecyclerView.Adapter<VH>
        implements View.OnDragListener {
    private final RecyclerView recyclerView;
    private long draggingId = RecyclerView.NO_ID;
    private int lastTarget = RecyclerView.NO_POSITION;

    public DragSortAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        setHasStableIds(true);
        recyclerView.setOnDragListener(this);
    }

    public abstract int getPositionForId(long id);

    public abstract boolean move(int fromPosition, int toPosition);

    public void onDrop() {
        draggingId = RecyclerView.NO_ID;
        lastTarget = RecyclerView.NO_POSITION;
    }

    public long getDraggingId() {
        return draggingId;
    }

    void startDrag(ViewHolder holder) {
        View itemView = holder.itemView;
        Point touchPoint = new Point(itemView.getWidth() / 2, itemView.getHeight() / 2);
        draggingId = holder.getItemId();
        lastTarget = holder.getAdapterPosition();
        if (ViewCompat.startDragAndDrop(itemView, null, holder.getShadowBuilder(itemView, touchPoint), null, 0))
            notifyItemChanged(lastTarget);
        else
            onDrop();
    }

    @Override
    public boolean onDrag(View view, DragEvent event) {
        if (draggingId == RecyclerView.NO_ID)
            return false;
        if (event.getAction() == DragEvent.ACTION_DRAG_LOCATION) {
            View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
            int target = child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
            if (target != RecyclerView.NO_POSITION && target != lastTarget) {
                lastTarget = target;
                move(getPositionForId(draggingId), target);
            }
        } else if (event.getAction() == DragEvent.ACTION_DRAG_ENDED) {
            onDrop();
        }
        return true;
    }

    public static abstract class ViewHolder extends RecyclerView.ViewHolder {
        private final DragSortAdapter<?> adapter;

        public ViewHolder(DragSortAdapter<?> adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
        }

        public final void startDrag() {
            adapter.startDrag(this);
        }

        public View.DragShadowBuilder getShadowBuilder(View itemView, Point touchPoint) {
            return new View.DragShadowBuilder(itemView);
        }
    }
}
