package s2.xyz.torravia.ui.first;

/**
 * Where the client's own startup flow is, read from which screen is on top.
 */
public enum FirstScreenKind {

    NONE,

    SPLASH,

    LANGUAGE,

    SELECT_SERVER,

    LOGIN,

    /** The web-account or register screen. */
    WEB_ACCOUNT;

    /** Whether this is one of the client's first screens. */
    public boolean isFirstScreen() {
        return this != NONE;
    }

    /**
     * Decides from a screen's simple class name; unknown names are NONE.
     */
    public static FirstScreenKind fromScreenClassName(String className) {
        // Matching is exact and case-sensitive on the simple name.
        if (className == null) {
            return NONE;
        }
        switch (className) {
            case "SplashScr":
                return SPLASH;
            case "LanguageScr":
                return LANGUAGE;
            case "SelectServerScr":
                return SELECT_SERVER;
            case "LoginScr":
                return LOGIN;
            case "WebAccountScr":
            // Both register and web-account screens map to one kind, so the flow treats leaving
            // either the same way.
            case "RegisterScr":
                return WEB_ACCOUNT;
            default:
                return NONE;
        }
    }
}
