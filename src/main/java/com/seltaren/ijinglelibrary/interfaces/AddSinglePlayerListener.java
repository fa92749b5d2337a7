/*
 * Callback that receives the JingleSound that was just added.
 */
package com.seltaren.ijinglelibrary.interfaces;

import com.seltaren.ijinglelibrary.model.JingleSound;

public interface AddSinglePlayerListener {

    public void onJingleAdded(JingleSound js);

}
