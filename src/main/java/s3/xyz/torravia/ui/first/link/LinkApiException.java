package s3.xyz.torravia.ui.first.link;

/**
 * A device-link call failed. {@link #retryAfterMs}, when positive, is how long the server asked
 * us to stand off.
 */
final class LinkApiException extends Exception {

    enum Kind {
        /** Timeout, DNS, refused connection, or reset. */
        NETWORK,

        /** The host has switched the feature off. */
        DISABLED,
        /** The server asked us to slow down. */
        RATE_LIMITED,
        /** The code is gone, or was never there. */
        NOT_FOUND,

        /** The server refused the request. */
        REJECTED,

        /** A response arrived that we could not read. */
        BAD_RESPONSE
    }

    final Kind kind;
    /**
     * Zero means the server named no stand-off; the short constructor always sets zero.
     */
    final long retryAfterMs;

    LinkApiException(Kind kind, String message, long retryAfterMs, Throwable cause) {
        super(message, cause);
        this.kind = kind;
        this.retryAfterMs = retryAfterMs;
    }

    LinkApiException(Kind kind, String message) {
        // No cause and no stand-off, for failures found locally rather than thrown by a call.
        this(kind, message, 0, null);
    }
}
