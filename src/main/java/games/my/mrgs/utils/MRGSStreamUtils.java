/*
 * Reads a stream to its end and decodes it as UTF-8, closing it even when reading fails.
 */
package games.my.mrgs.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class MRGSStreamUtils {
    private MRGSStreamUtils() {}

    public static String streamToString(InputStream stream) throws IOException {
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole body is buffered before decoding, so a multi-byte character split across
            // reads still decodes correctly.
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }
}
