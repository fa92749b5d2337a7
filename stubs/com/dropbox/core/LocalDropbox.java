// Stand-in helper shared by the Dropbox SDK stand-ins (com.dropbox.core v2 and
// com.dropbox.client2 v1): the linked Dropbox account is one local folder, system property
// "dropbox.dir" (default <java.io.tmpdir>/dropbox). Dropbox paths: "" is the root, "/a/b" below
// it, matched without regard to case.
package com.dropbox.core;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class LocalDropbox {
    /** Account id of the local account. */
    public static final String UID = "local";

    private static final Set<String> revokedTokens = Collections.synchronizedSet(new HashSet<String>());

    private LocalDropbox() {
    }

    public static File root() {
        File root = new File(System.getProperty("dropbox.dir",
                new File(System.getProperty("java.io.tmpdir"), "dropbox").getPath()));
        root.mkdirs();
        return root;
    }

    public static String newToken() {
        return "local-" + UUID.randomUUID();
    }

    public static void revoke(String token) {
        revokedTokens.add(token);
    }

    public static boolean isValid(String token) {
        return token != null && token.length() > 0 && !revokedTokens.contains(token);
    }

    /** The existing file or folder at a Dropbox path, or null. */
    public static File find(String path) {
        File f = root();
        for (String part : path.split("/")) {
            if (part.length() == 0) {
                continue;
            }
            File next = null;
            String[] names = f.list();
            for (int i = 0; names != null && i < names.length && next == null; i++) {
                if (names[i].equalsIgnoreCase(part)) {
                    next = new File(f, names[i]);
                }
            }
            if (next == null) {
                return null;
            }
            f = next;
        }
        return f;
    }

    /** The file at a Dropbox path for writing: existing folders are reused, missing ones made. */
    public static File forWrite(String path) {
        String parent = path.substring(0, Math.max(0, path.lastIndexOf('/')));
        String name = path.substring(path.lastIndexOf('/') + 1);
        File dir = root();
        for (String part : parent.split("/")) {
            if (part.length() == 0) {
                continue;
            }
            File existing = find(displayPath(dir) + "/" + part);
            dir = existing != null ? existing : new File(dir, part);
        }
        dir.mkdirs();
        File existing = find(displayPath(dir) + "/" + name);
        return existing != null ? existing : new File(dir, name);
    }

    /** The Dropbox path of a local file, in its own case ("" for the root). */
    public static String displayPath(File f) {
        String root = root().getAbsolutePath();
        String p = f.getAbsolutePath();
        return p.length() <= root.length() ? "" : p.substring(root.length()).replace(File.separatorChar, '/');
    }
}
