/*
 * Callback that passes the clicked view and its adapter position to the listener.
 */
package com.seltaren.ijinglelibrary.interfaces;

import android.view.View;

public interface AdapterOnClickListener {
    void onItemClick(View v, int position);
}
