/*
 * Pairs a JSON object with an integer id and type; toString returns only the JSON text, without
 * the id or type.
 */
package com.solsatra.android.GloftSMIF;

import org.json.JSONObject;

public final class JsonPayload {
    public JSONObject json = new JSONObject();
    public int id;
    public int type;

    public JsonPayload() {
    }

    public JsonPayload(int id, int type) {
        this.id = id;
        this.type = type;
    }

    @Override
    public final String toString() {
        return this.json.toString();
    }
}
