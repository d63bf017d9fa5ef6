/*
 * Robolectric tests of the add and edit offer screen, run end to end against the test server. Each
 * test starts with setUp's reset server, logged-in owner and MainActivity. It fills the form
 * through AuthoringTestSupport as a user would and submits through the confirm panel. It then
 * reads the result back from the server with ads() and imageShapes(). Image order is checked by
 * shape, not pixels: every picked image is either wide (60x30) or tall (30x60), so width/height
 * ratios above or below 1 show which came first. The editing and deleting tests start from an
 * offer made directly through the API.
 */
package sa.miladex.taymar.controller.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewCompat;
import android.view.DragEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mlsdev.rximagepicker.ImagePickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import sa.miladex.taymar.R;
import sa.miladex.taymar.TestServer;
import sa.miladex.taymar.controller.network.ApiInterface;
import sa.miladex.taymar.model.Advertisement;
import sa.miladex.taymar.model.GeneralResponse;
import sa.miladex.taymar.model.offer.AdDetailsResponse;
import sa.miladex.taymar.model.offer.AddOfferResponse;
import sa.miladex.taymar.model.offer.Image;
import sa.miladex.taymar.model.offer.UploadBody;
import sa.miladex.taymar.view.BottomView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sa.miladex.taymar.controller.activity.AuthoringTestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class AddItemActivityTest {

    private MainActivity main;

    @Before
    public void setUp() {
        // A fresh server, owner and main screen for each test, so no test sees another test's ads.
        main = start();
    }

    /** The add screen with the type chosen and everything but the price and areas filled. */
    private AddItemActivity newOffer(int typeViewId) {
        // Built directly from an intent, without going through MainActivity's navigation.
        AddItemActivity a = open(AddItemActivity.class, new Intent(main, AddItemActivity.class));
        chooseType(a, typeViewId);
        pickCityAndDistrict(a);
        // These coordinates come back as the ad's lat "24.7", which the first test checks.
        pickLocation(a, R.id.itemLocation, 24.7, 46.6);
        field(a, R.id.itemMobile1).setText("0551234567");
        // Three and two plus taps give 3 bedrooms and 2 toilets, read back from the server as the
        // strings "3" and "2".
        plus(a, R.id.itemApartmentBedRooms, 3);
        plus(a, R.id.itemApartmentToilets, 2);
        return a;
    }

    private void submit(AddItemActivity a) {
        a.findViewById(R.id.btnAdd).performClick();
        // The first press only opens the confirmation panel; nothing is sent until btnAgree is
        // pressed.
        assertTrue(a.findViewById(R.id.confirmLayout).isShown());
        a.findViewById(R.id.btnAgree).performClick();
        // The success panel appearing marks the end of the send.
        waitVisible(a, R.id.layoutSuccessUnderProcessOffer);
    }

    /** The owner's published ad of the type, once its two images are up. */
    private Advertisement ad(long unitTypeId) {
        // A one-element array, so the lambda can store what it found.
        Advertisement[] found = new Advertisement[1];
        TestServer.waitFor(() -> {
            for (Advertisement ad : ads(false))
                if (ad.getUnitTypeID() == unitTypeId && ad.getImagesLocation().size() == 2) found[0] = ad;
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void addsAnApartmentAndAVillaWithTheirImagesInOrder() throws Exception {
        AddItemActivity a = newOffer(R.id.tvApartmentType);
        field(a, R.id.itemPrice).setText("900000");
        field(a, R.id.itemArea).setText("120");
        field(a, R.id.itemNetArea).setText("150");
        // Turns the servant-room switch on, which is checked later as getHasServantRoom being
        // true.
        a.findViewById(R.id.itemApartmentHasServantRoom).findViewById(R.id.switchValue).performClick();
        a.findViewById(R.id.itemAdvertiser).performClick();
        // Entry 1 of the advertiser list, read back below as "Developer".
        chooseInDialog(1);
        // Wide first, then tall, so the expected shapes are [>1, <1].
        pickImages(a, image(60, 30, Color.RED), image(30, 60, Color.BLUE));
        submit(a);
        // Tapping the success panel closes the screen.
        a.findViewById(R.id.layoutSuccessUnderProcessOffer).performClick();
        assertTrue(a.isFinishing());

        // A second add screen on the same MainActivity; newOffer gives it the same bedrooms, which
        // the villa checks as "3".
        AddItemActivity v = newOffer(R.id.tvVillaType);
        field(v, R.id.itemPrice).setText("2500000");
        field(v, R.id.itemLandArea).setText("400");
        field(v, R.id.itemBuildingArea).setText("350");
        // Tall first, then wide, the reverse of the apartment, so [<1, >1] is expected.
        pickImages(v, image(30, 60, Color.BLUE), image(60, 30, Color.RED));
        submit(v);

        // The ads are told apart by their unit type ids: 1 for the apartment, 3 for the villa.
        Advertisement apartment = ad(1);
        assertEquals(900000, apartment.getPrice());
        assertEquals(101, apartment.getDistrictID());
        assertEquals("24.7", apartment.getLat());
        assertEquals("3", apartment.getBedRoomsCount());
        assertEquals("2", apartment.getToiletsCount());
        // The itemArea row's 120 comes back as the net area and the itemNetArea row's 150 as the
        // total area.
        assertEquals(120, apartment.getNetArea(), 0);
        assertEquals(150, apartment.getTotalArea(), 0);
        assertTrue(apartment.getHasServantRoom());
        assertEquals("Developer", apartment.getAdvertiserType());
        List<Float> shapes = imageShapes(apartment);
        assertTrue(shapes.toString(), shapes.get(0) > 1 && shapes.get(1) < 1);

        Advertisement villa = ad(3);
        assertEquals(2500000, villa.getPrice());
        assertEquals(400, villa.getLandArea(), 0);
        assertEquals(350, villa.getBuildingArea(), 0);
        assertEquals("3", villa.getBedRoomsCount());
        shapes = imageShapes(villa);
        assertTrue(shapes.toString(), shapes.get(0) < 1 && shapes.get(1) > 1);
    }

    /**
     * The shadow makes ViewCompat.startDragAndDrop report success. instrumentedPackages lets
     * Robolectric shadow that support-library class.
     */
    @Test
    @Config(shadows = DraggableView.class, instrumentedPackages = "android.support.v4.view")
    public void reordersImagesByDragging() throws Exception {
        AddItemActivity a = newOffer(R.id.tvApartmentType);
        field(a, R.id.itemPrice).setText("900000");
        field(a, R.id.itemArea).setText("120");
        pickImages(a, image(60, 30, Color.RED), image(30, 60, Color.BLUE));
        RecyclerView images = a.findViewById(R.id.rvImagesAddOffer);
        // Idling lets the RecyclerView lay out the two new rows before they are read as children.
        ShadowLooper.idleMainLooper();
        View first = images.getChildAt(0), second = images.getChildAt(1);
        first.performLongClick();
        // The adapter is also the drag listener; the events are fed to it directly, with the
        // RecyclerView as the target.
        View.OnDragListener platform = (View.OnDragListener) images.getAdapter();
        // Dropping at the centre of the second row, in the RecyclerView's coordinates, puts the
        // wide red image after the tall one, so the shapes read [<1, >1].
        platform.onDrag(images, dragEvent(DragEvent.ACTION_DRAG_LOCATION,
                second.getX() + second.getWidth() / 2f, second.getY() + second.getHeight() / 2f));
        platform.onDrag(images, dragEvent(DragEvent.ACTION_DRAG_ENDED, 0, 0));
        submit(a);

        List<Float> shapes = imageShapes(ad(1));
        assertTrue(shapes.toString(), shapes.get(0) < 1 && shapes.get(1) > 1);
    }

    @Test
    public void refusesAMissingPriceWithItsRedHintAndSendsNothing() {
        AddItemActivity a = open(AddItemActivity.class, new Intent(main, AddItemActivity.class));
        chooseType(a, R.id.tvApartmentType);
        // Submitting the empty form turns each required row red: the price and area hints, the
        // location title and the district value.
        a.findViewById(R.id.btnAdd).performClick();
        EditText price = field(a, R.id.itemPrice), area = field(a, R.id.itemArea);
        assertEquals(Color.RED, price.getCurrentHintTextColor());
        assertEquals(Color.RED, area.getCurrentHintTextColor());
        assertEquals(Color.RED, ((TextView) a.findViewById(R.id.itemLocation).findViewById(R.id.tvItemTitle)).getCurrentTextColor());
        assertEquals(Color.RED, ((TextView) a.findViewById(R.id.itemDistrict).findViewById(R.id.tvItemValue)).getCurrentTextColor());

        // Everything but the price is filled in now; the price alone keeps its red hint and the
        // confirm panel stays shut.
        pickCityAndDistrict(a);
        pickLocation(a, R.id.itemLocation, 24.7, 46.6);
        area.setText("120");
        a.findViewById(R.id.btnAdd).performClick();
        assertEquals("أدخل السعر", price.getHint().toString());
        assertEquals(Color.RED, price.getCurrentHintTextColor());
        assertFalse(a.findViewById(R.id.confirmLayout).isShown());
        // Neither drafts nor published ads exist, so nothing reached the server.
        assertTrue(ads(false).isEmpty() && ads(true).isEmpty());
    }

    @Test
    public void showsAMessageWhenTheCameraGivesNoImage() {
        AddItemActivity a = open(AddItemActivity.class, new Intent(main, AddItemActivity.class));
        chooseType(a, R.id.tvApartmentType);
        // Tapping the images row title opens its source dialog; entry 0 is the camera route
        // through ImagePickerActivity.
        a.findViewById(R.id.itemImages).findViewById(R.id.tvItemTitle).performClick();
        chooseInDialog(0);
        ImagePickerActivity picker = open(ImagePickerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
        // The camera answers OK with a file that does not exist, and the test then waits for the
        // failed_get_images toast.
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("missing.jpg"))));
        TestServer.waitFor(() -> a.getString(R.string.failed_get_images).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A villa of the owner on the server, opened for edit as the details screen does. */
    private AddItemActivity editVilla() throws Exception {
        // Made and sent straight through the API, not the form, together with one wide image, so
        // the edit screen has saved data and an image to load.
        Advertisement villa = new Advertisement();
        villa.setUnitTypeID(3);
        villa.setDistrictID(101);
        villa.setPrice(2500000);
        villa.setLandArea(400);
        villa.setBuildingArea(350);
        villa.setBedRoomsCount("5");
        villa.setToiletsCount("4");
        villa.setLat("24.7");
        villa.setLng("46.6");
        villa.setAdvertiserType("Owner");
        long id = AuthoringTestSupport.<AddOfferResponse>call(cb -> ApiInterface.getInstance()
                .addOffer(owner.getAccessToken(), villa, cb)).getData().getAdID();
        Image image = new Image();
        image.setFilename("1.jpg");
        // The image is sent as Base64 without line breaks, under its file name.
        image.setBase64(Base64.encodeToString(Files.readAllBytes(image(60, 30, Color.RED).toPath()), Base64.NO_WRAP));
        UploadBody upload = new UploadBody();
        upload.setKeyID(id);
        upload.setImages(Collections.singletonList(image));
        AuthoringTestSupport.<GeneralResponse>call(cb -> ApiInterface.getInstance().uploadImages(owner.getAccessToken(), upload, cb));
        Advertisement ad = AuthoringTestSupport.<AdDetailsResponse>call(cb -> ApiInterface.getInstance()
                .getAdById(owner.getAccessToken(), id, cb)).getData().getAdvertisement();
        // The ad goes as text to MainActivity's list callback, and the AddItemActivity that this
        // starts is then opened.
        main.onListInteraction(ad.toString());
        AddItemActivity a = openStarted(AddItemActivity.class);
        // The progress bar being gone marks the point where the form holds the saved ad.
        TestServer.waitFor(() -> a.findViewById(R.id.progress_bar_AddOffer).getVisibility() == View.GONE);
        return a;
    }

    @Test
    public void editsAnOffersPriceAndImagesKeepingItsOtherFields() throws Exception {
        AddItemActivity a = editVilla();
        // The saved image's URL, used to check that it stays first after the edit.
        String oldImage = ads(false).get(0).getImagesLocation().get(0);
        // The saved 5 bedrooms show in the form.
        assertEquals("5", field(a, R.id.itemApartmentBedRooms).getText().toString());
        field(a, R.id.itemPrice).setText("2400000");
        // One tall image is added after the saved wide one, so it must come back second with a
        // ratio below 1.
        pickImages(a, image(30, 60, Color.BLUE));
        submit(a);
        a.findViewById(R.id.layoutSuccessUnderProcessOffer).performClick();
        assertTrue(a.isFinishing());

        Advertisement villa = ad(3);
        assertEquals(2400000, villa.getPrice());
        assertEquals(oldImage, villa.getImagesLocation().get(0));
        assertTrue(imageShapes(villa).get(1) < 1);
        assertEquals("5", villa.getBedRoomsCount());
        assertEquals("4", villa.getToiletsCount());
        assertEquals(400, villa.getLandArea(), 0);
        assertEquals(101, villa.getDistrictID());
    }

    @Test
    public void deletesAnOfferAndReturnsToTheMainTab() throws Exception {
        AddItemActivity a = editVilla();
        // The toolbar's right icon asks for deletion in a MaterialDialog, and its positive button
        // confirms it.
        a.findViewById(R.id.tvRightIconToolbar).performClick();
        ShadowLooper.idleMainLooper();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        // Once the screen closes, the ad must be gone from the server and MainActivity back on its
        // main tab.
        TestServer.waitFor(a::isFinishing);
        assertTrue(ads(false).isEmpty());
        assertEquals(BottomView.TAB_MAIN_INDEX, main.getCurrentBottomItemSelected());
    }

    /**
     * DragEvent.obtain is not in the SDK's public API, so it is found by reflection by its name
     * and a 12-parameter list. x and y follow the action, and the other arguments are zero, null
     * or false.
     */
    private static DragEvent dragEvent(int action, float x, float y) throws Exception {
        for (Method obtain : DragEvent.class.getMethods())
            if (obtain.getName().equals("obtain") && obtain.getParameterTypes().length == 12)
                return (DragEvent) obtain.invoke(null, action, x, y, 0f, 0f, 0, null, null, null, null, null, false);
        throw new AssertionError("no DragEvent.obtain");
    }

    /** Robolectric has no window service to take a drag: here the platform accepts it. */
    @Implements(ViewCompat.class)
    public static class DraggableView {
        /**
         * Returning true reports the drag as started, with no window or drag shadow involved.
         */
        @Implementation
        protected static boolean startDragAndDrop(View v, ClipData data, View.DragShadowBuilder builder, Object localState, int flags) {
            return true;
        }
    }
}
