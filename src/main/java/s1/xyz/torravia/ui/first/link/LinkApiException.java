package s1.xyz.torravia.ui.first.link;

/** Failure of a device-link service call, classified by {@link Kind}. */
final class LinkApiException extends Exception {

    enum Kind {
        NETWORK, DISABLED, RATE_LIMITED, NOT_FOUND, REJECTED, BAD_RESPONSE
    }

    final Kind kind;
    /** Server-advised wait for {@link Kind#RATE_LIMITED}, 0 otherwise. */
    final long retryAfterMs;

    /**
     * The cause is kept for logging, and retryAfterMs is meaningful only for RATE_LIMITED.
     */
    LinkApiException(Kind kind, String message, long retryAfterMs, Throwable cause) {
        super(message, cause);
        this.kind = kind;
        this.retryAfterMs = retryAfterMs;
    }

    LinkApiException(Kind kind, String message) {
        // Callers with no cause and no advised wait use this form, which fixes retryAfterMs at 0.
        this(kind, message, 0, null);
    }
}
