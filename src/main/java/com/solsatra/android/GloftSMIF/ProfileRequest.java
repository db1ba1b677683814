package com.solsatra.android.GloftSMIF;

/**
 * Asks the profile server once more for the SIM's profile, as the SMS goes out in wrapper mode;
 * the handler, when there is one, follows the request.
 */
final class ProfileRequest {
    private ProfileRequestHandler handler;

    ProfileRequest(ProfileRequestHandler handler) {
        this.handler = handler;
    }

    void send(String url, boolean async) {
        BillingClient client = new BillingClient(new DeviceInfo());
        if (handler != null) {
            handler.client = client;
        }
        client.sendRequest(url, async);
    }
}
