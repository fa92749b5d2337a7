// Stand-in for the Dropbox v1 SDK's sign-in screen (see com.dropbox.core.LocalDropbox). No
// screen is shown and nothing sets the result; the app only clears it.
package com.dropbox.client2.android;

import android.app.Activity;
import android.content.Intent;

public class AuthActivity extends Activity {
    public static Intent result;
}
