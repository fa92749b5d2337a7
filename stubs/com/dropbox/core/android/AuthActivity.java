// Stand-in for the Dropbox v2 SDK's sign-in screen (see com.dropbox.core.LocalDropbox). No screen
// is shown: Auth.startOAuth2Authentication puts the sign-in result here at once, and
// Auth.getOAuth2Token reads it until it is set back to null.
package com.dropbox.core.android;

import android.app.Activity;
import android.content.Intent;

public class AuthActivity extends Activity {
    public static Intent result;
}
