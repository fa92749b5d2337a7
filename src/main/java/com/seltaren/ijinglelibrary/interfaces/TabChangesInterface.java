/*
 * Tab host callbacks that report a tab change with a create flag and supply each tab's content
 * view.
 */
package com.seltaren.ijinglelibrary.interfaces;

import android.view.View;

public interface TabChangesInterface {

    void onTabChange(int position, boolean create);
    View getContentView(int position);
}
