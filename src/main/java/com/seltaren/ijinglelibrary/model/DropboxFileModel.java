/*
 * One entry in the Dropbox file list: the SDK Metadata, a state from the FILE_ constants, its
 * local path and name, the saved progress and a cached flag.
 */
package com.seltaren.ijinglelibrary.model;

import com.dropbox.core.v2.files.Metadata;

public class DropboxFileModel {

    public static final int FILE_UNSELECTED = 0;
    public static final int FILE_SELECTED = 1;
    public static final int FILE_DISABLED = 2;
    public static final int FILE_DOWNLOADING = 3;
    public static final int FILE_CANCELED = 4;

    public Metadata fileInfo;
    public int state; //1-selected; 0-deselected
    public String localPath;
    public String fileName;
    public int saveStateProgress = 0;
    public boolean isCached = false;


}
