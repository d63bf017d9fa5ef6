/*
 * Sets up process-wide services when the application starts: Fabric is started with the Twitter
 * kit and Crashlytics, the preference store is initialised, and the application object is stored
 * as the static context on Utilities for code that has no context of its own.
 */
package sa.miladex.taymar.controller;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Fabric;

import sa.miladex.taymar.Utilities;
import sa.miladex.taymar.model.settings.AppPreference;

public class TaymarApplication extends MultiDexApplication {

    public static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
    public static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";

    public static final String TAG = TaymarApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();

        TwitterAuthConfig authConfig = new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);
        Fabric.with(this, new Twitter(authConfig), new Crashlytics());

        AppPreference.init(this);

        Utilities.context = this;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate runs, so that classes in secondary dex
        // files can load.
        MultiDex.install(this);
    }
}
