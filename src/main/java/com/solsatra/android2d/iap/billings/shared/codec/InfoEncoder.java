package com.solsatra.android2d.iap.billings.shared.codec;

import java.util.Base64;

/**
 * The content info of a pre-transaction (its cinfo parameter): URL-safe Base64 with no padding,
 * so it goes into the request as it is.
 */
public final class InfoEncoder {
    public static String encode(byte[] data) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }
}
