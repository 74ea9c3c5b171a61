package ext.text.codec.util;

import java.io.UnsupportedEncodingException;

/**
 * Text to bytes in a named charset.
 */
public class EncodingUtils {

    /** The bytes of data in the charset; in the platform's default charset when that is unknown. */
    public static byte[] getBytes(String data, String charset) {
        if (data == null) {
            throw new IllegalArgumentException("data may not be null");
        }
        try {
            return data.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            return data.getBytes();
        }
    }
}
