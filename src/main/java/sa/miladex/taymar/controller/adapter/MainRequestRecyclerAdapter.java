/*
 * Binds rows whose object is a Request. It looks up the same view IDs as the base adapter, shows a
 * favourite icon chosen from the request's flag, and forwards favourite taps to the base favourite
 * listener once saved user data exists. The click does not change the icon; it changes only when
 * the row is bound again.
 */
package sa.miladex.taymar.controller.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

import sa.miladex.taymar.R;
import sa.miladex.taymar.Utilities;
import sa.miladex.taymar.controller.callback.OnFavoriteClickListener;
import sa.miladex.taymar.controller.callback.OnListInteractionListener;
import sa.miladex.taymar.model.RecyclerItem;
import sa.miladex.taymar.model.Request;
import sa.miladex.taymar.model.settings.AppPreference;
import sa.miladex.taymar.view.MainAppBar;

public class MainRequestRecyclerAdapter extends OfferRecyclerViewAdapter {

  public MainRequestRecyclerAdapter(List<RecyclerItem> items, int layoutResId,
                                    OnListInteractionListener listener) {
    super(items, layoutResId, listener);
  }

  /**
   * Runs from the ViewHolder constructor, so these lookups happen once per inflated row, not on
   * each bind.
   */
  @Override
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

  @Override
  protected void doHolderSetup(ViewHolder holder) {

    List<RecyclerItem> values = getValues();
    RecyclerItem item = values.get(holder.getAdapterPosition());
    // Each item's object must be a Request, or the cast throws.
    final Request request = (Request) item.getObject();

    // True shows favoff and false shows favon. One branch takes the tint from the app context and
    // the other from the view's context, but both use the same colour resource.
    if (request.isFavorite()) {
      holder.imgFav.setImageResource(R.drawable.favoff);
      holder.imgFav.setColorFilter(Utilities.context.getResources().getColor(R.color.colorPrimaryLight));
    } else {
      final Context context = holder.imgFav.getContext();
      holder.imgFav.setColorFilter(context.getResources().getColor(R.color.colorPrimaryLight));
      holder.imgFav.setImageResource(R.drawable.favon);
    }

    holder.imgFav.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Without saved user data the tap only shows the login message.
        if (!AppPreference.getInstance().userDataExists()) {
          Utilities.showMessage(MainAppBar.getInstance().getActivity(),
              Utilities.context.getString(R.string.must_login));
        } else {
          OnFavoriteClickListener onFavoriteClickListener = getOnFavoriteClickListener();
          if (onFavoriteClickListener != null) {
            onFavoriteClickListener.onFavoriteClick(request);
          }
        }
      }
    });

  }

}
