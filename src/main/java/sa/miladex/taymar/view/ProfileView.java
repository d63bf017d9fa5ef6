/*
 * Drives a profile screen built over an existing view tree: the constructor fills a menu list from
 * a string array, wires four fixed rows to report action keys through the listener, and reads four
 * menu labels into static fields shared by every instance. populate copies a ProfileResponse into
 * the name, bio, phone, avatar and stats views. Tapping the avatar, which becomes clickable only
 * after populate, offers camera or gallery. After a Dexter permission check, RxImagePicker copies
 * the chosen image into a file path fixed per instance, and prepareImage shows it, Base64-encodes
 * it and uploads it through ApiInterface. prepareImage depends on imgAvatar, which is looked up in
 * populateProfile, so populate must run before any image can be picked.
 */
package sa.miladex.taymar.view;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.mlsdev.rximagepicker.RxImageConverters;
import com.mlsdev.rximagepicker.RxImagePicker;
import com.mlsdev.rximagepicker.Sources;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import sa.miladex.taymar.R;
import sa.miladex.taymar.Utilities;
import sa.miladex.taymar.controller.adapter.FontAdapter;
import sa.miladex.taymar.controller.adapter.StringRecyclerAdapter;
import sa.miladex.taymar.controller.callback.OnListInteractionListener;
import sa.miladex.taymar.controller.network.ApiInterface;
import sa.miladex.taymar.model.GeneralResponse;
import sa.miladex.taymar.model.ProfileData;
import sa.miladex.taymar.model.ProfileResponse;
import sa.miladex.taymar.model.User;
import sa.miladex.taymar.model.offer.Image;
import sa.miladex.taymar.model.offer.UploadBody;
import sa.miladex.taymar.model.settings.AppPreference;

public class ProfileView {
    /**
     * Built from the construction time, so it stays the same for the object's life and every
     * picked image overwrites the same file.
     */
    private final String imageName;
    private final String fileName;
    /**
     * Target passed to RxImageConverters.uriToFile by both the gallery and camera paths.
     */
    private final File newfile;
    /**
     * Keys sent to the listener's onListInteraction; only LOGOUT, CONTACT_US, SHARE_APP and
     * VIEW_ABOUT are sent in this class.
     */
    public static final String ADD_REQUESTS = "addRequest";
    public static final String ADD_OFFER = "addOffer";
    public static final String CONTACT_US = "contactUs";
    public static final String SHARE_APP = "shareApp";
    public static final String VIEW_ABOUT = "viewAbout";
    public static final String LOGOUT = "logout";
    /**
     * Static and assigned in each constructor, so they hold the labels read by the most recently
     * built ProfileView and are null before the first one.
     */
    private static String REQUESTS;
    private static String INTERESTS;
    private static String OFFERS;
    private static String DRAFTS;
    private View view ;
    private final OnListInteractionListener<String> interactionListener;
    private String name;
    private String bio;
    private String mobile;
    private String website;
    private String details;
    private String imgUrl;
    private Disposable disposableUpload;
    private Disposable galleryDisposal;
    private CircleImageView imgAvatar ;
    private CustomTextView tvName ;
    private CustomTextView tvDescription ;
    private CustomTextView tvMobile ;
    private CustomTextView tvWebsite ;
    private CustomTextView tvStats ;
    private LinearLayoutManager linearLayoutManager ;
    private RecyclerView recyclerView;
    private String optionsTitles[];
    private final StringRecyclerAdapter adapter;
    private View itemLogout;
    private View itemContact;
    private View itemShare;
    private View itemAbout;

    /**
     * These accessors expose the static labels and return null until a ProfileView has been
     * constructed.
     */
    public static String INTERESTS() {
        return INTERESTS;
    }

    public static String REQUESTS() {
        return REQUESTS;
    }

    public static String OFFERS() {
        return OFFERS;
    }

    public static String DRAFTS() {
        return DRAFTS;
    }

