package s1.xyz.torravia.ui.first.link;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import xyz.torravia.multi.endpoint.HostEndpointSettings;

/**
 * Endpoints and timing for device linking. HTTP bases are accepted only for loopback hosts.
 */
public final class LinkSettings {

    public static final String DEFAULT_BASE = "https://portal.example";
    public static final String DEFAULT_API_BASE = "https://api.portal.example";
    public static final String BASE_PROPERTY = "nso.web.base";
    public static final String API_BASE_PROPERTY = "nso.api.base";

    /** Web host for the confirmation pages. */
    final String base;
    /** Host for the device-link API. */
    final String apiBase;
    final int connectTimeoutMs;
    final int readTimeoutMs;
    /** Default poll interval. */
    final long defaultPollMs;
    /** Backoff steps for transient failures. */
    final long[] backoffMs;
    /** Consecutive transient failures before the state turns to reconnecting. */
    final int reconnectingAfterFailures;
    /** Cap on a server-advised {@code Retry-After}. */
    final long retryAfterCapMs;
    final long unfocusedCancelMs;
    final long loginWatchMs;
    final long readyWaitMs;
    final long sendWaitMs;

    LinkSettings(String base, String apiBase, int connectTimeoutMs, int readTimeoutMs, long defaultPollMs, long[] backoffMs, int reconnectingAfterFailures, long retryAfterCapMs, long unfocusedCancelMs, long loginWatchMs, long readyWaitMs, long sendWaitMs) {
        this.base = base;
        this.apiBase = apiBase;
        this.connectTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
        this.defaultPollMs = defaultPollMs;
        // The array is cloned, so the caller can change its own copy later without affecting these
        // settings.
        this.backoffMs = backoffMs.clone();
        this.reconnectingAfterFailures = reconnectingAfterFailures;
        this.retryAfterCapMs = retryAfterCapMs;
        this.unfocusedCancelMs = unfocusedCancelMs;
        this.loginWatchMs = loginWatchMs;
        this.readyWaitMs = readyWaitMs;
        this.sendWaitMs = sendWaitMs;
    }

    public static LinkSettings production() {
        HostEndpointSettings settings = HostEndpointSettings.current();
        // The system property wins only when it is an acceptable origin; otherwise the host
        // endpoint settings supply the API host.
        String apiBase = acceptableBase(System.getProperty(API_BASE_PROPERTY));
        if (apiBase == null) {
            apiBase = settings.webBase(DEFAULT_API_BASE);
        }
        return withBases(settings.webBase(DEFAULT_BASE), apiBase);
    }

    public static LinkSettings withBase(String base) {
        return withBases(base, base);
    }

    public static LinkSettings withBases(String base, String apiBase) {
        // In order: connect timeout 5 s, read timeout 8 s, poll every 2 s, backoff 2/4/8 s,
        // reconnecting after 3 failures, Retry-After capped at 15 s, unfocused cancel after 10
        // min, login watch 20 s, ready wait 120 s, send wait 110 s.
        return new LinkSettings(base, apiBase, 5_000, 8_000, 2_000, new long[]{2_000, 4_000, 8_000}, 3, 15_000, 600_000, 20_000, 120_000, 110_000);
    }

    /** Every wait collapsed to milliseconds, for tests. */
    static LinkSettings fast(String base) {
        // This keeps the same structure as production but shrinks every wait, so the backoff and
        // reconnect paths run quickly in tests.
        return new LinkSettings(base, base, 1_000, 1_500, 20, new long[]{20, 40, 80}, 3, 300, 60_000, 800, 2_000, 1_500);
    }

    /** Web host: the override when acceptable, else the default. */
    public static String resolveBase(String override) {
        String base = acceptableBase(override);
        return base == null ? DEFAULT_BASE : base;
    }

    /**
     * API host: the API override when acceptable, else the web override when acceptable, else the default API host.
     */
    public static String resolveApiBase(String apiOverride, String webOverride) {
        String api = acceptableBase(apiOverride);
        if (api != null) {
            return api;
        }
        String web = acceptableBase(webOverride);
        // A web override that is acceptable also serves as the API host, so a single local server
        // can stand in for both.
        return web == null ? DEFAULT_API_BASE : web;
    }

    /** The origin without trailing slashes (https, or http on loopback), or null when not acceptable. */
    public static String acceptableBase(String raw) {
        if (raw == null) {
            return null;
        }
        String trimmed = raw.trim();
        while (trimmed.endsWith("/")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        URI uri;
        try {
            uri = new URI(trimmed);
        }
        catch (URISyntaxException e) {
            return null;
        }
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
        String host = uri.getHost();
        // User info, query or fragment rejects the base, because paths are later appended to it by
        // plain concatenation.
        if (host == null || uri.getUserInfo() != null || uri.getRawQuery() != null || uri.getRawFragment() != null) {
            return null;
        }
        String path = uri.getRawPath();
        if (path != null && !path.isEmpty()) {
            return null;
        }
        if ("https".equals(scheme)) {
            // The trimmed text is returned as given, so its case and any port are kept.
            return trimmed;
        }
        if ("http".equals(scheme) && isLoopback(host)) {
            return trimmed;
        }
        return null;
    }

    static boolean isLoopback(String host) {
        String h = host.toLowerCase(Locale.ROOT);
        // URI.getHost returns IPv6 hosts with brackets, so "[::1]" is the form that actually
        // matches; the other forms of 127.x are not accepted.
        return h.equals("localhost") || h.equals("127.0.0.1") || h.equals("[::1]") || h.equals("::1");
    }

    public String base() {
        return base;
    }

    public String apiBase() {
        return apiBase;
    }
}
