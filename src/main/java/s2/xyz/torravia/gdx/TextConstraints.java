package s2.xyz.torravia.gdx;

import java.util.regex.Pattern;

/**
 * MIDP {@code TextField} input-constraint semantics (ANY = 0, NUMERIC = 2, PHONENUMBER = 3,
 * DECIMAL = 5 in the low 16 bits, PASSWORD = 0x10000 flag), applied host-side.
 */
final class TextConstraints {

    /**
     * An empty string and a lone "-" both match, so a field can be cleared or be in the middle of
     * an edit.
     */
    private static final Pattern NUMERIC = Pattern.compile("-?[0-9]*");
    /**
     * Accepts "", "-", "1." and ".5". A second '.' or a '-' anywhere but first is rejected.
     */
    private static final Pattern DECIMAL = Pattern.compile("-?[0-9]*(\\.[0-9]*)?");
    private static final Pattern PHONE = Pattern.compile("[0-9+*# ]*");

    private TextConstraints() {
    }

    /** {@code true} when {@code constraints} carries the PASSWORD flag. */
    static boolean isPassword(int constraints) {
        return (constraints & 0x10000) != 0;
    }

    /**
     * Per-keystroke filter: whether {@code c} may be typed under {@code constraints}. Position is not
     * checked here (a minus sign is accepted anywhere); the whole-string rule ({@link #isValid}) decides.
     */
    static boolean accepts(int constraints, char c) {
        // Only the low 16 bits are used, so PASSWORD and other flags do not change the filter.
        switch (constraints & 0xffff) {
            case 2: /* NUMERIC */
                return isDigit(c) || c == '-';
            case 5: /* DECIMAL */
                return isDigit(c) || c == '-' || c == '.';
            case 3: /* PHONENUMBER */
                return isDigit(c) || c == '+' || c == '*' || c == '#' || c == ' ';
            default: /* ANY */
                // Any non-control BMP character is accepted here, including non-ASCII ones.
                return c >= 0x20; //any non-control character
        }
    }

    /**
     * Whole-string validity under {@code constraints}: a NUMERIC field must never receive "abc".
     * ANY is always valid.
     */
    static boolean isValid(int constraints, String text) {
        switch (constraints & 0xffff) {
            case 2: /* NUMERIC */
                return NUMERIC.matcher(text).matches();
            case 5: /* DECIMAL */
                return DECIMAL.matcher(text).matches();
            case 3: /* PHONENUMBER */
                return PHONE.matcher(text).matches();
            default: /* ANY */
                return true;
        }
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }
}
