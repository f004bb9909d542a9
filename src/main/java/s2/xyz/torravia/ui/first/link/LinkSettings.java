package s2.xyz.torravia.ui.first.link;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import xyz.torravia.multi.endpoint.HostEndpointSettings;

/**
 * Where the link service lives and the timing rules this client keeps.
 * Tests build instances through the package-private constructor.
 */
public final class LinkSettings {
    /** The default web host, where the code is confirmed. */
    public static final String DEFAULT_BASE = "https://linkhost.example";
    /** The default API host for the authenticated calls. */
    public static final String DEFAULT_API_BASE = "https://api.linkhost.example";

    /** Web-host override property. */
    public static final String BASE_PROPERTY = "nso.web.base";
    /** Explicit API-root override property. */
    public static final String API_BASE_PROPERTY = "nso.api.base";

    final String base;
    /** The API root the authenticated calls hit. */
    final String apiBase;
    final int connectTimeoutMs;
    final int readTimeoutMs;
    final long defaultPollMs;
    /**
     * Copied in the constructor, so later changes to the caller's array do not reach these
     * settings.
     */
    final long[] backoffMs;
    /**
     * The consecutive failure count at which the waiting screen is meant to switch to
     * reconnecting; three in both presets.
     */
    final int reconnectingAfterFailures;
    final long retryAfterCapMs;
    final long unfocusedCancelMs;
    final long loginWatchMs;
    final long readyWaitMs;
    final long sendWaitMs;

    LinkSettings(String base, String apiBase, int connectTimeoutMs, int readTimeoutMs,
                 long defaultPollMs, long[] backoffMs, int reconnectingAfterFailures,
                 long retryAfterCapMs, long unfocusedCancelMs,
                 long loginWatchMs, long readyWaitMs, long sendWaitMs) {
        this.base = base;
        this.apiBase = apiBase;
        this.connectTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
        this.defaultPollMs = defaultPollMs;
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
        // An API override that fails acceptableBase is ignored, as if it were absent.
        String api = acceptableBase(System.getProperty(API_BASE_PROPERTY));
        if (api == null) {
            // Without an API override the API falls back on the host settings' web base, with the
            // API host as its default.
            api = settings.webBase(DEFAULT_API_BASE);
        }
        return withBases(settings.webBase(DEFAULT_BASE), api);
    }

    /** Same web and API host. */
    public static LinkSettings withBase(String base) {
        return withBases(base, base);
    }

    public static LinkSettings withBases(String base, String apiBase) {
        // Production timing: 5 s connect, 8 s read, 2 s poll, backoff of 2, 4 and 8 s, retry-after
        // capped at 15 s, unfocused cancel after 10 minutes.
        return new LinkSettings(base, apiBase, 5000, 8000, 2000L,
                new long[]{2000, 4000, 8000}, 3, 15_000L, 10 * 60_000L,
                20_000L, 120_000L, 110_000L);
    }

    /** Real classes, compressed time: for tests. */
    static LinkSettings fast(String base) {
        // Roughly a hundredth of the production delays, so tests run through the same logic
        // quickly.
        return new LinkSettings(base, base, 1000, 1500, 20L,
                new long[]{20, 40, 80}, 3, 300L, 60_000L, 800L, 2000L, 1500L);
    }

    /** The effective API root for a given override pair, validated the same way. */
    public static String resolveApiBase(String apiOverride, String webOverride) {
        // The API override wins; otherwise a valid web override serves both hosts, before the
        // default API host.
        String api = acceptableBase(apiOverride);
        if (api != null) return api;
        String web = acceptableBase(webOverride);
        return web != null ? web : DEFAULT_API_BASE;
    }

    /** The effective base for a given override, falling back to the default. */
    public static String resolveBase(String override) {
        String clean = acceptableBase(override);
        return clean != null ? clean : DEFAULT_BASE;
    }

    /**
     * Validates an override base. Trailing slashes are trimmed; the base must
     * have a host and no user info, path, query or fragment. {@code https} is
     * accepted for any host, {@code http} only for a loopback host.
     *
     * @return the normalized base, or {@code null} when it cannot be used.
     */
    public static String acceptableBase(String raw) {
        if (raw == null) return null;
        String text = raw.trim();
        while (text.endsWith("/")) {
            text = text.substring(0, text.length() - 1);
        }
        URI uri;
        try {
            uri = new URI(text);
        } catch (URISyntaxException e) {
            return null;
        }
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
        String host = uri.getHost();
        // A missing host also rejects strings like "localhost:8080" that URI parses with no host.
        if (host == null || uri.getUserInfo() != null
                || uri.getRawQuery() != null || uri.getRawFragment() != null) {
            return null;
        }
        // Any path, even one left after slash trimming such as "/api", rejects the base so page
        // paths can be appended.
        if (uri.getRawPath() != null && !uri.getRawPath().isEmpty()) {
            return null;
        }
        if ("https".equals(scheme)) return text;
        // Plain http is limited to loopback hosts.
        if ("http".equals(scheme) && isLoopback(host)) return text;
        return null;
    }

    /** The hosts plaintext http may reach. */
    static boolean isLoopback(String host) {
        String h = host.toLowerCase(Locale.ROOT);
        // Both the bracketed and bare forms of the IPv6 loopback are listed, since host text can
        // come either way.
        return h.equals("localhost")
                || h.equals("127.0.0.1")
                || h.equals("[::1]")
                || h.equals("::1");
    }

    public String base() { return base; }

    public String apiBase() { return apiBase; }
}
