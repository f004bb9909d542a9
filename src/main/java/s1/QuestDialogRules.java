package s1;

import java.text.Normalizer;

/** How quest dialog texts are compared. */
public final class QuestDialogRules {
    private QuestDialogRules() {}

    /** The comparable form of a dialog text; null for null. */
    public static String normalize(String text) {
        if (text == null) return null;
        // Composed accents, lower case, and every run of white space (line breaks included) as one
        // space: "  Nhập\n học " and "nhập học" compare equal.
        String s = Normalizer.normalize(text, Normalizer.Form.NFC).toLowerCase();
        StringBuffer out = new StringBuffer(s.length());
        boolean space = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) {
                // Leading white space is dropped because the flag is set only once something is
                // written, and trailing white space is dropped because the pending space is
                // written only before a later character.
                space = out.length() > 0;
                continue;
            }
            if (space) out.append(' ');
            space = false;
            out.append(c);
        }
        return out.toString();
    }
}
