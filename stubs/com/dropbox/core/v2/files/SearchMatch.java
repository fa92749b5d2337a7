// Stand-in for one Dropbox v2 SDK search hit (see com.dropbox.core.LocalDropbox).
package com.dropbox.core.v2.files;

public class SearchMatch {
    private final Metadata metadata;

    public SearchMatch(Metadata metadata) {
        this.metadata = metadata;
    }

    public Metadata getMetadata() {
        return metadata;
    }
}
