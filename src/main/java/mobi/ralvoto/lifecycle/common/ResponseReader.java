/*
 * Collects a connection's body in memory and decodes it once at the end, so a multi-byte UTF-8
 * character split across two reads stays whole.
 */
package mobi.ralvoto.lifecycle.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Reads a response body as UTF-8 text.
 */
public class ResponseReader {
    public static String read(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // The stream is closed even when reading or decoding throws.
            in.close();
        }
    }
}
