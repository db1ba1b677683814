package com.solsatra.android2d.iap.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The card billing's device header (CcBillingHandler.openCheckout): AES in CBC mode with PKCS#5
 * padding, the key's UTF-8 bytes as the key (16 characters, AES-128) and the MD5 digest of the IV
 * text as the IV, so that all of the text counts (the page's token ends it).
 */
public final class CryptoHelper {
    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    public CryptoHelper(String key, String iv) throws Exception {
        this.key = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
        this.iv = new IvParameterSpec(MessageDigest.getInstance("MD5").digest(iv.getBytes(StandardCharsets.UTF_8)));
    }

    public byte[] encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, this.key, this.iv);
        return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Lowercase hexadecimal, two digits a byte. */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
