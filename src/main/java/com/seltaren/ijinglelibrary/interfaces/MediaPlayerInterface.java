/*
 * Playback callbacks for the start, stop and loop events of a media player.
 */
package com.seltaren.ijinglelibrary.interfaces;

public interface MediaPlayerInterface {

    void onStart();
    void onStop();
    void onLoop();
}
