// Stand-in for the Dropbox v2 SDK error type (see com.dropbox.core.LocalDropbox).
package com.dropbox.core;

public class DbxException extends Exception {
    public DbxException(String message) {
        super(message);
    }
}
