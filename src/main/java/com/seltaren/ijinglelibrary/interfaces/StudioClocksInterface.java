/*
 * Single callback fired when the free clock is clicked.
 */
package com.seltaren.ijinglelibrary.interfaces;

public interface StudioClocksInterface {
    public void onFreeClockClick();
}
