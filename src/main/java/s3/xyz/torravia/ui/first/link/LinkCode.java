package s3.xyz.torravia.ui.first.link;

/** The link code as written on the screen and as sent to the server. */
public final class LinkCode {

    /** A-Z and 2-9, less the look-alikes. */
    public static final String ALPHABET = "ABCDEFGHJKMNPQRSTUVWXYZ23456789";

    /**
     * Display splits at three, so a change here must keep display() in step.
     */
    public static final int LENGTH = 6;

    private LinkCode() {
    }

    /** {@code MPU279} as {@code MPU-279}. */
    public static String display(String code) {
        String clean = normalize(code);
        // Returns null for input normalize rejects, so callers cannot show a half-valid code.
        return clean == null ? null : clean.substring(0, 3) + "-" + clean.substring(3);
    }

    /**
     * Reduces user input to the bare six characters, or {@code null} when it can never be one. Case,
     * dashes and spaces are forgiven; anything else is not.
     */
    public static String normalize(String input) {
        if (input == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(LENGTH);
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // Only dash and space are dropped; a tab or dot stays and then fails the alphabet
            // check.
            if (c == '-' || c == ' ') {
                continue;
            }
            out.append(Character.toUpperCase(c));
        }
        String code = out.toString();
        // Length is checked after stripping, so "mpu 279" and "MPU-279" both pass at six.
        if (code.length() != LENGTH) {
            return null;
        }
        for (int i = 0; i < code.length(); i++) {
            // Rejects lowercase-only letters too, since each character was upper-cased above.
            if (ALPHABET.indexOf(code.charAt(i)) < 0) {
                return null;
            }
        }
        return code;
    }
}
