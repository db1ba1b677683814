package com.solsatra.android2d.iap.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher of an SMS order, under the SMS key of the keys file (k_kSMS): AES-128 in counter
 * mode, so the order keeps its length. Each order gets a random 4-byte nonce, sent before the
 * ciphertext; the counter block is the nonce followed by zeros.
 */
public final class SmsCipher {
    private static final int NONCE_LENGTH = 4;

    /** The AES key: the first 16 bytes of the SHA-256 of the key text (none gives ""). */
    public static byte[] toKeyBytes(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((key == null ? "" : key).getBytes(StandardCharsets.UTF_8));
            byte[] aesKey = new byte[16];
            System.arraycopy(digest, 0, aesKey, 0, 16);
            return aesKey;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The nonce, then the data encrypted under key. */
    public static byte[] encrypt(byte[] data, byte[] key) {
        try {
            byte[] counter = new byte[16];
            byte[] nonce = new byte[NONCE_LENGTH];
            new SecureRandom().nextBytes(nonce);
            System.arraycopy(nonce, 0, counter, 0, NONCE_LENGTH);
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(counter));
            byte[] order = new byte[NONCE_LENGTH + data.length];
            System.arraycopy(nonce, 0, order, 0, NONCE_LENGTH);
            System.arraycopy(cipher.doFinal(data), 0, order, NONCE_LENGTH, data.length);
            return order;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
