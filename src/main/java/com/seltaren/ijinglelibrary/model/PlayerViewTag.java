/*
 * Holds touch state for a pad view. That state covers the latest x and y positions, the first x
 * position, whether two fingers are down, and a position index. All values are stored as given.
 * firstXPos and twoFingerTouch start at 0 and false.
 */
package com.seltaren.ijinglelibrary.model;

public class PlayerViewTag {

    private float xPos;
    private float yPos;

    private boolean twoFingerTouch = false;
    private float firstXPos = 0.0f;
    private int pos;

    public void setTwoFingerTouch(boolean touch) {
        this.twoFingerTouch = touch;
    }

    public boolean getTwoFingersTouch() {
        return twoFingerTouch;
    }

    public void setXPos(float x) {
        this.xPos = x;
    }

    public void setYPos(float y) {
        this.yPos = y;
    }

    public float getXPos() {
        return this.xPos;
    }

    public float getYPos() {
        return this.yPos;
    }

    public float getFirstXPos() {
        return firstXPos;
    }

    public void setFirstXPos(float f) {
        this.firstXPos = f;
    }

    public void setPosition(int pos) {
        this.pos = pos;
    }

    public int getPosition() {
        return this.pos;
    }
}
