/*
 * Lets the signed-in user edit their profile and send it to the server. onCreateView reads the
 * saved user from AppPreference, finds and configures the form views, fills them through
 * adjustViewData and wires the clicks. A new avatar comes from the camera or the gallery: Dexter
 * asks for permissions, RxImagePicker copies the picked image into newfile, and prepareImage shows
 * it and uploads it as base64 in a request of its own. A location chosen in MapsActivity is kept
 * in latLng and drawn on the embedded map. Saving copies every field into user and calls
 * updateUser with this fragment as the callback, whose onSuccess stores the user the server
 * returns.
 */
package sa.miladex.taymar.controller.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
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
import java.util.Calendar;
import java.util.List;

import sa.miladex.taymar.R;
import sa.miladex.taymar.Utilities;
import sa.miladex.taymar.controller.activity.MapsActivity;
import sa.miladex.taymar.controller.activity.MobileConfirmActivity;
import sa.miladex.taymar.controller.callback.OnListInteractionListener;
import sa.miladex.taymar.controller.network.ApiInterface;
import sa.miladex.taymar.model.GeneralResponse;
import sa.miladex.taymar.model.RegisterResponse;
import sa.miladex.taymar.model.User;
import sa.miladex.taymar.model.offer.Image;
import sa.miladex.taymar.model.offer.UploadBody;
import sa.miladex.taymar.model.settings.AppPreference;
import sa.miladex.taymar.view.BitmapHelper;
import sa.miladex.taymar.view.CustomButton;
import sa.miladex.taymar.view.CustomTextView;
import sa.miladex.taymar.view.EditItemList;
import sa.miladex.taymar.view.ImageBase64;
import sa.miladex.taymar.view.MainAppBar;

/**
 * The fragment is its own click listener and its own switch listener, so onClick and
 * onCheckedChanged tell the source views apart by id or by the switch state.
 */
