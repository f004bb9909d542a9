/*
 * Builds a diagnostics report as JSON and posts it to the fleet diagnostics endpoint, returning a
 * PushResult that describes the outcome. push generates a report id, trims the base URL and calls
 * buildPayloadJson, which keeps the newest events and log lines, redacts or scrubs them, and
 * shrinks the lists until the UTF-8 size fits MAX_PAYLOAD_BYTES. serializePayload writes the JSON
 * text, using appendKeyString for string fields. The response status, headers and optional JSON
 * body are then merged into a PushResult, whose text methods format it for copying and display.
 */
package xyz.torravia.multi.telemetry;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import xyz.torravia.multi.control.FleetEvent;
import xyz.torravia.multi.fleet.FleetEventLog;
import xyz.torravia.multi.link.LinkHttp;

/**
 * POSTs a size-bounded diagnostics payload (schema 1: reportId, metadata,
 * edgeProbe, events[], runLogTail[]) to /api/fleet/diagnostics.
 * Events are redacted and log lines scrubbed before serialization.
 */
public final class CloudflareDiagnosticsPusher {

    /**
     * At most the newest 150 events and 200 log lines are kept before size trimming; the payload
     * limit works out to 245,760 UTF-8 bytes.
     */
    public static final int MAX_EVENTS = 150;
    public static final int MAX_RUN_LOG_LINES = 200;
    public static final int MAX_PAYLOAD_BYTES = 240 * 1024;

    /**
     * Formatted in UTC, so the date part of a report id does not depend on the machine's time
     * zone.
     */
    private static final DateTimeFormatter YYMMDD =
            DateTimeFormatter.ofPattern("yyMMdd", Locale.ROOT).withZone(ZoneOffset.UTC);

    private CloudflareDiagnosticsPusher() {}

    /**
     * Immutable outcome of one push, built for success, HTTP failure, early exit or exception;
     * clipboardText and summaryBanner turn it into copyable and display text.
     */
    public static final class PushResult {
        private final boolean ok;
        private final boolean edgeFallback;
        private final int httpStatus;
        private final String reportId;
        private final String cfRay;
        private final String cfColo;
        private final String remoteTraceId;
        private final String errorReason;
        private final int payloadBytes;

        public PushResult(boolean ok,
                          boolean edgeFallback,
                          int httpStatus,
                          String reportId,
                          String cfRay,
                          String cfColo,
                          String remoteTraceId,
                          String errorReason,
                          int payloadBytes) {
            this.ok = ok;
            this.edgeFallback = edgeFallback;
            this.httpStatus = httpStatus;
            // A null id is stored as empty text, so the text methods never print "null" for it.
            this.reportId = reportId != null ? reportId : "";
            this.cfRay = cfRay;
            this.cfColo = cfColo;
            this.remoteTraceId = remoteTraceId;
            this.errorReason = errorReason;
            this.payloadBytes = payloadBytes;
        }

        public boolean ok() {
            return ok;
        }

        public boolean edgeFallback() {
            return edgeFallback;
        }

        public int httpStatus() {
            return httpStatus;
        }

        public String reportId() {
            return reportId;
        }

        public String cfRay() {
            return cfRay;
        }

        public String cfColo() {
            return cfColo;
        }

        public String remoteTraceId() {
            return remoteTraceId;
        }

        public String errorReason() {
            return errorReason;
        }

        public int payloadBytes() {
            return payloadBytes;
        }

        /**
         * Missing or empty ray and trace values become placeholders, giving for example "<id> |
         * CF-Ray: no-cf-ray | traceId: no-trace".
         */
        public String clipboardText() {
            String ray = cfRay != null && !cfRay.isEmpty() ? cfRay : "no-cf-ray";
            String trc = remoteTraceId != null && !remoteTraceId.isEmpty() ? remoteTraceId : "no-trace";
            return reportId + " | CF-Ray: " + ray + " | traceId: " + trc;
        }

