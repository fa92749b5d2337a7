// Stand-in for the Backendless cloud SDK (com.backendless): tables and files live in a local
// folder (system property "backendless.dir", default <java.io.tmpdir>/backendless) instead of
// the Backendless servers. Only the members the app calls.
package com.backendless;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.backendless.async.callback.AsyncCallback;
import com.backendless.exceptions.BackendlessFault;

import java.io.File;

public final class Backendless {

    /** Data and Persistence are two names of the same table service. */
    public static final DataService Data = new DataService();
    public static final DataService Persistence = Data;
    public static final FileService Files = new FileService();

    private Backendless() {
    }

    public static void initApp(Context context, String applicationId, String secretKey) {
        // The local folder needs no application id or key.
    }

    static File root() {
        String dir = System.getProperty("backendless.dir",
                new File(System.getProperty("java.io.tmpdir"), "backendless").getPath());
        return new File(dir);
    }

    /** Hands the answer to the callback on the main thread, as the SDK does. */
    static <T> void deliver(final AsyncCallback<T> callback, final T response, final BackendlessFault fault) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fault != null) {
                    callback.handleFault(fault);
                } else {
                    callback.handleResponse(response);
                }
            }
        });
    }
}
