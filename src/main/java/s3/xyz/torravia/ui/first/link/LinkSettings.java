package s3.xyz.torravia.ui.first.link;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import xyz.torravia.multi.endpoint.HostEndpointSettings;

/** Timings and origins for device linking. */
public final class LinkSettings {

    /** The default web origin. */
    public static final String DEFAULT_BASE = "https://portal.example";

    /** The default origin the data calls go to. */
    public static final String DEFAULT_API_BASE = "https://api.portal.example";

    /** System properties that override the origins. */
    public static final String BASE_PROPERTY = "nso.web.base";

    public static final String API_BASE_PROPERTY = "nso.api.base";

    final String base;

    /** The origin the data calls go to. */
    final String apiBase;

    final int connectTimeoutMs;
    final int readTimeoutMs;

    /** Used when the response does not name an interval. */
    final long defaultPollMs;

    /** The steps after each failed poll. */
    final long[] backoffMs;

    final int reconnectingAfterFailures;

    /** The longest stand-off a {@code Retry-After} may ask for. */
    final long retryAfterCapMs;

    /** How long a link is waited on while nobody is looking at it before it is given up. */
    final long unfocusedCancelMs;

    /** How often the running login is checked on. */
    final long loginWatchMs;

    /** How long the game gets to become ready. */
    final long readyWaitMs;

    /** How long the game gets, after ready, to take the offer. */
    final long sendWaitMs;

    LinkSettings(
            String base,
            String apiBase,
            int connectTimeoutMs,
            int readTimeoutMs,
            long defaultPollMs,
            long[] backoffMs,
            int reconnectingAfterFailures,
            long retryAfterCapMs,
            long unfocusedCancelMs,
            long loginWatchMs,
            long readyWaitMs,
            long sendWaitMs) {
        this.base = base;
        this.apiBase = apiBase;
        this.connectTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
        this.defaultPollMs = defaultPollMs;
        // Cloned so a caller changing its array later does not change these steps.
        this.backoffMs = backoffMs.clone();
        this.reconnectingAfterFailures = reconnectingAfterFailures;
        this.retryAfterCapMs = retryAfterCapMs;
        this.unfocusedCancelMs = unfocusedCancelMs;
        this.loginWatchMs = loginWatchMs;
        this.readyWaitMs = readyWaitMs;
        this.sendWaitMs = sendWaitMs;
    }

    /** The production settings; the {@code nso.api.base} property overrides the API origin. */
    public static LinkSettings production() {
        HostEndpointSettings host = HostEndpointSettings.current();
        // The property is used only when acceptableBase passes it; a refused value falls back to
        // the host setting.
        String apiBase = acceptableBase(System.getProperty(API_BASE_PROPERTY));
        if (apiBase == null) {
            apiBase = host.webBase(DEFAULT_API_BASE);
        }
        // The web origin ignores the nso.web.base property here; only the API origin reads a
        // property.
        return withBases(host.webBase(DEFAULT_BASE), apiBase);
    }

    public static LinkSettings withBase(String base) {
        return withBases(base, base);
    }

    public static LinkSettings withBases(String base, String apiBase) {
        return new LinkSettings(
                base,
                apiBase,
                5000,
                8000,
                2000,
                new long[]{2000, 4000, 8000},
                3,
                15000,
                10 * 60_000L,
                20_000,
                120_000,
                110_000);
    }

    /** Short timings, for quick runs. */
    static LinkSettings fast(String base) {
        return new LinkSettings(
                base, base, 1000, 1500, 20, new long[]{20, 40, 80}, 3, 300, 60_000L, 800, 2_000, 1_500);
    }

    /**
     * The API base a run should use: the API override, then the web override, then the compiled
     * default. Normalized through the same acceptance rule so a stray trailing slash never doubles
     * up when a path is appended.
     */
    public static String resolveApiBase(String override, String websiteOverride) {
        String api = acceptableBase(override);
        if (api != null) {
            return api;
        }
        String web = acceptableBase(websiteOverride);
        return web != null ? web : DEFAULT_API_BASE;
    }

    /** The web origin a run should use: the override if it is acceptable, else the default. */
    public static String resolveBase(String override) {
        String clean = acceptableBase(override);
        return clean != null ? clean : DEFAULT_BASE;
    }

    /**
     * The normalized origin for an override, or {@code null} when it cannot serve. HTTPS is accepted
     * anywhere, plain HTTP only on loopback; paths, queries, fragments and user info are refused.
     */
    public static String acceptableBase(String override) {
        if (override == null) {
            return null;
        }
        String clean = override.trim();
        while (clean.endsWith("/")) {
            clean = clean.substring(0, clean.length() - 1);
        }
        URI uri;
        try {
            uri = new URI(clean);
        } catch (URISyntaxException e) {
            return null;
        }
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
        String host = uri.getHost();
        // No host also covers strings with no scheme, which URI parses as a bare path.
        if (host == null || uri.getUserInfo() != null || uri.getRawQuery() != null || uri.getRawFragment() != null) {
            return null;
        }
        // Runs after the slashes are stripped, so only a real path like "/api" is refused.
        if (uri.getRawPath() != null && !uri.getRawPath().isEmpty()) {
            return null;
        }
        if ("https".equals(scheme)) {
            return clean;
        }
        if ("http".equals(scheme) && isLoopback(host)) {
            return clean;
        }
        return null;
    }

    static boolean isLoopback(String host) {
        String h = host.toLowerCase(Locale.ROOT);
        // Both bracketed and bare IPv6 loopback forms are matched, covering either way a host may
        // be written.
        return h.equals("localhost") || h.equals("127.0.0.1") || h.equals("[::1]") || h.equals("::1");
    }

    public String base() {
        return base;
    }

    public String apiBase() {
        return apiBase;
    }
}
