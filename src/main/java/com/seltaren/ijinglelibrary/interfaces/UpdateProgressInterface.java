/*
 * Single callback asking the listener to update its player.
 */
package com.seltaren.ijinglelibrary.interfaces;

public interface UpdateProgressInterface {

    public void updatePlayer();
}
