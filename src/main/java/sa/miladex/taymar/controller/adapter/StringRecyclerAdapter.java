/*
 * Binds each string to Android's one-line list row and, on a tap, sends the string that row
 * currently holds to the listener.
 */
package sa.miladex.taymar.controller.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import sa.miladex.taymar.controller.callback.OnListInteractionListener;

/**
 * Lists plain strings, one row each, and passes the tapped row's string to the listener.
 */
public class StringRecyclerAdapter extends RecyclerView.Adapter<StringRecyclerAdapter.ViewHolder> {

    private final List<String> mValues;
    private final OnListInteractionListener<String> mListener;

    public StringRecyclerAdapter(List<String> items, OnListInteractionListener<String> listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The root of simple_list_item_1 is the TextView text1, so the view itself gets the font
        // and ViewHolder finds it by that id.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false);
        FontAdapter.getInstance(parent.getContext().getApplicationContext()).applyAndalusFont(view);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Stored on the holder so the click handler reads the row's string at tap time; a recycled
        // row reports its newest item.
        holder.mItem = mValues.get(position);
        holder.tvTitle.setText(holder.mItem);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes taps do nothing.
                if (null != mListener) {
                    mListener.onListInteraction(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the given list live, so the caller must notify the adapter after changing that
        // list.
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView tvTitle;
        public String mItem;

        public ViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(android.R.id.text1);
        }
    }
}
