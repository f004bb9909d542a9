package xyz.torravia.multi.link;

import java.io.IOException;

/**
 * A link failure, classified into the cases callers distinguish.
 *
 * <p>Three of them carry product behaviour rather than debugging value:
 * <ul>
 *   <li>{@link Kind#UNAUTHORIZED} means the server refused this device's key.
 *       Never a generic error.</li>
 *   <li>{@link Kind#RATE_LIMITED} carries the server's {@code Retry-After}
 *       hint; the renewal loop honours it rather than re-trying early.</li>
 *   <li>{@link Kind#NETWORK} is *not* this device's configuration being wrong;
 *       the last applied version simply stays in force.</li>
 * </ul>
 *
 * <p>The other kinds: {@link Kind#DISABLED} for a 503, {@link Kind#FORBIDDEN} for a 403,
 * {@link Kind#NOT_FOUND} for a 404, {@link Kind#TOO_LARGE} for a 413,
 * {@link Kind#UNPROCESSABLE} for a 422, {@link Kind#REJECTED} for any other refusal,
 * {@link Kind#BAD_RESPONSE} for a malformed answer, and {@link Kind#DEVICE_KEY} and
 * {@link Kind#STORAGE} for local failures.
 */
public final class LinkException extends Exception {

    private static final long serialVersionUID = 1L;

    public enum Kind {
        NETWORK,        // couldn't reach the host
        DISABLED,       // 503 — service unavailable
        RATE_LIMITED,   // 429 — honour retryAfterMs
        UNAUTHORIZED,   // 401 — this device's key was revoked / unknown
        FORBIDDEN,      // 403
        NOT_FOUND,      // 404 — a session that no longer exists
        TOO_LARGE,      // 413 — document too large
        UNPROCESSABLE,  // 422 — document refused
        REJECTED,       // any other refusal status
        BAD_RESPONSE,   // the host answered with something unparseable
        DEVICE_KEY,     // local key material is unusable
        STORAGE         // the on-disk configuration is unreadable
    }

    private final Kind kind;
    /**
     * Stays 0 for failures where no HTTP answer came back: network, bad response, and local
     * failures.
     */
    private final int httpStatus;        // 0 unless an HTTP answer came back
    /**
     * Only forStatus on a 429 fills this in; every other constructor call here passes 0.
     */
    private final long retryAfterMs;     // 0 unless RATE_LIMITED carried a hint
    private final String cfRay;           // raw CF-RAY header, or null unless the response carried one
    private final String cfColo;          // 3 to 5 letter colo suffix parsed from {@link #cfRay}, or null
    private final String remoteTraceId;   // trace id echoed by the server, or null
    private final String serverEnv;       // server environment label, or null

    public LinkException(Kind kind, String message) {
        this(kind, message, 0, 0L, null, null, null, null);
    }

    public LinkException(Kind kind, String message, int httpStatus, long retryAfterMs, Throwable cause) {
        this(kind, message, httpStatus, retryAfterMs, cause, null, null, null);
    }

    public LinkException(Kind kind, String message, int httpStatus, long retryAfterMs,
                         Throwable cause, String cfRay, String remoteTraceId) {
        this(kind, message, httpStatus, retryAfterMs, cause, cfRay, remoteTraceId, null);
    }

    public LinkException(Kind kind, String message, int httpStatus, long retryAfterMs,
                         Throwable cause, String cfRay, String remoteTraceId, String serverEnv) {
        super(message, cause);
        this.kind = kind;
        this.httpStatus = httpStatus;
        this.retryAfterMs = retryAfterMs;
        this.cfRay = cfRay;
        // Derived from the raw header here too, so an exception built by hand gets the same colo
        // as a Response.
        this.cfColo = LinkHttp.Response.parseColo(cfRay);
        this.remoteTraceId = remoteTraceId;
        this.serverEnv = serverEnv;
    }

    public Kind kind() {
        return kind;
    }

    public int httpStatus() {
        return httpStatus;
    }

    /** Server-provided retry delay; 0 unless {@link Kind#RATE_LIMITED}. */
    public long retryAfterMs() {
        return retryAfterMs;
    }

    /** Raw CF-RAY identifier, or null; see {@link #cfColo()} for the colo alone. */
    public String cfRay() {
        return cfRay;
    }

    /** Colo suffix parsed from {@link #cfRay}, or null without a valid hyphen shape. */
    public String cfColo() {
        return cfColo;
    }

    /** Trace id echoed by the server, or null. */
    public String remoteTraceId() {
        return remoteTraceId;
    }

    /** Server environment label, or null. */
    public String serverEnv() {
        return serverEnv;
    }

    /** Maps an error answer onto the error taxonomy. */
    static LinkException forStatus(LinkHttp.Response response) {
        // Only 401 and 429 change how FleetAccessToken waits; every other status goes through its
        // doubling backoff.
        int status = response.status();
        long retry = response.retryAfterMs();
        String cfRay = response.cfRay();
        String remoteTraceId = response.remoteTraceId();
        String serverEnv = response.serverEnv();
        switch (status) {
            case 401:
                return new LinkException(Kind.UNAUTHORIZED, "not authorized", status, 0L, null,
                        cfRay, remoteTraceId, serverEnv);
            case 403:
                return new LinkException(Kind.FORBIDDEN, "forbidden", status, 0L, null,
                        cfRay, remoteTraceId, serverEnv);
            case 404:
                return new LinkException(Kind.NOT_FOUND, "no such session", status, 0L, null,
                        cfRay, remoteTraceId, serverEnv);
            case 413:
                return new LinkException(Kind.TOO_LARGE, "document too large", status, 0L, null,
                        cfRay, remoteTraceId, serverEnv);
            case 422:
                return new LinkException(Kind.UNPROCESSABLE, "document refused", status, 0L, null,
                        cfRay, remoteTraceId, serverEnv);
            case 429:
                // The only kind that carries the retry hint; every other status drops it.
                return new LinkException(Kind.RATE_LIMITED, "rate limited", status, retry, null,
                        cfRay, remoteTraceId, serverEnv);
            case 503:
                return new LinkException(Kind.DISABLED, "service unavailable", status, 0L, null,
                        cfRay, remoteTraceId, serverEnv);
            default:
                return new LinkException(Kind.REJECTED, "refused with HTTP " + status, status, 0L, null,
                        cfRay, remoteTraceId, serverEnv);
        }
    }

    static LinkException network(IOException cause) {
        // Only the class name of the cause is kept, and the cause itself is not attached, so the
        // message holds no address or host detail.
        return new LinkException(Kind.NETWORK, "network failure: " + cause.getClass().getSimpleName(), 0, 0L, null);
    }

    static LinkException bad(String what) {
        return new LinkException(Kind.BAD_RESPONSE, what, 0, 0L, null);
    }
}
