/*
 * Holds app-wide constants: request codes for permission and activity-result callbacks, storage
 * paths, service identifiers and UI limits. It also keeps a few mutable statics for screen metrics
 * and tablet flags that are shared across the app. The two music-folder paths are resolved from
 * Environment when the class first loads.
 */
package com.seltaren.ijinglelibrary.utils;

import android.os.Environment;

public class Constants {

    public static final String IJINGLE_FACEBOOK_PAGE = "https://www.facebook.com/example-page";
    public static final String IJINGLE_FACEBOOK_ID = "YOUR_FACEBOOK_ID";
    public static final String IJINGLE_COMMUNITY = "https://www.facebook.com/groups/example-group";

    public static final String TAG_LOGCAT = "IJIGLE";

    public static final String IJINGLE_PRO_PACKAGE = "com.seltaren.ijingle";

    //Constants used for Backendless communication
    public static final String BACKENDLESS_APP_ID = "YOUR_BACKENDLESS_APP_ID";
    public static final String BACKENDLESS_APP_VERSION = "v1";
    public static final String BACKENDLESS_FILES_PATH = "/files/backup/";

    //Constants used for Dropbox communication
    public static final String DROPBOX_FOLDER_NAME = "ijingleDropbox";

    /**
     * Request codes, each value distinct so a result callback can tell which request it belongs
     * to; a new code has to avoid all the existing values.
     */
    public static final int getEmailForBackup = 124;
    public static final int getEmailForRestore = 125;

    public static final int getAccountsOreoBackup = 712;
    public static final int getAccountsOreoRestore = 713;
    public static final int getAccountsOreoLastRestore = 714;

    public static final int MAX_TITLE_CHARACTERS = 35;

    public static final int getReadStoragePermissionForImportSelector = 323;

    public static final int getWriteStoragePermissionForDropboxBackup = 223;
    public static final int getWriteStoragePermissionForDropboxDownload = 224;
    public static final int getWriteStoragePermissionForPlayStoreBuy = 225;
    public static final int getWriteStoragePermissionForPlayStoreRestore = 226;

    public static final int getReadStorageForImportSingleSong = 423;

    public static final int getWriteStorageForImportChooser = 424;

    public static final int getFileFromActivityResult = 523;
    public static final int getFileFromActivityResultForSettings = 524;

    public static final int getRecordAudioPermissions = 623;

    public static final int getEmailForLastUpdate = 123;

    /**
     * Public and mutable with no setter; they stay 0 until assigned, which getDensity guards
     * against.
     */
    public static float density;
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Not final, so it can be changed at runtime; it starts at 9.
     */
    public static int loopIndTextSize = 9;

    public static final String pathMusic = "document/primary:Music";

    public static final String pathAudio ="com.android.providers.media";

    public static final String pathPicker ="external/audio/media";

    /**
     * Computed once at class initialization from the public Music directory, so later storage
     * changes are not reflected.
     */
    public static final String JINGLE_SHOP_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath()+"/JingleShop";

    public static final String  LOCAL_APP_FOLDER = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath();


    /**
     * Both flags start false and change only through their setters.
     */
    private static boolean isSmallTable = false;
    private static boolean isLongTable = false;

    public static float getDensity() {
        // Falls back to 1 while density is still 0, so sizes scaled by it don't collapse to zero.
        return density == 0 ? 1 : density;
    }

    public static void setSmallTablet(boolean smallTablet) {
        isSmallTable = smallTablet;
    }

    public static boolean isSmallTablet() {
        return isSmallTable;
    }

    public static void setLongTablet(boolean longTable) {
        isLongTable = longTable;
    }

    public static boolean isLongTablet() {
        return isLongTable;
    }


}
