/*
 * Adapts the shared offer list for favorite advertisements by supplying its own holder and extra
 * per-item wiring. On each bind it shows or hides the close view according to shouldShowDelete,
 * loads the thumbnail when the location is valid, and sets two taps. The close tap goes to the
 * favorite listener and the fav icon tap goes to the edit listener, each with the item's
 * Advertisement. Both taps act only when saved user data exists; otherwise they show the
 * must-login message.
 */
package sa.miladex.taymar.controller.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

import sa.miladex.taymar.R;
import sa.miladex.taymar.Utilities;
import sa.miladex.taymar.controller.callback.OnEditClickListener;
import sa.miladex.taymar.controller.callback.OnFavoriteClickListener;
import sa.miladex.taymar.controller.callback.OnListInteractionListener;
import sa.miladex.taymar.model.Advertisement;
import sa.miladex.taymar.model.RecyclerItem;
import sa.miladex.taymar.model.settings.AppPreference;
import sa.miladex.taymar.view.CustomTextView;
import sa.miladex.taymar.view.MainAppBar;

public class FavoriteOfferRecyclerAdapter extends OfferRecyclerViewAdapter {


    public FavoriteOfferRecyclerAdapter(List<RecyclerItem> items, int offerLayout,
                                        OnListInteractionListener listener) {
        super(items, offerLayout, listener);
    }


    @Override
    protected OfferRecyclerViewAdapter.ViewHolder getViewHolder(View view) {
        return new FavoriteOfferRecyclerAdapter.ViewHolder(view);
    }

    @Override
    protected void doHolderSetup(final OfferRecyclerViewAdapter.ViewHolder holder) {

        // The item is read at the holder's current adapter position. Its object is cast to
        // Advertisement, so every item bound here must hold one.
        RecyclerItem recyclerItem = getValues().get(holder.getAdapterPosition());
        final Advertisement object = (Advertisement) recyclerItem.getObject();

        if (shouldShowDelete())
            holder.close.setVisibility(View.VISIBLE);
        else
            holder.close.setVisibility(View.GONE);

        final Context context = holder.close.getContext();
        // With user data present, a missing favorite listener makes the tap do nothing. Without
        // user data, the must-login message is shown.
        holder.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppPreference.getInstance().userDataExists()) {
                    OnFavoriteClickListener favoriteClickListener = getOnFavoriteClickListener();
                    if (favoriteClickListener != null)
                        favoriteClickListener.onFavoriteClick(object);
                }else
                {
                    Utilities.showMessage(MainAppBar.getInstance().getActivity(), context.getString(R.string.must_login));
                }
            }
        });

        String imageLocation = recyclerItem.getImgLocation();
        // When the location is not valid, nothing is loaded here: the base bind has already put
        // the placeholder in the thumbnail.
        if (Utilities.isValidString(imageLocation))
            Picasso.with(context).load(imageLocation)
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .into(holder.imgThumbnail);

        // This tap calls the edit listener, not the favorite listener, with the same
        // advertisement.
        holder.imgFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(AppPreference.getInstance().userDataExists()) {
                    OnEditClickListener editClickListener = getOnEditClickListener();
                    if (editClickListener != null)
                        editClickListener.onEditClick(object);
                }else
                {
                    Utilities.showMessage(MainAppBar.getInstance().getActivity(), context.getString(R.string.must_login));
                }
            }
        });
    }

    /**
     * Inner class, and its views are found by id in the item layout.
     */
    public class ViewHolder extends OfferRecyclerViewAdapter.ViewHolder {
        public View mView;
        public ImageView imgThumbnail;
        public ImageView imgFav;
        public ImageView imgShare;
        public CustomTextView tvPrice;
        public CustomTextView tvItemName;
        public CustomTextView tvArea;
        public CustomTextView tvLocation;
        public View close;

        ViewHolder(View view) {
            super(view);
            mView = view;
            tvPrice = view.findViewById(R.id.tvPrice);
            tvItemName = view.findViewById(R.id.tvItemName);
            tvArea = view.findViewById(R.id.tvArea);
            tvLocation = view.findViewById(R.id.tvLocation);
            imgFav = view.findViewById(R.id.imgFav);
            imgThumbnail = view.findViewById(R.id.imgThumbnail);
            imgShare = view.findViewById(R.id.imgShare);
            close = view.findViewById(R.id.close);

            // The font is applied once, when the holder is created, not on each bind.
            FontAdapter.getInstance(view.getContext().getApplicationContext()).applyAndalusFont(
                    tvPrice, tvItemName, tvArea, tvLocation);
        }
    }
}
