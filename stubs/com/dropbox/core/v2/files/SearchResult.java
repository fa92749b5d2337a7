// Stand-in for the Dropbox v2 SDK search answer (see com.dropbox.core.LocalDropbox).
package com.dropbox.core.v2.files;

import java.util.List;

public class SearchResult {
    private final List<SearchMatch> matches;

    public SearchResult(List<SearchMatch> matches) {
        this.matches = matches;
    }

    public List<SearchMatch> getMatches() {
        return matches;
    }
}
