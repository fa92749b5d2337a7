/*
 * Lets the Dropbox list adapter toggle the select-all and deselect-all controls and request a
 * cancel by position.
 */
package com.seltaren.ijinglelibrary.interfaces;

public interface DropboxAdapterInterface {

    public void enableSelectAll(boolean value);
    public void enableDeselectAll(boolean value);
    public boolean onCancel(int position);
}
