// Stand-in for the Facebook SDK's FacebookException (Facebook sign-in is a service that is not
// rebuilt here): the error a stand-in sign-in reports.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
