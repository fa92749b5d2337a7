/*
 * Host callbacks for the Dropbox browser: closing it, importing chosen files as JingleSounds
 * alongside their DropboxFileModels, and checking whether a file name exists in a category.
 */
package com.seltaren.ijinglelibrary.interfaces;

import com.seltaren.ijinglelibrary.model.DropboxFileModel;
import com.seltaren.ijinglelibrary.model.JingleSound;

import java.util.ArrayList;

public interface DropboxInterface {
    void onClose();

    void onImport(ArrayList<JingleSound> files, ArrayList<DropboxFileModel> dropboxFIles);

    boolean fileExist(String catName, String filename);

}
