package com.solsatra.android.GloftSMIF;

/**
 * Follows a ProfileRequest: getState is 1 while it waits for the server, 2 once answered, and -1
 * before any request.
 */
final class ProfileRequestHandler {
    BillingClient client;

    int getState() {
        if (client == null) {
            return -1;
        }
        return client.isPending() ? 1 : 2;
    }
}
