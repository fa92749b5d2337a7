/*
 * Search callbacks for start, stop and close, plus delivery of each new JingleSound result list.
 */
package com.seltaren.ijinglelibrary.interfaces;

import com.seltaren.ijinglelibrary.model.JingleSound;

import java.util.ArrayList;

public interface SearchViewInterface {

    public void startSearch();
    public void stopSearch();
    public void onNewResult(ArrayList<JingleSound> mJingles);
    public void onClose();
}
