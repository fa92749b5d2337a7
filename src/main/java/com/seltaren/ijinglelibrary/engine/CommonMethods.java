package com.seltaren.ijinglelibrary.engine;

import com.seltaren.ijinglelibrary.custom.MyMediaPlayer;
import com.seltaren.ijinglelibrary.utils.Constants;

import java.io.IOException;

/**
 * Helpers shared by the main screen and the settings screens.
 */
public class CommonMethods {

    /**
     * A player for the file, prepared synchronously so the caller can seek at once. The prepared
     * event is still delivered through the player's looper, so an OnPreparedListener set right
     * after this returns is called.
     */
    public static MyMediaPlayer createNewMediaPlayer(String path) throws IOException {
        MyMediaPlayer mp = new MyMediaPlayer();
        try {
            mp.setDataSource(path);
            mp.prepare();
        } catch (IOException | RuntimeException e) {
            mp.release();
            throw e;
        }
        return mp;
    }

    /**
     * Width for a popover's content: half the screen width.
     */
    public static int getPopupSuggesteWidth() {
        return Constants.screenWidth / 2;
    }
}
