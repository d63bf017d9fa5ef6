// Stand-in for Fabric (a kit loader for services that are not served): with() accepts the kits the
// app starts (the stand-in Twitter and Crashlytics), which need no starting.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
