/*
 * Makes the three HTTP calls of the device link with HttpURLConnection and turns each answer into
 * checked values: create returns a Created session, poll returns a Polled status, and end posts a
 * cancel. All three go through request, which maps a non-2xx status to a LinkApiException kind
 * through failure and an IOException to NETWORK. create and poll then parse the body, read string
 * fields with text, and either reject or null out each value that fails its pattern. read caps
 * every body at MAX_BODY_BYTES.
 */
package s1.xyz.torravia.ui.first.link;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/**
 * The three calls of the device link: create, poll, end.
 *
 * <p>Every answer is checked before use: the session id, secret, ticket and username must match
 * their patterns, and the masked email is cut down to printable characters.
 */
final class DeviceLinkHttp {

    /** One session as freshly created. */
    static final class Created {
        /**
         * Matches SESSION_ID and is placed in the request path of poll and end.
         */
        final String sessionId;
        /**
         * Non-null result of LinkCode.normalize; create rejects the answer otherwise.
         */
        final String code;
        /**
         * Matches SECRET and is sent as the bearer token on poll and end.
         */
        final String secret;
        /** The gap to the next poll ({@code pollAfterMs} in the answer, defaulted). */
        final long pollAfterMs;
        /** How long the session itself runs. */
        final long expiresInMs;

        Created(String sessionId, String code, String secret, long pollAfterMs, long expiresInMs) {
            this.sessionId = sessionId;
            this.code = code;
            this.secret = secret;
            this.pollAfterMs = pollAfterMs;
            this.expiresInMs = expiresInMs;
        }
    }

    /** One poll answer, already cut down to what passed the checks. */
    static final class Polled {
        /**
         * Never null, but not checked against any set of values.
         */
        final String status;
        /** 43 url-safe characters, or null. */
        final String ticket;
        /**
         * Matches ACCOUNT, or null when absent or not matching.
         */
        final String username;
        /** Printable characters only, or null. */
        final String emailMasked;

        Polled(String status, String ticket, String username, String emailMasked) {
            this.status = status;
            this.ticket = ticket;
            this.username = username;
            this.emailMasked = emailMasked;
        }
    }

    /** Largest answer body read at all. */
    private static final int MAX_BODY_BYTES = 8192;

    /** Exactly 43 url-safe characters. */
    private static final Pattern TICKET = Pattern.compile("[A-Za-z0-9_-]{43}");

    /** 20 to 100 url-safe characters. */
    private static final Pattern SECRET = Pattern.compile("[A-Za-z0-9_-]{20,100}");

    /**
     * 8 to 64 url-safe characters, so the id cannot add path segments or a query when placed in a
     * URL.
     */
    private static final Pattern SESSION_ID = Pattern.compile("[A-Za-z0-9_-]{8,64}");

    /** 1 to 30 lowercase letters and digits. */
    private static final Pattern ACCOUNT = Pattern.compile("[a-z0-9]{1,30}");

    private final LinkSettings settings;

    DeviceLinkHttp(LinkSettings settings) {
        this.settings = settings;
    }

    Created create(String platform, String clientVersion) throws LinkApiException {
        // Both values are inserted into the JSON unescaped.
        String body = "{\"platform\":\"" + platform + "\",\"clientVersion\":\"" + clientVersion + "\"}";
        JsonValue json = parse(request("POST", "/api/game-link/sessions", null, body));

        String sessionId = text(json, "sessionId");
        String code = LinkCode.normalize(text(json, "code"));
        String secret = text(json, "secret");
        // A non-string or missing field reaches this check as null, so an answer like "sessionId":
        // 123 is malformed too.
        if (sessionId == null || !SESSION_ID.matcher(sessionId).matches() || code == null
                || secret == null || !SECRET.matcher(secret).matches()) {
            throw new LinkApiException(LinkApiException.Kind.BAD_RESPONSE, "session answer is malformed");
        }

        // The lower bound is 500 unless the default is smaller. With defaultPollMs 2000, a
        // pollAfterMs of 100 becomes 500, 60000 becomes 10000, and a missing value gives 2000.
        long pollMs = clamp(json.getLong("pollAfterMs", settings.defaultPollMs),
                Math.min(500L, settings.defaultPollMs), 10_000L);
        // Seconds are clamped before scaling: 5 gives 30000 ms, a missing value gives 600000 ms,
        // and 3600 gives 1800000 ms.
        long expiresMs = clamp(json.getLong("expiresInSec", 600L), 30L, 1800L) * 1000L;
        return new Created(sessionId, code, secret, pollMs, expiresMs);
    }

    Polled poll(String sessionId, String secret) throws LinkApiException {
        JsonValue json = parse(request("GET", "/api/game-link/sessions/" + sessionId, secret, null));
        String status = text(json, "status");
        if (status == null) {
            throw new LinkApiException(LinkApiException.Kind.BAD_RESPONSE, "poll answer has no status");
        }
        String ticket = text(json, "ticket");
        // A bad ticket becomes null instead of failing the poll, so the caller can see "confirmed"
        // without a ticket.
        if (ticket != null && !TICKET.matcher(ticket).matches()) ticket = null;
        String username = text(json, "username");
        if (username != null && !ACCOUNT.matcher(username).matches()) username = null;
        // The masked email keeps at most 100 printable characters.
        return new Polled(status, ticket, username, printable(text(json, "webEmailMasked"), 100));
    }