    public ProfileView(View viewContainer , OnListInteractionListener<String> listener){
        view = viewContainer ;

        // Path under the public Pictures directory; mkdirs creates any missing parent folders and
        // does nothing if they already exist.
        String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/picFolder/";
        File newdir = new File(dir);
        newdir.mkdirs();
        // For a clock reading of 123456 ms this gives "img_123456.jpg", stored as dir +
        // "img_123456.jpg".
        imageName = "img_" + Calendar.getInstance().getTimeInMillis() + ".jpg";
        fileName = dir + imageName;
        newfile = new File(fileName);

        interactionListener = listener ;
        INTERESTS = view.getContext().getString(R.string.interest_list) ;
        REQUESTS = view.getContext().getString(R.string.orders) ;
        OFFERS = view.getContext().getString(R.string.my_offers);
        DRAFTS = view.getContext().getString(R.string.drafts_menu);
        linearLayoutManager = new LinearLayoutManager(view.getContext());
        recyclerView = view.findViewById(R.id.profileRecyclerView);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Menu titles come from the resources, not from profile data; Arrays.asList gives a
        // fixed-size list backed by the array.
        optionsTitles = viewContainer.getContext().getResources().getStringArray(R.array.profile_list_Offer_only_titles);
        List<String> items = Arrays.asList(optionsTitles);

        // The same listener is handed to the adapter, so list rows and the four fixed rows below
        // report to one place.
        adapter = new StringRecyclerAdapter(items, interactionListener) ;
        recyclerView.setAdapter(adapter);
        itemLogout = view.findViewById(R.id.itemLogout);
        itemContact = view.findViewById(R.id.itemContact);
        itemShare = view.findViewById(R.id.itemShare);
        itemAbout = view.findViewById(R.id.itemAbout);
        // Each fixed row forwards to a private method that sends its constant key.
        itemLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });
        itemShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareApp();
            }
        });
        itemContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contactUs();

            }
        });
        itemAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewAbout();
            }
        });

        // Applies the font only to the labels of the four fixed rows; the profile text views get
        // it in populateProfile.
        FontAdapter.getInstance(view.getContext().getApplicationContext())
                .applyAndalusFont(view.findViewById(R.id.tvContactUs),
                        view.findViewById(R.id.tvShareApp),
                        view.findViewById(R.id.tvAbout),
                        view.findViewById(R.id.tvLogout));
    }

    /**
     * Each action method checks for null because the constructor stores whatever listener it is
     * given; with null, taps do nothing.
     */
    private void viewAbout() {
        if (null != interactionListener){
            interactionListener.onListInteraction(VIEW_ABOUT);
        }
    }

    private void contactUs() {
        if (null != interactionListener){
            interactionListener.onListInteraction(CONTACT_US);
        }
    }

    private void shareApp() {
        if (null != interactionListener){
            interactionListener.onListInteraction(SHARE_APP);
        }
    }

    private void logout() {
        if (null != interactionListener){
            interactionListener.onListInteraction(LOGOUT);
        }
    }

    /**
     * Looks the views up again on every call and attaches the avatar click handler here, so image
     * picking is possible only after the first populate.
     */
    private void populateProfile(ProfileResponse profileResponse, View view) {
        // getData() is used without a null check; the user may be null but the data object itself
        // is dereferenced below.
        ProfileData data = profileResponse.getData();
        User user = data.getUser();
        imgAvatar = view.findViewById(R.id.imgAvatar);
        imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeImage();
            }
        });
        tvName =  view.findViewById(R.id.tvName);
        tvDescription =  view.findViewById(R.id.tvDetails);
        tvMobile =  view.findViewById(R.id.tvPhone);
        tvWebsite =  view.findViewById(R.id.tvWebsite);
        tvStats =  view.findViewById(R.id.tvStats);

        FontAdapter.getInstance(view.getContext().getApplicationContext()).applyAndalusFont(
                tvName ,
                tvDescription ,
                tvMobile ,
                tvWebsite ,
                tvStats

        );

        // When the user is null, the name, bio, mobile and image fields and their text views keep
        // whatever they held before.
        if (null != user ) {

            // Fallback order: full name, then user name, then "". For example, an empty full name
            // and user name "sara1" shows "sara1".
            if (Utilities.isValidString(user.getFullName())) {
                name = user.getFullName();
            } else if (Utilities.isValidString(user.getUserName())) {
                name = user.getUserName();
            } else {
                name = "";
            }

            tvName.setText(name);

            if (Utilities.isValidString(user.getBIO())) {
                bio = user.getBIO();
            } else {
                bio = "";
            }
            tvDescription.setText(bio);

            if (Utilities.isValidString(user.getMobile())) {
                mobile = user.getMobile();
            } else {
                mobile = "";
            }
            tvMobile.setText(mobile);

            // Without an image location, imgUrl becomes "" but the avatar keeps its current
            // picture; Picasso shows the placeholder while loading and on error.
            if (Utilities.isValidString(user.getImageLocation())) {
                imgUrl = user.getImageLocation();
                Picasso.with(view.getContext()).load(imgUrl)
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder)
                        .into(imgAvatar);
            } else {
                imgUrl = "";
            }

        }

        // Stats text depends on which counts are positive. With 3 ads and 2 requests,
        // profile_stats_both is formatted with 3 then 2. With 0 ads and 5 requests,
        // profile_stats_orders gets 5. With both at 0, the view is hidden.
        long advertismentsCount = data.getAdvertismentsCount();
        long requestsCount = data.getRequestsCount();
        // Set visible first so a later populate with nonzero counts undoes an earlier GONE.
        tvStats.setVisibility(View.VISIBLE);
        if (advertismentsCount > 0 && requestsCount> 0) {
            tvStats.setText(view.getContext().getString(R.string.profile_stats_both,
                    advertismentsCount,
                    requestsCount
                    )
            );
        } else if (requestsCount> 0) {
            tvStats.setText(view.getContext().getString(R.string.profile_stats_orders, requestsCount));
        } else if (advertismentsCount > 0) {
            tvStats.setText(view.getContext().getString(R.string.profile_stats_offer, advertismentsCount));
        } else {
            tvStats.setVisibility(View.GONE);
        }
    }

    /**
     * Delegates with the view captured by the constructor; the null check makes the call a no-op
     * only if that view was null.
     */
    public void populate(ProfileResponse profileResponse) {
        if (null != this.view) {
            populateProfile(profileResponse , view );
        }
    }


    /**
     * These accessors read the cached fields. Name, mobile and imgUrl are filled by
     * populateProfile; website and details are set only through the setters.
     */
    public String getName() {
        return name;
    }

    /**
     * Setters change only the cached field, not the displayed text, and return this so calls can
     * be chained.
     */
    public ProfileView setName(String name) {
        this.name = name;
        return this ;
    }

    public String getMobile() {
        return mobile;
    }

    public ProfileView setMobile(String mobile) {
        this.mobile = mobile;
        return this ;
    }

    public String getWebsite() {
        return website;
    }

    public ProfileView setWebsite(String website) {
        this.website = website;
        return this ;
    }

    public String getDetails() {
        return details;
    }

    public ProfileView setDetails(String details) {
        this.details = details;
        return this ;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public ProfileView setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
        return this ;
    }


    /**
     * Single-choice dialog with nothing preselected (-1). Index 0 starts the camera path and any
     * other index starts the gallery path. Returning true accepts the selection.
     */
    private void takeImage() {
        new MaterialDialog.Builder(MainAppBar.getInstance().getActivity())
                .title(MainAppBar.getInstance().getActivity().getString(R.string.choose_image))
                .items(R.array.cameraDialogList)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        if (which == 0) {
                            // camera
                            cameraClicked();
                        }else {
                            galleryClicked();
                        }
                        return true;
                    }
                }).show();
    }

    /**
     * The gallery path asks only for WRITE_EXTERNAL_STORAGE. A grant starts the picker, a denial
     * shows the shared permissions message, and a rationale request goes to
     * showPermissionRationaleMessage.
     */
    private void galleryClicked() {
        Dexter.withActivity(MainAppBar.getInstance().getActivity())
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override public void onPermissionGranted(PermissionGrantedResponse response) {
                        chooseFromGallery();
                    }

                    @Override public void onPermissionDenied(PermissionDeniedResponse response) {
                        Utilities.showMessage(MainAppBar.getInstance().getActivity(),
                                Utilities.context.getString(R.string.permissions_nedded));
                    }

                    @Override public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        showPermissionRationaleMessage(token);
                    }
                }).check();
    }

    /**
     * The picked Uri is copied into newfile before prepareImage runs. Errors from picking or
     * copying go to Utilities.imageFailed instead of the consumer.
     */
    private void chooseFromGallery() {
        RxImagePicker.with(Utilities.context)
                .requestImage(Sources.GALLERY)
                .flatMap(new Function<Uri, ObservableSource<File>>() {
                    @Override public ObservableSource<File> apply(@NonNull Uri uri) throws Exception {
                        // Uses the profile view's context for the copy, while the camera path uses
                        // the activity.
                        return RxImageConverters.uriToFile(view.getContext(), uri, newfile);
                    }
                })
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(@NonNull File file) throws Exception {
                        prepareImage(file);
                    }
                }, Utilities.imageFailed);
    }

    /**
     * Works on the UI: it assumes populateProfile has already set imgAvatar, and it replaces the
     * avatar before the upload result is known.
     */
    private void prepareImage(File file) {
        UploadBody body = new UploadBody();
        List<Image> imagesList = new ArrayList<>();
        // Decodes the file with size arguments 200 by 200, so the upload is the reduced bitmap,
        // not the full file.
        imgAvatar.setImageBitmap(BitmapHelper.decodeFile(file.getPath() , 200 , 200 , true));
        // Reads the bitmap back from the ImageView, so what gets encoded is exactly what is shown.
        // The cast relies on setImageBitmap having installed a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) imgAvatar.getDrawable()).getBitmap();
        String encoded = ImageBase64.encodeTobase64(bitmap) ;
        Image image = new Image();
        image.setBase64(encoded);
        // Always one image with the fixed name "profile.jpg", whatever file was picked.
        image.setFilename("profile.jpg");
        imagesList.add(image);
        body.setImages(imagesList);
        // Authenticates with the saved user's access token; no saved user means getAccessToken is
        // called on whatever getSavedUser returns.
        ApiInterface.getInstance().changeProfileImage(AppPreference.getInstance().getSavedUser().getAccessToken(),
                body, new ApiInterface.NetworkCallback<GeneralResponse>() {
                    // All three callbacks only show a message when its text is non-empty, and they
                    // swallow any exception thrown while showing it, so a failed toast or dialog
                    // cannot crash the callback.
                    @Override
                    public void onSuccess(GeneralResponse result) {
                        try {
                            if (Utilities.isValidString(result.getMessage())) {
                                Utilities.showMessage(MainAppBar.getInstance().getActivity(), result.getMessage());
                            }
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onError(String message) {
                        try {
                            if (Utilities.isValidString(message)) {
                                Utilities.showMessage(MainAppBar.getInstance().getActivity(), message);
                            }
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        try {
                            if (Utilities.isValidString(t.getMessage())) {
                                Utilities.showMessage(MainAppBar.getInstance().getActivity(), t.getMessage());
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
    }

    /**
     * The camera path needs both CAMERA and WRITE_EXTERNAL_STORAGE. If everything is granted it
     * takes the photo; if any permission is permanently denied it shows the message. A plain
     * denial with none permanent shows nothing.
     */
    private void cameraClicked() {
        Dexter.withActivity(MainAppBar.getInstance().getActivity())
                .withPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            takePhotoInternally();
                        } else if (report.isAnyPermissionPermanentlyDenied()) {
                            Utilities.showMessage(MainAppBar.getInstance().getActivity(),
                                    Utilities.context.getString(R.string.permissions_nedded));
                        }
                    }

                    // Dexter asks for a rationale here for the whole permission set; it reuses the
                    // same dialog as the gallery path.
                    @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
                                                                             PermissionToken token) {
                        showPermissionRationaleMessage(token);
                    }
                }).check();
    }

    /**
     * Same flow as chooseFromGallery, with Sources.CAMERA and the activity as context for the
     * copy; the result also lands in newfile.
     */
    private void takePhotoInternally() {
        RxImagePicker.with(Utilities.context)
                .requestImage(Sources.CAMERA)
                .flatMap(new Function<Uri, ObservableSource<File>>() {
                    @Override public ObservableSource<File> apply(@NonNull Uri uri) throws Exception {
                        return RxImageConverters.uriToFile(MainAppBar.getInstance().getActivity(), uri, newfile);
                    }
                })
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(@NonNull File file) throws Exception {
                        prepareImage(file);
                    }
                }, Utilities.imageFailed);
    }


    /**
     * Every rationale request must end in continuePermissionRequest or cancelPermissionRequest for
     * Dexter to move on. The first callback continues the request and the second cancels it, and
     * both close the dialog.
     */
    protected void showPermissionRationaleMessage(PermissionToken token){
        Activity activity = MainAppBar.getInstance().getActivity() ;
        Utilities.showMessage(activity,
                activity.getString(R.string.permissions_nedded)
                , new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Continuing lets Dexter show the system permission prompt and later report to the
                // listener that asked.
                token.continuePermissionRequest();
                dialog.dismiss();
            }
        } , new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Cancelling ends the request, so the listener receives the denial result instead.
                token.cancelPermissionRequest();
                dialog.dismiss();
            }
        });
    }
}
