// Stand-in for the Dropbox v1 SDK error type (see com.dropbox.core.LocalDropbox).
package com.dropbox.client2.exception;

public class DropboxException extends Exception {
    public DropboxException(String message) {
        super(message);
    }
}
