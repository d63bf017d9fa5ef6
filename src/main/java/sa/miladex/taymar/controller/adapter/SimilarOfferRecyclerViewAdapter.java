/*
 * Shows a list of RecyclerItem rows in a RecyclerView, each inflated from the layout id given to
 * the constructor. onCreateViewHolder inflates the row and passes it to getViewHolder, whose
 * ViewHolder constructor calls viewHolder to look up the thumbnail and two text views and apply
 * the font once per holder. onBindViewHolder then fills those views from the item at the position
 * and sends taps to the listener with the item's getObject() value. getViewHolder and viewHolder
 * are protected, so a subclass can supply its own holder or lookups.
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
import sa.miladex.taymar.model.RecyclerItem;
import sa.miladex.taymar.view.CustomTextView;

public class SimilarOfferRecyclerViewAdapter
        extends RecyclerView.Adapter<SimilarOfferRecyclerViewAdapter.ViewHolder> {

    /**
     * The caller's list is kept as given and getValues returns that same list; getItemCount and
     * onBindViewHolder read it by position.
     */
    private List<RecyclerItem> mValues;
    private OnListInteractionListener mListener;


    /**
     * Inflated for every row; viewHolder looks up imgThumbnail, tvPrice and tvTitle inside it.
     */
    private int resourceLayoutId;

    public List<RecyclerItem> getValues() {
        return mValues;
    }

    public SimilarOfferRecyclerViewAdapter(List<RecyclerItem> items,
                                           int resource,
                                           OnListInteractionListener listener) {
        mValues = items;
        mListener = listener;
        resourceLayoutId = resource;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(resourceLayoutId, parent, false);
        return getViewHolder(view);
    }

    /**
     * Called from onCreateViewHolder for each inflated row.
     */
    protected ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final RecyclerItem item = mValues.get(position);
        // A missing value clears the text, so a recycled row shows none of its earlier item.
        String price = item.getPrice();
        holder.tvPrice.setText(Utilities.isValidString(price) ? price : "");
        String itemName = item.getName();
        holder.tvItemName.setText(Utilities.isValidString(itemName) ? itemName : "");
        // A new listener is set on each bind so it captures the item now at this position; with no
        // listener the tap does nothing.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onListInteraction(item.getObject());
                }
            }
        });
        // Without a valid image location the placeholder is loaded explicitly, so a recycled row
        // does not keep the previous item's picture.
        if (Utilities.isValidString(item.getImgLocation())) {
            Picasso.with(holder.mView.getContext())
                    .load(item.getImgLocation())
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .into(holder.imgThumbnail);
        } else
            Picasso.with(holder.mView.getContext()).load(R.drawable.placeholder).fit().into(holder.imgThumbnail);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public ImageView imgThumbnail;
        public CustomTextView tvPrice;
        public CustomTextView tvItemName;


        /**
         * viewHolder runs here, so the view fields are set before the holder reaches
         * onCreateViewHolder.
         */
        ViewHolder(View view) {
            super(view);
            mView = view;
            viewHolder(this, view);
        }
    }

    /**
     * Runs once per holder, not per bind, so the font is applied only when a row is first created.
     */
    protected void viewHolder(final ViewHolder holder, View view) {
        holder.imgThumbnail = view.findViewById(R.id.imgThumbnail);
        holder.tvPrice = view.findViewById(R.id.tvPrice);
        holder.tvItemName = view.findViewById(R.id.tvTitle);
        FontAdapter.getInstance(view.getContext().getApplicationContext())
                .applyAndalusFont(holder.tvPrice,
                        holder.tvItemName);
    }

}
