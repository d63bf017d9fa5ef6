/*
 * Collects static helpers for an Android app: price and date formatting, text and form checks,
 * toasts and dialogs, map camera moves, image encoding, copying content URIs into files on a
 * background thread, and sample response data. Several helpers read the static context field
 * rather than taking one as a parameter, so it must be assigned before they run. The image path
 * runs from uriToFiles through copyInputStreamToFile, with imageFailed suited to handle its
 * errors. The map helpers combine the Maps camera factory with screen size from the same static
 * context.
 */
package sa.miladex.taymar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.mlsdev.rximagepicker.RxImageConverters;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import sa.miladex.taymar.model.Consts;
import sa.miladex.taymar.model.GetAdvertismentsResponse;
import sa.miladex.taymar.model.Request;
import sa.miladex.taymar.model.RequestsResponse;
import sa.miladex.taymar.model.offer.AdDetailsResponse;
import sa.miladex.taymar.view.CustomTextView;

public class Utilities
{
    /**
     * Shared context used by imageFailed, getFormattedPriceForMap, zoomToListOfPoints,
     * showMustLogin and hideErrorText for strings and display metrics; those calls need it to be
     * non-null.
     */
    public static Context context;
    public static boolean isConnectedToInternet;
    public static CustomTextView tvError;
    public static CustomTextView tvStats;
    public static Fragment currentShownFragment;

    /** Tells the user that a picked or taken image could not be copied, so the error is handled. */
    public static final Consumer<Throwable> imageFailed = new Consumer<Throwable>()
    {
        @Override
        public void accept(Throwable e)
        {
            // The Context overload of showMessage skips a null context, but the string lookup
            // before it needs context to be set already.
            showMessage(context, context.getString(R.string.failed_get_images));
        }
    };

    /**
     * Walks the string by code point rather than by char, so a surrogate pair counts as one step,
     * and returns true at the first code point in the range U+0600 to U+06E0 inclusive; an empty
     * string returns false and a null one throws.
     */
    public static boolean isProbablyArabic(String s)
    {
        for (int i = 0; i < s.length(); )
        {
            int c = s.codePointAt(i);
            if (c >= 0x0600 && c <= 0x06E0)
                return true;
            i += Character.charCount(c);
        }
        return false;
    }

    /**
     * Scales the price into a unit band and appends that unit's localized word; for example 1500
     * becomes format(1.5f) plus the thousand string, and 2500000 becomes format(2.5f) plus the
     * million string. Zero and negative values fall into the first band.
     */
    public static String getFormattedPriceForMap(long price)
    {

        if (price <= 999)
        {
            // Up to 999 the value is shown as is with the currency word.
            return Consts.OFFER_MAP_PRICE_FORMAT.format(price) + " " + context.getString(R.string.ryal);
        } else if (price > 999 && price <= 999999)
        {
            // Float division keeps the fraction, so 1234 gives 1.234 before the map format rounds
            // it.
            return Consts.OFFER_MAP_PRICE_FORMAT.format(price / 1000f) + " " + context.getString(R.string.thousand);
        } else if (price > 999999 && price <= 999999999)
        {
            return Consts.OFFER_MAP_PRICE_FORMAT.format(price / 1000000f) + " " + context.getString(R.string.milion);

        }

        /**
         * (from billions up to 12 digits)
         */
        else if (price > 999999999 && price <= 999999999999L)
        {
            return Consts.OFFER_MAP_PRICE_FORMAT.format(price / 1000000000f) + " " + context.getString(R.string.miliar);
        }

        /**
         * more than 12 digits
         */
        else
        {
            // Past twelve digits no unit word is added and the list price format is used instead.
            return "" + Consts.OFFER_LIST_PRICE_FORMAT.format(price);
        }


    }

