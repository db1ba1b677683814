/*
 * Stand-in for Facebook's SDK, not project code: the one local user whom the stand-in's sign-in
 * (LoginManager) signs in, and that user's friends, from whose data the graph calls (GraphRequest)
 * answer.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocalUser {
    public static final String ID = "100001";

    /** id, first name, middle name, last name, name, installed: the user first, then the friends. */
    static final String[][] USERS = {
        {ID, "Sam", "", "Player", "Sam Player", "true"},
        {"100002", "Ana", "", "Lima", "Ana Lima", "true"},
        {"100003", "Ben", "", "Okoro", "Ben Okoro", "false"},
    };

    private LocalUser() {
    }

    /** The friends' ids; with installed given, only of those who have the game (true) or have not (false). */
    public static List<String> friendIds(Boolean installed) {
        List<String> ids = new ArrayList<String>();
        for (int i = 1; i < USERS.length; i++) {
            if (installed == null || installed.booleanValue() == Boolean.parseBoolean(USERS[i][5])) {
                ids.add(USERS[i][0]);
            }
        }
        return ids;
    }

    static JSONObject json(String[] user) throws JSONException {
        return new JSONObject()
                .put("id", user[0])
                .put("first_name", user[1])
                .put("middle_name", user[2])
                .put("last_name", user[3])
                .put("name", user[4])
                .put("installed", Boolean.parseBoolean(user[5]))
                .put("locale", "en_US");
    }
}
