/*
 * Drives a drag-sortable grid of an offer's images over a list shared with the caller, which
 * getImagesList returns unchanged. Binding loads uploaded images by their uploaded path and others
 * from local files, scaled down. It also wires delete, which calls the server only for uploaded
 * images, and a tap that opens the gallery with every image's path. A long press starts a drag.
 * During the drag, move only records the latest positions, and onDrop applies them to the list as
 * a single remove and insert. Items are tracked by Image.getItemViewId through getItemId and
 * getPositionForId.
 */
package sa.miladex.taymar.controller.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.makeramen.dragsortadapter.DragSortAdapter;
import com.makeramen.dragsortadapter.NoForegroundShadowBuilder;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import sa.miladex.taymar.Logger;
import sa.miladex.taymar.R;
import sa.miladex.taymar.Utilities;
import sa.miladex.taymar.controller.activity.GalleryActivity;
import sa.miladex.taymar.controller.network.ApiInterface;
import sa.miladex.taymar.model.GeneralResponse;
import sa.miladex.taymar.model.offer.Image;
import sa.miladex.taymar.model.offer.UploadBody;
import sa.miladex.taymar.model.settings.AppPreference;
import sa.miladex.taymar.view.BitmapTransform;
import sa.miladex.taymar.view.MainAppBar;

public class AddOfferImagesAdapter extends DragSortAdapter<AddOfferImagesAdapter.ViewHolder> {

    /**
     * Passed as both the width and the height bound of BitmapTransform for local files.
     */
    public static final int IMAGE_FIXED_SIZE = 500;
    /**
     * Sent as the key ID of every delete request.
     */
    public long adId;

    /**
     * The constructor stores the caller's list itself, so the adds, removes and reorders done here
     * change that list.
     */
    public List<Image> imagesList;
    Context context;
    MaterialDialog progressDialog;
    /**
     * -1 means no pending move. move sets these two fields, and onDrop consumes and resets them.
     */
    int dragFromPosition = -1;
    int dragToPosition = -1;

    public AddOfferImagesAdapter(RecyclerView parent, List<Image> _imagesList, Context _context, long _adId) {
        super(parent);
        imagesList = _imagesList;
        context = _context;
        adId = _adId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_added_image, parent, false);
        ViewHolder vh = new ViewHolder(this, view);
        // These holder listeners log clicks and start drags. onBindViewHolder later replaces the
        // click listener, so only the long click stays with the holder.
        view.setOnClickListener(vh);
        view.setOnLongClickListener(vh);

        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        Image image = imagesList.get(position);

        // A non-empty uploaded path wins. Otherwise the image is read from its local file.
        if(image.getUploadedFilePath() != null && !image.getUploadedFilePath().isEmpty())
        {
            //We should render images from server
            Picasso.with(context)
                    .load(image.getUploadedFilePath())
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .into(holder.imgThumbnail);
        }else{

            Picasso.with(context)
                    .load(new File(image.getLocalFilePath()))
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .transform(new BitmapTransform(IMAGE_FIXED_SIZE, IMAGE_FIXED_SIZE))
                    .into(holder.imgThumbnail);
            image.setLocalFilePath(image.getLocalFilePath());
            // Each bind of a non-uploaded image gives it a fresh name from the clock. For example,
            // bound at millisecond 12345 it becomes "img_12345.jpg", and a later rebind replaces
            // that name.
            String imageName = "img_" + Calendar.getInstance().getTimeInMillis() + ".jpg";
            image.setFilename(imageName);

        }

