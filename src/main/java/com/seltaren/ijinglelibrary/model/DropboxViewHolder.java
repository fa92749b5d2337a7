/*
 * Holds the views of one Dropbox list row and the list position currently bound to it.
 */
package com.seltaren.ijinglelibrary.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DropboxViewHolder{
    public TextView fileNameTV ;
    public ImageView checkbox;
    public int currentPos;
    public ProgressBar progressBar;
    public TextView progressText;
    public View cancel;
}
