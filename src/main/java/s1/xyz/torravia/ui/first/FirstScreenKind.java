package s1.xyz.torravia.ui.first;

/**
 * Các màn đầu của client.
 *
 * <p>Màn được nhận ra theo tên lớp Screen đang hiện. Tên lạ thì trả {@link #NONE}, tức
 * coi như không ở màn đầu.</p>
 */
public enum FirstScreenKind {
    NONE,
    SPLASH,
    LANGUAGE,
    SELECT_SERVER,
    LOGIN,
    WEB_ACCOUNT;

    /** Có phải một trong các màn đầu không. */
    public boolean isFirstScreen() {
        return this != NONE;
    }

    /** Đọc tên lớp Screen thành màn đầu. */
    public static FirstScreenKind fromScreenClassName(String simpleName) {
        // Null, like any unknown name, counts as not a first screen.
        if (simpleName == null) return NONE;
        switch (simpleName) {
            case "SplashScr":
                return SPLASH;
            case "LanguageScr":
                return LANGUAGE;
            case "SelectServerScr":
                return SELECT_SERVER;
            case "LoginScr":
                return LOGIN;
            case "WebAccountScr":
            // Both class names map to the same screen kind.
            case "RegisterScr":
                return WEB_ACCOUNT;
            default:
                return NONE;
        }
    }
}
