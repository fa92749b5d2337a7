// Stand-in for the Dropbox v1 SDK OAuth 1 token (see com.dropbox.core.LocalDropbox).
package com.dropbox.client2.session;

public class AccessTokenPair {
    public final String key;
    public final String secret;

    public AccessTokenPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
