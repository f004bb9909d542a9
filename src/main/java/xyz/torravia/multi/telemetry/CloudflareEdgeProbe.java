/*
 * Checks an edge host's /cdn-cgi/trace page and turns its plain key=value reply into a
 * ProbeResult. probe makes a GET with short timeouts, reads at most 8 KiB through readBounded and
 * hands the text to parseTraceText. parseTraceText keeps only allowlisted keys and masks ip. Any
 * failure or unusable reply comes back through offline as an unreachable result with a reason, and
 * the diagnostics payload embeds the result through ProbeResult.toJson.
 */
package xyz.torravia.multi.telemetry;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Probes /cdn-cgi/trace with a bounded timeout and keeps only allowlisted
 * fields; the client IP is always redacted. A body without any allowlisted
 * field is reported as unreachable.
 */
public final class CloudflareEdgeProbe {

    /**
     * Used for both the connect and the read timeout when probe is given zero or a negative value.
     */
    public static final int DEFAULT_TIMEOUT_MS = 1500;
    public static final String REDACTED_IP = "[REDACTED_IP]";
    /**
     * Only the first 8 KiB of the trace body is read and parsed.
     */
    private static final int MAX_TRACE_BYTES = 8 * 1024;

    /**
     * Matching against this set is exact and case-sensitive; other keys are dropped during
     * parsing.
     */
    public static final Set<String> ALLOWED_TRACE_KEYS = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
            "fl",
            "h",
            "ts",
            "visit_scheme",
            "colo",
            "sliver",
            "http",
            "loc",
            "tls",
            "sni",
            "warp",
            "gateway",
            "rbi",
            "kex"
    )));

    private CloudflareEdgeProbe() {}

    /**
     * Immutable snapshot of one probe. The field map is copied into an unmodifiable map that keeps
     * insertion order, so the ip entry stays first.
     */
    public static final class ProbeResult {
        private final boolean reachable;
        private final long probedAtMs;
        private final String reason;
        private final Map<String, String> fields;

        private ProbeResult(boolean reachable, long probedAtMs, String reason, Map<String, String> fields) {
            this.reachable = reachable;
            this.probedAtMs = probedAtMs;
            this.reason = reason;
            this.fields = Collections.unmodifiableMap(new LinkedHashMap<String, String>(fields));
        }

        public boolean reachable() {
            return reachable;
        }

        public long probedAtMs() {
            return probedAtMs;
        }

        public String reason() {
            return reason;
        }

        public Map<String, String> fields() {
            return fields;
        }

        /**
         * Returns the marker whatever the field map holds.
         */
        public String ip() {
            return REDACTED_IP;
        }

        public String colo() {
            return fields.get("colo");
        }

        public String warp() {
            return fields.get("warp");
        }

        public String tls() {
            return fields.get("tls");
        }

        public String http() {
            return fields.get("http");
        }

        /**
         * Writes reachable, probedAtMs and the masked ip first, then a redacted reason for
         * unreachable results only. The remaining fields follow in insertion order, skipping the
         * ip entry already written and any null values.
         */
        public String toJson() {
            JsonLines json = new JsonLines()
                    .bool("reachable", reachable)
                    .number("probedAtMs", probedAtMs)
                    .string("ip", REDACTED_IP);
            if (!reachable && reason != null && !reason.isEmpty()) {
                json.string("reason", TelemetryRedactor.redactText(reason));
            }
            for (Map.Entry<String, String> entry : fields.entrySet()) {
                String k = entry.getKey();
                if ("ip".equals(k)) continue;
                String v = entry.getValue();
                if (v != null) json.string(k, v);
            }
            return json.end() + "\n";
        }
    }

    /**
     * A null or blank reason becomes "Offline"; any other reason is trimmed. The fields hold only
     * the masked ip, so colo, tls and the other accessors return null.
     */
    public static ProbeResult offline(long probedAtMs, String reason) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("ip", REDACTED_IP);
        String safeReason = reason != null && !reason.trim().isEmpty()
                ? reason.trim()
                : "Offline";
        return new ProbeResult(false, probedAtMs, safeReason, fields);
    }

    public static ProbeResult parseTraceText(String rawText, long probedAtMs) {
        if (rawText == null || rawText.trim().isEmpty()) {
            return offline(probedAtMs, "EmptyResponse");
        }
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("ip", REDACTED_IP);
        // Counts only allowlisted keys with non-empty values, and ip never counts, so a body with
        // nothing but an ip line is treated as unrecognized.
        int allowlistedCount = 0;
        try (BufferedReader reader = new BufferedReader(new StringReader(rawText))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int eq = line.indexOf('=');
                // Skips lines without '=' and lines that begin with it, since those have no key.
                if (eq <= 0) continue;
                String key = line.substring(0, eq).trim();
                String val = line.substring(eq + 1).trim();
                // ip is matched in any case, while allowlisted keys must match exactly.
                if ("ip".equalsIgnoreCase(key)) {
                    fields.put("ip", REDACTED_IP);
                    continue;
                }
                if (ALLOWED_TRACE_KEYS.contains(key)) {
                    if (!val.isEmpty()) {
                        // A repeated key overwrites the earlier value but keeps its first
                        // position, and it is counted again.
                        fields.put(key, TelemetryRedactor.redactText(val));
                        allowlistedCount++;
                    }
                }
            }
        } catch (IOException ignore) {
        }
        // Example: a body with "colo=ABC" and unknown lines gives a reachable result holding ip
        // and colo; a body with only unknown keys gives offline with UnrecognizedTraceFormat.
        if (allowlistedCount == 0) {
            return offline(probedAtMs, "UnrecognizedTraceFormat");
        }
        return new ProbeResult(true, probedAtMs, null, fields);
    }

    public static ProbeResult probe(String webBaseUrl, int timeoutMs, long nowMs) {
        if (webBaseUrl == null || webBaseUrl.trim().isEmpty()) {
            return offline(nowMs, "MissingBaseUrl");
        }
        String base = webBaseUrl.trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        int effectiveTimeout = timeoutMs > 0 ? timeoutMs : DEFAULT_TIMEOUT_MS;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(base + "/cdn-cgi/trace");
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(effectiveTimeout);
            conn.setReadTimeout(effectiveTimeout);
            // Redirects are not followed, so a 3xx reply takes the non-2xx branch and reports, for
            // example, HTTP_301.
            conn.setInstanceFollowRedirects(false);
            conn.setUseCaches(false);
            conn.setRequestProperty("Accept", "text/plain");
            conn.setRequestProperty("User-Agent", "TorraViaNative");
            // The traceparent header is added only when TraceContext.current() returns a context.
            TraceContext trace = TraceContext.current();
            if (trace != null) {
                conn.setRequestProperty("traceparent", trace.toTraceParentHeader());
            }
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                return offline(nowMs, "HTTP_" + status);
            }
            String body = readBounded(conn.getInputStream());
            return parseTraceText(body, nowMs);
        } catch (Exception e) {
            return offline(nowMs, e.getClass().getSimpleName());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Reads 1 KiB chunks and keeps at most MAX_TRACE_BYTES. Once the buffer is full the loop stops
     * without draining the stream, which try-with-resources closes. Example: a 10 KiB body stores
     * 8 chunks and stops on the ninth read.
     */
    private static String readBounded(InputStream in) throws IOException {
        if (in == null) return "";
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = stream.read(buf)) > 0) {
                int remaining = MAX_TRACE_BYTES - out.size();
                if (remaining <= 0) break;
                out.write(buf, 0, Math.min(n, remaining));
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
