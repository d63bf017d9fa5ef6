// Stand-in for Play services' Status (Google sign-in is a service not rebuilt here): the outcome of
// a stand-in call such as a sign-out.
package com.google.android.gms.common.api;

public final class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + (statusCode == 0 ? "SUCCESS" : String.valueOf(statusCode)) + "}";
    }
}
