// Stand-in for the Dropbox v2 SDK folder entry (see com.dropbox.core.LocalDropbox).
package com.dropbox.core.v2.files;

public class FolderMetadata extends Metadata {
    public FolderMetadata(String name, String pathDisplay) {
        super(name, pathDisplay);
    }
}
