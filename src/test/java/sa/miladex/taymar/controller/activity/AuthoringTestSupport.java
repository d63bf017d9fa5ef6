/*
 * Drives the authoring screens the way a user would, against the server TestServer starts. start()
 * must run first: it resets the server and registers and logs in owner. Later helpers share owner
 * through a static field, as do the tests' direct API calls. Most helpers click views, then idle
 * the paused main looper or spin TestServer.waitFor until the UI or the server has caught up.
 * Under Robolectric, posted work runs only when the looper is idled.
 */
package sa.miladex.taymar.controller.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mlsdev.rximagepicker.ImagePickerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import sa.miladex.taymar.R;
import sa.miladex.taymar.TestServer;
import sa.miladex.taymar.TestServer.Answer;
import sa.miladex.taymar.controller.network.ApiInterface;
import sa.miladex.taymar.model.Advertisement;
import sa.miladex.taymar.model.GetAdvertismentsResponse;
import sa.miladex.taymar.model.User;
import sa.miladex.taymar.model.settings.AppPreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the authoring tests do as a user does it: a logged-in owner with the main screen up, the
 * form's rows, its dialogs, MapsActivity's answer and gallery picks.
 */
class AuthoringTestSupport {

    /**
     * Set by start(), and null until then, so ads() and any use of its token need start() first.
     */
    static User owner;

    /** A fresh server, a registered owner saved as the logged-in user, and MainActivity up. */
    static MainActivity start() {
        TestServer.startAfresh();
        owner = TestServer.newUser("owner", "0500000001", "secret1");
        // The user is saved before MainActivity is built, so it starts logged in. Camera and
        // storage permissions are granted up front for the image row's camera and gallery routes.
        AppPreference.getInstance().saveUser(owner);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Runs one API call through an Answer and waits, driving the looper, until it answers. An
     * error message fails the test through success(), and a failure throws.
     */
    static <T> T call(Consumer<ApiInterface.NetworkCallback<T>> request) {
        Answer<T> answer = new Answer<>();
        request.accept(answer);
        return answer.success();
    }

    /** The owner's ads on the server, drafts or published. */
    static List<Advertisement> ads(boolean drafts) {
        List<Advertisement> ads = AuthoringTestSupport.<GetAdvertismentsResponse>call(cb -> ApiInterface.getInstance()
                .getAdsByUserId(owner.getAccessToken(), 0, -1, drafts, cb)).getData();
        // A null list from the server becomes an empty one, so callers can iterate it or call
        // isEmpty.
        return ads == null ? new ArrayList<Advertisement>() : ads;
    }

    static <A extends Activity> A open(Class<A> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity of the type that the app starts next, once it has started it. */
    static <A extends Activity> A openStarted(Class<A> type) {
        Intent[] started = new Intent[1];
        TestServer.waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Intents for other classes are taken and dropped while waiting, because
            // getNextStartedActivity removes each intent it returns.
            if (next != null && type.getName().equals(next.getComponent().getClassName())) started[0] = next;
            return started[0] != null;
        });
        return open(type, started[0]);
    }

    static void waitVisible(Activity a, int id) {
        // The null check comes first because the view may not be inflated yet.
        TestServer.waitFor(() -> a.findViewById(id) != null && a.findViewById(id).isShown());
    }

    /** Taps the type until the cities and unit types have come and the form shows. */
    static void chooseType(Activity a, int typeId) {
        TestServer.waitFor(() -> {
            // The click is repeated on every poll until the form is visible, so an early click
            // made before the data came is not the last one.
            a.findViewById(typeId).performClick();
            return a.findViewById(R.id.llAddOfferFullForm).getVisibility() == View.VISIBLE;
        });
    }

    static EditText field(Activity a, int rowId) {
        return (EditText) a.findViewById(rowId).findViewById(R.id.etItemValue);
    }

    static void plus(Activity a, int rowId, int times) {
        for (int i = 0; i < times; i++)
            a.findViewById(rowId).findViewById(R.id.btnPlusNumberItem).performClick();
    }

    /** Opens a row's list dialog and taps the entry with the text. */
    static void pick(Activity a, int rowId, String text) {
        a.findViewById(rowId).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog's view tree is searched for a TextView with exactly this text; if none is
        // found, the text is the assertion message.
        assertTrue(text, clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
        ShadowLooper.idleMainLooper();
    }

    static void pickCityAndDistrict(Activity a) {
        pick(a, R.id.itemCity, "الرياض");
        pick(a, R.id.itemDistrict, "العليا");
    }

    static boolean clickText(View view, String text) {
        // performClick's result is returned, so a matching view without a click listener counts as
        // not found and the search goes on.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view.performClick();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    /** Taps entry `which` of the latest MaterialDialog's list. */
    static void chooseInDialog(int which) {
        ShadowLooper.idleMainLooper();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.getRecyclerView();
        // The list is measured and laid out by hand in a 1000x1000 box so its rows get view
        // holders; findViewHolderForAdapterPosition gives null for a row that has not been laid
        // out.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(which).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps a location row and answers MapsActivity with the point. */
    static void pickLocation(Activity a, int rowId, double lat, double lng) {
        a.findViewById(rowId).performClick();
        // The row must have asked MapsActivity for a result. The answer carries a Bundle "latlng"
        // holding the "lat" and "lng" doubles.
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MapsActivity.class.getName(), request.getComponent().getClassName());
        Bundle latLng = new Bundle();
        latLng.putDouble("lat", lat);
        latLng.putDouble("lng", lng);
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("latlng", latLng));
        ShadowLooper.idleMainLooper();
    }

    /** An image file of the size, in one colour. */
    static File image(int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Written as lossless PNG to a temp file, so its exact width and height, and thus the
        // ratio imageShapes compares, are kept.
        File file = File.createTempFile("pick", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Adds the images through the images row: the gallery entry, then the gallery's answer. */
    static void pickImages(Activity a, File... files) {
        RecyclerView images = a.findViewById(R.id.rvImagesAddOffer);
        int before = images.getAdapter().getItemCount();
        a.findViewById(R.id.itemImages).findViewById(R.id.tvItemTitle).performClick();
        // Entry 1 is the gallery route, which starts ImagePickerActivity; that activity in turn
        // asks the gallery for a result.
        chooseInDialog(1);
        Intent pickerIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ImagePickerActivity picker = open(ImagePickerActivity.class, pickerIntent);
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        // All the files go as one ClipData, the first as its initial item and the rest added in
        // order, as a multi-select gallery returns them.
        ClipData clip = ClipData.newRawUri("images", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++)
            clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, picked);
        // Counting from the earlier size allows for images already in the list, as when editing.
        TestServer.waitFor(() -> images.getAdapter().getItemCount() == before + files.length);
    }

    /** Each image of the ad as width / height, in the ad's order. */
    static List<Float> imageShapes(Advertisement ad) throws Exception {
        List<Float> shapes = new ArrayList<>();
        for (String url : ad.getImagesLocation())
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // Example: a 60x30 image gives 2.0 and a 30x60 image gives 0.5.
                shapes.add((float) bitmap.getWidth() / bitmap.getHeight());
            }
        return shapes;
    }
}
