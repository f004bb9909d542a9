package xyz.torravia.multi.link;

import java.util.Locale;
import java.util.regex.Pattern;

/** What the device reports about itself when it opens a link session: platform and client version. */
public final class DeviceLinkClientInfo {

    /**
     * Whole-string match: exactly three dot-separated digit runs, so "1.2" or "1.2.3-beta" is
     * stored as 0.0.0.
     */
    private static final Pattern CLIENT_VERSION = Pattern.compile("\\d+\\.\\d+\\.\\d+");

    private final String platform;
    private final String clientVersion;

    /**
     * @param platform      android, macos, windows or linux
     * @param clientVersion {@code major.minor.patch}; a missing or malformed version becomes 0.0.0
     */
    public DeviceLinkClientInfo(String platform, String clientVersion) {
        if (platform == null || platform.isEmpty()) {
            throw new IllegalArgumentException("platform is required");
        }
        this.platform = platform;
        this.clientVersion = clientVersion != null && CLIENT_VERSION.matcher(clientVersion).matches()
                ? clientVersion : "0.0.0";
    }

    /** The info of this desktop machine: the platform is read from {@code os.name}. */
    public static DeviceLinkClientInfo desktop(String clientVersion) {
        // An absent os.name reads as "", which matches neither test below and is reported as
        // linux.
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        // Mac is tested before "win" because "darwin" contains "win".
        String platform = os.startsWith("mac") || os.contains("darwin") ? "macos"
                : os.startsWith("win") ? "windows" : "linux";
        return new DeviceLinkClientInfo(platform, clientVersion);
    }

    public String platform() {
        return platform;
    }

    public String clientVersion() {
        return clientVersion;
    }
}
