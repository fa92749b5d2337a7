// Stand-in for the Facebook SDK app-event logging (see com.facebook.FacebookSdk): no events are
// sent anywhere.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
