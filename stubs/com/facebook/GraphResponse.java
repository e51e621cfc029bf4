/* Stand-in for a Facebook Graph reply: its JSON, null when the graph has nothing there. */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject json;

    GraphResponse(JSONObject json) {
        this.json = json;
    }

    public JSONObject b() {
        return json;
    }
}
