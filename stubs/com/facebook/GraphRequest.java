/*
 * Stand-in for a Facebook Graph request (no network): answers later, on the main looper, from the small
 * in-memory graph (path without its query -> JSON) that the start and the tests fill.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

public class GraphRequest {
    public static final Map<String, JSONObject> graph = new HashMap<>();
    private final String path;
    private final Callback callback;

    public GraphRequest(AccessToken token, String path, Bundle parameters, HttpMethod method, Callback callback) {
        this.path = path;
        this.callback = callback;
    }

    public void j() {
        final JSONObject json = graph.get(path.split("\\?")[0]);
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(new GraphResponse(json)));
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
