package s1.xyz.torravia.ui.first;

import java.util.ArrayList;
import java.util.List;

/**
 * Word wrap that does not leave a single word alone on the last row.
 *
 * Greedy first-fit fills each row to the width; when the last row then holds a
 * single word, a word from the row above is moved down to join it.
 */
public final class PrettyWrap {

    private PrettyWrap() {}

    /** Answers the only question wrapping needs: how wide is this much text. */
    public interface Measure {
        float width(String text);
    }

    /**
     * Wrap text to {@code maxWidth}. Any run of whitespace, line breaks
     * included, separates words.
     */
    public static List<String> lines(String text, float maxWidth, Measure m) {
        List<String> words = new ArrayList<>();
        // Splitting the trimmed text can still give one empty word when the text is blank, so it
        // is filtered; blank text gives an empty list.
        for (String w : text.trim().split("\\s+")) if (!w.isEmpty()) words.add(w);

        List<List<String>> rows = new ArrayList<>();   // word rows
        List<String> row = new ArrayList<>();
        for (String word : words) {
            // The first word of a row is always placed, even when it is wider than maxWidth, so a
            // long word gets its own row that runs past the width.
            if (row.isEmpty()) { row.add(word); continue; }
            // Each row's width is measured as a whole, not summed from its words, so the spacing
            // and kerning of the full row are counted.
            if (m.width(join(row) + " " + word) <= maxWidth) {
                row.add(word);
            } else {
                rows.add(row);
                row = new ArrayList<>();
                row.add(word);
            }
        }
        if (!row.isEmpty()) rows.add(row);

        avoidOrphan(rows, maxWidth, m);

        List<String> out = new ArrayList<>();
        for (List<String> r : rows) out.add(join(r));
        return out;
    }

    /** As a single string, rows joined by {@code \n}. */
    public static String wrap(String text, float maxWidth, Measure m) {
        return String.join("\n", lines(text, maxWidth, m));
    }

    /**
     * Move a word down when the last row is one word deep. Only done when the
     * result still fits.
     */
    private static void avoidOrphan(List<List<String>> rows, float maxWidth, Measure m) {
        if (rows.size() < 2) return;
        List<String> last = rows.get(rows.size() - 1);
        List<String> above = rows.get(rows.size() - 2);
        if (last.size() != 1) return;
        // With two words above, taking one down would leave a single word on that row instead.
        if (above.size() < 3) return;   // nothing worth taking back

        String moved = above.get(above.size() - 1);
        String candidate = moved + " " + last.get(0);
        // Only the new last row is checked; the row above gets shorter, so it still fits.
        if (m.width(candidate) > maxWidth) return;

        above.remove(above.size() - 1);
        last.add(0, moved);
    }

    private static String join(List<String> words) { return String.join(" ", words); }
}
