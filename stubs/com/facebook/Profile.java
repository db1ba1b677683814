/*
 * Stand-in for Facebook's SDK (com.facebook.Profile), not project code: only the members the project
 * calls, written from its callers. The current profile is the local user's while signed in; pictures
 * are served by the loopback stand-in server's graph photo lookup.
 */
package com.facebook;

import android.net.Uri;

import com.solsatra.standin.GraphPhotos;

public final class Profile {
    private static Profile current;

    private final String id;

    public Profile(String id) {
        this.id = id;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        ProfileTracker.changed(old, profile);
    }

    public String getId() {
        return id;
    }

    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse(GraphPhotos.pictureUrl(id, width, height));
    }
}
