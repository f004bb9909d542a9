/*
 * An exception for a failed link request that carries its category and an optional retry delay
 * alongside the usual message and cause.
 */
package s2.xyz.torravia.ui.first.link;

/** A failed link request, classified by {@link Kind}. */
final class LinkApiException extends Exception {
    enum Kind {
        NETWORK,
        DISABLED,
        RATE_LIMITED,
        NOT_FOUND,
        REJECTED,
        BAD_RESPONSE
    }

    final Kind kind;
    final long retryAfterMs;

    LinkApiException(Kind kind, String message, long retryAfterMs, Throwable cause) {
        super(message, cause);
        this.kind = kind;
        this.retryAfterMs = retryAfterMs;
    }

    LinkApiException(Kind kind, String message) {
        // Zero delay and no cause.
        this(kind, message, 0L, null);
    }
}
