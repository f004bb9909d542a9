package s3.xyz.torravia.ui.first.link;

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
 * The device-flow wire calls, as a plain-Java client built on {@link HttpURLConnection}.
 */
final class DeviceLinkHttp {

    /** Everything we ever need fits easily; the cap only guards a hostile answer. */
    private static final int MAX_BODY_BYTES = 8192;

    /**
     * A ticket must be exactly 43 URL-safe base64 characters; anything else is dropped before it
     * can reach the unit.
     */
    private static final Pattern TICKET = Pattern.compile("[A-Za-z0-9_-]{43}");
    private static final Pattern SECRET = Pattern.compile("[A-Za-z0-9_-]{20,100}");
    private static final Pattern SESSION_ID = Pattern.compile("[A-Za-z0-9_-]{8,64}");
    /** lowercase letters and digits only - anything else is not accepted as a username */
    private static final Pattern ACCOUNT = Pattern.compile("[a-z0-9]{1,30}");
    private final LinkSettings settings;

    DeviceLinkHttp(LinkSettings settings) {
        this.settings = settings;
    }

    /** A freshly created session, already normalized and bounded. */
    static final class Created {
        final String sessionId;
        final String code;
        final String secret;
        final long pollAfterMs;
        final long expiresInMs;

        Created(String sessionId, String code, String secret, long pollAfterMs, long expiresInMs) {
            this.sessionId = sessionId;
            this.code = code;
            this.secret = secret;
            this.pollAfterMs = pollAfterMs;
            this.expiresInMs = expiresInMs;
        }
    }

    /**
     * One poll answer. Text is bounded here so the view never renders a hostile string.
     */
    static final class Polled {
        final String status;
        final String ticket;     // null when missing or malformed
        final String username;   // null when missing or malformed
        final String emailMasked;

        Polled(String status, String ticket, String username, String emailMasked) {
            this.status = status;
            this.ticket = ticket;
            this.username = username;
            this.emailMasked = emailMasked;
        }
    }

    /**
     * Starts a session. The code in the answer is already normalized.
     *
     * @throws LinkApiException whose {@link LinkApiException.Kind#RATE_LIMITED} carries the
     *     parsed {@code retryAfterMs}
     */
    Created create(String platform, String clientVersion) throws LinkApiException {
        // The body is built by hand with no escaping. This relies on platform being a fixed value
        // and clientVersion having already passed the x.y.z check.
        String body = "{\"platform\":\"" + platform + "\","
                + "\"clientVersion\":\"" + clientVersion + "\"}";
        String json = request("POST", "/api/game-link/sessions", null, body);
        JsonValue root = parse(json);

        String id = text(root, "sessionId");
        String code = LinkCode.normalize(text(root, "code"));
        String secret = text(root, "secret");
        if (id == null || !SESSION_ID.matcher(id).matches()
                || code == null
                || secret == null || !SECRET.matcher(secret).matches()) {
            throw new LinkApiException(LinkApiException.Kind.BAD_RESPONSE, "session answer is malformed");
        }
        // the server dictates these, but within bounds
        long pollMs = clamp(root.getLong("pollAfterMs", settings.defaultPollMs),
                Math.min(500, settings.defaultPollMs), 10_000);
        // Expiry is clamped to 30 to 1800 s, then converted to ms. For example, expiresInSec 5
        // becomes 30 000 ms.
        long expiresMs = clamp(root.getLong("expiresInSec", 600), 30, 1800) * 1000L;
        return new Created(id, code, secret, pollMs, expiresMs);
    }

    /** Polls a session. The bearer never appears in a URL - only as a header. */
    Polled poll(String sessionId, String secret) throws LinkApiException {
        // sessionId has already matched SESSION_ID at create, so it contains no characters that
        // could change the path.
        String json = request("GET", "/api/game-link/sessions/" + sessionId, secret, null);
        JsonValue root = parse(json);
        String status = text(root, "status");
        if (status == null) {
            throw new LinkApiException(LinkApiException.Kind.BAD_RESPONSE, "poll answer has no status");
        }
        // shape-check the ticket before it can reach the unit: a malformed string
        // becomes a dropped ticket
        String ticket = text(root, "ticket");
        if (ticket != null && !TICKET.matcher(ticket).matches()) {
            ticket = null;
        }
        // allowlist the username at ingress
        String username = text(root, "username");
        if (username != null && !ACCOUNT.matcher(username).matches()) {
            username = null;
        }
        String masked = printable(text(root, "webEmailMasked"), 100);
        return new Polled(status, ticket, username, masked);
    }

    /** POSTs the cancel with a bearer; tells the server whether the session was consumed. */
    void end(String sessionId, String secret, boolean consumed) throws LinkApiException {
        String path = "/api/game-link/sessions/" + sessionId + "/cancel"
                + (consumed ? "?reason=consumed" : "");
        request("POST", path, secret, "");
    }

