package s1.xyz.torravia.ui.first.link;

/**
 * Link-code shape rules. The alphabet omits 0, 1, I, L and O so the short code reads cleanly.
 */
public final class LinkCode {

    public static final String ALPHABET = "ABCDEFGHJKMNPQRSTUVWXYZ23456789";
    public static final int LENGTH = 6;

    private LinkCode() {
    }

    /** Dashed display form ({@code ABC-DEF}), or null when the code is invalid. */
    public static String display(String raw) {
        String c = normalize(raw);
        // Valid codes are exactly six characters, so splitting at 3 always gives two halves of
        // three, e.g. "abc def" becomes "ABC-DEF".
        return c == null ? null : c.substring(0, 3) + "-" + c.substring(3);
    }

    /**
     * Canonical {@value #LENGTH}-char upper-case form, or null when it cannot be one. Dashes and spaces are stripped before the shape check.
     */
    public static String normalize(String raw) {
        if (raw == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(LENGTH);
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c == '-' || c == ' ') {
                continue;
            }
            // Upper-casing comes before the alphabet check, so lower-case input is accepted; any
            // other separator leaves a character outside the alphabet and fails.
            out.append(Character.toUpperCase(c));
        }
        String c = out.toString();
        // The length check runs after stripping, so "ABC-DEF" and "ABCDEF" both pass while
        // "ABCD-EF-G" does not.
        if (c.length() != LENGTH) {
            return null;
        }
        for (int i = 0; i < c.length(); i++) {
            if (ALPHABET.indexOf(c.charAt(i)) < 0) {
                return null;
            }
        }
        return c;
    }
}
