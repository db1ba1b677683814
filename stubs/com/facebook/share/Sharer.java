/*
 * Stand-in for Facebook's SDK (com.facebook.share.Sharer), not project code: only the members the project
 * calls, written from its callers.
 */
package com.facebook.share;

public interface Sharer {
    final class Result {
        public Result() {
        }
    }
}
