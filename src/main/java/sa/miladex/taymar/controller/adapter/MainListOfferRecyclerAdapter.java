/*
 * Extends the base offer adapter for rows whose object is an Advertisement. It adds image loading,
 * favourite and share buttons that can be hidden, and a favourite icon whose drawable depends on
 * the ad's flag. A favourite tap needs saved user data. It goes to both the base favourite
 * listener and the optional OnFavClick, then resets the icon from the flag. toggleItemFavourite
 * flips the flag on the matching model, and the next bind shows the change.
 */
package sa.miladex.taymar.controller.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

import sa.miladex.taymar.R;
import sa.miladex.taymar.Utilities;
import sa.miladex.taymar.controller.callback.OnFavoriteClickListener;
import sa.miladex.taymar.controller.callback.OnListInteractionListener;
import sa.miladex.taymar.model.Advertisement;
import sa.miladex.taymar.model.RecyclerItem;
import sa.miladex.taymar.model.settings.AppPreference;
import sa.miladex.taymar.view.MainAppBar;

public class MainListOfferRecyclerAdapter extends OfferRecyclerViewAdapter {


  private OnFavClick onFavClick;
  /**
   * Both hide flags are read on each bind, and their setters do not notify, so a change appears
   * only when rows are bound again.
   */
  boolean isHideShareBtn=false;
  boolean isHideFavBtn=false;

  public MainListOfferRecyclerAdapter(List<RecyclerItem> items, int layoutResId,
                                      OnListInteractionListener listener, OnFavClick onFavClick) {
    super(items, layoutResId, listener);
    this.onFavClick = onFavClick;
  }

  @Override
  protected void doHolderSetup(final ViewHolder holder) {
    List<RecyclerItem> values = getValues();
    final RecyclerItem recyclerItem = values.get(holder.getAdapterPosition());
    // Every item's object must be an Advertisement, or this cast throws ClassCastException.
    final Advertisement advertisement = (Advertisement) recyclerItem.getObject();

    final Context context = Utilities.context;
    String imgLocation = recyclerItem.getImgLocation();
    holder.imgThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
    // If there is no valid location nothing is loaded here, and the thumbnail keeps what the base
    // bind set.
    if (Utilities.isValidString(imgLocation)) {
      Picasso.with(context).load(imgLocation).placeholder(R.drawable.placeholder).error(R.drawable
          .placeholder).into(holder.imgThumbnail);
    }
    holder.imgFav.setVisibility(isHideFavBtn?View.GONE:View.VISIBLE);
    holder.imgShare.setVisibility(isHideShareBtn?View.GONE:View.VISIBLE);

    // When binding, true shows favoff and false shows favon, and both get the same tint.
    if (advertisement.isFavorite()) {
      holder.imgFav.setImageResource(R.drawable.favoff);
      holder.imgFav.setColorFilter(context.getResources().getColor(R.color.colorPrimaryLight));
    } else {
      holder.imgFav.setColorFilter(context.getResources().getColor(R.color.colorPrimaryLight));
      holder.imgFav.setImageResource(R.drawable.favon);
    }
    holder.imgFav.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Without saved user data the tap only shows the login message, and no listener runs.
        if (!AppPreference.getInstance().userDataExists()) {
          Utilities.showMessage(MainAppBar.getInstance().getActivity(),
              context.getString(R.string.must_login));
        } else {
          OnFavoriteClickListener onFavoriteClickListener = getOnFavoriteClickListener();
          if (onFavoriteClickListener != null) {
            onFavoriteClickListener.onFavoriteClick(advertisement);
          }
          if (onFavClick != null) {
            onFavClick.onFavClick(advertisement, holder.imgFav);
          }

          // The flag is read after both listeners return, and here true maps to favon. So a
          // non-favourite row showing favon switches to favoff when no listener changes the flag.
          if (advertisement.isFavorite()) {
            holder.imgFav.setColorFilter(context.getResources().getColor(R.color.colorPrimaryLight));
            holder.imgFav.setImageResource(R.drawable.favon);
          } else {
            holder.imgFav.setImageResource(R.drawable.favoff);
            holder.imgFav.setColorFilter(context.getResources().getColor(R.color.colorPrimaryLight));
          }
        }

      }
    });

  }

  /**
   * Scans the list in order and flips only the first Advertisement whose ad ID matches. It does
   * nothing for a null ad or an invalid list, and it does not notify.
   */
  public void toggleItemFavourite(Advertisement advertisement) {
    if (advertisement != null
        && Utilities.isValidList(getValues())) {
      for (RecyclerItem item : getValues()) {

        if (item.getObject() instanceof Advertisement
            && ((Advertisement) item.getObject()).getAdID() == advertisement.getAdID
            ()) {
          ((Advertisement) item.getObject()).setISFavorite(!((Advertisement) item.getObject
              ()).isFavorite());
          break;
        }
      }
    }
  }

  public void setHideFavBtn(boolean hideFavBtn) {
    isHideFavBtn = hideFavBtn;
  }

  public void setHideShareBtn(boolean hideShareBtn) {
    isHideShareBtn = hideShareBtn;
  }

  /**
   * Returns this so calls can be chained after the constructor.
   */
  public MainListOfferRecyclerAdapter setOnFavClick(OnFavClick onFavClick) {
    this.onFavClick = onFavClick;
    return this;
  }

  /**
   * Receives the row's model object and its favourite icon, so the receiver can change the icon
   * directly.
   */
  public interface OnFavClick {
    void onFavClick(Object object, ImageView imgFav);
  }


}
