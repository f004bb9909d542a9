package s2.xyz.torravia.ui.first;

/**
 * The rules that keep a mistyped character out of the account name and out of what is sent.
 */
public final class CredentialFilter {

    public static final int USER_MAX = 20;
    public static final int PASSWORD_MAX = 50;

    private CredentialFilter() {
    }

    /** a-z and 0-9 only, either case. */
    public static boolean userChar(char c) {
        char l = Character.toLowerCase(c);
        return (l >= 'a' && l <= 'z') || (l >= '0' && l <= '9');
    }

    /** The account as it was actually typed: lowercased and restricted, within the length cap. */
    public static String user(String raw) {
        if (raw == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // The cap counts kept characters, not input characters, so "a b c" keeps three and stops
        // only once twenty letters or digits have been kept.
        for (int i = 0; i < raw.length() && sb.length() < USER_MAX; i++) {
            char c = raw.charAt(i);
            if (userChar(c)) {
                // Lowercased again because userChar only tests the lowercase form; "AB1" becomes
                // "ab1".
                sb.append(Character.toLowerCase(c));
            }
        }
        return sb.toString();
    }

    /**
     * Characters a password may contain: anything from space upwards that is not DEL or another
     * control character.
     */
    public static boolean passwordChar(char c) {
        // isISOControl also rejects 0x80 to 0x9f, which the first two tests let through.
        return c >= 0x20 && c != 0x7f && !Character.isISOControl(c);
    }

    /**
     * The password as it will be sent: trimmed of surrounding whitespace, empty for null.
     */
    public static String passwordToSend(String raw) {
        // Trimmed only, not filtered: passwordChar is not applied here, so any character typed in
        // the middle is sent as is.
        return raw == null ? "" : raw.trim();
    }
}