public class EditProfileFragment extends BaseFragment implements OnListInteractionListener<String>, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Passed to interactionListener when the password row is tapped, so the host can open the
     * password screen.
     */
    public static final String CHANGE_PASSWORD = "ChangePassword";
    public static final String EDIT_PROFILE_KEY = "editProfile";
    /**
     * Tags the MapsActivity launch so that onActivityResult can tell its result apart from other
     * requests.
     */
    public static final int REQUEST_LOCATION_CODE = 9090;
    /**
     * Static, so it is shared by every instance, and the last listener given through newInstance
     * or setInteractionListener is the one onClick uses.
     */
    private static OnListInteractionListener<String> interactionListener;
    private EditItemList userName, fullName, email, bio, facebook, instagram, twitter, google;
    private CustomTextView mobile;
    private CustomButton bt_update;
    private SupportMapFragment mapFragment;
    private View location;
    private View mapContainer;
    /**
     * Starts as the saved user's position when there is one, is replaced by a result from
     * MapsActivity, and is written into user only when the form is saved.
     */
    private LatLng latLng;
    private View password;
    private User user;
    private SwitchCompat switchCompat_sex;
    private CustomTextView txt_sex;
    private View editProfile_mainView;
    /**
     * Holds male at index 0 and female at index 1; the sex dialog maps the index of the tapped row
     * back to this list.
     */
    List<String> sexList;
    private String fileName;
    /**
     * The camera and gallery flows both copy into this one file, so a later pick overwrites an
     * earlier one during the same view.
     */
    private File newfile;
    private CircleImageView imgAvatar;
    private CustomTextView editAvatarImage;
    /**
     * Holds whichever pick subscription started last, camera or gallery, so that onDestroy can
     * dispose it.
     */
    private Disposable galleryDisposal;
    private String imageName;
    private Disposable disposableUpload;

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the number when the screen comes back, for example after
        // MobileConfirmActivity, so a newly confirmed mobile shows without rebuilding the form.
        // mobile is null until onCreateView has run.
        if (AppPreference.getInstance().getSavedUser() != null && mobile != null) {
            mobile.setText(AppPreference.getInstance().getSavedUser().getMobile());
        }

    }

    @Override
    public void onDestroy() {
        // A pick still pending when the screen goes must not reach its views.
        if (galleryDisposal != null)
            galleryDisposal.dispose();
        super.onDestroy();
    }


    /**
     * Writes the static field, so the listener applies to all instances and not only this one.
     */
    public void setInteractionListener(OnListInteractionListener<String> interactionListener) {
        this.interactionListener = interactionListener;
    }

    @Override
    public void onListInteraction(String item) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);

        // This user object is what the form is filled from and what onClick edits and sends on
        // save.
        user = AppPreference.getInstance().getSavedUser();

        // The target folder is picFolder inside the public Pictures directory on external storage,
        // which is why both pick flows ask for WRITE_EXTERNAL_STORAGE.
        String dir = Environment.getExternalStoragePublicDirectory
                (Environment.DIRECTORY_PICTURES) + "/picFolder/";
        File newdir = new File(dir);
        // The return value is ignored, so a folder that already exists leaves this step with
        // nothing to do.
        newdir.mkdirs();

        // Named from the current time, so a view created at 1500000000000 ms writes to
        // img_1500000000000.jpg; the name is fixed for the lifetime of this view.
        imageName = "img_" + Calendar.getInstance().getTimeInMillis() + ".jpg";
        fileName = dir + imageName;
        newfile = new File(fileName);

        imgAvatar = view.findViewById(R.id.imgAvatar);

        // The avatar and the edit label below both open the same camera or gallery chooser.
        imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takeImage();
            }
        });
        editAvatarImage = view.findViewById(R.id.editProfile_editImage);
        editAvatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takeImage();
            }
        });


        // progressBar is inherited; showLoading toggles it against editProfile_mainView.
        progressBar = view.findViewById(R.id.progress_bar);
        editProfile_mainView = view.findViewById(R.id.editProfile_mainView);

        userName = view.findViewById(R.id.editProfile_userName);
        userName.setType(EditItemList.TYPE_TEXT);
        userName.setHint(R.string.hint_username);
        userName.showHideBottomDivider(false);

        fullName = view.findViewById(R.id.editProfile_fullName);
        fullName.setType(EditItemList.TYPE_TEXT);
        fullName.setHint(R.string.hint_fullname);
        fullName.showHideBottomDivider(false);

        password = view.findViewById(R.id.editProfile_password);
        password.setOnClickListener(this);

        email = view.findViewById(R.id.editProfile_email);
        email.setType(EditItemList.TYPE_TEXT);
        email.setHint(R.string.hint_email);
        email.showHideBottomDivider(false);

        mobile = view.findViewById(R.id.editProfile_txt_phone);

        bio = view.findViewById(R.id.editProfile_bio);
        // Caps the bio input at 100 characters.
        bio.setMaxLengthOnEditText(100);
        bio.setType(EditItemList.TYPE_TEXT);
        bio.setHint(R.string.hint_bio);
        bio.showHideBottomDivider(false);


        location = view.findViewById(R.id.editProfile_location);
        location.setOnClickListener(this);
        // The map is shown only after a marker has been drawn; until then, and after a failure,
        // the container is hidden.
        mapContainer = location.findViewById(R.id.offer_list_map);
        View dividerMap = location.findViewById(R.id.dividerr_list_map);
        dividerMap.setVisibility(View.GONE);
        // Looked up in the child fragment manager because the map is nested inside this fragment's
        // layout; if it is not found, no map is drawn here.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        if (user.getLatLng() != null) {
            latLng = user.getLatLng();
        }
        if (mapFragment != null) {
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // Any exception while drawing the marker, such as one from a position that was
                    // never set, hides the map container instead of leaving an empty map.
                    try {
                        mapContainer.setVisibility(View.VISIBLE);
                        googleMap.clear();
                        googleMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_purple_dark_pin)));
                        // Zoom level 12 frames the marker at roughly city scale.
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));

                    } catch (Exception ex) {
                        mapContainer.setVisibility(View.GONE);
                    }
                }
            });
        }

        facebook = view.findViewById(R.id.editProfile_facebook);
        facebook.setHint(getString(R.string.accountFacebook));
        facebook.showHideBottomDivider(false);
        instagram = view.findViewById(R.id.editProfile_instagram);
        instagram.setHint(getString(R.string.accountInstagram));
        instagram.showHideBottomDivider(false);
        twitter = view.findViewById(R.id.editProfile_twitter);
        twitter.setHint(getString(R.string.accountTwitter));
        twitter.showHideBottomDivider(false);
        google = view.findViewById(R.id.editProfile_google);
        google.setHint(getString(R.string.accountGoogle));
        google.showHideBottomDivider(false);


        facebook.setType(EditItemList.TYPE_TEXT);
        instagram.setType(EditItemList.TYPE_TEXT);
        twitter.setType(EditItemList.TYPE_TEXT);
        google.setType(EditItemList.TYPE_TEXT);


        bt_update = view.findViewById(R.id.editProfile_save);
        bt_update.setOnClickListener(this);

        switchCompat_sex = view.findViewById(R.id.switchValue);
        switchCompat_sex.setOnCheckedChangeListener(this);
        txt_sex = view.findViewById(R.id.editProfile_txt_sex);

        // Marks this fragment as the one on screen and turns the shared app bar into a back button
        // that acts like the system back key.
        Utilities.currentShownFragment = this;
        MainAppBar.getInstance().show().setLeftIcon(R.drawable.backarrowpurple)
                .hideRightContainer().setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainAppBar.getInstance().getActivity().onBackPressed();
            }
        });

        // Must run after every view above has been found, because it writes straight into them.
        adjustViewData();


        sexList = new ArrayList<>();
        sexList.add(getString(R.string.male));
        sexList.add(getString(R.string.female));

        // Choosing a row sets only the label; onClick copies the label into user when the form is
        // saved, so the last choice from this dialog or from the switch wins.
        view.findViewById(R.id.interestOptionsItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MaterialDialog.Builder(getActivity())
                        .items(sexList)
                        .title(R.string.profile_sex)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                txt_sex.setText(sexList.get(which));
                            }
                        })
                        .show();
            }
        });

        view.findViewById(R.id.layoutMobileEditProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The mobile field cannot be edited here; the number changes through
                // MobileConfirmActivity, and onResume shows the new value.
                startActivity(new Intent(getActivity(), MobileConfirmActivity.class));

            }
        });

        return view;
    }

    private void adjustViewData() {

        // Picasso shows the placeholder while the image loads and again if loading fails.
        if (Utilities.isValidString(user.getImageLocation())) {

            String imgUrl = user.getImageLocation();

            Picasso.with(getContext()).load(imgUrl).placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder).into(imgAvatar);
        }
        // Only the optional fields are null-checked, so a null value leaves the hint visible
        // instead of overwriting it.
        if (user.getFullName() != null)
            fullName.setText(user.getFullName());
        if (user.getBIO() != null)
            bio.setText(user.getBIO());
        userName.setText(user.getUserName());
        email.setText(user.getEmail());
        txt_sex.setText(user.getSex());
        mobile.setText(user.getMobile());
        if (user.getFacebookURL() != null)
            facebook.setText(user.getFacebookURL());
        if (user.getTwitterURL() != null)
            twitter.setText(user.getTwitterURL());
        if (user.getInstagramURL() != null)
            instagram.setText(user.getInstagramURL());
        if (user.getGooglePlusURL() != null)
            google.setText(user.getGooglePlusURL());
    }

    private void takeImage() {
        // Each tap builds a new dialog from the cameraDialogList array, on the activity held by
        // MainAppBar.
        new MaterialDialog.Builder(MainAppBar.getInstance().getActivity()).title(MainAppBar.getInstance().getActivity().getString(R.string.choose_image)).items(R.array.cameraDialogList)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Index 0 opens the camera; every other index opens the gallery.
                        if (which == 0) {
                            cameraClicked();
                        } else {
                            galleryClicked();
                        }
                        return true; // allow selection
                    }
                })
                .show();
    }

    private void galleryClicked() {
        // The gallery flow asks only for storage access, since it needs no camera.
        Dexter.withActivity(MainAppBar.getInstance().getActivity())
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        chooseFromGallery();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        Utilities.showMessage(MainAppBar.getInstance().getActivity(), Utilities.context.getString(R.string.permissions_nedded));
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        showPermissionRationaleMessage(token);
                    }
                }).check();
    }

    private void chooseFromGallery() {
        // Emits the picked Uri, copies it into newfile through flatMap, then hands the file to
        // prepareImage; errors go to Utilities.imageFailed.
        galleryDisposal = RxImagePicker.with(Utilities.context).requestImage(Sources.GALLERY)
                .flatMap(new Function<Uri, ObservableSource<File>>() {
                    @Override
                    public ObservableSource<File> apply(@NonNull Uri uri) throws Exception {
                        return RxImageConverters.uriToFile(getContext(), uri, newfile);
                    }
                })
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(@NonNull File file) throws Exception {
                        prepareImage(file);
                    }
                }, Utilities.imageFailed);
    }

    private void prepareImage(final File file) {
        UploadBody body = new UploadBody();
        List<Image> imagesList = new ArrayList<>();
        // The arguments 200, 200 and true are passed to BitmapHelper.decodeFile, and its result is
        // shown at once as the new avatar.
        imgAvatar.setImageBitmap(BitmapHelper.decodeFile(file.getPath(), 200, 200, true));

        // The bitmap is read back from the view, so the uploaded bytes are exactly the ones
        // displayed. This relies on the drawable set one line above being a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) imgAvatar.getDrawable()).getBitmap();
        String base64ImageStr = ImageBase64.encodeTobase64(bitmap);
        final Image image = new Image();
        image.setBase64(base64ImageStr);
        // The upload is always named profile.jpg, whatever the local file is called.
        image.setFilename("profile.jpg");
        imagesList.add(image);
        body.setImages(imagesList);

        // Sent right away with the saved user's access token, independent of the Save button; a
        // success only shows the server message and does not change the saved user or its image
        // URL.
        ApiInterface.getInstance().changeProfileImage(AppPreference.getInstance().getSavedUser().getAccessToken(), body, new ApiInterface.NetworkCallback<GeneralResponse>() {
            @Override
            public void onSuccess(GeneralResponse result) {

                // Each callback swallows any exception from showing the message, so a reply after
                // the screen is gone does not crash the app.
                try {
                    if (Utilities.isValidString(result.getMessage()))
                        Utilities.showMessage(MainAppBar.getInstance().getActivity(), result.getMessage());

                } catch (Exception err) {

                }

            }

            @Override
            public void onError(String message) {

                try {

                    if (Utilities.isValidString(message))
                        Utilities.showMessage(MainAppBar.getInstance().getActivity(), message);

                } catch (Exception err) {

                }

            }

            @Override
            public void onFailure(Throwable t) {
                try {

                    if (Utilities.isValidString(t.getMessage()))
                        Utilities.showMessage(MainAppBar.getInstance().getActivity(), t.getMessage());

                } catch (Exception err) {

                }
            }
        });


    }

    private void cameraClicked() {
        // The camera flow needs both the camera and storage, because the photo is copied into
        // newfile as well.
        Dexter.withActivity(MainAppBar.getInstance().getActivity())
                .withPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // A photo is taken only when both permissions are granted. If one is
                        // denied but not permanently, nothing is shown and the user can simply try
                        // again.
                        if (report.areAllPermissionsGranted()) {
                            takePhotoInternally();
                        } else if (report.isAnyPermissionPermanentlyDenied()) {
                            Utilities.showMessage(MainAppBar.getInstance().getActivity(), Utilities.context.getString(R.string.permissions_nedded));
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        showPermissionRationaleMessage(token);
                    }
                }).check();
    }

    private void takePhotoInternally() {
        // Same chain as chooseFromGallery, with the camera as the source and the same target file
        // and error handler.
        galleryDisposal = RxImagePicker.with(Utilities.context).requestImage(Sources.CAMERA)
                .flatMap(new Function<Uri, ObservableSource<File>>() {
                    @Override
                    public ObservableSource<File> apply(@NonNull Uri uri) throws Exception {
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

    protected void showPermissionRationaleMessage(final PermissionToken token) {
        Activity activity = MainAppBar.getInstance().getActivity();
        // The first callback continues the Dexter request and the second cancels it; either way
        // the token is resolved and the dialog closes.
        Utilities.showMessage(activity, activity.getString(R.string.permissions_nedded), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                token.continuePermissionRequest();
                dialog.dismiss();
            }
        }, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                token.cancelPermissionRequest();
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onSuccess(Object result) {
        showLoading(false);

        // Any other result type only hides the loading state.
        if (result instanceof RegisterResponse) {
            // The server's copy of the user, with its AccessToken, becomes the saved user.
            AppPreference.getInstance().saveUser(((RegisterResponse) result).getData());
            String msg = ((RegisterResponse) result).getMessage();

            if (Utilities.isValidString(msg)) {
                Utilities.showMessage(getActivity(), msg);
            }
        }
    }

    @Override
    public void onFailure(Throwable t) {
        // The form is shown again before the base class handles the error, so the user can retry.
        showLoading(false);

        super.onFailure(t);
    }

    @Override
    public void onError(String message) {
        showLoading(false);
        super.onError(message);
    }

    /**
     * Puts the listener and arguments on the fragment before it is attached.
     */
    public static EditProfileFragment newInstance(OnListInteractionListener listener, Bundle bundle) {
        EditProfileFragment fragment = new EditProfileFragment();
        fragment.setInteractionListener(listener);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.editProfile_save) {
            showLoading(true);

            // Every field is written into user before the request, so the held object already has
            // the edits when the reply arrives.
            user.setSex(txt_sex.getText().toString());
            user.setFullName(fullName.getText());
            user.setBIO(bio.getText());
            user.setUserName(userName.getText());
            user.setEmail(email.getText().toString());
            user.setMobile(mobile.getText().toString());
            user.setFacebookURL(facebook.getText());
            user.setInstagramURL(instagram.getText());
            user.setGooglePlusURL(google.getText());
            user.setTwitterURL(twitter.getText());
            // latLng is still null here if the user had no saved position and picked none.
            user.setLatLng(latLng);

            // This fragment is the callback. The reply arrives in onSuccess, onError or onFailure
            // below, and each of them calls showLoading(false) to bring the form back.
            ApiInterface.getInstance().updateUser(user, this);

        } else if (v.getId() == R.id.editProfile_location) {
            Intent intent = new Intent(MainAppBar.getInstance().getActivity(), MapsActivity.class).putExtra("requestLocation", true);
            intent.putExtra("requestLocation", true);
            // The current position is passed only when lat is not blank, so MapsActivity gets
            // either both lat and lng or neither.
            if (user.getLat() != null && user.getLat().trim().length() > 0) {
                intent.putExtra("lat", user.getLat());
                intent.putExtra("lng", user.getLng());
            }
            startActivityForResult(intent, REQUEST_LOCATION_CODE);

        } else if (v.getId() == R.id.editProfile_password && interactionListener != null) {
            interactionListener.onListInteraction(CHANGE_PASSWORD);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOCATION_CODE) {
            // A cancelled or failed pick leaves latLng and the map as they were.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle latlngBundle = data.getBundleExtra("latlng");
                    if (latlngBundle != null) {
                        // Bundle.getDouble returns 0.0 for a missing key, so a bundle lacking lat
                        // or lng gives a coordinate of 0.0.
                        latLng = new LatLng(latlngBundle.getDouble("lat"), latlngBundle.getDouble("lng"));
                        // Redraws with the new position. latLng reaches user, and so the server,
                        // only when Save is tapped.
                        mapFragment.getMapAsync(new OnMapReadyCallback() {
                            @Override
                            public void onMapReady(GoogleMap googleMap) {
                                mapContainer.setVisibility(View.VISIBLE);
                                googleMap.clear();
                                googleMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_purple_dark_pin)));
                                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));

                            }
                        });
                    } else {
                        mapContainer.setVisibility(View.GONE);
                    }
                } else {
                    mapContainer.setVisibility(View.GONE);
                }
            }

        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Checked means male, unchecked means female. Unlike the dialog, this updates user at once
        // as well as the label.
        if (isChecked) {
            txt_sex.setText(R.string.male);

            user.setSex(getString(R.string.male));


        } else {
            txt_sex.setText(R.string.female);
            user.setSex(getString(R.string.female));

        }

    }

    private void showLoading(boolean loading) {

        // Exactly one of the two is visible: the progress bar while a request runs, the form
        // otherwise.
        if (loading) {
            progressBar.setVisibility(View.VISIBLE);
            editProfile_mainView.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            editProfile_mainView.setVisibility(View.VISIBLE);
        }

    }
}
