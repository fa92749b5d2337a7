// Stand-in for the Facebook SDK (com.facebook): sign-in completes at once for a local user, and
// Graph requests answer from a local graph in which that user likes no page. Only the members
// the app calls.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
        // Nothing to set up for the local graph.
    }
}
