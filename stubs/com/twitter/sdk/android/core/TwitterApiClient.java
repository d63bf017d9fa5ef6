// Stand-in for Twitter Kit's TwitterApiClient (the Twitter API is a sign-in service not rebuilt
// here): its account service answers verifyCredentials, on the main thread, with the session's
// account (TwitterSignInActivity's local one); without include_email, as here, there is no email.
package com.twitter.sdk.android.core;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.identity.TwitterSignInActivity;
import com.twitter.sdk.android.core.models.User;

import java.io.IOException;

import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Response;

public class TwitterApiClient {
    private final TwitterSession session;

    public TwitterApiClient(TwitterSession session) {
        this.session = session;
    }

    public AccountService getAccountService() {
        return new AccountService();
    }

    public class AccountService {
        /**
         * Both arguments are ignored and no request is made, while the Twitter Kit service sends
         * them to verify_credentials as query parameters.
         */
        public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus) {
            return new AccountCall(new User(session.getUserId(), TwitterSignInActivity.NAME, null, ""));
        }
    }

    private static class AccountCall implements Call<User> {
        private final User user;
        private boolean executed, canceled;

        AccountCall(User user) {
            this.user = user;
        }

        /**
         * This call can run more than once, while a Retrofit call throws IllegalStateException
         * when executed or enqueued a second time.
         */
        @Override
        public Response<User> execute() throws IOException {
            executed = true;
            if (canceled)
                throw new IOException("Canceled");
            return Response.success(user);
        }

        @Override
        public void enqueue(final retrofit2.Callback<User> callback) {
            executed = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        callback.onResponse(AccountCall.this, execute());
                    } catch (IOException e) {
                        callback.onFailure(AccountCall.this, e);
                    }
                }
            });
        }

        @Override
        public boolean isExecuted() {
            return executed;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public Call<User> clone() {
            return new AccountCall(user);
        }

        @Override
        public Request request() {
            return new Request.Builder().url("https://api.twitter.com/1.1/account/verify_credentials.json").build();
        }
    }
}
