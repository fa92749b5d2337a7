// Stand-in for the Dropbox v2 SDK's OkHttp transport (see com.dropbox.core.LocalDropbox): the
// local account is reached without HTTP, so the client object is only passed through.
package com.dropbox.core.http;

public class OkHttp3Requestor {

    public OkHttp3Requestor(Object client) {
    }

    public static Object defaultOkHttpClient() {
        return new Object();
    }
}
