package xyz.torravia.multi.link;

import java.io.IOException;
import java.util.Locale;

/**
 * The seam between {@code multi.link} and a concrete HTTP client.
 */
public interface LinkHttp {

    /**
     * Sends one request and returns whatever came back.
     *
     * @param method    the HTTP method
     * @param url       the absolute URL
     * @param bearer    the bearer token, or null when the request is not
     *                  authenticated
     * @param jsonBody  a JSON body, or null for a request without one
     * @throws IOException on a transport failure only — an error *answer* (4xx,
     *         5xx) is a {@link Response}, not an exception
     */
    Response send(String method, String url, String bearer, String jsonBody) throws IOException;

    /** The parts of an answer that protocol handling dispatches on. */
    final class Response {
        private final int status;
        private final String body;
        private final long retryAfterMs;
        private final String cfRay;
        private final String cfColo;
        private final String remoteTraceId;
        private final String serverEnv;

        public Response(int status, String body, long retryAfterMs) {
            this(status, body, retryAfterMs, null, null, null);
        }

        public Response(int status, String body, long retryAfterMs, String cfRay, String remoteTraceId) {
            this(status, body, retryAfterMs, cfRay, remoteTraceId, null);
        }

        /**
         * @param status       HTTP status code
         * @param body         UTF-8 body; null becomes ""
         * @param retryAfterMs the {@code Retry-After} hint converted to millis,
         *                     or 0 when absent
         * @param cfRay        the {@code CF-RAY} header, or null when absent;
         *                     parsed into {@link #cfColo()}
         * @param remoteTraceId the trace id the server echoed, or null
         * @param serverEnv    the server environment label, or null
         */
        public Response(int status, String body, long retryAfterMs, String cfRay, String remoteTraceId, String serverEnv) {
            this.status = status;
            // A null body becomes empty text, so parsers never need to handle null.
            this.body = body == null ? "" : body;
            this.retryAfterMs = retryAfterMs;
            // Headers are trimmed and length-capped; a blank or overlong value is dropped to null
            // instead of being cut short.
            this.cfRay = normalizeHeader(cfRay, 64);
            this.cfColo = parseColo(this.cfRay);
            this.remoteTraceId = normalizeHeader(remoteTraceId, 64);
            this.serverEnv = normalizeHeader(serverEnv, 32);
        }

        public int status() {
            return status;
        }

        public String body() {
            return body;
        }

        /** Server-requested delay before retrying, or 0 if it did not say. */
        public long retryAfterMs() {
            return retryAfterMs;
        }

        /**
         * Trimmed {@code CF-RAY} header, or {@code null} when absent, blank or
         * longer than 64 characters. It carries the full ray, not just the colo
         * suffix; see {@link #cfColo()} for that.
         */
        public String cfRay() {
            return cfRay;
        }

        /**
         * Colo suffix parsed from {@link #cfRay()} (the 3 to 5 letters after
         * the last hyphen, uppercased), or {@code null} when {@link #cfRay()} is
         * {@code null} or does not match the {@code <id>-<colo>} shape. Computed
         * at construction.
         */
        public String cfColo() {
            return cfColo;
        }

        /** Trimmed trace id the server echoed, or null. */
        public String remoteTraceId() {
            return remoteTraceId;
        }

        /** Trimmed server environment label, or null. */
        public String serverEnv() {
            return serverEnv;
        }

        public boolean ok() {
            return status >= 200 && status < 300;
        }

        /**
         * Extracts the colo suffix from a raw {@code CF-RAY} header of the shape
         * {@code <id>-<colo>}: the text after the last hyphen, when it is 3 to 5
         * ASCII letters. Returns null otherwise.
         */
        public static String parseColo(String rawCfRay) {
            if (rawCfRay == null || rawCfRay.isEmpty()) {
                return null;
            }
            int dash = rawCfRay.lastIndexOf('-');
            // A hyphen at the start or the end means there is no id or no colo, so null is
            // returned.
            if (dash <= 0 || dash + 1 >= rawCfRay.length()) {
                return null;
            }
            // For example, "8a1b2c3d4e5f-sjc" gives "SJC"; "abc-12" gives null because it is not
            // letters.
            String colo = rawCfRay.substring(dash + 1).trim();
            if (colo.length() < 3 || colo.length() > 5) {
                return null;
            }
            for (int i = 0; i < colo.length(); i++) {
                char c = colo.charAt(i);
                // Only ASCII letters pass; accented or other Unicode letters are refused.
                if ((c < 'A' || c > 'Z') && (c < 'a' || c > 'z')) {
                    return null;
                }
            }
            return colo.toUpperCase(Locale.ROOT);
        }

        private static String normalizeHeader(String raw, int maxLen) {
            if (raw == null) {
                return null;
            }
            String trimmed = raw.trim();
            if (trimmed.isEmpty() || trimmed.length() > maxLen) {
                return null;
            }
            return trimmed;
        }

        @Override
        public String toString() {
            return "Response[" + status + "]";
        }
    }
}
