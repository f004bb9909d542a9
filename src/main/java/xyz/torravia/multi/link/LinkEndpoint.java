package xyz.torravia.multi.link;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import xyz.torravia.multi.endpoint.HostEndpointSettings;

/**
 * The two addresses the link uses: the browser-facing site where you type the
 * short code, and the host the device API calls go to.
 */
public final class LinkEndpoint {
    /** The browser-facing site used when nothing else is configured. */
    public static final String DEFAULT_BASE = "https://portal.example";
    /** The device-API host used when nothing else is configured. */
    public static final String DEFAULT_API_BASE = "https://api.portal.example";

    /** Host property for the browser-facing site. */
    public static final String BASE_PROPERTY = "nso.web.base";
    /** Host property for the device-API host. */
    public static final String API_BASE_PROPERTY = "nso.api.base";

    private final String webBase;
    private final String apiBase;

    private LinkEndpoint(String webBase, String apiBase) {
        this.webBase = webBase;
        this.apiBase = apiBase;
    }

    /**
     * The API base comes from the {@link #API_BASE_PROPERTY} system property when it is an
     * acceptable address; otherwise both bases come from the host endpoint settings, which fall
     * back to the defaults.
     */
    public static LinkEndpoint production() {
        HostEndpointSettings settings = HostEndpointSettings.current();
        // Only the API base can be overridden by property; a rejected property value is ignored
        // silently rather than failing.
        String api = acceptableBase(System.getProperty(API_BASE_PROPERTY));
        if (api == null) {
            // With no acceptable property value, the API base comes from the settings with
            // DEFAULT_API_BASE as the fallback.
            api = settings.webBase(DEFAULT_API_BASE);
        }
        return new LinkEndpoint(settings.webBase(DEFAULT_BASE), api);
    }

    /**
     * An explicit pair of addresses. Each must be https, or plain http only to the local machine:
     * the device sends a bearer token over the API address.
     *
     * @throws IllegalArgumentException when either address is not acceptable
     */
    public static LinkEndpoint of(String webBase, String apiBase) {
        String web = acceptableBase(webBase);
        String api = acceptableBase(apiBase);
        // Both addresses are checked because a bearer token goes to the API address and the user
        // is sent to the web address.
        if (web == null || api == null) {
            throw new IllegalArgumentException(
                    "address must be https or plain http to the local machine");
        }
        return new LinkEndpoint(web, api);
    }

    /**
     * One address for both the browser-facing site and the device API.
     *
     * @throws IllegalArgumentException for a non-https address that is not the local machine
     */
    public static LinkEndpoint of(String base) {
        return of(base, base);
    }

    /** The browser-facing site (no trailing slash). */
    public String webBase() {
        return webBase;
    }

    /** The device-API host (no trailing slash). */
    public String apiBase() {
        return apiBase;
    }

    /**
     * A device-API URL for {@code path}, e.g. {@code apiUrl("/api/fleet/token")}.
     */
    String apiUrl(String path) {
        // The path is appended as given, so it must begin with a slash.
        return apiBase + path;
    }

    /** The page a typed short code opens: {@code <web>/bat-dau?ma=<SHORTCODE>}. */
    public String confirmPage(String code) {
        // The code is appended without encoding, so it must already be safe in a URL.
        return webBase + "/bat-dau?ma=" + code;
    }

    /**
     * Normalizes an address to a base URL without trailing slashes, or null when it is not
     * acceptable: https anywhere, or plain http only to the local machine, with a host and no
     * user info, path, query or fragment.
     */
    static String acceptableBase(String raw) {
        if (raw == null) {
            return null;
        }
        String base = raw.trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        URI uri;
        try {
            uri = new URI(base);
        } catch (URISyntaxException e) {
            return null;
        }
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
        String host = uri.getHost();
        // A base with a path, query, fragment or user info is refused so that apiUrl can append
        // paths as plain text.
        if (host == null || uri.getUserInfo() != null || uri.getRawQuery() != null
                || uri.getRawFragment() != null
                || (uri.getRawPath() != null && !uri.getRawPath().isEmpty())) {
            return null;
        }
        if ("https".equals(scheme)) {
            return base;
        }
        // Plain http is accepted only for loopback, so a bearer token is never sent unencrypted
        // over the network.
        if ("http".equals(scheme) && isLoopback(host)) {
            return base;
        }
        return null;
    }

    private static boolean isLoopback(String host) {
        String h = host.toLowerCase(Locale.ROOT);
        // Both spellings of the IPv6 loopback are checked, the bracketed form included.
        return h.equals("localhost") || h.equals("127.0.0.1")
                || h.equals("[::1]") || h.equals("::1");
    }
}
