// Stand-in for the Backendless SDK file listing entry (see com.backendless.Backendless).
package com.backendless.files;

public class FileInfo {
    private final String name;
    private final String url;
    private final String publicUrl;
    private final long createdOn;

    public FileInfo(String name, String url, String publicUrl, long createdOn) {
        this.name = name;
        this.url = url;
        this.publicUrl = publicUrl;
        this.createdOn = createdOn;
    }

    public String getName() {
        return name;
    }

    /** Path of the file inside the file storage, e.g. "backup/a.txt". */
    public String getURL() {
        return url;
    }

    /** HTTP address served on 127.0.0.1 by the stand-in. */
    public String getPublicUrl() {
        return publicUrl;
    }

    /** Time the file content was last written, in milliseconds. */
    public long getCreatedOn() {
        return createdOn;
    }
}
