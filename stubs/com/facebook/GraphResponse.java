/*
 * Stand-in for Facebook's SDK (com.facebook.GraphResponse), not project code: only the members the
 * project calls, written from its callers. A request that gets no answer has a null JSON object.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public final JSONObject getJSONObject() {
        return jsonObject;
    }
}
