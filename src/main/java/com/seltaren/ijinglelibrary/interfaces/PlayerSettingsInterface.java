/*
 * Player settings callbacks for transport state, progress and loop edits. Loop calls carry the
 * loop id, and start or end changes pass both the new and the old time.
 */
package com.seltaren.ijinglelibrary.interfaces;

public interface  PlayerSettingsInterface {
    public void onPause();
    public void onPlayerStop();
    public void onPlay();
    public void onResume();
    public void onProgressUpdate(int mProg);
    public void onLoopStartChange(int loopID, int newTime, int oldTime);
    public void onLoopEndChange(int loopID, int newTime, int oldTime);
    public void onLoopStateChange(int loopID, boolean loopOn, int time);

}
