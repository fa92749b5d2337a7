// Stand-in for the Backendless SDK file service (Backendless.Files); see
// com.backendless.Backendless. Files live under <backendless.dir>/files; their public URLs are
// served over HTTP on 127.0.0.1 by a small server that starts on first use.
package com.backendless;

import com.backendless.async.callback.AsyncCallback;
import com.backendless.exceptions.BackendlessFault;
import com.backendless.files.FileInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class FileService {
    private static HttpServer server;

    FileService() {
    }

    public void listing(String path, String pattern, boolean recursive, AsyncCallback<List<FileInfo>> callback) {
        listing(path, pattern, recursive, 100, 0, callback);
    }

    /** Files under path whose name matches pattern (* and ? wildcards), sorted by path. */
    public void listing(String path, String pattern, boolean recursive, int pageSize, int offset,
                        AsyncCallback<List<FileInfo>> callback) {
        List<FileInfo> page = new ArrayList<FileInfo>();
        try {
            List<String> found = new ArrayList<String>();
            collect(file(path), relative(path), toRegex(pattern), recursive, found);
            for (int i = Math.max(0, offset); i < found.size() && i < offset + pageSize; i++) {
                String rel = found.get(i);
                File f = file(rel);
                page.add(new FileInfo(f.getName(), rel, publicUrl(rel), f.lastModified()));
            }
        } catch (IOException e) {
            Backendless.deliver(callback, null, new BackendlessFault("IOException", e.getMessage()));
            return;
        }
        Backendless.deliver(callback, page, null);
    }

    /** Writes the file at path (parent folders are made); answers its public URL. */
    public void saveFile(String path, byte[] content, boolean overwrite, AsyncCallback<String> callback) {
        String rel = relative(path);
        File f = file(rel);
        try {
            if (f.exists() && !overwrite) {
                Backendless.deliver(callback, null, new BackendlessFault("FileExists", "File already exists: " + rel));
                return;
            }
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), content);
            Backendless.deliver(callback, publicUrl(rel), null);
        } catch (IOException e) {
            Backendless.deliver(callback, null, new BackendlessFault("IOException", e.getMessage()));
        }
    }

    private static void collect(File dir, String rel, Pattern pattern, boolean recursive, List<String> out) {
        String[] names = dir.list();
        if (names == null) {
            return;
        }
        Arrays.sort(names);
        for (String name : names) {
            File f = new File(dir, name);
            String childRel = rel.length() == 0 ? name : rel + "/" + name;
            if (f.isFile() && pattern.matcher(name).matches()) {
                out.add(childRel);
            } else if (f.isDirectory() && recursive) {
                collect(f, childRel, pattern, true, out);
            }
        }
    }

    private static Pattern toRegex(String glob) {
        StringBuilder regex = new StringBuilder();
        for (char c : (glob == null ? "*" : glob).toCharArray()) {
            if (c == '*') {
                regex.append(".*");
            } else if (c == '?') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString());
    }

    private static String relative(String path) {
        String rel = path == null ? "" : path.replace('\\', '/');
        while (rel.startsWith("/")) rel = rel.substring(1);
        while (rel.endsWith("/")) rel = rel.substring(0, rel.length() - 1);
        return rel;
    }

    private static File file(String path) {
        return new File(new File(Backendless.root(), "files"), relative(path));
    }

    /**
     * Each URL carries the port picked when the local server started, and that server runs on
     * daemon threads, so the address stops working once this process ends, unlike a Backendless
     * public URL.
     */
    private static synchronized String publicUrl(String rel) throws IOException {
        if (server == null) {
            startServer();
        }
        try {
            return new URI("http", null, "127.0.0.1", server.getAddress().getPort(), "/files/" + rel, null, null)
                    .toASCIIString();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void startServer() throws IOException {
        final HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File f = file(exchange.getRequestURI().getPath().substring("/files/".length()));
                if (!"GET".equals(exchange.getRequestMethod()) || !f.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                byte[] body = Files.readAllBytes(f.toPath());
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        // Started from a daemon thread so that the server's own thread is a daemon too and
        // never keeps the process alive.
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                s.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server = s;
    }
}