    /**
     * to destroy the app
     */
    public static void exit()
    {
        // Kills the current process; System.exit only runs if the process is still alive after
        // this call.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

    /**
     * Does nothing when the list is null or empty or the map is null, so callers need not check
     * first.
     */
    public static void zoomToListOfPoints(List<LatLng> latLngs, GoogleMap map)
    {
        if (latLngs != null && latLngs.size() > 0 && map != null)
        {
            if (latLngs.size() == 1)
            {
                // A single point gives no bounds to fit, so the camera centers on it at a fixed
                // zoom of 8.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLngs.get(0), 8f));
            } else
            {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (LatLng point : latLngs)
                {
                    builder.include(point);
                }

                // The bounds cover every point in the list, and the camera fits them inside the
                // full screen size with 100 pixels of padding on each side.
                LatLngBounds bounds = builder.build();
                int padding = 100;

                // Uses the static context's display metrics rather than the map view's size, so
                // the fit assumes the map fills the screen.
                int width = context.getResources().getDisplayMetrics().widthPixels;
                int height = context.getResources().getDisplayMetrics().heightPixels;

                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);

                map.animateCamera(cu);
            }
        }
    }

    /**
     * Turns each UTF-16 char into exactly four uppercase hex digits, so the result is four times
     * the input length; for example "A" is 0x41, giving "41", padded to "0041". A char outside the
     * Basic Multilingual Plane arrives as two surrogate chars and so yields two groups.
     */
    public static String convertUnicode(String msg)
    {


        StringBuilder convertedText = new StringBuilder();

        for (int i = 0; i < msg.length(); i++)
        {

            String hex = Integer.toHexString(msg.charAt(i));

            hex = hex.toUpperCase();

            // A char is at most 0xFFFF, so the hex is one to four digits long and the three checks
            // below pad every shorter case up to four.
            if (hex.length() == 2)
            {
                hex = "00" + hex;
            }

            if (hex.length() == 3)
            {
                hex = "0" + hex;
            }

            if (hex.length() == 1)
            {
                hex = "000" + hex;
            }

            convertedText.append(hex);

        }

        return convertedText.toString();
    }

