/*
 * Stand-in for the cipher of the store's assets that CipherInputStream applies, which the first commit does
 * not hold: it holds no key and changes nothing (GUIDE decision 9).
 */
package cipher.core.stream;

public class StreamCipher {
}
