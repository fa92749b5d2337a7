// Stand-in for the Facebook SDK Graph answer (see com.facebook.FacebookSdk).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    final JSONObject object;
    private final String error;

    GraphResponse(JSONObject object, String error) {
        this.object = object;
        this.error = error;
    }

    @Override
    public String toString() {
        // The response code here is 200 or 400, not the HTTP status.
        return "{Response: responseCode: " + (error == null ? 200 : 400) + ", graphObject: " + object
                + ", error: " + error + "}";
    }
}
