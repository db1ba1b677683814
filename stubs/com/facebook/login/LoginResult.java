/*
 * Stand-in for Facebook's SDK (com.facebook.login.LoginResult), not project code: only the members the
 * project calls, written from its callers.
 */
package com.facebook.login;

import java.util.Set;

public class LoginResult {
    private final Set<String> recentlyGrantedPermissions;

    LoginResult(Set<String> recentlyGrantedPermissions) {
        this.recentlyGrantedPermissions = recentlyGrantedPermissions;
    }

    public Set<String> getRecentlyGrantedPermissions() {
        return recentlyGrantedPermissions;
    }
}
