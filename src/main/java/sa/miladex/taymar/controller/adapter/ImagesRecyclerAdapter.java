/*
 * Shows a list of image location strings as thumbnails, one per item. Each tap passes that item's
 * location string to the listener. The list is held as passed in, and its size is read on every
 * getItemCount.
 */
package sa.miladex.taymar.controller.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

import sa.miladex.taymar.R;
import sa.miladex.taymar.Utilities;
import sa.miladex.taymar.controller.callback.OnListInteractionListener;

/**
 * {@link RecyclerView.Adapter} that can display a {@link String} and makes a call to the
 * OnListInteractionListener.
 */
public class ImagesRecyclerAdapter extends RecyclerView.Adapter<ImagesRecyclerAdapter.ViewHolder> {

    /**
     * This is the caller's list itself, so changes to it show up after the adapter is notified.
     */
    private final List<String> mValues;
    private final OnListInteractionListener<String> mListener;

    public ImagesRecyclerAdapter(List<String> items, OnListInteractionListener<String> listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.item_details_image, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final String imageLocation = mValues.get(position);

        // An invalid location starts no load, so no placeholder is set for that item.
        if(Utilities.isValidString(imageLocation))
            Picasso.with(holder.mView.getContext())
                    .load(imageLocation)
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .into(holder.imgThumbnail);

        // The location is captured at bind time. With a null listener, taps do nothing.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the listener that an image has been selected.
                    mListener.onListInteraction(imageLocation);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View mView;
        public ImageView imgThumbnail;

        ViewHolder(View view) {
            super(view);
            mView = view;
            imgThumbnail = view.findViewById(R.id.imgThumbnail);
        }
    }
}
