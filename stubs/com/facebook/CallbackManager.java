// Stand-in for the Facebook SDK's activity-result router (see com.facebook.FacebookSdk). The
// stand-in's sign-in opens no activity, so no activity result is ever its own.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
