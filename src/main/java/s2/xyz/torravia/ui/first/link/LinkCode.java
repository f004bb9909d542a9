package s2.xyz.torravia.ui.first.link;

/**
 * The link code shown on screen and typed by hand.
 *
 * <p>The alphabet leaves out {@code I}, {@code L}, {@code O}, {@code 0} and
 * {@code 1}, which are easy to misread. The {@code -} grouping is only for
 * display.
 */
public final class LinkCode {
    /**
     * Display splits the code at LENGTH / 2, so an odd length would give uneven halves.
     */
    public static final int LENGTH = 6;

    /** 31 characters, no {@code I}, {@code L}, {@code O}, {@code 0}, {@code 1}. */
    public static final String ALPHABET = "ABCDEFGHJKMNPQRSTUVWXYZ23456789";

    private LinkCode() {}

    /** Formats a code as {@code XXX-XXX}, or returns {@code null} when it is not valid. */
    public static String display(String normalized) {
        String code = normalize(normalized);
        // A valid code such as "ABC234" becomes "ABC-234"; any input that normalize accepts, with
        // or without separators, is formatted.
        return code == null ? null : code.substring(0, LENGTH / 2) + "-" + code.substring(LENGTH / 2);
    }

    /**
     * Upper-cases the input and drops separators, so {@code ABC-234}, {@code abc234}
     * and {@code ABC 234} all normalize to the same code.
     *
     * @return the normalized code, or {@code null} when its shape is wrong —
     *     wrong length, or a character outside the alphabet.
     */
    public static String normalize(String input) {
        if (input == null) return null;
        StringBuilder out = new StringBuilder(LENGTH);
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // Only hyphens and spaces are dropped; any other separator makes the code fail the
            // alphabet check.
            if (c == '-' || c == ' ') continue;
            out.append(Character.toUpperCase(c));
        }
        String code = out.toString();
        // Length is checked after separators are removed, so "AB-C2 34" still counts as six
        // characters.
        if (code.length() != LENGTH) return null;
        for (int i = 0; i < code.length(); i++) {
            // Lowercase input has already been upper-cased, so only the misreadable characters and
            // symbols are rejected here.
            if (ALPHABET.indexOf(code.charAt(i)) < 0) return null;
        }
        return code;
    }
}
