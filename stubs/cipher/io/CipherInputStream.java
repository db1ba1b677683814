/*
 * Stand-in for the stream that deciphers the store's assets (IAP_StoreInfo, IAP_StoreConfig_<n>), which
 * the first commit does not hold. It decodes nothing and hands the bytes on unchanged (GUIDE decision 9);
 * the project ships those assets plainly.
 */
package cipher.io;

import cipher.core.stream.StreamCipher;

import java.io.FilterInputStream;
import java.io.InputStream;

public class CipherInputStream extends FilterInputStream {
    public CipherInputStream(InputStream in, StreamCipher cipher) {
        super(in);
    }
}
