package s3.xyz.torravia.gdx;

import java.util.regex.Pattern;

/**
 * MIDP TextField input constraints: per-character filtering and whole-text
 * validation for the NUMERIC, PHONENUMBER and DECIMAL classes, and the
 * PASSWORD flag.
 */
final class TextConstraints {

    /** -?[0-9]* */
    private static final Pattern NUMERIC = Pattern.compile("-?[0-9]*");
    /** -?[0-9]*(\.[0-9]*)? */
    private static final Pattern DECIMAL = Pattern.compile("-?[0-9]*(\\.[0-9]*)?");
    /** [0-9+*# ]* */
    private static final Pattern PHONE = Pattern.compile("[0-9+*# ]*");

    private TextConstraints() {}

    static boolean isPassword(int constraints) {
        return (constraints & 0x10000) != 0; // PASSWORD
    }

    /**
     * Keep or refuse one character, so a disallowed key never reaches the
     * field.
     */
    static boolean accepts(int constraints, char c) {
        // The low 16 bits are the constraint class; flags such as PASSWORD sit above them.
        switch (constraints & 0xFFFF) { // CONSTRAINT_MASK
            // The character filter allows '-' anywhere; only isValid enforces it as a leading
            // sign.
            case 2: return isDigit(c) || c == '-'; // NUMERIC
            case 3: return isDigit(c) || c == '+' || c == '*' || c == '#' || c == ' '; // PHONENUMBER
            case 5: return isDigit(c) || c == '-' || c == '.'; // DECIMAL
            // Other classes accept any non-control character.
            default: return c >= 0x20;
        }
    }

    /**
     * True if {@code value} satisfies the field's constraint class.
     */
    static boolean isValid(int constraints, String value) {
        switch (constraints & 0xFFFF) { // CONSTRAINT_MASK
            // Empty text and a lone "-" both match, so partial input stays valid while typing.
            case 2: return NUMERIC.matcher(value).matches(); // NUMERIC
            // "." and "-." match too, since both the integer and fraction digits may be empty.
            case 5: return DECIMAL.matcher(value).matches(); // DECIMAL
            case 3: return PHONE.matcher(value).matches(); // PHONENUMBER
            default: return true;
        }
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }
}
