package s3.xyz.torravia.ui.first;

/** Filters for what may be typed into the login fields. The user name is capped at
 *  {@link #USER_MAX} characters and lowercased. Any printable character is allowed in the
 *  password, and the typed value is sent minus only leading/trailing whitespace. */
public final class CredentialFilter {

    public static final int USER_MAX = 20;
    public static final int PASSWORD_MAX = 50;

    private CredentialFilter() {}

    /** A–Z and 0–9 only (uppercase accepted and folded by {@link #user}). Accents, spaces,
     *  symbols and control characters are all rejected. */
    public static boolean userChar(char c) {
        // Folding before the range test is what admits uppercase; the check is ASCII-only, so
        // letters like 'é' stay outside a–z.
        char u = Character.toLowerCase(c);
        return (u >= 'a' && u <= 'z') || (u >= '0' && u <= '9');
    }

    /** Sanitise a typed username: keep only [a-z0-9] (uppercase kept but folded to lowercase),
     *  capped at {@link #USER_MAX}. */
    public static String user(String typed) {
        if (typed == null) return "";
        StringBuilder out = new StringBuilder();
        // The loop ends once USER_MAX characters have been kept, not after USER_MAX input
        // characters, so "A-b-c" yields "abc" and rejected characters never use up the cap.
        for (int i = 0; i < typed.length() && out.length() < USER_MAX; i++) {
            char c = typed.charAt(i);
            if (userChar(c)) out.append(Character.toLowerCase(c));
        }
        return out.toString();
    }

    /** A character that may be typed into the password field: any printable character.
     *  Space is allowed; only control characters and DEL are rejected. */
    public static boolean passwordChar(char c) {
        // The explicit 0x7F test is redundant with isISOControl but harmless; C1 controls
        // 0x80–0x9F are rejected by isISOControl.
        return c >= 0x20 && c != 0x7F && !Character.isISOControl(c);
    }

    /** The password exactly as it is sent to the server: the typed value minus only
     *  leading/trailing whitespace. Nothing else is edited. Null-safe. */
    public static String passwordToSend(String typed) {
        // trim removes only characters up to U+0020 at either end; inner spaces and non-ASCII
        // whitespace stay in the password.
        return typed == null ? "" : typed.trim();
    }
}
