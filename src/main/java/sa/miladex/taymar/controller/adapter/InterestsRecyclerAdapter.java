/*
 * Shows a list of Interest entries, one row per entry, with the address as the title and the count
 * as the value. Tapping a row passes that Interest to the listener. Tapping the delete icon opens
 * a confirmation dialog. On confirm, deleteInterest shows a progress dialog and sends the saved
 * user and the interest ID to the API. The callbacks close the progress dialog, and on success
 * they remove the entry from the same list object the caller passed in, then redraw every row.
 */
package sa.miladex.taymar.controller.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import sa.miladex.taymar.R;
import sa.miladex.taymar.Utilities;
import sa.miladex.taymar.controller.callback.OnListInteractionListener;
import sa.miladex.taymar.controller.network.ApiInterface;
import sa.miladex.taymar.model.GeneralResponse;
import sa.miladex.taymar.model.User;
import sa.miladex.taymar.model.interest.Interest;
import sa.miladex.taymar.model.settings.AppPreference;
import sa.miladex.taymar.view.CustomTextView;

public class InterestsRecyclerAdapter extends RecyclerView.Adapter<InterestsRecyclerAdapter.ViewHolder> {

  private final List<Interest> mValues;
  private final OnListInteractionListener<Interest> mListener;
  private Context context;
  /**
   * Holds the progress dialog of the latest delete so the network callbacks can close it; each new
   * delete overwrites it.
   */
  MaterialDialog progress = null;

  public InterestsRecyclerAdapter(Context context, List<Interest> items,
                                  OnListInteractionListener<Interest> listener) {
    this.context = context;
    mValues = items;
    mListener = listener;

  }

  @Override
  public InterestsRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.interest_list_item, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(final InterestsRecyclerAdapter.ViewHolder holder, int position) {
    final Interest interest = mValues.get(position);
    holder.tvItemName.setText(interest.getAddress());
    // Appending "" turns the int count into text, since setText with an int would be read as a
    // string resource ID.
    holder.tvItemCount.setText(interest.getCount() + "");

    // The listener is set again on every bind and captures this row's Interest, so a recycled
    // holder never reports the item it showed before.
    holder.mView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (mListener != null) {
          mListener.onListInteraction(interest);
        }
      }
    });

    holder.imgDelete.setImageResource(R.drawable.ico_delete);
    holder.imgDelete.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        new MaterialDialog.Builder(InterestsRecyclerAdapter.this.context)
            .title(InterestsRecyclerAdapter.this.context.getString(R.string.confirm_delete))
            .contentGravity(GravityEnum.END)
            .itemsGravity(GravityEnum.END)
            .typeface("DroidKufi-Regular.ttf", "DroidKufi-Regular.ttf")
            .titleGravity(GravityEnum.END)
            .content(InterestsRecyclerAdapter.this.context.getString(R.string.confirm_delete_interest_message))
            .positiveText(InterestsRecyclerAdapter.this.context.getString(R.string.ok))
            .negativeText(InterestsRecyclerAdapter.this.context.getString(R.string.cancel))
            .onPositive(new MaterialDialog.SingleButtonCallback() {
              @Override
              public void onClick(@NonNull MaterialDialog dialog,
                                  @NonNull DialogAction which) {
                // Only the positive button deletes; cancel or dismissing the dialog leaves the
                // list as it is.
                InterestsRecyclerAdapter.this.deleteInterest(interest);
              }
            })
            .show();

      }
    });

  }

  @Override
  public int getItemCount() {
    return mValues.size();
  }

  private void deleteInterest(final Interest interest) {
    // The dialog is shown before the request is sent, and each of the three callbacks closes it
    // before doing anything else.
    progress = Utilities.progress(context);
    // The user comes from saved preferences, not from the adapter, and is sent along with the
    // interest ID.
    User user = AppPreference.getInstance().getSavedUser();
    ApiInterface.getInstance().deleteInterest(user, interest.getInterestID(), new ApiInterface.NetworkCallback<GeneralResponse>() {
      @Override
      public void onSuccess(GeneralResponse result) {
        if (progress != null && progress.isShowing()) {
          progress.dismiss();
        }

        if (progress != null && progress.isShowing()) {
          progress.dismiss();
        }

        // remove(Object) drops the first entry equal to this Interest, found by equals rather than
        // by position; if no entry matches, the list is left as it was.
        mValues.remove(interest);
        // Every row is redrawn because the removed row's position is never tracked.
        InterestsRecyclerAdapter.this.notifyDataSetChanged();
      }

      @Override
      public void onError(String message) {
        if (progress != null && progress.isShowing()) {
          progress.dismiss();
        }

        Utilities.showMessage(context, message);
      }

      @Override
      public void onFailure(Throwable t) {
        if (progress != null && progress.isShowing()) {
          progress.dismiss();
        }

        // Transport failures show the throwable's message, while onError shows the server's
        // message.
        Utilities.showMessage(context, t.getMessage());
      }
    });
  }

  public class ViewHolder extends RecyclerView.ViewHolder {
    public CustomTextView tvItemName;
    public CustomTextView tvItemCount;
    public ImageView imgDelete;
    public View mView;

    ViewHolder(View view) {
      super(view);
      mView = view;
      this.tvItemName = view.findViewById(R.id.tvItemTitle);
      this.tvItemCount = view.findViewById(R.id.tvItemValue);
      // The view with id imgArrow serves as the delete button, and bind sets its icon.
      this.imgDelete = view.findViewById(R.id.imgArrow);
      // Only the name text gets the font, and only once when the holder is created, so recycled
      // rows keep it.
      FontAdapter.getInstance(view.getContext().getApplicationContext()).applyAndalusFont(tvItemName);
    }
  }

}
