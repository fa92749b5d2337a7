// Stand-in for the Dropbox v2 SDK's sign-in (see com.dropbox.core.LocalDropbox): starting the
// OAuth flow signs in the local account at once, so getOAuth2Token then gives a token.
package com.dropbox.core.android;

import android.content.Context;
import android.content.Intent;

import com.dropbox.core.LocalDropbox;

public class Auth {
    private static final String EXTRA_TOKEN = "ACCESS_TOKEN";
    private static final String EXTRA_UID = "UID";

    public static void startOAuth2Authentication(Context context, String appKey) {
        Intent result = new Intent();
        result.putExtra(EXTRA_TOKEN, LocalDropbox.newToken());
        result.putExtra(EXTRA_UID, LocalDropbox.UID);
        AuthActivity.result = result;
    }

    public static String getOAuth2Token() {
        return AuthActivity.result == null ? null : AuthActivity.result.getStringExtra(EXTRA_TOKEN);
    }

    public static String getUid() {
        return AuthActivity.result == null ? null : AuthActivity.result.getStringExtra(EXTRA_UID);
    }
}
