/*
 * Checks two start-up behaviours under Robolectric: the Purchases feature flags follow the SKUs
 * the billing service reports as owned, and a C2DM push broadcast becomes a notification that
 * opens the main activity again. Each test prepares Host first, with or without owned SKUs, and
 * only then starts ijingleProMain through AppStartTest, so the purchase state exists before the
 * activity reads it.
 */
package com.seltaren.ijinglelibrary;

import com.seltaren.ijinglelibrary.Host.Owner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.StandInBillingService;
import com.seltaren.ijinglelibrary.engine.Purchases;
import com.seltaren.ijinglelibrary.inappbilling.InAppBillingClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Feature purchases read from the billing inventory at start, and push messages shown as notifications. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStartTest.PHONE)
public class PurchasesAndPushTest {

    @Test
    public void ownedFeaturesUnlockAtStart() throws Exception {
        // Only the presets and Dropbox SKUs are owned, and the library is seeded so the first
        // column has tiles to inspect.
        AppStartTest.seedLibrary(Host.prepare(new Owner(InAppBillingClass.PRESETS_SKU, InAppBillingClass.DROPBOX_SKU)));
        ijingleProMain main = AppStartTest.start();
        // The inventory arrives asynchronously, so the presets flag gets up to 5000 ms to turn on
        // before the other flags are read.
        assertTrue(Host.runUntil(() -> Purchases.isPresetsEnabled(), 5000));
        assertTrue(Purchases.isDropboxEnable());
        assertFalse(Purchases.isDuckingEnabled() || Purchases.isVolControlEnabled() || Purchases.isLoopingEnabled()
                || Purchases.isCueEnabled() || Purchases.isProVersion());
        // presets B and C of the columns can be used, and the settings offer the Dropbox importer
        View column = ((ViewGroup) main.findViewById(R.id.main_columns)).getChildAt(0);
        // The unlocked presets show as an activated B button in the first column.
        assertTrue(column.findViewById(R.id.ButtonB).isActivated());
        main.findViewById(R.id.settings_button).performClick();
        // Host time is advanced so the settings panel can open before its Dropbox entry is
        // checked.
        Host.idle(1000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.dropbox_open).getVisibility());
    }

    @Test
    public void pushMessageIsNotifiedAndOpensTheApp() throws Exception {
        // With no owned SKUs, every flag read below must stay off.
        Application app = Host.prepare();
        ijingleProMain main = AppStartTest.start();
        // nothing is owned: nothing is unlocked
        assertFalse(Purchases.isPresetsEnabled() || Purchases.isDropboxEnable() || Purchases.isDuckingEnabled()
                || Purchases.isVolControlEnabled() || Purchases.isLoopingEnabled() || Purchases.isCueEnabled());
        assertFalse(((ViewGroup) main.findViewById(R.id.main_columns)).getChildAt(0).findViewById(R.id.ButtonB).isActivated());

        // The broadcast carries the app's package as its category and the text under "message";
        // the asserts below expect that text in the notification.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.seltaren.ijinglepro")
                .putExtra("message", "New station IDs in the jingle shop"));
        Host.idle(100);
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("New station IDs in the jingle shop", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Firing the notification's PendingIntent must start ijingleProMain.
        shown.get(0).contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ijingleProMain.class.getName(), opened.getComponent().getClassName());
    }
}