        /**
         * Edge fallback is tested before plain success because a fallback result is also ok. The
         * size uses integer KiB, so 245,760 bytes shows 240 and anything under 1,024 shows 0.
         */
        public String summaryBanner() {
            String ray = cfRay != null && !cfRay.isEmpty() ? cfRay : "—";
            if (ok && edgeFallback) {
                return "EDGE FALLBACK (202) · reportId=" + reportId + " · CF-Ray=" + ray
                        + " · Logged at Cloudflare Edge Worker (Copied)";
            }
            if (ok) {
                return "PUSHED TO CLOUDFLARE · reportId=" + reportId + " · CF-Ray=" + ray
                        + " · " + (payloadBytes / 1024) + " KiB (Copied)";
            }
            // A failure without reason text shows the status instead, for example HTTP_0.
            String err = errorReason != null && !errorReason.isEmpty() ? errorReason : "HTTP_" + httpStatus;
            return "PUSH FAILED · " + err + " · reportId=" + reportId + " · CF-Ray=" + ray
                    + " · Use [Export .ZIP] for offline bundle";
        }
    }

    /**
     * Produces "RPT-", a six-digit UTC date, a dash and six uppercase hex chars cut from a random
     * UUID with its dashes removed; a negative time is clamped to the epoch start.
     */
    public static String generateReportId(long epochMs) {
        String datePart = YYMMDD.format(Instant.ofEpochMilli(Math.max(0L, epochMs)));
        String hex = UUID.randomUUID().toString().replace("-", "")
                .substring(0, 6).toUpperCase(Locale.ROOT);
        return "RPT-" + datePart + "-" + hex;
    }

    public static String buildPayloadJson(String reportId,
                                          String webBaseUrl,
                                          String activeTraceId,
                                          List<FleetEvent> events,
                                          List<String> runLogTail,
                                          CloudflareEdgeProbe.ProbeResult edgeProbe,
                                          long nowMs) {
        // A null or empty id is replaced by a fresh one, so the payload always carries a report
        // id.
        String safeReportId = reportId != null && !reportId.isEmpty()
                ? reportId
                : generateReportId(nowMs);

        List<FleetEvent> srcEvents = events != null ? events : Collections.<FleetEvent>emptyList();
        // Keeps the tail: with 500 events startEvent is 350, so indices 350 to 499 remain. Null
        // entries are skipped, so fewer than 150 may survive.
        int startEvent = Math.max(0, srcEvents.size() - MAX_EVENTS);
        List<String> eventJsonList = new ArrayList<String>(Math.min(MAX_EVENTS, srcEvents.size()));
        for (int i = startEvent; i < srcEvents.size(); i++) {
            FleetEvent ev = srcEvents.get(i);
            if (ev == null) continue;
            // Each event is redacted and turned into its JSON line here, so the trimming loop
            // below works on finished strings.
            eventJsonList.add(FleetEventLog.toLine(FleetTracer.redactEvent(ev)));
        }

        List<String> srcLogs = runLogTail != null ? runLogTail : Collections.<String>emptyList();
        int startLog = Math.max(0, srcLogs.size() - MAX_RUN_LOG_LINES);
        List<String> cleanLogs = new ArrayList<String>(Math.min(MAX_RUN_LOG_LINES, srcLogs.size()));
        for (int i = startLog; i < srcLogs.size(); i++) {
            String ln = srcLogs.get(i);
            if (ln == null) continue;
            // Each line is scrubbed with a limit of 2048 before it can reach the payload.
            cleanLogs.add(TelemetryRedactor.scrubStackTrace(ln, 2048));
        }

        // Shrink oldest log lines first, then oldest events, until the payload fits.
        String json = serializePayload(safeReportId, webBaseUrl, activeTraceId, eventJsonList, cleanLogs, edgeProbe, nowMs);
        // Each pass re-serializes the whole document and measures its UTF-8 size. The loop stops
        // once the payload fits or both lists are empty, so if the fixed fields and the probe
        // alone exceed the limit, that larger text is returned.
        while (json.getBytes(StandardCharsets.UTF_8).length > MAX_PAYLOAD_BYTES
                && (!eventJsonList.isEmpty() || !cleanLogs.isEmpty())) {
            // Example: 200 lines over the limit lose 50, 37, 28, 21, 16 and 12, reaching 36. At 40
            // or fewer lines, events lose a quarter per pass instead, and once no events remain
            // the leftover lines are cleared at once.
            if (cleanLogs.size() > 40) {
                int drop = Math.max(1, cleanLogs.size() / 4);
                cleanLogs.subList(0, drop).clear();
            } else if (!eventJsonList.isEmpty()) {
                int drop = Math.max(1, eventJsonList.size() / 4);
                eventJsonList.subList(0, drop).clear();
            } else {
                cleanLogs.clear();
            }
            json = serializePayload(safeReportId, webBaseUrl, activeTraceId, eventJsonList, cleanLogs, edgeProbe, nowMs);
        }
        return json;
    }

