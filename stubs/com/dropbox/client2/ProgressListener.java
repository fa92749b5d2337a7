// Stand-in for the Dropbox v1 SDK progress callback (see com.dropbox.core.LocalDropbox).
package com.dropbox.client2;

public abstract class ProgressListener {
    public abstract void onProgress(long bytes, long total);
}
