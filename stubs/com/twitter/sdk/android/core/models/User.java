// Stand-in for Twitter Kit's User model (Twitter sign-in is a service not rebuilt here): the
// account that the stand-in verifyCredentials returns.
package com.twitter.sdk.android.core.models;

public class User {
    public final long id;
    public final String name;
    public final String email;
    public final String profileImageUrl;

    public User(long id, String name, String email, String profileImageUrl) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.profileImageUrl = profileImageUrl;
    }

    public long getId() {
        return id;
    }
}
