// Stand-in for the Backendless SDK push receiver (see com.backendless.Backendless): a push
// broadcast is handed to onMessage.
package com.backendless.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class BackendlessBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        onMessage(context, intent);
    }

    public abstract boolean onMessage(Context context, Intent intent);
}
