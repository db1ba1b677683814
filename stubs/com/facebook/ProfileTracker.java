/*
 * Stand-in for Facebook's SDK (com.facebook.ProfileTracker), not project code: only the members the
 * project calls, written from its callers. A new tracker hears nothing until startTracking.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {
    private static final List<ProfileTracker> TRACKING = new ArrayList<ProfileTracker>();

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public boolean isTracking() {
        return TRACKING.contains(this);
    }

    public void startTracking() {
        if (!isTracking()) {
            TRACKING.add(this);
        }
    }

    public void stopTracking() {
        TRACKING.remove(this);
    }

    static void changed(Profile oldProfile, Profile currentProfile) {
        for (ProfileTracker tracker : new ArrayList<ProfileTracker>(TRACKING)) {
            tracker.onCurrentProfileChanged(oldProfile, currentProfile);
        }
    }
}
