/*
 * Offers to put the phone into silent mode when the ringer is set to normal. checkRingtoneVol
 * reads the ringer mode and, only in normal mode, shows a confirmation dialog with a checkbox
 * through DialogUtils. Confirming calls setOnSilentMode, and every checkbox change is saved
 * through SavePref.
 */
package com.seltaren.ijinglelibrary.engine;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.utils.DialogUtils;

/**
 * Holds only static methods, and the private constructor keeps it from being instantiated.
 */
public class SetPhoneSilentManager {
    private SetPhoneSilentManager() {
    }

    /**
     * Silent and vibrate modes match cases that do nothing, so the dialog appears only when the
     * phone would actually ring.
     */
    public static void checkRingtoneVol(AudioManager mAudioManager, Context c) {
        final int tone = mAudioManager.getRingerMode();
        switch (tone) {
            case AudioManager.RINGER_MODE_SILENT:
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                showDialog(c, mAudioManager);
                break;
        }
    }

    /**
     * Cancel just closes the dialog and onDismiss does nothing. The checkbox callback saves each
     * change straight away, whether or not OK is pressed.
     */
    public static void showDialog(final Context context, final AudioManager am) {
        DialogUtils.showConfirmDialogWithCheckbox(context.getString(R.string.dialog_silent_title), context.getString(R.string.dialog_silent_message), context.getString(R.string.dialog_silent_checkbox), context, new DialogUtils.MyDialogWithCheckInterface() {
            @Override
            public void onOk(Dialog alertDialog) {
                setOnSilentMode(am, context);
                alertDialog.dismiss();
            }

            @Override
            public void onDismiss(Dialog alertDialog) {

            }

            @Override
            public void onCancel(Dialog alertDialog) {
                alertDialog.dismiss();
            }

            @Override
            public void onCheckboxStateChange(boolean newState) {
                SavePref.setHideSetSilentDialog(newState);
            }
        }, "Yes", "No");

    }

    /**
     * From API 23 (M) on, if notification policy access is not granted, the ringer is left
     * unchanged and the settings screen for granting that access opens instead, so the user has to
     * confirm again afterwards. With access granted, or below API 23, the mode is set to silent
     * directly.
     */
    public static void setOnSilentMode(AudioManager am, Context c) {
        NotificationManager notificationManager = (NotificationManager) c
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !notificationManager.isNotificationPolicyAccessGranted()) {
            Intent intent = new Intent(
                    android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
            c.startActivity(intent);
        } else if (Build.VERSION.SDK_INT >= 23
                && notificationManager.isNotificationPolicyAccessGranted()) {
            am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        } else if (Build.VERSION.SDK_INT < 23) {
            am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        }
    }

}
