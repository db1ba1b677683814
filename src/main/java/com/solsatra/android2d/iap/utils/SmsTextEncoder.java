package com.solsatra.android2d.iap.utils;

import java.util.Base64;

/**
 * The text of an encrypted SMS order: Base64, whose characters all stand in the GSM 7-bit
 * alphabet, with no padding and no blank (the order is the last word of the SMS).
 */
public final class SmsTextEncoder {
    public byte[] encode(byte[] data) {
        return Base64.getEncoder().withoutPadding().encode(data);
    }
}
