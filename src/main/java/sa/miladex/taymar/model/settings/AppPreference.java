/*
 * Singleton over the private "appSettings" SharedPreferences file, which holds the install ID,
 * language, intro flag, the signed-in user as JSON, unit types as JSON, the list/map display type
 * and a guest token. init must run before getInstance, because the constructor reads the static
 * application context that init stores. One Editor is created per instance and reused, and each
 * setter commits synchronously.
 */
package sa.miladex.taymar.model.settings;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import sa.miladex.taymar.Logger;
import sa.miladex.taymar.R;
import sa.miladex.taymar.model.ProfileData;
import sa.miladex.taymar.model.ProfileResponse;
import sa.miladex.taymar.model.UnitType;
import sa.miladex.taymar.model.User;

public class AppPreference {

    public static final String TAG = AppPreference.class.getSimpleName();
    public static final String TAYMAR_USER = "taymarUser";

    private static AppPreference instance;
    private static Context mContext;
    private final SharedPreferences settings;
    private SharedPreferences.Editor editor;

    private PendingIntent alarmIntent;
    private Intent intent;
    private AlarmManager alarmManager;

    private AppPreference() {
        settings = mContext.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
        editor = settings.edit();
    }

    public static void init(Context context) {
        mContext = context.getApplicationContext();
        instance = new AppPreference();
    }

    /**
     * Checks the static context, so it reports true once init has run, whichever instance is
     * asked.
     */
    public boolean isInitialized() {
        return mContext != null;
    }

    public static AppPreference getInstance() {
        if (instance == null)
            instance = new AppPreference();
        return instance;
    }

    public String getInstallationId() {
        return settings.getString("installId", "");
    }

    public void setInstallationId(String installId) {
        editor.putString("installId", installId).commit();
    }

    public void setLanguage(String lang) {
        editor.putString("lang", lang).commit();
    }

    public String getLanguage() {
        return settings.getString("lang", "english");
    }

    public void updateUIperLanguage(Activity activity, String lang) {
        String languageToLoad;
        // With no explicit language, the saved value picks the locale: the default "english"
        // contains "en" and loads "en", while any value without "en" loads "ar".
        if (lang==null || lang.isEmpty()) {
            // fall back to the saved language
            if (getLanguage().toLowerCase().contains("en")) {
                languageToLoad = "en";
            } else {
                languageToLoad = "ar";
            }
        } else {
            languageToLoad = lang;
        }

        Locale locale = new Locale(languageToLoad);
        // Sets the JVM default locale and rewrites the activity's base resources configuration, so
        // strings loaded afterwards use the new language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        activity.getBaseContext().getResources().updateConfiguration(config, activity.getBaseContext().getResources().getDisplayMetrics());
    }

    public boolean isIntroSeen() {
        return settings.getBoolean("introSeen", false);
    }

    public void setIntroSeen() {
        editor.putBoolean("introSeen", true).commit();
    }

    public boolean userDataExists() {
        // With nothing saved, getSavedUser parses the string form of a new User, so the result
        // depends on User.equals treating that parse as equal to new User().
        return !getSavedUser().equals(new User());
    }

    public void saveUser(User user) {
        editor.putString(TAYMAR_USER, user.toString()).commit();
    }

    public synchronized void updateUserFromProfileResponse(ProfileResponse profileResponse) {
        User savedUser;
        // Only a response carrying data, a user and an access token is considered, and only when
        // its user name matches the saved one exactly (case-sensitive compareTo); otherwise
        // nothing is stored.
        if (profileResponse != null && profileResponse.getData() != null && profileResponse.getData().getUser() != null && profileResponse.getData().getUser().getAccessToken() != null) {
            savedUser = getSavedUser();
            if (savedUser.getUserName().compareTo(profileResponse.getData().getUser().getUserName()) == 0) {
                ProfileData profileData = profileResponse.getData();

                // Replaces the whole saved user with the profile's user rather than merging
                // fields.
                saveUser(profileData.getUser());

                Logger.i(TAG, "Update user from profile, Success");
            }
        }
    }

    public void updateMobile(String mobile) {
        User user = getSavedUser();
        user.setMobile(mobile);
        saveUser(user);
    }

    public User getSavedUser() {
        // When no user is stored, the string form of a new User is parsed instead.
        return new Gson().fromJson(settings.getString(TAYMAR_USER, new User().toString()), User.class);
    }

    public int getShowAdsType() {
        // Returns TYPE_LIST (0) until a value is stored under "showAdsType".
        return settings.getInt("showAdsType", TYPE_LIST);
    }


    public static final int TYPE_LIST = 0;
    public static final int TYPE_MAP = 1;

    public void updateUnitTypes(List<UnitType> unitTypes) {
        editor.putString("unitTypes", new Gson().toJson(unitTypes)).commit();
    }

    public List<UnitType> getSavedUnitTypes() {
        List<UnitType> unitTypes;
        try {
            Type listType = new TypeToken<ArrayList<UnitType>>() {
            }.getType();
            // With no stored list, Gson parses null and returns null rather than throwing, so the
            // fallback below runs only when parsing fails, for example on malformed JSON.
            unitTypes = new Gson().fromJson(settings.getString("unitTypes", null), listType);
        } catch (Exception e) {
            // build the default list from the tab titles
            unitTypes = new ArrayList<>();
            // Each tab title becomes a UnitType whose ID comes from getOfferId, which gives -1
            // when the title matches none of the five offer names.
            String[] offersArray = mContext.getResources().getStringArray(R.array.main_list_tabs_titles);
            for(int i=0;i<offersArray.length;i++) {
                UnitType unitType = new UnitType();
                unitType.setUniteTypeName(offersArray[i]);
                unitType.setUnitTypeID(getOfferId(mContext, offersArray[i]));
                unitTypes.add(unitType);
            }
            return unitTypes;
        }
        return unitTypes;
    }

    public int getOfferId(Context context, String offerName){
        int offerId;
        // Case-insensitive match against five offer-name strings: apartment 1, apartment duplex 2,
        // villa 3, duplex connected 4, floor 5. A title equal to the villa text in any case gives
        // 3, and anything else gives -1.
        if (offerName.compareToIgnoreCase(context.getString(R.string.apartment))==0){
            offerId=1;
        } else if (offerName.compareToIgnoreCase(context.getString(R.string.apartment_duplex))==0){
            offerId=2;
        } else if (offerName.compareToIgnoreCase(context.getString(R.string.villa))==0){
            offerId=3;
        } else if (offerName.compareToIgnoreCase(context.getString(R.string.duplex_connected))==0){
            offerId=4;
        } else if (offerName.compareToIgnoreCase(context.getString(R.string.floor))==0){
            offerId=5;
        } else {
            offerId=-1;
        }
        return offerId;
    }


    /*
    Guest
     */

    public boolean guestExists() {
        // A guest exists only when a non-empty token is stored; an absent token reads as "" and
        // counts the same as an empty one.
        String accessToken = settings.getString("guestToken", "");
        return !accessToken.isEmpty();
    }

    public String getGuestAccessToken() {
        return settings.getString("guestToken", "");
    }

    public void saveGuest(String token) {
        Logger.i(TAG, "Save Guest Token");
        editor.putString("guestToken", token).commit();
    }

}
