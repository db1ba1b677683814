/*
 * Stand-in for Facebook's SDK (com.facebook.CallbackManager), not project code: only the members the
 * project calls, written from its callers. The stand-in's sign-in and dialogs answer at once, never
 * through an activity result, so no result is ever this manager's to hand on.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
