/*
 * Callbacks between the category settings screens and their host. A category's jingle list can
 * change, be refreshed, be reordered or gain imported files. The category list can be updated or
 * lose an entry. The host also opens the music library and answers whether a sound key is playing.
 */
package com.seltaren.ijinglelibrary.interfaces;

import android.view.View;

import com.seltaren.ijinglelibrary.model.Category;
import com.seltaren.ijinglelibrary.model.JingleSound;
import com.seltaren.ijinglelibrary.ui.settings.BackgroundPlayback;

import java.util.ArrayList;

public interface CategorySettingsInteface {

    void onAudioListChange(ArrayList<JingleSound> jingles);

    void onListRefresh(int categoryID);

    void onCategorySelected(int cateID);

    /**
     * Passes the anchor view, the text, the list position and the
     * BackgroundPlayback.ConfimPopupInterface callback for the popup.
     */
    void showConfirmPopup(View v, String description, final int position, final BackgroundPlayback.ConfimPopupInterface con);

    void onCategoryListUpdate(ArrayList<Category> all);

    boolean isSoundPlaying(int key);

    void onFilesImported(ArrayList<JingleSound> jingles, int categoryID);

    void onMusicLibraryOpen();

    void onreorderList(ArrayList<JingleSound> jingles);

    /**
     * Receives the full remaining category list together with the category that was deleted.
     */
    void onCategoryDeleted(ArrayList<Category> all, Category selected);






}
