/*
 * Separate from Android's own DialogInterface; it has only an OK callback.
 */
package com.seltaren.ijinglelibrary.interfaces;

public interface DialogInterface {
    public void okClick();
}