    void end(String sessionId, String secret, boolean consumed) throws LinkApiException {
        String path = "/api/game-link/sessions/" + sessionId + "/cancel"
                + (consumed ? "?reason=consumed" : "");
        // The empty body still sends a zero-length POST, but without a Content-Type header. The
        // answer body is read and discarded.
        request("POST", path, secret, "");
    }

    // ----- transport -------------------------------------------------------------------------

    private String request(String method, String path, String bearer, String body) throws LinkApiException {
        // Redirects are not followed.
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(settings.apiBase + path).openConnection();
            c.setRequestMethod(method);
            c.setConnectTimeout(settings.connectTimeoutMs);
            c.setReadTimeout(settings.readTimeoutMs);
            c.setInstanceFollowRedirects(false);
            c.setUseCaches(false);
            c.setRequestProperty("Accept", "application/json");
            c.setRequestProperty("User-Agent", "TorraViaNative");
            // Only poll and end pass a bearer; create is unauthenticated.
            if (bearer != null) c.setRequestProperty("Authorization", "Bearer " + bearer);
            if (body != null) {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                if (!body.isEmpty()) c.setRequestProperty("Content-Type", "application/json");
                c.setDoOutput(true);
                // The length is known in advance, so the body is streamed without buffering or
                // chunking.
                c.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(bytes);
                }
            }

            int status = c.getResponseCode();
            // A 3xx answer also lands here, because redirects are not followed. The error body is
            // read non-strictly, so an oversized one is cut off instead of failing.
            if (status < 200 || status >= 300) {
                String errorBody = read(c.getErrorStream(), false);
                throw failure(status, errorBody, c.getHeaderField("Retry-After"));
            }
            return read(c.getInputStream(), true);
        } catch (IOException e) {
            if (c != null) c.disconnect();
            // Only the exception's class goes into the message.
            throw new LinkApiException(LinkApiException.Kind.NETWORK,
                    "network failure: " + e.getClass().getSimpleName(), 0L, e);
        }
    }

    /**
     * 503 maps to DISABLED, 404 to NOT_FOUND and 429 to RATE_LIMITED; every other status,
     * including 301 or 500, maps to REJECTED.
     */
    private static LinkApiException failure(int status, String body, String retryAfterHeader) {
        if (status == 503) return new LinkApiException(LinkApiException.Kind.DISABLED, "service unavailable");
        if (status == 404) return new LinkApiException(LinkApiException.Kind.NOT_FOUND, "no such session");
        if (status == 429) {
            long retryMs = 1000L;
            try {
                JsonValue json = new JsonReader().parse(body);
                // A retryAfterMs field in the body wins, and the header is the fallback. With body
                // {} and header "5" the delay is 5000; with an unparseable body the header alone
                // decides. The final clamp raises 50 to 200 and caps the delay at one hour.
                retryMs = json.getLong("retryAfterMs", retryFromHeader(retryAfterHeader));
            } catch (RuntimeException ignored) {
                retryMs = retryFromHeader(retryAfterHeader);
            }
            return new LinkApiException(LinkApiException.Kind.RATE_LIMITED, "rate limited",
                    clamp(retryMs, 200L, 3_600_000L), null);
        }
        return new LinkApiException(LinkApiException.Kind.REJECTED, "refused with HTTP " + status);
    }

    private static long retryFromHeader(String header) {
        try {
            // The header is read as whole seconds. A date-form or other non-numeric value falls
            // back to 1000, and "-3" yields -3000, which the caller clamps to 200.
            return header == null ? 1000L : Long.parseLong(header.trim()) * 1000L;
        } catch (NumberFormatException e) {
            return 1000L;
        }
    }

    private static String read(InputStream in, boolean strict) throws IOException {
        if (in == null) return "";
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // The loop stops at end of stream (-1) or when a read returns 0 bytes.
            while ((n = stream.read(buffer)) > 0) {
                if (out.size() + n > MAX_BODY_BYTES) {
                    // A success answer that will not fit is malformed; an error answer is simply
                    // cut off.
                    if (strict) throw new IOException("answer too large");
                    // Only the part that fits is kept: with 8000 bytes held and 1024 read, 192 are
                    // written. Later reads write nothing, so the stream is drained but the body
                    // stays at the cap.
                    out.write(buffer, 0, MAX_BODY_BYTES - out.size());
                    continue;
                }
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static JsonValue parse(String body) throws LinkApiException {
        try {
            JsonValue json = new JsonReader().parse(body);
            // A top-level array, string or number is rejected just like text that does not parse.
            if (json == null || !json.isObject()) {
                throw new LinkApiException(LinkApiException.Kind.BAD_RESPONSE, "answer is not an object");
            }
            return json;
        } catch (RuntimeException e) {
            // Anything that does not parse is a bad response.
            throw new LinkApiException(LinkApiException.Kind.BAD_RESPONSE, "answer is not JSON", 0L, e);
        }
    }

    private static String text(JsonValue json, String name) {
        JsonValue value = json.get(name);
        return value != null && value.isString() ? value.asString() : null;
    }

    /** Keep printable characters only, up to {@code max}; null if none remain. */
    static String printable(String raw, int max) {
        if (raw == null) return null;
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < raw.length() && out.length() < max; i++) {
            char c = raw.charAt(i);
            // Skips C0 controls, DEL and the C1 range 0x80 to 0x9F, so "a\nb" becomes "ab". max
            // counts kept characters, not characters scanned.
            if (c < 0x20 || c == 0x7F || Character.isISOControl(c)) continue;
            out.append(c);
        }
        return out.length() == 0 ? null : out.toString();
    }

    private static long clamp(long value, long min, long max) {
        return Math.max(min, Math.min(max, value));
    }
}
