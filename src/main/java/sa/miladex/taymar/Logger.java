package sa.miladex.taymar;

import android.util.Log;

/**
 * The app's log: every message goes to logcat under its tag; a null tag or message is logged as
 * "null" instead of throwing.
 */
public class Logger {

    public static void i(String tag, String message) {
        Log.i(String.valueOf(tag), String.valueOf(message));
    }

    public static void i(String tag, String message, Throwable throwable) {
        Log.i(String.valueOf(tag), String.valueOf(message), throwable);
    }

    public static void v(String tag, String message) {
        Log.v(String.valueOf(tag), String.valueOf(message));
    }
}
