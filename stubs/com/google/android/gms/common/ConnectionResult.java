// Stand-in for Play services' ConnectionResult (Google sign-in is a service not rebuilt here): the
// type of GoogleApiClient.OnConnectionFailedListener's argument; the stand-in client never fails.
package com.google.android.gms.common;

public class ConnectionResult {
}
