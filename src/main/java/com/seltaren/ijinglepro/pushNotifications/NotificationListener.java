/*
 * Receives Backendless push messages and shows each one as a system notification. onMessage reads
 * the "message" extra and builds a PendingIntent that opens ijingleProMain when tapped. It then
 * sets the notification's icons, grey colour, app-name title and message text, and posts it
 * through NotificationManager under a randomly chosen id.
 */
package com.seltaren.ijinglepro.pushNotifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.backendless.push.BackendlessBroadcastReceiver;
import com.seltaren.ijinglelibrary.ijingleProMain;
import com.seltaren.ijinglepro.R;

public class NotificationListener extends BackendlessBroadcastReceiver {

    private static final String TAG="MyGcmListenerService";

    private LocalBroadcastManager mBroadcast;

    private static int notifId=0;

    public NotificationListener() {
    }

    @Override
    public boolean onMessage(Context context, Intent intent) {
        // Get message text
        String message=intent.getStringExtra("message");
        Log.e("notif listener","in on message");
        // Math.random() lies in [0,1), so 1 + r*5000 lies in [1,5001) and the cast truncates it to
        // 1..5000. For example, r = 0.5 gives 2501. Two messages that draw the same id will
        // replace each other's notification.
        int notif_id = (int) (1+Math.random()*5000);
        // open the app when the notification is tapped
        Intent i = new Intent(context, ijingleProMain.class);

        // Using the random id as the request code keeps each notification's PendingIntent
        // separate. FLAG_UPDATE_CURRENT only updates a pending intent with a matching code.
        PendingIntent pIntent = PendingIntent.getActivity(context, notif_id, i, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder;
        // Both branches set the same icons, colour, title, text, auto-cancel and tap intent,
        // differing only in call order.
        if (Build.VERSION.SDK_INT > 21) {
            mBuilder =
                    new NotificationCompat.Builder(context)
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.ijingle_icon))
                            .setSmallIcon(R.drawable.ijingle)
                            .setColor(Color.parseColor("#404040"))
                            .setContentTitle(context.getResources().getString(R.string.app_name))
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setContentIntent(pIntent);
        }
        else {
            mBuilder =
                    new NotificationCompat.Builder(context)
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.ijingle_icon))
                            .setSmallIcon(R.drawable.ijingle)
                            .setContentTitle(context.getResources().getString(R.string.app_name))
                            .setContentText(message)
                            .setColor(Color.parseColor("#404040"))
                            .setAutoCancel(true)
                            .setContentIntent(pIntent);
        }
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = mBuilder.build();
        // Posting under an id already on screen replaces that notification instead of adding
        // another.
        mNotificationManager.notify(notif_id, notification);
        return false;
    }
}
