// Stand-in for the old Decoder.BASE64Decoder (not served): decodes a Base64 stream with android.util.Base64.
package Decoder;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BASE64Decoder {

    /** Reads the whole stream and decodes it; characters outside the Base64 alphabet (line breaks) are skipped. */
    public byte[] decodeBuffer(InputStream in) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            text.write(buffer, 0, n);
        }
        try {
            return Base64.decode(text.toByteArray(), Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