        // The listener captures the bound position and reads the image at that index when tapped.
        holder.layoutDeleteThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Image image = imagesList.get(position);
                // Uploaded images are deleted on the server first and removed from the list
                // only on success. Others are removed from the list with no request.
                if(image.isUploaded()){
                    deleteImages(adId, image);
                }else{
                    doRemoveImage(image);
                }
            }
        });

        // The item whose id matches the one being dragged is kept invisible, so only its drag
        // shadow shows.
        holder.view.setVisibility(getDraggingId() == getItemId(position) ? View.INVISIBLE : View.VISIBLE);
        holder.view.postInvalidate();
        holder.view.setTag(image);

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The array follows list order. Each entry is chosen by isUploaded, not by the
                // path check used for the thumbnail.
                String[] imagesArray = new String[imagesList.size()];
                for (int i = 0; i < imagesList.size(); i++) {
                    if(imagesList.get(i).isUploaded()){
                        imagesArray[i] = imagesList.get(i).getUploadedFilePath();
                    }else{
                        imagesArray[i] = imagesList.get(i).getLocalFilePath();
                    }
                }

                // The start index comes from the Image set as the view's tag. indexOf matches with
                // equals and gives -1 if that image has left the list.
                context.startActivity(new Intent(MainAppBar.getInstance().getActivity(), GalleryActivity.class)
                        .putExtra("startPosition", imagesList.indexOf(v.getTag()))
                        .putExtra("urls", imagesArray));
            }
        });

        Logger.v("AddOfferFragment", "onBindView: " + position);
    }

    /**
     * Sends one Image holding only the last '/' segment of the uploaded path. For example,
     * "a/b/pic1.jpg" is sent as "pic1.jpg".
     */
    private void deleteImages(long adId, final Image imageToRemove) {
        Logger.i("AddOffer-deleteImages", "image: " + imageToRemove.getUploadedFilePath());

        ArrayList<Image> uploadingImagesList = new ArrayList<>();
        String[] imageUrlSplit = imageToRemove.getUploadedFilePath().split("/");
        Image newImage = new Image();
        newImage.setFilename( imageUrlSplit[imageUrlSplit.length-1]);

        uploadingImagesList.add(newImage);

        UploadBody uploadBody = new UploadBody();
        uploadBody.setKeyID(adId);
        uploadBody.setImages(uploadingImagesList);

        Logger.i("AddOffer-deleteImages", "Request uploadBody: " + uploadBody);

        // Each request overwrites the progressDialog field. The callbacks dismiss whichever dialog is
        // stored at that time.
        progressDialog = Utilities.progress(context);

        // Every callback dismisses the stored dialog only if it is still showing. On error or
        // failure the image stays in the list.
        ApiInterface.getInstance().deleteImages(AppPreference.getInstance().getSavedUser().getAccessToken(), uploadBody,
                new ApiInterface.NetworkCallback<GeneralResponse>(){
                    @Override
                    public void onSuccess(GeneralResponse result) {
                        if (context != null) {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();

                            // Removal from the list waits for the server's success.
                            doRemoveImage(imageToRemove);

                            Logger.i("Finished-deleteImages", "OnSuccess: " + result);
                            String message = result.getMessage();
                            if (Utilities.isValidString(message)) {
                                Utilities.showMessage(MainAppBar.getInstance().getActivity(),
                                        message);
                            }
                        }
                    }

                    @Override
                    public void onError(String messaage) {
                        if (context != null) {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();

                            Logger.i("Finished-deleteImages", "onError: " + messaage);
                            Utilities.showMessage(MainAppBar.getInstance().getActivity(), messaage);
                        }

                    }

                    @Override
                    public void onFailure(Throwable t) {
                        if (context != null) {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();

                            Logger.i("Finished-deleteImages", "onFailure: " + t);
                            // Shows the throwable's own message.
                            Utilities.showMessage(MainAppBar.getInstance().getActivity(),
                                    t.getMessage());
                        }
                    }
                });
    }

    /**
     * Appends at the end and redraws the whole grid.
     */
    public void addNewImage(Image newImage){

        imagesList.add(newImage);
        this.notifyDataSetChanged();
    }

    /**
     * Removes the first element equal to the given image. It does nothing if there is none.
     */
    private void doRemoveImage(Image imageToRemove) {
        imagesList.remove(imageToRemove);
        AddOfferImagesAdapter.this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty grid rather than an exception.
        return imagesList != null ? imagesList.size() : 0;
    }

    /**
     * Called repeatedly as the drag passes items. Only the latest pair is kept, and the list is
     * left unchanged until onDrop.
     */
    @Override
    public boolean move(final int fromPosition, final int toPosition) {

        Logger.v("AddOfferFragment",
                "Move " + fromPosition + " , " + toPosition);

        dragFromPosition = fromPosition;
        dragToPosition = toPosition;
        return true;

    }

    @Override
    public void onDrop() {
        super.onDrop();
        Logger.v("AddOfferFragment", "onDrop " + dragFromPosition + " , " + dragToPosition);
        if (dragToPosition != -1 && dragFromPosition != -1) {
            // For example, with [A,B,C], from 0 and to 2: removing A gives [B,C], and inserting at
            // 2 gives [B,C,A].
            imagesList.add(dragToPosition, imagesList.remove(dragFromPosition));
        }
        // The reset makes a later drop with no move leave the list alone.
        dragFromPosition = -1;
        dragToPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Linear search by item view id. An unknown id maps to 0, the same as the first item.
     */
    @Override
    public int getPositionForId(long id) {
        for (int i = 0; i < imagesList.size(); i++) {
            Image image = imagesList.get(i);
            if (image.getItemViewId() == id) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Drag tracking depends on these ids. If two images share an id, getPositionForId returns
        // the first of them.
        return imagesList.get(position).getItemViewId();
    }

    public List<Image> getImagesList() {
        return imagesList;
    }

    public static class ViewHolder extends DragSortAdapter.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        View view;
        View layoutDeleteThumbnail;
        ImageView imgThumbnail;

        public ViewHolder(DragSortAdapter adapter, View itemView) {
            super(adapter, itemView);

            view = itemView;
            imgThumbnail = view.findViewById(R.id.imgThumbnail);
            layoutDeleteThumbnail = view.findViewById(R.id.layoutDeleteThumbnail);

        }

        @Override
        public void onClick(@NonNull View view) {
            Logger.v("ImagesAdapter", "Item Clicked clicked!");
        }

        @Override
        public boolean onLongClick(@NonNull View view) {
            startDrag();
            return true;
        }

        @Override
        public View.DragShadowBuilder getShadowBuilder(View itemView, Point touchPoint) {
            return new NoForegroundShadowBuilder(itemView, touchPoint);
        }

    }
}