    /**
     * Writes the keys in a fixed order into one builder. Events go in as JSON already serialized,
     * while log lines are quoted as JSON strings.
     */
    private static String serializePayload(String reportId,
                                           String webBaseUrl,
                                           String activeTraceId,
                                           List<String> eventJsonObjects,
                                           List<String> runLogTail,
                                           CloudflareEdgeProbe.ProbeResult edgeProbe,
                                           long nowMs) {
        StringBuilder sb = new StringBuilder(8192);
        sb.append('{');
        // No leading comma, since this is the first key after the brace.
        appendKeyString(sb, "schemaVersion", null, false);
        // Replace the trailing "null" with the numeric schema version.
        sb.setLength(sb.length() - 4);
        sb.append(1);
        appendKeyString(sb, "reportId", reportId, true);
        // Both timestamps carry the same build time.
        sb.append(",\"createdAtMs\":").append(nowMs);
        sb.append(",\"capturedAtMs\":").append(nowMs);
        // A base URL containing "staging" in any case forces env to staging; otherwise the nso.env
        // system property decides, with prod as the default.
        String resolvedEnv = webBaseUrl != null && webBaseUrl.toLowerCase(Locale.ROOT).contains("staging")
                ? "staging"
                : System.getProperty("nso.env", "prod");
        appendKeyString(sb, "edition", System.getProperty("nso.edition", "fleet36"), true);
        appendKeyString(sb, "env", resolvedEnv, true);
        appendKeyString(sb, "appVersion", System.getProperty("nso.version", "fleet36-stage-a"), true);
        appendKeyString(sb, "os", System.getProperty("os.name", "unknown") + " " + System.getProperty("os.arch", ""), true);
        appendKeyString(sb, "javaVersion", System.getProperty("java.version", "unknown"), true);
        appendKeyString(sb, "webBaseUrl", webBaseUrl != null ? webBaseUrl : "", true);
        // lockedTraceId and activeTraceId always carry the same value here.
        appendKeyString(sb, "lockedTraceId", activeTraceId != null ? activeTraceId : "", true);
        appendKeyString(sb, "activeTraceId", activeTraceId != null ? activeTraceId : "", true);

        // A missing probe is written as an offline result with reason NotProbed, so edgeProbe is
        // never absent from the payload.
        CloudflareEdgeProbe.ProbeResult probe = edgeProbe != null
                ? edgeProbe
                : CloudflareEdgeProbe.offline(nowMs, "NotProbed");
        sb.append(",\"edgeProbe\":");
        // toJson ends with a newline; trimming keeps it out of the payload.
        String probeJson = probe.toJson().trim();
        sb.append(probeJson);

        sb.append(",\"events\":[");
        for (int i = 0; i < eventJsonObjects.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append(eventJsonObjects.get(i));
        }
        sb.append(']');

        sb.append(",\"runLogTail\":[");
        for (int i = 0; i < runLogTail.size(); i++) {
            if (i > 0) sb.append(',');
            JsonLines.quote(sb, runLogTail.get(i));
        }
        sb.append("]}");
        return sb.toString();
    }

