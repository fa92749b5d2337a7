// Stand-in for the Dropbox v1 SDK app key (see com.dropbox.core.LocalDropbox); the local account
// does not check it.
package com.dropbox.client2.session;

public class AppKeyPair {
    public final String key;
    public final String secret;

    public AppKeyPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
