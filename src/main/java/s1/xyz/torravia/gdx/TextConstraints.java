package s1.xyz.torravia.gdx;

import java.util.regex.Pattern;

/**
 * Checks text against MIDP {@code TextField} constraints: per typed
 * character and for the whole text. Only NUMERIC, PHONENUMBER and DECIMAL
 * restrict input; the PASSWORD flag is reported separately.
 */
final class TextConstraints {

    /**
     * The empty string and a lone "-" match, so partly typed numbers are accepted.
     */
    private static final Pattern NUMERIC = Pattern.compile("-?[0-9]*");

    /**
     * "-", "." and "5." all match, so text being typed is accepted.
     */
    private static final Pattern DECIMAL = Pattern.compile("-?[0-9]*(\\.[0-9]*)?");

    private static final Pattern PHONE = Pattern.compile("[0-9+*# ]*");

    private TextConstraints() { }

    static boolean isPassword(int constraints) {
        return (constraints & 0x10000) != 0;   // TextField.PASSWORD
    }

    /** The per-character check; other constraints accept any non-control
     *  character. */
    static boolean accepts(int constraints, char c) {
        switch (constraints & 0xffff) {   // TextField.CONSTRAINT_MASK
            case 2:   // TextField.NUMERIC
                // accepts allows '-' anywhere; isValid is what keeps it at the front.
                return isDigit(c) || c == '-';
            case 3:   // TextField.PHONENUMBER
                return isDigit(c) || c == '+' || c == '*'
                        || c == '#' || c == ' ';
            case 5:   // TextField.DECIMAL
                return isDigit(c) || c == '-' || c == '.';
            default:
                // Non-ASCII letters pass here; only control characters are refused.
                return c >= 0x20;
        }
    }

    /** The whole-text check. */
    static boolean isValid(int constraints, String text) {
        switch (constraints & 0xffff) {   // TextField.CONSTRAINT_MASK
            case 2:   // TextField.NUMERIC
                return NUMERIC.matcher(text).matches();
            case 3:   // TextField.PHONENUMBER
                return PHONE.matcher(text).matches();
            case 5:   // TextField.DECIMAL
                // At most one '.', optional leading '-'.
                return DECIMAL.matcher(text).matches();
            default:
                // Without a restricting constraint, any text is accepted, including empty text.
                return true;
        }
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }
}
