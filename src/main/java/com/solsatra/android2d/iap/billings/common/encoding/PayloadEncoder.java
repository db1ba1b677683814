package com.solsatra.android2d.iap.billings.common.encoding;

import java.util.Base64;

/**
 * The content info of a card or SMS pre-transaction (cinfo), sent as it is in the request's form
 * body: URL-safe Base64 without padding, so that it needs no escaping.
 */
public final class PayloadEncoder {
    public static String encode(byte[] data) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }
}
