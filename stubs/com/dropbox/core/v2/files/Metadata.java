// Stand-in for the Dropbox v2 SDK entry type (see com.dropbox.core.LocalDropbox).
package com.dropbox.core.v2.files;

public abstract class Metadata {
    private final String name;
    private final String pathDisplay;

    protected Metadata(String name, String pathDisplay) {
        this.name = name;
        this.pathDisplay = pathDisplay;
    }

    public String getName() {
        return name;
    }

    public String getPathDisplay() {
        return pathDisplay;
    }

    /**
     * Derived here by lowercasing, whereas the SDK reads it from the server.
     */
    public String getPathLower() {
        return pathDisplay.toLowerCase();
    }
}
