/*
 * Stand-in for Facebook's SDK (com.facebook.GraphRequest), not project code: only the members the project
 * calls, written from its callers. Requests are answered from the local user's data (LocalUser): the
 * user ("me" or the user's id) and, with the user_friends permission, the user's friends, each with the
 * fields asked for (a picture field names a picture on the loopback server's graph photo lookup) and up
 * to the limit asked for. A token that is not the signed-in user's gets no answer (a null JSON object).
 * The callback runs on the main thread, after executeAsync has returned.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.solsatra.standin.GraphPhotos;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
            Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final GraphResponse response = new GraphResponse(answer());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private JSONObject answer() {
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (accessToken == null || current == null || !accessToken.getUserId().equals(current.getUserId())) {
            return null;
        }
        String[] path = graphPath.replaceFirst("^/", "").split("/");
        String id = path[0].equals("me") ? accessToken.getUserId() : path[0];
        if (!id.equals(LocalUser.ID)) {
            return null;
        }
        String fields = parameters != null && parameters.getString("fields") != null
                ? parameters.getString("fields") : "id,name";
        try {
            if (path.length == 1) {
                return pick(LocalUser.USERS[0], fields);
            }
            if (path.length == 2 && path[1].equals("friends") && accessToken.getPermissions().contains("user_friends")) {
                int limit = parameters != null && parameters.getString("limit") != null
                        ? Integer.parseInt(parameters.getString("limit")) : Integer.MAX_VALUE;
                JSONArray data = new JSONArray();
                for (int i = 1; i < LocalUser.USERS.length && data.length() < limit; i++) {
                    data.put(pick(LocalUser.USERS[i], fields));
                }
                return new JSONObject().put("data", data);
            }
        } catch (JSONException e) {
        }
        return null;
    }

    private static JSONObject pick(String[] user, String fields) throws JSONException {
        JSONObject all = LocalUser.json(user);
        JSONObject answer = new JSONObject();
        for (String field : fields.split(",")) {
            String name = field.split("\\.")[0];
            if (name.equals("picture")) {
                answer.put("picture", new JSONObject().put("data",
                        new JSONObject().put("url", GraphPhotos.pictureUrl(user[0], field))));
            } else if (all.has(name)) {
                answer.put(name, all.get(name));
            }
        }
        return answer;
    }
}
