package s1.xyz.torravia.ui.first.link;

import com.badlogic.gdx.Application;

import java.util.Locale;

/** Platform names and wire codes reported to the backend. */
public final class LinkPlatform {

    private LinkPlatform() {
    }

    /** Maps the host to a platform name: android, macos, windows or linux. */
    public static String name(Application.ApplicationType type, String osName) {
        if (type == Application.ApplicationType.Android) {
            return "android";
        }
        // A null os name becomes the empty string and so falls through to "linux".
        String os = osName == null ? "" : osName.toLowerCase(Locale.ROOT);
        // Mac is tested before "win" because "darwin" contains "win" and would otherwise be read
        // as windows.
        if (os.startsWith("mac") || os.contains("darwin")) {
            return "macos";
        }
        if (os.startsWith("win")) {
            return "windows";
        }
        return "linux";
    }

    /** Integer wire code for a platform name. */
    public static int code(String name) {
        // A null name throws NullPointerException, since a switch on a String dereferences it; any
        // unknown name gets 3, the same code as linux.
        switch (name) {
            case "android":
                return 4;
            case "macos":
                return 1;
            case "windows":
                return 2;
            default:
                return 3;
        }
    }
}