    // ------------------------------------------------------------------ transport

    private String request(String method, String path, String bearer, String body)
            throws LinkApiException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(settings.apiBase + path).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(settings.connectTimeoutMs);
            connection.setReadTimeout(settings.readTimeoutMs);
            // Redirects are not followed, so the bearer header is never sent on to another host.
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(false);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("User-Agent", "TorraViaNative");
            if (bearer != null) {
                connection.setRequestProperty("Authorization", "Bearer " + bearer);
            }
            if (body != null) {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                if (bytes.length > 0) {
                    connection.setRequestProperty("Content-Type", "application/json");
                }
                connection.setDoOutput(true);
                // streaming mode: no buffering of the request body
                connection.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                // Error bodies are read leniently and truncated at the cap, because only the retry
                // hint is needed from them.
                String errorBody = read(connection.getErrorStream(), false);
                throw failure(status, errorBody, connection.getHeaderField("Retry-After"));
            }
            return read(connection.getInputStream(), true);
        } catch (IOException e) {
            if (connection != null) {
                connection.disconnect();
            }
            throw new LinkApiException(LinkApiException.Kind.NETWORK,
                    "network failure: " + e.getClass().getSimpleName(), 0, e);
        }
    }

    private static LinkApiException failure(int status, String body, String retryAfterHeader) {
        if (status == 503) {
            return new LinkApiException(LinkApiException.Kind.DISABLED, "service unavailable");
        }
        if (status == 404) {
            return new LinkApiException(LinkApiException.Kind.NOT_FOUND, "no such session");
        }
        if (status == 429) {
            long retryMs = 1000;
            try {
                JsonValue root = new JsonReader().parse(body);
                // The JSON retryAfterMs takes precedence. If it is absent or the body is not JSON,
                // the Retry-After header in seconds is used, then 1 s. The result is clamped to
                // 0.2 s to 1 h.
                retryMs = root.getLong("retryAfterMs", retryFromHeader(retryAfterHeader));
            } catch (RuntimeException ignored) {
                retryMs = retryFromHeader(retryAfterHeader);
            }
            return new LinkApiException(LinkApiException.Kind.RATE_LIMITED, "rate limited",
                    clamp(retryMs, 200, 3_600_000), null);
        }
        return new LinkApiException(LinkApiException.Kind.REJECTED, "refused with HTTP " + status);
    }

    private static long retryFromHeader(String header) {
        try {
            // Only Retry-After given as whole seconds is understood. For example, "3" gives 3000
            // ms; the HTTP-date form falls back to 1000 ms.
            return header == null ? 1000 : Long.parseLong(header.trim()) * 1000L;
        } catch (NumberFormatException e) {
            return 1000;
        }
    }

    /**
     * Reads a body, capped at {@link #MAX_BODY_BYTES}.
     *
     * @param strict when true, exceeding the cap fails the read rather than returning
     *     the prefix - a truncated success answer is worse than no answer at all.
     */
    private static String read(InputStream stream, boolean strict) throws IOException {
        if (stream == null) {
            return "";
        }
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int n;
            // A read of 0 bytes also ends the loop; InputStream.read returns 0 only for an empty
            // buffer, so in practice only -1 ends it.
            while ((n = in.read(chunk)) > 0) {
                if (out.size() + n > MAX_BODY_BYTES) {
                    if (strict) {
                        throw new IOException("answer too large");
                    }
                    // After the first overflow the body stays at the cap, and further chunks write
                    // 0 bytes while the stream is drained.
                    out.write(chunk, 0, MAX_BODY_BYTES - out.size());
                    continue;
                }
                out.write(chunk, 0, n);
            }
            // A multi-byte character cut at the cap decodes to a replacement character.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static JsonValue parse(String body) throws LinkApiException {
        try {
            JsonValue root = new JsonReader().parse(body);
            if (root == null || !root.isObject()) {
                throw new LinkApiException(LinkApiException.Kind.BAD_RESPONSE, "answer is not an object");
            }
            return root;
        } catch (RuntimeException e) {
            throw new LinkApiException(LinkApiException.Kind.BAD_RESPONSE, "answer is not JSON", 0, e);
        }
    }

    private static String text(JsonValue root, String name) {
        JsonValue value = root.get(name);
        return value != null && value.isString() ? value.asString() : null;
    }

    /** Drops control characters and bounds length - server text is never trusted for display. */
    static String printable(String raw, int max) {
        if (raw == null) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < raw.length() && out.length() < max; i++) {
            char c = raw.charAt(i);
            if (c >= 0x20 && c != 0x7F && !Character.isISOControl(c)) {
                out.append(c);
            }
        }
        // Text that is empty after filtering becomes null, so callers treat it the same as a
        // missing field.
        return out.length() == 0 ? null : out.toString();
    }

    private static long clamp(long value, long min, long max) {
        return Math.max(min, Math.min(max, value));
    }
}
