package s2.xyz.torravia.ui.first.link;

import com.badlogic.gdx.Application;

import java.util.Locale;

/** Maps this app's runtime onto the server's platform set. */
public final class LinkPlatform {
    private LinkPlatform() {}

    /** The lowercase platform identifier: {@code android}, {@code macos}, {@code windows} or {@code linux}. */
    public static String name(Application.ApplicationType type, String osName) {
        if (type == Application.ApplicationType.Android) return "android";
        // A null OS name becomes an empty string and so falls through to linux.
        String os = osName == null ? "" : osName.toLowerCase(Locale.ROOT);
        // Checks for Darwin as well as names starting with mac, so both spellings map to macos.
        if (os.startsWith("mac") || os.contains("darwin")) return "macos";
        if (os.startsWith("win")) return "windows";
        return "linux";
    }

    /** The numeric code for a platform name; unknown names count as Linux. */
    public static int code(String platform) {
        // Switching on a null platform throws NullPointerException; the default covers only
        // non-null unknown names.
        switch (platform) {
            case "macos": return 1;
            case "windows": return 2;
            case "android": return 4;
            // Linux is 3 and also the fallback, so it doubles as the answer for anything
            // unrecognized.
            default: return 3;
        }
    }
}
