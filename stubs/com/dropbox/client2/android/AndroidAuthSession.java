// Stand-in for the Dropbox v1 SDK session (see com.dropbox.core.LocalDropbox): holds the
// account's token; a session with a token is linked to the local account.
package com.dropbox.client2.android;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;

public class AndroidAuthSession {
    private String oauth2AccessToken;
    private AccessTokenPair accessTokenPair;

    public AndroidAuthSession(AppKeyPair appKeyPair) {
        // The local account does not check the app key.
    }

    public void setOAuth2AccessToken(String token) {
        oauth2AccessToken = token;
    }

    public String getOAuth2AccessToken() {
        return oauth2AccessToken;
    }

    public void setAccessTokenPair(AccessTokenPair pair) {
        accessTokenPair = pair;
    }

    public AccessTokenPair getAccessTokenPair() {
        return accessTokenPair;
    }
}
