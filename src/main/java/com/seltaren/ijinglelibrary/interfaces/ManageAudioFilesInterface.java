/*
 * Receives a newly built JingleSound list, or a reordered list together with the id of its
 * category.
 */
package com.seltaren.ijinglelibrary.interfaces;

import com.seltaren.ijinglelibrary.model.JingleSound;

import java.util.ArrayList;

public interface ManageAudioFilesInterface {

    public void onNewListCreated(ArrayList<JingleSound> jingles);

    public void onReorderList(ArrayList<JingleSound> jingles, int categoryID);

}
