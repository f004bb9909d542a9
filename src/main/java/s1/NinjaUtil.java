package s1;

/** Text helpers and the download link of the game. */
public final class NinjaUtil {

    private NinjaUtil() {
    }

    /** {@code text} with every occurrence of {@code find} (taken literally) replaced. */
    public static String replace(String text, String find, String replacement) {
        // An empty search string returns the text unchanged. String.replace would otherwise insert
        // the replacement between every character.
        if (text == null || find == null || find.isEmpty()) return text;
        // A null replacement removes the matches.
        return text.replace(find, replacement == null ? "" : replacement);
    }

    /** A decimal number with its thousands grouped by dots, e.g. "1234567" → "1.234.567". */
    public static String numberToString(String number) {
        if (number == null) return null;
        // The minus sign stays outside the grouping: "-1234" becomes "-1.234".
        boolean negative = number.startsWith("-");
        String digits = negative ? number.substring(1) : number;
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // A dot goes before every position whose remaining length is a multiple of three.
            // "1234567" gets dots before the 2 and the 5, and "123" gets none. Characters are
            // grouped whether or not they are digits.
            if (i > 0 && (digits.length() - i) % 3 == 0) out.append('.');
            out.append(digits.charAt(i));
        }
        return negative ? "-" + out : out.toString();
    }

    /** Opens the download page {@code url} in the system browser. */
    public static void downloadGame(String url) {
        GameMidlet.instance.platformRequest(url);
    }
}
