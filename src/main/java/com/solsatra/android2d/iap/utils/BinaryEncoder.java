package com.solsatra.android2d.iap.utils;

import java.nio.charset.StandardCharsets;

/**
 * The bits of an SMS order (SMSBilling.openCheckout), written as a string of '0' and '1': each
 * field is its 6-bit tag, the length of its value in bytes (8 bits), then the value's UTF-8 bytes,
 * 8 bits each, highest bit first.
 */
public final class BinaryEncoder {
    public static String encodeField(String tag, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        StringBuilder bits = new StringBuilder(tag).append(toBits(bytes.length));
        for (int i = 0; i < bytes.length; i++) {
            bits.append(toBits(bytes[i] & 0xFF));
        }
        return bits.toString();
    }

    /** The tag for this device id: 001000 for an IMEI (15 digits), 001001 for a MEID (14 hex digits), null for any other. */
    public static String getDeviceIdTag(String deviceId) {
        if (deviceId.matches("[0-9]{15}")) {
            return "001000";
        }
        return deviceId.matches("[0-9A-Fa-f]{14}") ? "001001" : null;
    }

    /** The bytes of a bit string whose length is a multiple of 8. */
    public static byte[] toBytes(String bits) {
        byte[] bytes = new byte[bits.length() / 8];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(bits.substring(i * 8, i * 8 + 8), 2);
        }
        return bytes;
    }

    private static String toBits(int value) {
        String bits = Integer.toBinaryString(value & 0xFF);
        return "00000000".substring(bits.length()) + bits;
    }
}
