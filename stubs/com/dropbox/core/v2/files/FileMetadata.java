// Stand-in for the Dropbox v2 SDK file entry (see com.dropbox.core.LocalDropbox).
package com.dropbox.core.v2.files;

public class FileMetadata extends Metadata {
    private final String rev;
    private final long size;

    public FileMetadata(String name, String pathDisplay, String rev, long size) {
        super(name, pathDisplay);
        this.rev = rev;
        this.size = size;
    }

    /** Names the file's current content; it changes when the file is written. */
    public String getRev() {
        return rev;
    }

    public long getSize() {
        return size;
    }
}
