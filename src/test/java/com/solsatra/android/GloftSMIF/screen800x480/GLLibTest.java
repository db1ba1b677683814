/*
 * Tests GLLib's static helpers without an activity: an MD5 digest, fixed-point angle functions,
 * and encrypting and decrypting a length-prefixed buffer.
 */
package com.solsatra.android.GloftSMIF.screen800x480;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class GLLibTest {

    @Test
    public void md5OfAKnownString() throws Exception {
        // Reset comes first because the digest state is held statically between calls.
        GLLib.md5Reset();
        GLLib.md5Update("The quick brown fox jumps over the lazy dog", "ISO-8859-1");
        assertEquals("9e107d9d372bb6826bd81d3542a419d6", GLLib.md5Digest());
    }

    @Test
    public void fixedPointSinAndCosAt0And90And180Degrees() {
        assertEquals(256, GLLib.aZ(0));
        assertEquals(0, GLLib.aY(0));
        assertEquals(0, GLLib.aZ(90));
        assertEquals(256, GLLib.aY(90));
        // Angles are in degrees, and negative ones are accepted.
        assertEquals(-256, GLLib.cos(180));
        assertEquals(0, GLLib.sin(-180));
        assertEquals(90, GLLib.x(0, 5));
    }

    @Test
    public void decryptWithTheSameKeyGivesTheBytesBackAndAnotherKeyDoesNot() {
        byte[] payload = "{\"game\":{\"expiry\":3600}}".getBytes();
        // The payload is 24 bytes, so the buffer is 28 bytes: the length is written at 0 and the
        // payload at 4.
        byte[] data = new byte[payload.length + 4];
        GLLib.writeInt(data, 0, payload.length);
        GLLib.writeBytes(data, 4, payload);
        byte[] sealed = GLLib.encrypt(data, "cryptKey", true);
        assertFalse(Arrays.equals(data, sealed));
        assertArrayEquals(data, GLLib.decrypt(sealed, "cryptKey", true));
        // Another key gives different bytes and does not raise an error.
        assertFalse(Arrays.equals(data, GLLib.decrypt(sealed, "otherKey", true)));
        // The length written at the start comes back after decryption: 24.
        assertEquals(payload.length, GLLib.readInt(GLLib.decrypt(sealed, "cryptKey", true), 0));
    }
}
