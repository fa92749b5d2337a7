// Stand-in for the Dropbox v2 SDK client (see com.dropbox.core.LocalDropbox): lists, searches
// and downloads in the local folder that is the linked account; revoking the token ends its use.
package com.dropbox.core.v2;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.LocalDropbox;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.SearchMatch;
import com.dropbox.core.v2.files.SearchResult;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DbxClientV2 {
    private final String accessToken;

    public DbxClientV2(DbxRequestConfig config, String accessToken) {
        this.accessToken = accessToken;
    }

    public FilesRequests files() {
        return new FilesRequests();
    }

    public AuthRequests auth() {
        return new AuthRequests();
    }

    private void checkToken() throws DbxException {
        if (!LocalDropbox.isValid(accessToken)) {
            // Failures here are plain DbxExceptions with a text code, whereas the SDK throws typed
            // subclasses such as InvalidAccessTokenException.
            throw new DbxException("invalid_access_token");
        }
    }

    private static Metadata metadata(File f) {
        String path = LocalDropbox.displayPath(f);
        if (f.isDirectory()) {
            return new FolderMetadata(f.getName(), path);
        }
        // The rev is the file's modification time in hexadecimal, so it changes only when that
        // timestamp changes, whereas the SDK gets each rev from the server.
        return new FileMetadata(f.getName(), path, Long.toHexString(f.lastModified()), f.length());
    }

    private static String[] sortedNames(File dir) {
        String[] names = dir.list();
        if (names == null) {
            names = new String[0];
        }
        Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    public class FilesRequests {

        /** The entries directly in the folder. */
        public ListFolderResult listFolder(String path) throws DbxException {
            checkToken();
            File dir = LocalDropbox.find(path);
            if (dir == null || !dir.isDirectory()) {
                throw new DbxException("path/not_found: " + path);
            }
            List<Metadata> entries = new ArrayList<Metadata>();
            for (String name : sortedNames(dir)) {
                entries.add(metadata(new File(dir, name)));
            }
            // All entries come back in one result, whereas the SDK pages large folders and gives a
            // cursor to continue with listFolderContinue.
            return new ListFolderResult(entries);
        }

        /** Files and folders below path whose name contains query (any case); exact names first. */
        public SearchResult search(String path, String query) throws DbxException {
            checkToken();
            File dir = LocalDropbox.find(path);
            if (dir == null || !dir.isDirectory()) {
                throw new DbxException("path/not_found: " + path);
            }
            List<SearchMatch> exact = new ArrayList<SearchMatch>();
            List<SearchMatch> partial = new ArrayList<SearchMatch>();
            collect(dir, query.toLowerCase(), exact, partial);
            exact.addAll(partial);
            return new SearchResult(exact);
        }

        private void collect(File dir, String query, List<SearchMatch> exact, List<SearchMatch> partial) {
            for (String name : sortedNames(dir)) {
                File f = new File(dir, name);
                if (name.equalsIgnoreCase(query)) {
                    exact.add(new SearchMatch(metadata(f)));
                } else if (name.toLowerCase().contains(query)) {
                    partial.add(new SearchMatch(metadata(f)));
                }
                if (f.isDirectory()) {
                    collect(f, query, exact, partial);
                }
            }
        }

        /** The file at path; rev, if given, must still name its current content. */
        public Downloader download(String path, String rev) throws DbxException {
            checkToken();
            File f = LocalDropbox.find(path);
            if (f == null || !f.isFile()) {
                throw new DbxException("path/not_found: " + path);
            }
            FileMetadata metadata = (FileMetadata) metadata(f);
            if (rev != null && !rev.equals(metadata.getRev())) {
                throw new DbxException("path/not_found: no revision " + rev + " of " + path);
            }
            return new Downloader(f, metadata);
        }
    }

    public class Downloader {
        private final File file;
        private final FileMetadata metadata;

        Downloader(File file, FileMetadata metadata) {
            this.file = file;
            this.metadata = metadata;
        }

        public FileMetadata download(OutputStream out) throws DbxException, IOException {
            Files.copy(file.toPath(), out);
            return metadata;
        }
    }

    public class AuthRequests {
        public void tokenRevoke() throws DbxException {
            checkToken();
            LocalDropbox.revoke(accessToken);
        }
    }
}
