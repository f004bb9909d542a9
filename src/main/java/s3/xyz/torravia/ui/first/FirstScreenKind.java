package s3.xyz.torravia.ui.first;

/**
 * The screens the web client can show before a character exists.
 */
public enum FirstScreenKind {
    NONE,
    SPLASH,
    LANGUAGE,
    SELECT_SERVER,
    LOGIN,
    WEB_ACCOUNT;

    public boolean isFirstScreen() {
        return this != NONE;
    }

    /** Maps the simple class name of a client screen to its kind. */
    public static FirstScreenKind fromScreenClassName(String className) {
        // A null or unknown class name gives NONE, which no mode covers.
        if (className == null) return NONE;
        switch (className) {
            case "SplashScr": return SPLASH;
            case "LanguageScr": return LANGUAGE;
            case "SelectServerScr": return SELECT_SERVER;
            case "LoginScr": return LOGIN;
            // Both class names map to WEB_ACCOUNT, so leaving either one for server selection
            // sends the flow home.
            case "WebAccountScr":
            case "RegisterScr": return WEB_ACCOUNT;
            default: return NONE;
        }
    }
}
