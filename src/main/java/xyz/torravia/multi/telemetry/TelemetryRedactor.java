package xyz.torravia.multi.telemetry;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import xyz.torravia.multi.control.FleetEvent;

/**
 * Redaction layer cho telemetry events:
 * <p>
 * 1. Attribute key allowlist — chỉ {@link #ALLOWED_ATTR_KEYS} được giữ; còn lại drop silently + counter {@link #DROPPED_ATTR_COUNT}.
 * 2. Secret pattern scrub trên text + chuỗi attribute — xoá password/token/secret/cookie/private key/session credentials theo nhiều dạng value, kể cả nhãn tiếng Việt.
 * 3. Tên trưởng nhóm trong cảnh báo khác khu → tag hash (anonymize).
 * 4. Truncate độ dài (summary 240 / reason 200 / attr value 160 / stack trace 16KB).
 * 5. Stack trace redaction riêng — regex patterns + length cap.
 */
public final class TelemetryRedactor {

    private TelemetryRedactor() {}

    /**
     * Allowlist key cho {@link FleetEvent#attrs()}. Key nào không trong set bị
     * drop silently. Category:
     * <ul>
     *   <li>Identity: route, targetSlot, leader, ...</li>
     *   <li>Counter: poolsCount, sampledCount, failedCount, ...</li>
     *   <li>Safe enum-style ID: ruleId, profileId, configKey, alertId, ...</li>
     *   <li>Error/exception: errorClass, errorReason, exceptionClass, exceptionMessage, stackTrace, causeClass, causeMessage, threadName</li>
     *   <li>HTTP transport metadata: httpMethod, httpStatus, endpointPath</li>
     *   <li>Bundle/export metadata: bundleSizeBytes, bundleEventCount, fileName</li>
     * </ul>
     */
    public static final Set<String> ALLOWED_ATTR_KEYS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            // Identity/category
            "route", "targetSlot", "poolCommand", "bulkCommand", "handoverMode",
            "atSavedPoint", "chatChannel", "chatLength",
            "filterId", "queryLength", "profileId", "ruleId", "ruleEnabled",
            "itemTemplateId", "configKey", "valueType", "alertId",
            "primary", "theater", "poolLoginAction", "accountAction",
            "accountLoginAction", "accountHash", "fillPools", "keepRunning",
            "onboardingAction", "keepMine", "direction", "poolTemplate",
            "seatIndex", "fillWholeBench", "equipmentTab", "sampledCount",
            "source",
            // Counter / revision
            "groupsCount", "poolsCount", "profilesCount",
            "overridesCount", "changedKeys", "changedKeyCount",
            "revision", "expectedRevision", "appliedRevision", "newRevision",
            "localRevision", "remoteRevision",
            "ruleActionCount", "scheduleBlockId", "minuteOfDay",
            "skipReason", "commandType", "queueWaitMs", "applyDurationMs",
            "ackStatus", "alertCause", "alertTier", "alertActive",
            "loginState", "previousLoginState", "connectionState", "transitionCode",
            "mapId", "zoneId", "level", "hpPercent", "mpPercent",
            "bagFreeSlots", "tickP99Ms", "stageSlotsCount", "focusedSlot",
            "cadenceLevel", "averageFrameMicros", "newFrames", "characterHash",
            "loginKind", "leader", "attempt", "serverResultCode",
            "ticketCount", "ackedCount", "httpMethod", "httpStatus", "endpointPath",
            "linkState", "cfRay", "cfColo", "remoteTraceId", "traceMatched",
            "cfWarp", "cfTls", "cfHttp", "env", "serverEnv", "expectedWebBase",
            "ownerWebBase", "confirmRequired", "reasonMissing",
            "bundleSizeBytes", "bundleEventCount", "droppedWriterEvents", "redactedAttrDrops",
            "errorClass", "errorReason", "stackTrace",
            "exceptionClass", "exceptionMessage",
            "causeClass", "causeMessage",
            "thread", "threadName",
            "account", "charName",
            "url", "rawUrl",
            "reportId", "hasTraceId", "fileName", "action", "outcome", "batchSize",
            "startedCount", "alreadyActiveCount", "missingCredCount", "noSlotCount", "failedCount",
            "filtersCount",
            // Daily quest / load-patch diagnostic fields.
            "loadSeq", "reconnect", "clientDailyQuest", "effectiveDailyQuest", "effectiveLayer",
            "loadPatchDailyQuest", "loadPatchValue", "loadPatchOrigin", "dailyQuestValue")));

    // -------------------------------------------------------------------
    // Pre-compiled patterns
    // -------------------------------------------------------------------

    /**
     * Pattern xác định CharName phía sau prefix "Khác khu với trưởng nhóm "
     * trong warningText. Ví dụ: "Khác khu với trưởng nhóm ABC" → match group(2)
     * = "ABC". Token leader dạng {@code char#xxxxxxxx} bỏ qua (đã anonymize).
     */
    private static final Pattern LEADER_MISMATCH_PATTERN =
            Pattern.compile("(Khác khu với trưởng nhóm\\s+)(.+)$");

    /** Bearer token — {@code Authorization: Bearer <token>} dạng HTTP. */
    private static final Pattern BEARER_PATTERN =
            Pattern.compile("(?i)\\bBearer\\s+[^\\s,;\"']+");

    /** Cookie / Set-Cookie header dump trong log/error. */
    private static final Pattern COOKIE_HEADER_PATTERN =
            Pattern.compile("(?i)\\b(cookie|set-cookie)\\s*:\\s*[^\\r\\n\"']+");

    /**
     * Group 1 keeps the "?name=" or "&name=" part so only the value is replaced.
     */
    private static final Pattern URL_QUERY_SECRET_PATTERN =
            Pattern.compile("(?i)([?&](?:ma|token|access_token|refresh_token|ticket|code|secret|password|pass|key|device_key|cookie|sid|session_id|jsessionid)=)[^&\\s\"']+");

    /**
     * Matches only string-valued JSON fields; numeric or null values of these keys stay.
     */
    private static final Pattern JSON_SECRET_FIELD_PATTERN =
            Pattern.compile("(?i)\"(password|passwd|pass|secret|token|accessToken|refreshToken|deviceKey|privateKey|ticket|code|verificationCode|linkCode|cookie|setCookie|jsessionid|sessionId|sid)\"\\s*:\\s*\"[^\"]*\"");

    /** key=value / key: value secret pairs, including Vietnamese labels. */
    private static final Pattern KV_SECRET_PATTERN =
            Pattern.compile("(?iu)(?<![\\p{L}\\p{N}_])(password|passwd|pass|mật\\s*khẩu|mat\\s*khau|secret|token|access[_-]?token|refresh[_-]?token|device[_-]?key|private[_-]?key|ticket|link[_-]?code|verification[_-]?code|mã\\s*xác\\s*nhận|ma\\s*xac\\s*nhan|cookie|set[_-]?cookie|jsessionid|session[_-]?id|sid)\\s*([:=])\\s*(\"[^\"]*\"|'[^']*'|[^\\s,;}\"']+)");

    /** JWT / compact signed token headers. */
    private static final Pattern JWT_PATTERN =
            Pattern.compile("\\beyJ[A-Za-z0-9_\\-]+\\.[A-Za-z0-9_\\-]+\\.[A-Za-z0-9_\\-]*");

    /** PEM private key blocks — match toàn block tới END marker, không chỉ header. */
    private static final Pattern PEM_KEY_PATTERN =
            Pattern.compile("(?is)-----BEGIN [A-Z0-9 ]*PRIVATE KEY-----.*?-----END [A-Z0-9 ]*PRIVATE KEY-----");

    // ====================================================================
    // Length caps
    // ===================================================================

    public static final int MAX_SUMMARY_LEN = 240;
    public static final int MAX_REASON_LEN  = 200;
    public static final int MAX_ATTR_STR_LEN = 160;

    // ===================================================================
    // Counter — số attr bị drop vì không nằm trong allowlist
    // ===================================================================

    private static final AtomicLong DROPPED_ATTR_COUNT = new AtomicLong();

    /**
     * The counter is static, so it totals drops across every caller in the JVM.
     */
    public static long droppedAttrCount() { return DROPPED_ATTR_COUNT.get(); }

    /** Test-only: reset counter giữa case. Không gọi từ production path. */
    public static void resetDroppedAttrCountForTest() { DROPPED_ATTR_COUNT.set(0L); }

    // ===================================================================
    // Public API
    // ===================================================================

    /**
     * Public helper — scrub arbitrary string (summary, message text) cho pattern secret +
     * anonymize + truncate.
     */
    public static String redactText(String text) {
        return scrubText(text, MAX_SUMMARY_LEN);
    }

    /**
     * Public helper — scrub một log line. Same pattern as redactText nhưng không truncate độ dài, chỉ scrub secret + path + char name.
     */
    public static String redactLogLine(String line) {
        // A maxLen of 0 or below disables truncation in scrubText.
        return scrubText(line, 0);  // 0 = skip truncation, only scrub
    }

    /**
     * Public helper — type-only classifier cho value.
     * Phân biệt "number" / "boolean" / "string" / "empty" mà không leak value.
     */
    public static String classifyValueType(String value) {
        if (value == null || value.isEmpty()) return "empty";
        // Case-insensitive, so "TRUE" is also a boolean.
        if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) return "boolean";
        try {
            // Trimmed before parsing, so " 42 " counts as a number; "NaN" and "Infinity" also
            // parse as numbers.
            Double.parseDouble(value.trim());
            return "number";
        } catch (NumberFormatException ignored) {
            return "string";
        }
    }

    /**
     * Redact structured event. Trả event gốc nếu không có gì thay đổi, ngược lại
     * trả event mới với summary/reason/attrs đã scrub.
     */
    public static FleetEvent redactEvent(FleetEvent event) {
        if (event == null) return null;
        String cleanSummary = scrubText(event.summary(), MAX_SUMMARY_LEN);
        String cleanReason = event.reason() == null ? null : scrubText(event.reason(), MAX_REASON_LEN);
        Map<String, Object> cleanAttrs = redactAttrs(event.attrs());
        // Comparing attrs by identity means any non-empty attrs map always produces a new event,
        // because redactAttrs returns a new map.
        if (equalsNullable(cleanSummary, event.summary())
                && equalsNullable(cleanReason, event.reason())
                && cleanAttrs == event.attrs()) {
            return event;  // No-op fast path.
        }
        return event.toBuilder()
                .summary(cleanSummary == null ? "" : cleanSummary)
                .reason(cleanReason)
                .attrs(cleanAttrs)
                .build();
    }

    /**
     * Redact attrs map: drop key not in allowlist, scrub non-primitive values.
     * Returns empty map nếu input null/empty.
     */
    public static Map<String, Object> redactAttrs(Map<String, Object> rawAttrs) {
        // Returns the shared immutable empty map, not the input, so a non-null empty input still
        // differs by identity.
        if (rawAttrs == null || rawAttrs.isEmpty()) return Collections.emptyMap();
        Map<String, Object> clean = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : rawAttrs.entrySet()) {
            String key = entry.getKey();
            Object val = entry.getValue();
            // Null keys and values are skipped without counting as drops.
            if (key == null || val == null) continue;
            if (!ALLOWED_ATTR_KEYS.contains(key)) {
                // Only allowlist misses are counted, not nulls.
                DROPPED_ATTR_COUNT.incrementAndGet();
                continue;
            }
            // Boxed primitives pass through unscrubbed; BigDecimal, Character and other Number
            // types fall through to string scrubbing.
            if (val instanceof Boolean || val instanceof Integer || val instanceof Long
                    || val instanceof Double || val instanceof Float
                    || val instanceof Short || val instanceof Byte) {
                clean.put(key, val);
            } else if ("stackTrace".equals(key)) {
                // stackTrace có length cap 16KB + scrub secret riêng.
                clean.put(key, scrubStackTrace(String.valueOf(val), 16384));
            } else if (val instanceof String) {
                clean.put(key, scrubText((String) val, MAX_ATTR_STR_LEN));
            } else {
                // Other objects are stored as their scrubbed toString, so the type changes to
                // String.
                clean.put(key, scrubText(String.valueOf(val), MAX_ATTR_STR_LEN));
            }
        }
        return clean;
    }

    // ===================================================================
    // Stack trace helpers
    // ===================================================================

    /**
     * Scrub stack trace — secret pattern scrub regex + length cap:
     * <ul>
     *   <li>{@code Bearer xxx} → {@code Bearer [REDACTED]}</li>
     *   <li>{@code Cookie: ...} / {@code Set-Cookie: ...} → {@code ...: [REDACTED]}</li>
     *   <li>PEM private key, secret trong URL query / JSON field / key=value, JWT → placeholder</li>
     *   <li>Dài hơn {@code maxLen} (khi {@code maxLen > 0}) → cắt + marker truncated</li>
     * </ul>
     */
    public static String scrubStackTrace(String stackTrace, int maxLen) {
        if (stackTrace == null || stackTrace.isEmpty()) return stackTrace;
        String result = stackTrace;
        // Bearer token.
        result = BEARER_PATTERN.matcher(result).replaceAll("Bearer [REDACTED]");
        // Cookie / Set-Cookie header.
        result = COOKIE_HEADER_PATTERN.matcher(result).replaceAll("$1: [REDACTED]");
        // Runs before the key=value pattern so a PEM block is replaced whole instead of piecewise.
        result = PEM_KEY_PATTERN.matcher(result).replaceAll("[REDACTED_PEM]");
        result = URL_QUERY_SECRET_PATTERN.matcher(result).replaceAll("$1[REDACTED]");
        result = JSON_SECRET_FIELD_PATTERN.matcher(result).replaceAll("\"$1\":\"[REDACTED]\"");
        // Keeps the key and separator: "token=abc" becomes "token=[REDACTED]".
        result = KV_SECRET_PATTERN.matcher(result).replaceAll("$1$2[REDACTED]");
        result = JWT_PATTERN.matcher(result).replaceAll("[REDACTED_JWT]");
        // Length cap.
        if (maxLen > 0 && result.length() > maxLen) {
            // The marker is appended after cutting, so the result can exceed maxLen by the marker
            // length.
            result = result.substring(0, maxLen) + "\n\t... [truncated]";
        }
        return result;
    }

    // ===================================================================
    // Text scrub
    // ===================================================================

    public static String scrubText(String text, int maxLen) {
        if (text == null || text.isEmpty()) return text;
        String result = text;

        // (1) Strip user.home path → "~".
        String home = System.getProperty("user.home");
        // Paths shorter than 3 chars are skipped so a home such as "/" does not rewrite every
        // slash.
        if (home != null && home.length() >= 3 && result.contains(home)) {
            result = result.replace(home, "~");
        }

        // (2) Anonymize tên trưởng nhóm sau prefix "Khác khu với trưởng nhóm ".
        Matcher leaderMatcher = LEADER_MISMATCH_PATTERN.matcher(result);
        // The pattern is anchored at end of text, so everything after the prefix is taken as the
        // name and replaced with the hash; only the first match is handled.
        if (leaderMatcher.find()) {
            String prefix = leaderMatcher.group(1);
            String leaderName = leaderMatcher.group(2).trim();
            // Không anonymize token đã hash (chống double-hash + giữ stable cross-event).
            if (!leaderName.startsWith("char#")) {
                result = result.substring(0, leaderMatcher.start())
                        + prefix
                        + anonymizeCharacter(leaderName);
            }
        }

        // (3) Bearer token.
        result = BEARER_PATTERN.matcher(result).replaceAll("Bearer [REDACTED]");
        // (4) Cookie / Set-Cookie header dump.
        result = COOKIE_HEADER_PATTERN.matcher(result).replaceAll("$1: [REDACTED]");
        // (5) PEM key, URL query / JSON / key=value secrets, JWT.
        result = PEM_KEY_PATTERN.matcher(result).replaceAll("[REDACTED_PEM]");
        // Secret patterns run after the user.home and leader steps, so those rewrites are scrubbed
        // too.
        result = URL_QUERY_SECRET_PATTERN.matcher(result).replaceAll("$1[REDACTED]");
        result = JSON_SECRET_FIELD_PATTERN.matcher(result).replaceAll("\"$1\":\"[REDACTED]\"");
        result = KV_SECRET_PATTERN.matcher(result).replaceAll("$1$2[REDACTED]");
        result = JWT_PATTERN.matcher(result).replaceAll("[REDACTED_JWT]");
        // (6) Long token fallback (≥32 chars).
        //     Allowlist: UUID, 32 hex chars, UPPER_SNAKE, tên Exception/Error.
        Matcher tokenMatcher = HIGH_ENTROPY_TOKEN_PATTERN.matcher(result);
        // Allocated only once a token is actually replaced, so text with only safe tokens keeps
        // the same string.
        StringBuffer sb = null;
        while (tokenMatcher.find()) {
            String candidate = tokenMatcher.group();
            // Skip nếu đã là safe format (UUID, hex32, UPPER_SNAKE, ...).
            if (isSafeToken(candidate)) continue;
            if (sb == null) sb = new StringBuffer(result.length());
            // The replacement text has no $ or backslash, so it is inserted literally.
            tokenMatcher.appendReplacement(sb, "[REDACTED_TOKEN]");
        }
        if (sb != null) {
            tokenMatcher.appendTail(sb);
            result = sb.toString();
        }

        // (7) Truncate.
        if (maxLen > 0 && result.length() > maxLen) {
            // Truncation runs last so placeholders count toward the length; the result can be
            // maxLen + 3 chars.
            result = result.substring(0, maxLen) + "...";
        }
        return result;
    }

    // -------------------------------------------------------------------
    // Anonymize helpers
    // -------------------------------------------------------------------

    /**
     * Long token pattern: ≥32 chars liên tục từ [A-Za-z0-9_\-+/=] (random secret tokens
     * thường match). Token an toàn được giữ lại qua {@link #isSafeToken}.
     */
    private static final Pattern HIGH_ENTROPY_TOKEN_PATTERN =
            Pattern.compile("\\b[A-Za-z0-9_\\-+/=]{32,}\\b");

    /** UUID format (8-4-4-4-12) — safe to keep. */
    private static final Pattern UUID_PATTERN =
            Pattern.compile("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$");

    /** Đúng 32 hex chars liên tục là safe. */
    private static final Pattern HEX32_PATTERN =
            Pattern.compile("(?i)^[0-9a-f]{32}$");

    /** UPPER_SNAKE CONSTANT_NAME — safe. */
    private static final Pattern UPPER_SNAKE_PATTERN =
            Pattern.compile("^[A-Z0-9_]+$");

    private static boolean isSafeToken(String token) {
        if (token == null || token.isEmpty()) return true;
        if (UUID_PATTERN.matcher(token).matches()) return true;
        if (HEX32_PATTERN.matcher(token).matches()) return true;
        // Also matches all-digit and all-uppercase-letter runs, so 32+ digit numbers are kept.
        if (UPPER_SNAKE_PATTERN.matcher(token).matches()) return true;
        // Throwable class chain: skip nếu kết thúc "Exception"/"Error".
        if (token.endsWith("Exception") || token.endsWith("Error")) return true;
        return false;
    }

    /**
     * Anonymize account id → {@code acct#<sha256[0..8hex]>}. Empty/null → {@code acct#none}.
     */
    public static String anonymizeAccount(String accountId) {
        if (accountId == null || accountId.isEmpty()) return "acct#none";
        // A prefixed input is returned unchanged, so hashing twice gives the same tag.
        if (accountId.startsWith("acct#")) return accountId;  // Đã hash, idempotent.
        return "acct#" + sha256Hex8(accountId);
    }

    /**
     * Anonymize CharName → {@code char#<sha256[0..8hex]>}. Empty/null → {@code char#none}.
     */
    public static String anonymizeCharacter(String charName) {
        if (charName == null || charName.isEmpty()) return "char#none";
        if (charName.startsWith("char#")) return charName;
        return "char#" + sha256Hex8(charName);
    }

    /**
     * Anonymize composite {@code prefix:charName} key. Chỉ hash phần character name,
     * giữ nguyên prefix.
     */
    public static String anonymizeCharacterKey(String characterKey) {
        if (characterKey == null || characterKey.isEmpty()) return "char#none";
        int colon = characterKey.indexOf(':');
        // A leading or trailing colon, as in ":name" or "srv:", is not treated as a split, and the
        // whole key is hashed.
        if (colon <= 0 || colon >= characterKey.length() - 1) {
            // Không có ':' hợp lệ → hash whole thành char#.
            return anonymizeCharacter(characterKey);
        }
        String serverPrefix = characterKey.substring(0, colon);
        String rawName = characterKey.substring(colon + 1);
        // Only the first colon splits, so "a:b:c" keeps "a" and hashes "b:c".
        return serverPrefix + ':' + anonymizeCharacter(rawName);
    }

    /**
     * Hash text bằng SHA-256 lấy 8 hex chars đầu. Cùng input = cùng hash, để operator
     * correlate event liên tục. Truncate 8 hex cho gọn (32bit → ~50% collision probability ở 77k input).
     */
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String sha256Hex8(String input) {
        // Empty and null input share the fixed tag "00000000", but anonymize* catch these first.
        if (input == null || input.isEmpty()) return "00000000";
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] digest = md.digest(input.getBytes(StandardCharsets.UTF_8));
            char[] out = new char[8];
            // 4 digest bytes give 8 hex chars; e.g. byte 0xA3 becomes "a3".
            for (int i = 0; i < 4; i++) {
                int b = digest[i] & 0xFF;
                out[i * 2]     = HEX[b >>> 4];
                out[i * 2 + 1] = HEX[b & 0xF];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // Fallback khi JRE không có SHA-256.
            return Integer.toHexString(input.hashCode());
        }
    }

    private static boolean equalsNullable(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
