package com.jalsania.datasdk.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an answer body as UTF-8 text.
 */
public class HttpDataUtil {

    /**
     * The whole stream as text, or null when it cannot be read.
     */
    public static String readJsonData(InputStream inputStream) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Reads in 4096-byte chunks until read returns -1 at end of stream.
            while ((len = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoding only once all bytes are in keeps a multi-byte UTF-8 character intact when a
            // read splits it.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // Runs on success and on failure alike. An error while closing is ignored.
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
    }
}
