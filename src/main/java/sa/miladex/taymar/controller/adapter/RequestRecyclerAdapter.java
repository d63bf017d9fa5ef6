/*
 * Lists Request rows with an edit button and a delete button. The base imgFav field holds the
 * imgEdit view, and its tap goes to the edit listener. The close view is shown only while the base
 * delete flag is set. A close tap needs saved user data and then goes to the favourite listener
 * with the request. The constructor sets the delete flag from its argument.
 */
package sa.miladex.taymar.controller.adapter;

import android.view.View;

import java.util.List;

import sa.miladex.taymar.R;
import sa.miladex.taymar.Utilities;
import sa.miladex.taymar.controller.callback.OnEditClickListener;
import sa.miladex.taymar.controller.callback.OnFavoriteClickListener;
import sa.miladex.taymar.controller.callback.OnListInteractionListener;
import sa.miladex.taymar.model.RecyclerItem;
import sa.miladex.taymar.model.Request;
import sa.miladex.taymar.model.settings.AppPreference;
import sa.miladex.taymar.view.MainAppBar;

public class RequestRecyclerAdapter extends OfferRecyclerViewAdapter {

  public RequestRecyclerAdapter(List<RecyclerItem> items,
                                int layoutResId, OnListInteractionListener listener,
                                boolean showDeleteIcon) {
    super(items, layoutResId, listener);
    // Runs before any RecyclerView attaches, so the notify inside has no observers yet.
    if (showDeleteIcon) {
      showDeleteIcon();
    } else {
      hideDeleteIcon();
    }

  }

  @Override
  protected void doHolderSetup(ViewHolder holder) {
    List<RecyclerItem> values = getValues();
    RecyclerItem item = values.get(holder.getAdapterPosition());
    // Each item's object must be a Request, or the cast throws.
    final Request request = (Request) item.getObject();
    // imgFav holds the edit view here, so this tap goes to the edit listener.
    holder.imgFav.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        OnEditClickListener onEditClickListener = getOnEditClickListener();
        if (onEditClickListener != null) {
          onEditClickListener.onEditClick(request);
        }
      }
    });

    // Visibility is set on every bind because a recycled holder keeps its last state.
    if (shouldShowDelete()) {
      holder.close.setVisibility(View.VISIBLE);
    } else {
      holder.close.setVisibility(View.GONE);
    }

    // A close tap is sent to the favourite listener, not to the edit listener.
    holder.close.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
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

  @Override
  protected void viewHolder(ViewHolder holder, View view) {
    holder.imgThumbnail = view.findViewById(R.id.imgThumbnail);
    holder.tvPrice = view.findViewById(R.id.tvPrice);
    holder.tvItemName = view.findViewById(R.id.tvItemName);
    holder.tvArea = view.findViewById(R.id.tvArea);
    holder.tvLocation = view.findViewById(R.id.tvLocation);
    // The edit icon is stored in imgFav, so anything touching imgFav acts on the edit control.
    holder.imgFav = view.findViewById(R.id.imgEdit);
    holder.imgShare = view.findViewById(R.id.imgShare);
    holder.close = view.findViewById(R.id.close);
    FontAdapter.getInstance(view.getContext().getApplicationContext())
        .applyAndalusFont(holder.tvPrice, holder.tvItemName, holder.tvArea, holder.tvLocation);
  }

}
