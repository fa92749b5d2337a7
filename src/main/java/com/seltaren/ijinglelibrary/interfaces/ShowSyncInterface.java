/*
 * Single callback asking the listener to show the sync popover.
 */
package com.seltaren.ijinglelibrary.interfaces;

public interface ShowSyncInterface {
    public void showPopOver();
}
