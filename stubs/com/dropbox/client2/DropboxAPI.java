// Stand-in for the Dropbox v1 SDK client (see com.dropbox.core.LocalDropbox): uploads into the
// local folder that is the linked account.
package com.dropbox.client2;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.core.LocalDropbox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DropboxAPI<SESS_T extends AndroidAuthSession> {
    private final SESS_T session;

    public DropboxAPI(SESS_T session) {
        this.session = session;
    }

    /** Writes length bytes from in to path, replacing any file there; reports progress. */
    public Entry putFileOverwrite(String path, InputStream in, long length, ProgressListener listener)
            throws DropboxException {
        String token = session.getOAuth2AccessToken();
        if (token == null && session.getAccessTokenPair() != null) {
            token = session.getAccessTokenPair().secret;
        }
        if (!LocalDropbox.isValid(token)) {
            throw new DropboxException("Unlinked: the session has no valid token");
        }
        File target = LocalDropbox.forWrite(path);
        File part = new File(target.getParentFile(), target.getName() + ".part");
        try {
            OutputStream out = new FileOutputStream(part);
            long done = 0;
            try {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while (done < length && (n = in.read(buffer, 0, (int) Math.min(buffer.length, length - done))) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (listener != null) {
                        listener.onProgress(done, length);
                    }
                }
            } finally {
                out.close();
            }
            if (done != length) {
                throw new IOException("stream ended after " + done + " of " + length + " bytes");
            }
            if (target.exists() && !target.delete() || !part.renameTo(target)) {
                throw new IOException("cannot write " + path);
            }
        } catch (IOException e) {
            part.delete();
            throw new DropboxException("Upload of " + path + " failed: " + e.getMessage());
        }
        // Returns an Entry with no fields, whereas the SDK's Entry carries the uploaded file's
        // metadata, such as its path and revision.
        return new Entry();
    }

    /** The uploaded file's entry; the app reads none of its fields. */
    public static class Entry {
    }
}
