/*
 * Base adapter for lists of RecyclerItem. It inflates the layout ID it was given, fills price,
 * area, location, name and thumbnail, and forwards row taps and share taps with the item's wrapped
 * object. Subclasses hook in at two points: viewHolder does the view lookups from the ViewHolder
 * constructor, and doHolderSetup runs last in every bind so it can override the base settings.
 * Favourite, edit and share listeners are optional and set through chained setters. A showDelete
 * flag is kept here for subclasses to read.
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
import sa.miladex.taymar.controller.callback.OnEditClickListener;
import sa.miladex.taymar.controller.callback.OnFavoriteClickListener;
import sa.miladex.taymar.controller.callback.OnListInteractionListener;
import sa.miladex.taymar.controller.callback.OnShareClickListener;
import sa.miladex.taymar.model.RecyclerItem;
import sa.miladex.taymar.view.CustomTextView;

public class OfferRecyclerViewAdapter
    extends RecyclerView.Adapter<OfferRecyclerViewAdapter.ViewHolder> {

  private OnShareClickListener onShareClickListener;
  private OnFavoriteClickListener onFavoriteClickListener;
  private OnEditClickListener onEditClickListener;
  /**
   * Held by reference, not copied; setValuesList swaps it without notifying.
   */
  private List<RecyclerItem> mValues;
  private OnListInteractionListener mListener;
  private int resourceLayoutId;
  /**
   * Read only through shouldShowDelete; subclasses decide what it hides.
   */
  private boolean showDelete;


  public List<RecyclerItem> getValues() {
    return mValues;
  }

  public OfferRecyclerViewAdapter(List<RecyclerItem> items, int resource,
                                  OnListInteractionListener listener) {
    mValues = items;
    mListener = listener;
    resourceLayoutId = resource;
  }

  @Override
  public OfferRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(resourceLayoutId, parent, false);
    // Goes through getViewHolder so a subclass can supply its own holder.
    return getViewHolder(view);
  }

  protected ViewHolder getViewHolder(View view) {

    return new ViewHolder(view);

  }

  @Override
  public void onBindViewHolder(final OfferRecyclerViewAdapter.ViewHolder holder, int position) {
    // A field with no valid value is cleared and a missing image shows the placeholder, so a
    // recycled holder keeps nothing of its earlier row.
    final RecyclerItem item = mValues.get(position);
    String price = item.getPrice();
    holder.tvPrice.setText(Utilities.isValidString(price) ? price : "");

    String area = item.getArea();
    holder.tvArea.setText(Utilities.isValidString(area) ? area : "");

    String location = item.getLocation();
    holder.tvLocation.setText(Utilities.isValidString(location) ? location : "");

    String itemName = item.getName();
    holder.tvItemName.setText(Utilities.isValidString(itemName) ? itemName : "");

    holder.imgThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
    String imgLocation = item.getImgLocation();
    if (Utilities.isValidString(imgLocation)) {
      // A failed load also falls back to the placeholder.
      Picasso.with(Utilities.context).load(imgLocation).placeholder(R.drawable.placeholder).error(R.drawable
          .placeholder).into(holder.imgThumbnail);
    } else
      Picasso.with(Utilities.context).load(R.drawable.placeholder).into(holder.imgThumbnail);

    // Set on every bind, and it captures this row's item, so a recycled holder reports the current
    // row.
    holder.mView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (null != mListener) {
          // Passes the wrapped model object, not the RecyclerItem.
          mListener.onListInteraction(item.getObject());
        }
      }
    });

    holder.imgShare.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (onShareClickListener != null) {
          // The listener field is read at tap time, so a listener set after binding still receives
          // taps.
          onShareClickListener.onShareClick(item.getObject());
        }
      }
    });

    // Called last so a subclass can replace listeners, icons and visibility that were set above.
    doHolderSetup(holder);


  }

  /**
   * Flips showDelete, and every row is redrawn so the subclass can apply the new visibility.
   */
  public void toggleClose() {
    if (shouldShowDelete()) {
      hideDeleteIcon();
    } else {
      showDeleteIcon();
    }
    notifyDataSetChanged();
  }

  /**
   * Empty by default, so the base adapter adds nothing after the common bind.
   */
  protected void doHolderSetup(ViewHolder holder) {

  }


  @Override
  public int getItemCount() {
    return mValues.size();
  }

  public class ViewHolder extends RecyclerView.ViewHolder {
    public ImageView imgThumbnail;
    public ImageView imgFav;
    public ImageView imgShare;
    public View close;
    public CustomTextView tvItemName;
    public CustomTextView tvArea;
    public CustomTextView tvPrice;
    public CustomTextView tvLocation;
    public View mView;

    ViewHolder(View view) {
      super(view);
      mView = view;
      // A virtual call from the constructor, so a subclass override decides which view IDs fill
      // these fields.
      viewHolder(this, view);


    }
  }

  /**
   * findViewById returns null for any ID missing from the layout, and binding such a row then
   * throws when it touches that field.
   */
  protected void viewHolder(ViewHolder holder, View view) {
    holder.imgThumbnail = view.findViewById(R.id.imgThumbnail);
    holder.tvPrice = view.findViewById(R.id.tvPrice);
    holder.tvItemName = view.findViewById(R.id.tvItemName);
    holder.tvArea = view.findViewById(R.id.tvArea);
    holder.tvLocation = view.findViewById(R.id.tvLocation);
    holder.imgFav = view.findViewById(R.id.imgFav);
    holder.imgShare = view.findViewById(R.id.imgShare);
    holder.close = view.findViewById(R.id.close);
    FontAdapter.getInstance(view.getContext().getApplicationContext())
        .applyAndalusFont(holder.tvPrice, holder.tvItemName, holder.tvArea, holder.tvLocation);
  }


  public OnShareClickListener getOnShareClickListener() {
    return onShareClickListener;
  }

  public OnEditClickListener getOnEditClickListener() {
    return onEditClickListener;
  }

  /**
   * Subclasses call this at tap time rather than caching it.
   */
  public OnFavoriteClickListener getOnFavoriteClickListener() {
    return onFavoriteClickListener;
  }

  /**
   * Returns the base type, so chaining stops reaching subclass setters after the first call.
   */
  public OfferRecyclerViewAdapter setOnShareClickListener(OnShareClickListener onShareClickListener) {
    this.onShareClickListener = onShareClickListener;
    return this;
  }

  public OfferRecyclerViewAdapter setOnFavouriteClickListener(OnFavoriteClickListener
                                                                  onFavouriteClickListener) {
    this.onFavoriteClickListener = onFavouriteClickListener;
    return this;
  }

  public OfferRecyclerViewAdapter setOnEditClickListener(OnEditClickListener onEditClickListener) {
    this.onEditClickListener = onEditClickListener;
    return this;
  }


  /**
   * Notifies right away, so every bound row rereads the flag.
   */
  public void showDeleteIcon() {
    showDelete = true;
    notifyDataSetChanged();
  }

  public void hideDeleteIcon() {
    showDelete = false;
    notifyDataSetChanged();
  }

  public boolean shouldShowDelete() {
    return showDelete;
  }

  /**
   * Does not notify; the caller must call notifyDataSetChanged or the list shows stale rows.
   */
  public void setValuesList(List<RecyclerItem> values) {
    this.mValues = values;
  }
}
