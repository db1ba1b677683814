/*
 * Stand-in for the project's cipher of its keys and objects files (IAP_Keys, IAP_Objects) and of the card
 * parameters, which the first commit does not hold. It decodes nothing and hands the bytes on unchanged
 * (GUIDE decision 9); the project ships those files plainly. Base64 is real: the card parameters travel
 * in it.
 */
package com.solsatra.android2d.iap.utils;

import java.util.Base64;

public final class CipherUtils {
    public static String decrypt(String data, String key) {
        return data;
    }

    public static byte[] decryptBytes(byte[] data, String key) {
        return data;
    }

    public static byte[] encryptBytes(byte[] data, String key) {
        return data;
    }

    public static String encodeBase64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
