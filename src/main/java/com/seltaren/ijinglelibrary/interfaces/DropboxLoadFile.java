/*
 * Receives the Dropbox SDK ListFolderResult together with the folder path that was listed.
 */
package com.seltaren.ijinglelibrary.interfaces;

import com.dropbox.core.v2.files.ListFolderResult;

public interface DropboxLoadFile {
    public void onLoadFinish(String currentPath,
                             ListFolderResult result);

}
