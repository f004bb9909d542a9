/*
 * Sends one HTTP request per send call and turns the reply into a Response: status, body, a retry
 * delay taken from Retry-After, and the ray, trace id and environment headers. Bodies pass through
 * a size cap that rejects an oversized 2xx body and truncates an oversized error body. On an I/O
 * failure the connection is dropped and the exception is rethrown.
 */
package xyz.torravia.multi.link;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import xyz.torravia.multi.telemetry.TraceContext;

/** {@link HttpURLConnection} transport. Certificate validation is never disabled. */
public final class UrlConnectionLinkHttp implements LinkHttp {

    /** Hard ceiling on a received body. A hostile or broken server cannot exhaust memory with it. */
    static final int MAX_BODY_BYTES = 512 * 1024;

    static final int DEFAULT_CONNECT_TIMEOUT_MS = 5000;
    static final int DEFAULT_READ_TIMEOUT_MS = 8000;

    private final int connectTimeoutMs;
    private final int readTimeoutMs;

    public UrlConnectionLinkHttp() {
        this(DEFAULT_CONNECT_TIMEOUT_MS, DEFAULT_READ_TIMEOUT_MS);
    }

    public UrlConnectionLinkHttp(int connectTimeoutMs, int readTimeoutMs) {
        this.connectTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
    }

    @Override
    public Response send(String method, String url, String bearer, String jsonBody) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(connectTimeoutMs);
            conn.setReadTimeout(readTimeoutMs);
            // Redirects are not followed, so a 3xx status reaches the caller as the Response
            // itself.
            conn.setInstanceFollowRedirects(false);
            conn.setUseCaches(false);
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("User-Agent", "TorraViaNative");
            TraceContext trace = TraceContext.current();
            if (trace != null) {
                // This header is sent only when TraceContext.current() returns a context.
                conn.setRequestProperty("traceparent", trace.toTraceParentHeader());
            }
            if (bearer != null) {
                conn.setRequestProperty("Authorization", "Bearer " + bearer);
            }
            // A non-null empty body still opens the output stream with a declared length of zero,
            // but no Content-Type is sent for it.
            if (jsonBody != null) {
                byte[] payload = jsonBody.getBytes(StandardCharsets.UTF_8);
                if (payload.length > 0) {
                    conn.setRequestProperty("Content-Type", "application/json");
                }
                conn.setDoOutput(true);
                // The length is counted in UTF-8 bytes, not characters, so a body with multibyte
                // text matches its declared length.
                conn.setFixedLengthStreamingMode(payload.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(payload);
                }
            }

            int status = conn.getResponseCode();
            // Only 2xx replies read the input stream. Every other status reads the error stream,
            // which can be null, and read turns a null stream into an empty body.
            InputStream stream = (status >= 200 && status < 300)
                    ? conn.getInputStream() : conn.getErrorStream();
            String body = read(stream, status >= 200 && status < 300);
            String ray = conn.getHeaderField("CF-Ray");
            // Falls back to a second header name when CF-Ray is missing or empty.
            if (ray == null || ray.isEmpty()) {
                ray = conn.getHeaderField("x-cf-ray");
            }
            String traceId = conn.getHeaderField("x-trace-id");
            String server = conn.getHeaderField("x-nso-env");
            return new Response(status, body,
                    retryAfterMs(conn.getHeaderField("Retry-After")), ray, traceId, server);
        } catch (IOException e) {
            conn.disconnect();
            throw e;
        }
    }

    /**
     * Accepts only whole seconds: "120" gives 120000, " 5 " is trimmed to 5000, a negative value
     * gives 0, and 7200 is capped to 3600 and gives 3600000. A missing header or a non-numeric
     * value such as a date gives 0.
     */
    private static long retryAfterMs(String raw) {
        if (raw == null) {
            return 0;
        }
        try {
            long seconds = Long.parseLong(raw.trim());
            return seconds < 0 ? 0 : Math.min(seconds, 3600) * 1000L;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String read(InputStream in, boolean strict) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = stream.read(chunk)) > 0) {
                // With MAX_BODY_BYTES of 524288 and 522240 bytes already held, a 4096-byte chunk
                // would overshoot. Strict mode throws here; otherwise only 2048 bytes are kept.
                // Later chunks then add zero bytes, but the stream is still read to its end.
                if (out.size() + n > MAX_BODY_BYTES) {
                    if (strict) {
                        throw new IOException("answer too large");
                    }
                    // Error answers are truncated instead of rejected, keep what fits.
                    out.write(chunk, 0, MAX_BODY_BYTES - out.size());
                    continue;
                }
                out.write(chunk, 0, n);
            }
            // If the cut falls inside a multibyte character, decoding replaces that fragment with
            // a replacement character.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