    /**
     * Checks every field without stopping at the first empty one, so each blank field gets its red
     * hint in one pass; whitespace-only text counts as empty, and no fields at all returns true.
     */
    public static boolean isValidForm(EditText... formFields)
    {
        boolean isValid = true;
        for (EditText editText : formFields)
        {
            if (editText.getText().toString().trim().isEmpty())
            {
                editText.setHintTextColor(Color.RED);
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * Chosen over the Context overload when the argument's static type is Activity; a null
     * activity shows nothing.
     */
    public static void showMessage(Activity activity, String message)
    {
        if (activity != null)
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String message)
    {
        if (context != null)
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts the destination before finishing the source, so the new screen is already requested
     * when the source closes.
     */
    public static <T extends Activity> void startActivity(Activity source, Class<T> destination
            , boolean shouldFinishSource)
    {
        source.startActivity(new Intent(source, destination));
        if (shouldFinishSource)
            source.finish();
    }

    public static boolean isValidString(String text)
    {
        return text != null && !text.trim().isEmpty();
    }

    /**
     * The dialog is indeterminate and already showing when returned; the caller keeps the
     * reference and must dismiss it.
     */
    public static MaterialDialog progress(Context context)
    {
        return new MaterialDialog.Builder(context)
                .progress(true, 0)
                .content(R.string.loading)
                .show();
    }

    public static boolean isValidList(List mValues)
    {
        return mValues != null && !mValues.isEmpty();
    }

    /**
     * Reads the message from the static context, so that field must be set.
     */
    public static void showMustLogin(TextView tvError)
    {
        tvError.setText(context.getString(R.string.must_login));
        tvError.setVisibility(View.VISIBLE);
    }

    public static void hideErrorText(TextView tvError)
    {
        // Resets the text to the no-data message before hiding, so a later setVisibility(VISIBLE)
        // without new text shows that message.
        tvError.setText(context.getString(R.string.no_data));
        tvError.setVisibility(View.GONE);
    }

    /**
     * Returns false at the first null; an empty argument list returns true.
     */
    public static boolean validObjects(Object... objects)
    {
        for (Object object : objects)
        {
            if (object == null)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds 15 sample requests with identical fields, differing only in request IDs 0 to 14.
     */
    public static List<Request> getMockRequests()
    {
        List<Request> requests = new ArrayList<>();
        Request request;
        for (int i = 0; i < 15; i++)
        {
            request = new Request();
            request.setFullAddress("جدة - منبستبني - سي");
            request.setPriceFrom(2000);
            request.setPriceTo(10000);
            request.setAreaFrom(200);
            request.setAreaTo(250);
            request.setRequestID(i);
            request.setUniteTypeName(" شقة للبيع");
            requests.add(request);
        }
        return requests;
    }

    /**
     * Wraps the sample requests in a response with status "success".
     */
    public static RequestsResponse getMockRequestsResponse()
    {
        RequestsResponse requestsResponse = new RequestsResponse();
        requestsResponse.setData(getMockRequests());
        requestsResponse.setStatus("success");
        return requestsResponse;
    }

    /**
     * Parses a fixed JSON sample of several identical ads with Gson; its keys must match how the
     * response type maps its fields, or those fields stay at their defaults.
     */
    public static GetAdvertismentsResponse getMockAdsResponse()
    {
        String response = "{\"Status\":\"Success\",\"Data\":[{\"AdID\":56,\"ContactNumber\":\"02400000000\",\"UniteTypeName\":\"شقة\",\"AdvertiserType\":\"Text Value\",\"Area\":120.00, \"NetArea\":0.00,\"Price\":1.0,\"Lat\":\"26.458068\",\"Lng\":\"50.125827\",\"BedRoomsWithToiletsCount\":\"Text Value\",\"BedRoomsCount\":\"Text Value\", \"ToiletsCount\":\"Text Value\",\"HallsCount\":\"Text Value\",\"SettingAreasCount\":\"Text Value\",\"KitchensCount\":\"Text Value\", \"EatingRoomsCount\":null,\"ImagesLocation\":null,\"Description\":\"Text Value\",\"FloorsCount\":\"Text Value\",\"SwimmingPoolsCount\":\"Text Value\", \"FlatsCount\":\"Text Value\",\"ParkingSpacesCount\":\"Text Value\",\"ShopsCount\":\"Text Value\",\"AnnualIncome\":\"Text Value\", \"StreetWidth\":\"Text Value\",\"LengthsOnTheStreet\":\"Text Value\",\"Depth\":\"Text Value\",\"Direction\":\"Text Value\",\"MashabsCount\":\"Text Value\", \"WellsCount\":\"Text Value\",\"PalmsCount\":\"Text Value\",\"IsCertifiedFromAramco\":true,\"IsCertifiedFromRealStateFund\":null, \"HasServantRoom\":true,\"HasDriverRoom\":true,\"HasStore\":true,\"HasSpecialParkingSpace\":true,\"HasLaundryRoom\":true,\"HasBasement\":true, \"HasGarden\":true,\"HasExternalKitchen\":true,\"HasChildsPlayingAreas\":true,\"HasFamilySection\":true,\"HasFootballStadium\":null, \"ViewsCount\":0,\"CallsCount\":0,\"Specification3\":0,\"Specification4\":0,\"Specification5\":0,\"OriginDate\":\"2017-02-19 11:18:06\", \"UpdateDate\":null,\"DistrictName\":\"Al Hamra\",\"CityName\":\"Dammam\",\"ExpirationDate\":\"2017-07-19 11:18:06\",\"FullAddress\":\"100 Example Street, Ash Shati Ash Sharqi, Dammam 32413 3644, Saudi Arabia:|:Ash Shati Ash Sharqi, Dammam Saudi Arabia:|:Saihat 32413, Saudi Arabia:|:Eastern Province Saudi Arabia:|:\"},{\"AdID\":56,\"ContactNumber\":\"02400000000\",\"UniteTypeName\":\"شقة\",\"AdvertiserType\":\"Text Value\",\"Area\":120.00, \"NetArea\":0.00,\"Price\":1.0,\"Lat\":\"26.458068\",\"Lng\":\"50.125827\",\"BedRoomsWithToiletsCount\":\"Text Value\",\"BedRoomsCount\":\"Text Value\", \"ToiletsCount\":\"Text Value\",\"HallsCount\":\"Text Value\",\"SettingAreasCount\":\"Text Value\",\"KitchensCount\":\"Text Value\", \"EatingRoomsCount\":null,\"ImagesLocation\":null,\"Description\":\"Text Value\",\"FloorsCount\":\"Text Value\",\"SwimmingPoolsCount\":\"Text Value\", \"FlatsCount\":\"Text Value\",\"ParkingSpacesCount\":\"Text Value\",\"ShopsCount\":\"Text Value\",\"AnnualIncome\":\"Text Value\", \"StreetWidth\":\"Text Value\",\"LengthsOnTheStreet\":\"Text Value\",\"Depth\":\"Text Value\",\"Direction\":\"Text Value\",\"MashabsCount\":\"Text Value\", \"WellsCount\":\"Text Value\",\"PalmsCount\":\"Text Value\",\"IsCertifiedFromAramco\":true,\"IsCertifiedFromRealStateFund\":null, \"HasServantRoom\":true,\"HasDriverRoom\":true,\"HasStore\":true,\"HasSpecialParkingSpace\":true,\"HasLaundryRoom\":true,\"HasBasement\":true, \"HasGarden\":true,\"HasExternalKitchen\":true,\"HasChildsPlayingAreas\":true,\"HasFamilySection\":true,\"HasFootballStadium\":null, \"ViewsCount\":0,\"CallsCount\":0,\"Specification3\":0,\"Specification4\":0,\"Specification5\":0,\"OriginDate\":\"2017-02-19 11:18:06\", \"UpdateDate\":null,\"DistrictName\":\"Al Hamra\",\"CityName\":\"Dammam\",\"ExpirationDate\":\"2017-07-19 11:18:06\",\"FullAddress\":\"100 Example Street, Ash Shati Ash Sharqi, Dammam 32413 3644, Saudi Arabia:|:Ash Shati Ash Sharqi, Dammam Saudi Arabia:|:Saihat 32413, Saudi Arabia:|:Eastern Province Saudi Arabia:|:\"},{\"AdID\":56,\"ContactNumber\":\"02400000000\",\"UniteTypeName\":\"شقة\",\"AdvertiserType\":\"Text Value\",\"Area\":120.00, \"NetArea\":0.00,\"Price\":1.0,\"Lat\":\"26.458068\",\"Lng\":\"50.125827\",\"BedRoomsWithToiletsCount\":\"Text Value\",\"BedRoomsCount\":\"Text Value\", \"ToiletsCount\":\"Text Value\",\"HallsCount\":\"Text Value\",\"SettingAreasCount\":\"Text Value\",\"KitchensCount\":\"Text Value\", \"EatingRoomsCount\":null,\"ImagesLocation\":null,\"Description\":\"Text Value\",\"FloorsCount\":\"Text Value\",\"SwimmingPoolsCount\":\"Text Value\", \"FlatsCount\":\"Text Value\",\"ParkingSpacesCount\":\"Text Value\",\"ShopsCount\":\"Text Value\",\"AnnualIncome\":\"Text Value\", \"StreetWidth\":\"Text Value\",\"LengthsOnTheStreet\":\"Text Value\",\"Depth\":\"Text Value\",\"Direction\":\"Text Value\",\"MashabsCount\":\"Text Value\", \"WellsCount\":\"Text Value\",\"PalmsCount\":\"Text Value\",\"IsCertifiedFromAramco\":true,\"IsCertifiedFromRealStateFund\":null, \"HasServantRoom\":true,\"HasDriverRoom\":true,\"HasStore\":true,\"HasSpecialParkingSpace\":true,\"HasLaundryRoom\":true,\"HasBasement\":true, \"HasGarden\":true,\"HasExternalKitchen\":true,\"HasChildsPlayingAreas\":true,\"HasFamilySection\":true,\"HasFootballStadium\":null, \"ViewsCount\":0,\"CallsCount\":0,\"Specification3\":0,\"Specification4\":0,\"Specification5\":0,\"OriginDate\":\"2017-02-19 11:18:06\", \"UpdateDate\":null,\"DistrictName\":\"Al Hamra\",\"CityName\":\"Dammam\",\"ExpirationDate\":\"2017-07-19 11:18:06\",\"FullAddress\":\"100 Example Street, Ash Shati Ash Sharqi, Dammam 32413 3644, Saudi Arabia:|:Ash Shati Ash Sharqi, Dammam Saudi Arabia:|:Saihat 32413, Saudi Arabia:|:Eastern Province Saudi Arabia:|:\"},{\"AdID\":56,\"ContactNumber\":\"02400000000\",\"UniteTypeName\":\"شقة\",\"AdvertiserType\":\"Text Value\",\"Area\":120.00, \"NetArea\":0.00,\"Price\":1.0,\"Lat\":\"26.458068\",\"Lng\":\"50.125827\",\"BedRoomsWithToiletsCount\":\"Text Value\",\"BedRoomsCount\":\"Text Value\", \"ToiletsCount\":\"Text Value\",\"HallsCount\":\"Text Value\",\"SettingAreasCount\":\"Text Value\",\"KitchensCount\":\"Text Value\", \"EatingRoomsCount\":null,\"ImagesLocation\":null,\"Description\":\"Text Value\",\"FloorsCount\":\"Text Value\",\"SwimmingPoolsCount\":\"Text Value\", \"FlatsCount\":\"Text Value\",\"ParkingSpacesCount\":\"Text Value\",\"ShopsCount\":\"Text Value\",\"AnnualIncome\":\"Text Value\", \"StreetWidth\":\"Text Value\",\"LengthsOnTheStreet\":\"Text Value\",\"Depth\":\"Text Value\",\"Direction\":\"Text Value\",\"MashabsCount\":\"Text Value\", \"WellsCount\":\"Text Value\",\"PalmsCount\":\"Text Value\",\"IsCertifiedFromAramco\":true,\"IsCertifiedFromRealStateFund\":null, \"HasServantRoom\":true,\"HasDriverRoom\":true,\"HasStore\":true,\"HasSpecialParkingSpace\":true,\"HasLaundryRoom\":true,\"HasBasement\":true, \"HasGarden\":true,\"HasExternalKitchen\":true,\"HasChildsPlayingAreas\":true,\"HasFamilySection\":true,\"HasFootballStadium\":null, \"ViewsCount\":0,\"CallsCount\":0,\"Specification3\":0,\"Specification4\":0,\"Specification5\":0,\"OriginDate\":\"2017-02-19 11:18:06\", \"UpdateDate\":null,\"DistrictName\":\"Al Hamra\",\"CityName\":\"Dammam\",\"ExpirationDate\":\"2017-07-19 11:18:06\",\"FullAddress\":\"100 Example Street, Ash Shati Ash Sharqi, Dammam 32413 3644, Saudi Arabia:|:Ash Shati Ash Sharqi, Dammam Saudi Arabia:|:Saihat 32413, Saudi Arabia:|:Eastern Province Saudi Arabia:|:\"}]} ";
        return new Gson().fromJson(response, GetAdvertismentsResponse.class);
    }

    public static AdDetailsResponse getMockAdDetailsResponse()
    {
        // A single ad sample with details, parsed the same way into the details response type.
        String response = "{\"Status\":\"Success\",\"Data\":[{\"AdID\":252,\"ContactNumber\":\"0500000000\",\"UniteTypeName\":\"شقة\",\"AdvertiserType\":\"Owner\", \"Area\":252.00,\"NetArea\":242.00,\"Price\":2520.0,\"Lat\":\"3556746\",\"Lng\":\"45678\",\"BedRoomsWithToiletsCount\":\"2\",\"BedRoomsCount\":\"1\", \"ToiletsCount\":\"3\",\"HallsCount\":\"6\",\"SettingAreasCount\":\"7\",\"KitchensCount\":\"3\",\"EatingRoomsCount\":\"8\",\"ImagesLocation\":null, \"Description\":\"Description for unit number 252 Sample description text Sample description text Sample description text Sample description text Sample description text Sample description text Sample description text Sample description text Sample description text Sample description text Sample description text Sample description text Sample description text \",\"FloorsCount\":null, \"SwimmingPoolsCount\":null,\"FlatsCount\":null,\"ParkingSpacesCount\":null,\"ShopsCount\":null,\"AnnualIncome\":null,\"StreetWidth\":null, \"LengthsOnTheStreet\":null,\"Depth\":null,\"Direction\":null,\"MashabsCount\":null,\"WellsCount\":null,\"PalmsCount\":null, \"IsCertifiedFromAramco\":true,\"IsCertifiedFromRealStateFund\":false,\"HasServantRoom\":true,\"HasDriverRoom\":null,\"HasStore\":true, \"HasSpecialParkingSpace\":null,\"HasLaundryRoom\":false,\"HasBasement\":null,\"HasGarden\":null,\"HasExternalKitchen\":null, \"HasChildsPlayingAreas\":null,\"HasFamilySection\":null,\"HasFootballStadium\":null,\"ViewsCount\":0,\"CallsCount\":0,\"Specification3\":0, \"Specification4\":0,\"Specification5\":0,\"OriginDate\":\"2017-05-21 09:35:36\",\"UpdateDate\":null,\"DistrictName\":\"مدينة العمال\", \"CityName\":\"الدمام\",\"ExpirationDate\":\"2017-06-21 09:35:36\",\"FullAddress\":\"Dammam \",\"ISFavorite\":true}]}";
        return new Gson().fromJson(response, AdDetailsResponse.class);
    }

    /**
     * Reads a date and time in year-month-day form and returns only the day/month/year part; on
     * any parse failure, including a null input, the input is returned unchanged.
     */
    public static String formatDate(String lastUpdatedDate)
    {
        SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String convertedDate;
        try
        {
            SimpleDateFormat newFormater = new SimpleDateFormat("dd/MM/yyyy");
            Date dateObj = formater.parse(lastUpdatedDate);
            convertedDate = newFormater.format(dateObj);
        } catch (Exception e)
        {
            e.printStackTrace();
            convertedDate = lastUpdatedDate;
        }
        return convertedDate;
    }

    public static boolean isNumber(String value)
    {
        boolean isNumber = false;
        // A null or blank value is rejected before the regex runs.
        if (Utilities.isValidString(value))
        {
            final String regex = "\\d+";
            // matches needs the whole string to be digits, so "12" passes while " 12", "-1" and
            // "1.5" fail; \d covers ASCII digits only here.
            isNumber = value.matches(regex);
        }
        return isNumber;
    }

    /**
     * Double.parseDouble trims whitespace and accepts signs, decimals, exponents and "NaN"; a null
     * value throws NullPointerException, which this catch does not handle.
     */
    public static boolean isDoubleNumber(String value)
    {
        boolean isDoubleNumber = false;
        try
        {
            Double.parseDouble(value);
            isDoubleNumber = true;
        } catch (NumberFormatException e)
        {
            isDoubleNumber = false;
        }
        return isDoubleNumber;
    }

    /**
     * Compresses to JPEG at quality 60 and Base64-encodes it; the DEFAULT flag inserts line breaks
     * into long output.
     */
    public static String encodeImage(Bitmap bm)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 60, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Returns null when the file cannot be opened; otherwise decodes it and re-encodes as JPEG at
     * full quality 100, so the result is a JPEG even when the file was another format.
     */
    public static String encodeImage(String path)
    {
        File imagefile = new File(path);
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(imagefile);
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return null;
        }
        Bitmap bm = BitmapFactory.decodeStream(fis);
        try
        {
            // The stream is closed right after decoding because the bitmap no longer needs it.
            fis.close();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Shows a centered confirm dialog with an OK button that always runs positiveClick; a cancel
     * button appears only when negativeClick is given.
     */
    public static void showMessage(Activity activity, @NonNull String message, @NonNull MaterialDialog.SingleButtonCallback positiveClick
            , @Nullable MaterialDialog.SingleButtonCallback negativeClick)
    {
        // Skips the dialog while the activity is finishing, since showing a window on it then can
        // fail.
        if (!activity.isFinishing())
        {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                    .content(message)
                    .positiveText(R.string.ok)
                    .onPositive(positiveClick)
                    .titleGravity(GravityEnum.CENTER)
                    .contentGravity(GravityEnum.CENTER);
            if (negativeClick != null)
            {
                builder.negativeText(R.string.cancel);
                builder.onNegative(negativeClick);
            }
            builder.show();
        }

    }

    /**
     * Copies each URI's content into the file at the same index, so files must hold at least as
     * many entries as uris. The same files list is emitted once after all copies succeed; any
     * failure stops the loop and goes to onError instead.
     */
    public static Observable<List<File>> uriToFiles(Context context, final List<Uri> uris, final List<File> files)
    {
        return Observable.create(new ObservableOnSubscribe<List<File>>()
        {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<List<File>> emitter) throws Exception
            {
                try
                {
                    for (int i = 0; i < uris.size(); i++)
                    {
                        Uri uri = uris.get(i);
                        // The stream comes from the passed context's content resolver, not the
                        // static field.
                        InputStream inputStream = context.getContentResolver().openInputStream(uri);
                        copyInputStreamToFile(inputStream, files.get(i));
                    }
                    emitter.onNext(files);
                    emitter.onComplete();
                } catch (Exception e)
                {
                    // The log tag borrows the image-picker library's converter class name.
                    Log.e(RxImageConverters.class.getSimpleName(), "Error converting uri", e);
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Overwrites the file in 10 KB chunks until read reports no more bytes, then closes both
     * streams.
     */
    private static void copyInputStreamToFile(InputStream in, File file) throws IOException
    {
        OutputStream out = new FileOutputStream(file);
        byte[] buf = new byte[1024 * 10];
        int len;
        // read returns -1 at end of stream, which ends the loop.
        while ((len = in.read(buf)) > 0)
        {
            out.write(buf, 0, len);
        }
        out.close();
        in.close();
    }

    /**
     * Returns the default display's height in pixels, using getSize on API 13 and above and the
     * older getHeight below that.
     */
    public static int getScreenHeight(Activity context)
    {
        int px;

        Point size = new Point();
        WindowManager w = context.getWindowManager();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            w.getDefaultDisplay().getSize(size);
            px = size.y;

        } else
        {
            Display d = w.getDefaultDisplay();
            px = d.getHeight();
        }
        return px;
    }

    /**
     * Same as getScreenHeight but for width, taking x from getSize or calling getWidth on older
     * versions.
     */
    public static int getScreenWidth(Activity context)
    {
        int px;

        Point size = new Point();
        WindowManager w = context.getWindowManager();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            w.getDefaultDisplay().getSize(size);
            px = size.x;

        } else
        {
            Display d = w.getDefaultDisplay();
            px = d.getWidth();
        }
        return px;
    }
}
