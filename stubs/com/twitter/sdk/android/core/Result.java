// Stand-in for Twitter Kit's Result (Twitter sign-in is a service not rebuilt here): the data of a
// successful stand-in sign-in or call, with the HTTP response where there is one.
package com.twitter.sdk.android.core;

import retrofit2.Response;

public class Result<T> {
    public final T data;
    public final Response response;

    public Result(T data, Response response) {
        this.data = data;
        this.response = response;
    }
}
