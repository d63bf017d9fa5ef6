// Stand-in for Crashlytics (a crash-reporting service, not served): a kit the app hands to the
// stand-in Fabric; it reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
