/*
 * Holds the child views of one offer row so a RecyclerView adapter can fill them in without
 * looking them up again. The constructor finds each child by id once and keeps the references in
 * public fields for binding. It then gives the six text fields a shared font through the
 * FontAdapter singleton.
 */
package sa.miladex.taymar.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import sa.miladex.taymar.R;
import sa.miladex.taymar.controller.adapter.FontAdapter;

public class OfferViewHolder extends RecyclerView.ViewHolder  {

    /**
     * Root view of the row, kept alongside the individual children.
     */
    public View mView;
    public CustomTextView tvPrice;
    public  CustomTextView tvItemName;
    public CustomTextView tvArea;
    public CustomTextView tvLocation;
    public CustomTextView tvLastUpdate;
    public CustomTextView tvOriginDate;
    public ImageView  imgFav;
    public ImageView  imgThumbnail;
    public ImageView  imgShare;
    public View  close;
    public OfferViewHolder(View view) {
        super(view);
        mView = view;

        tvPrice = view.findViewById(R.id.tvPrice);
        tvItemName = view.findViewById(R.id.tvItemName);
        tvArea = view.findViewById(R.id.tvArea);
        tvLocation = view.findViewById(R.id.tvLocation);
        tvLastUpdate = view.findViewById(R.id.tvLastUpdate);
        tvOriginDate = view.findViewById(R.id.tvOriginDate);
        imgFav =   view.findViewById(R.id.imgFav);
        imgThumbnail =   view.findViewById(R.id.imgThumbnail);
        imgShare  =   view.findViewById(R.id.imgShare );
        close =  view.findViewById(R.id.close);
        // Only the text fields get the font; the image views and the close view keep their
        // inflated look.
        FontAdapter.getInstance(view.getContext().getApplicationContext()).applyAndalusFont(tvPrice,tvItemName,tvArea,tvLocation,tvLastUpdate,tvOriginDate);


    }


}
