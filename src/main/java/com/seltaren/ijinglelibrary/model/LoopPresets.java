/*
 * Holds loop start and end points and a looping flag. All three start at 0 or false and are stored
 * as given, with no check that start comes before end.
 */
package com.seltaren.ijinglelibrary.model;

public class LoopPresets {

    private int loopStart = 0;
    private int loopEnd = 0;
    private boolean isLooping = false;

    public void setLoopStartPos(int pos) {
        loopStart = pos;
    }

    public int getLoopStartPoint() {
        return loopStart;
    }

    public void setLoopEndPos(int pos) {
        loopEnd = pos;
    }

    public int getLoopEndPoint() {
        return loopEnd;
    }

    public void setLooping(boolean flag) {
        isLooping = flag;
    }

    public boolean isLooping() {
        return isLooping;
    }


}
