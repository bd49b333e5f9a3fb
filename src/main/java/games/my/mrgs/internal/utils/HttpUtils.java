/*
 * Sends one JSON POST over HttpURLConnection and returns the answer body as text; the GDPR,
 * transfer and config requests all use it.
 */
package games.my.mrgs.internal.utils;

import games.my.mrgs.utils.MRGSStreamUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public final class HttpUtils {
    /**
     * 15 000 ms, so a stalled connect fails after 15 seconds, and so does a stalled read.
     */
    private static final int TIMEOUT_MS = 15_000;

    private HttpUtils() {}

    /**
     * POSTs the body as JSON and returns the answer's text; a non-2xx answer is an IOException.
     */
    public static String post(String url, JSONObject body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Closing the stream finishes the body before getResponseCode waits for the answer.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Only 200 through 299 pass: a 204 returns its empty text, while a 404 or 500 throws.
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            return MRGSStreamUtils.streamToString(connection.getInputStream());
        } finally {
            // Runs on success and on every thrown exception, releasing the connection.
            connection.disconnect();
        }
    }
}