    /**
     * A null value becomes the JSON literal null rather than a quoted string; comma is false only
     * for the first key.
     */
    private static void appendKeyString(StringBuilder sb, String key, String val, boolean comma) {
        if (comma) sb.append(',');
        JsonLines.quote(sb, key);
        sb.append(':');
        if (val == null) {
            sb.append("null");
        } else {
            JsonLines.quote(sb, val);
        }
    }

    /**
     * POSTs the payload to /api/fleet/diagnostics. Any 2xx is success; 202 or an
     * edgeFallback flag in the response marks an edge fallback. Server-provided
     * reportId, cfRay and error override the local values when present.
     */
    public static PushResult push(LinkHttp http,
                                  String webBaseUrl,
                                  String bearerToken,
                                  List<FleetEvent> events,
                                  List<String> runLogTail,
                                  CloudflareEdgeProbe.ProbeResult edgeProbe,
                                  String activeTraceId,
                                  long nowMs) {
        // The id is made before any check, so even an early failure result carries one.
        String reportId = generateReportId(nowMs);
        // No request is sent in this case; the result has status 0 and a payload size of 0.
        if (http == null || webBaseUrl == null || webBaseUrl.trim().isEmpty()) {
            return new PushResult(false, false, 0, reportId, null, null, activeTraceId, "MissingHttpOrBaseUrl", 0);
        }
        String base = webBaseUrl.trim();
        while (base.endsWith("/")) base = base.substring(0, base.length() - 1);
        String payload = buildPayloadJson(reportId, base, activeTraceId, events, runLogTail, edgeProbe, nowMs);
        int payloadBytes = payload.getBytes(StandardCharsets.UTF_8).length;
        try {
            LinkHttp.Response resp = http.send("POST", base + "/api/fleet/diagnostics", bearerToken, payload);
            int status = resp.status();
            String cfRay = resp.cfRay();
            String cfColo = resp.cfColo();
            // The server's trace id wins when present; otherwise the caller's active trace id is
            // reported.
            String remoteTrace = resp.remoteTraceId() != null ? resp.remoteTraceId() : activeTraceId;
            String parsedReportId = reportId;
            boolean edgeFallback = (status == 202);
            String errReason = null;

            String body = resp.body();
            // Body fields refine the header values. A non-empty reportId replaces the local one,
            // and edgeFallback true is sticky. A cfRay is used only when the header gave none, and
            // colo is re-derived from it. error is taken as sent, even on a 2xx. A body that fails
            // to parse leaves the header values in place.
            if (body != null && !body.trim().isEmpty()) {
                try {
                    JsonValue root = new JsonReader().parse(body);
                    if (root != null && root.isObject()) {
                        String srvId = root.getString("reportId", null);
                        if (srvId != null && !srvId.isEmpty()) {
                            parsedReportId = srvId;
                        }
                        if (root.getBoolean("edgeFallback", false)) {
                            edgeFallback = true;
                        }
                        String srvRay = root.getString("cfRay", null);
                        if ((cfRay == null || cfRay.isEmpty()) && srvRay != null && !srvRay.isEmpty()) {
                            cfRay = srvRay;
                            cfColo = LinkHttp.Response.parseColo(cfRay);
                        }
                        errReason = root.getString("error", null);
                    }
                } catch (Exception ignored) {
                }
            }
            // Only 2xx counts as ok; a 202 is both ok and an edge fallback.
            boolean ok = status >= 200 && status < 300;
            // A non-2xx response without server error text gets HTTP_<status>, for example
            // HTTP_503.
            if (!ok && (errReason == null || errReason.isEmpty())) {
                errReason = "HTTP_" + status;
            }
            return new PushResult(ok, edgeFallback, status, parsedReportId, cfRay, cfColo,
                    remoteTrace, errReason, payloadBytes);
        } catch (IOException | RuntimeException e) {
            // Transport and runtime errors become status 0, with the exception's simple name and
            // message as the reason, while the measured payload size is still reported.
            return new PushResult(false, false, 0, reportId, null, null, activeTraceId,
                    e.getClass().getSimpleName() + (e.getMessage() != null ? ": " + e.getMessage() : ""),
                    payloadBytes);
        }
    }
}
