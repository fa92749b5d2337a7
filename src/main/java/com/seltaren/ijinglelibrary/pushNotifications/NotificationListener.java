/*
 * Turns an incoming push message into a system notification that opens the main activity when
 * tapped. The intent's "message" extra becomes the notification text, and the app name becomes its
 * title.
 */
package com.seltaren.ijinglelibrary.pushNotifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.backendless.push.BackendlessBroadcastReceiver;
import com.seltaren.ijinglelibrary.ijingleProMain;
import com.seltaren.ijinglelibrary.R;

public class NotificationListener extends BackendlessBroadcastReceiver {

    private static final String TAG = "MyGcmListenerService";

    private static int notifId = 0;
    private LocalBroadcastManager mBroadcast;

    @Override
    public boolean onMessage( Context context, Intent intent ) {
        String message = intent.getStringExtra( "message" );

        // Gives a value from 1 to 5000, used both as the PendingIntent request code and as the
        // notification id. Separate messages therefore usually show as separate notifications,
        // while two that draw the same number share one slot, and the later one replaces the
        // earlier.
        int notificationReference = (int)(Math.random() * 5000 + 1);

        Intent newIntent = new Intent( context, ijingleProMain.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationReference /* Request code */, newIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder;

        // Both branches build the same notification, and auto-cancel removes it once it is tapped.
        if(Build.VERSION.SDK_INT > 21){
            notificationBuilder = new NotificationCompat.Builder( context )
                    .setContentTitle( context.getResources().getString(R.string.app_name) )
                    .setContentText( message )
                    .setAutoCancel( true )
                    .setContentIntent( pendingIntent );

        }
        else{
            notificationBuilder = new NotificationCompat.Builder( context )
                    .setContentTitle( context.getResources().getString(R.string.app_name) )
                    .setContentText( message )
                    .setAutoCancel( true )
                    .setContentIntent( pendingIntent );

        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
        notificationManager.notify( notificationReference, notificationBuilder.build() );


        return false;
    }
}
