/*
 * Shows one image in a page, in either a zoomable or a plain ImageView picked by a flag, and loads
 * it with Picasso. The image string and the two flags travel in the arguments Bundle built by
 * newInstance. The listener is set directly on the instance. Remote images report a tap on the
 * page to that listener with the image string; local files do not.
 */
package sa.miladex.taymar.controller.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

import sa.miladex.taymar.R;
import sa.miladex.taymar.controller.callback.OnListInteractionListener;
import sa.miladex.taymar.view.BitmapTransform;
import sa.miladex.taymar.view.ImageViewZoom;

public class ImageFragment extends Fragment {
    // the fragment initialization parameters,
    private static final String ARG_IMAGE = "section_number";
    private static final String ARG_IS_CENTER_CROP = "isCenterCrop";
    private static final String ARG_IS_ENABLE_ZOOM = "isEnableZoom";
    /**
     * The listener is not stored in the arguments, so it exists only on the instance newInstance
     * built.
     */
    private OnListInteractionListener mListener;

    public ImageFragment() {
    }

    public ImageFragment setListener(OnListInteractionListener listener) {
        this.mListener = listener;
        return this;
    }

    /**
     * Returns a new instance of this fragment showing the given image.
     */
    public static ImageFragment newInstance(String image, boolean isCenterCrop, boolean isEnableZoom,
                                            OnListInteractionListener listener) {
        // Missing flags fall back to false in onCreateView.
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_IMAGE, image);
        args.putBoolean(ARG_IS_CENTER_CROP, isCenterCrop);
        args.putBoolean(ARG_IS_ENABLE_ZOOM, isEnableZoom);
        fragment.setArguments(args);
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.item_details_image, container, false);
        ImageViewZoom imgZoomThumbnail = rootView.findViewById(R.id.imgZoomThumbnail);
        ImageView imgNoZoomThumbnail = rootView.findViewById(R.id.imgNoZoomThumbnail);
        // getArguments() is used without a null check, so the fragment must be created through
        // newInstance.
        final String imageLocation = getArguments().getString(ARG_IMAGE);
        boolean isCenterCrop = getArguments().getBoolean(ARG_IS_CENTER_CROP, false);
        boolean isEnableZoom = getArguments().getBoolean(ARG_IS_ENABLE_ZOOM, false);
        ImageView imageView;
        // Only one of the two image views is visible, and the image loads into that one.
        if (isEnableZoom) {
            imgNoZoomThumbnail.setVisibility(View.GONE);
            imgZoomThumbnail.setVisibility(View.VISIBLE);
            imageView = imgZoomThumbnail;
        } else {
            imgNoZoomThumbnail.setVisibility(View.VISIBLE);
            imgZoomThumbnail.setVisibility(View.GONE);
            imageView = imgNoZoomThumbnail;
        }

        // Without the flag, the view keeps the scale type set in its layout.
        if (isCenterCrop)
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A non-empty string not starting with http, ftp, www or taymar.sa is treated as a file
        // path; for example "/sdcard/a.jpg" loads from disk, while a value starting with http, or
        // a null or empty one, goes to the branch below.
        if (imageLocation != null && !imageLocation.isEmpty()
                && !imageLocation.startsWith("http") && !imageLocation.startsWith("ftp") && !imageLocation.startsWith("www")  && !imageLocation.startsWith("taymar.sa")) {
            // Local files are scaled by BitmapTransform to the screen's pixel width and height.
            Picasso.with(getActivity())
                    .load(new File(imageLocation))
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .transform(new BitmapTransform(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels))
                    .into(imageView);
        } else {
            Picasso.with(getActivity())
                    .load(imageLocation)
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .into(imageView);
            // The tap handler is attached only in this remote branch and passes the image string
            // to the listener.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onListInteraction(imageLocation);
                    }
                }
            });
        }
        return rootView;
    }
}
