/*
 * Lets a category list adapter report taps and long presses by category id.
 */
package com.seltaren.ijinglelibrary.interfaces;

import android.view.View;

public interface CategorySettingsAdapterInteface {

    void onCategorySelected(int catId);

    void onCategoryLongPress(int catId, View v);

}
