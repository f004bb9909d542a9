/*
 * Turns the runtime's application type and OS name into one of four platform names (android,
 * macos, windows, linux), and turns those names into the small numbers the server gets; Android
 * wins over any OS name, and linux is the fallback for anything unrecognised.
 */
package s3.xyz.torravia.ui.first.link;

import com.badlogic.gdx.Application;

import java.util.Locale;

/** Which platform name the server gets. */
public final class LinkPlatform {

    private LinkPlatform() {
    }

    public static String name(Application.ApplicationType type, String osName) {
        if (type == Application.ApplicationType.Android) {
            return "android";
        }
        // A null OS name becomes empty, matches no prefix and ends as linux; Locale.ROOT keeps the
        // lowercasing independent of the device's default locale.
        String os = osName == null ? "" : osName.toLowerCase(Locale.ROOT);
        if (os.startsWith("mac") || os.contains("darwin")) {
            return "macos";
        }
        if (os.startsWith("win")) {
            return "windows";
        }
        return "linux";
    }

    /** {@link #name} as a number. Anything else counts as linux. */
    public static int code(String name) {
        // The name must be non-null, since switching on a null String throws NullPointerException.
        switch (name) {
            case "macos":
                return 1;
            case "windows":
                return 2;
            case "android":
                return 4;
            default:
                return 3;
        }
    }
}
