/*
 * Wraps text into rows by measured width. lines splits the text on whitespace and fills each row
 * while the measured row plus the next word fits maxWidth. It then calls avoidOrphan, which may
 * move one word down so the last row is not a single word. wrap joins the resulting rows with
 * newlines, and Measure supplies the width of any string.
 */
package s2.xyz.torravia.ui.first;

import java.util.ArrayList;
import java.util.List;

public final class PrettyWrap {
    private PrettyWrap() {}

    public interface Measure {
        float width(String text);
    }

    /**
     * Blank text yields an empty list. A word wider than maxWidth still gets a row of its own,
     * because the first word of a row is always added.
     */
    public static List<String> lines(String text, float maxWidth, Measure measure) {
        List<String> words = new ArrayList<>();
        for (String w : text.trim().split("\\s+")) {
            if (!w.isEmpty()) words.add(w);
        }
        List<List<String>> rows = new ArrayList<>();
        List<String> row = new ArrayList<>();
        for (String word : words) {
            if (row.isEmpty()) {
                row.add(word);
            } else if (measure.width(join(row) + " " + word) <= maxWidth) {
                row.add(word);
            } else {
                rows.add(row);
                row = new ArrayList<>();
                row.add(word);
            }
        }
        if (!row.isEmpty()) rows.add(row);
        avoidOrphan(rows, maxWidth, measure);
        List<String> out = new ArrayList<>();
        for (List<String> r : rows) out.add(join(r));
        return out;
    }

    public static String wrap(String text, float maxWidth, Measure measure) {
        return String.join("\n", lines(text, maxWidth, measure));
    }

    /**
     * Only acts when the row above has at least three words, so it keeps at least two after the
     * move. For example, rows "a b c" and "d" become "a b" and "c d" if "c d" fits.
     */
    private static void avoidOrphan(List<List<String>> rows, float maxWidth, Measure measure) {
        if (rows.size() < 2) return;
        List<String> last = rows.get(rows.size() - 1);
        List<String> above = rows.get(rows.size() - 2);
        if (last.size() != 1 || above.size() < 3) return;

        String moved = above.get(above.size() - 1);
        String candidate = moved + " " + last.get(0);
        if (measure.width(candidate) > maxWidth) return;

        above.remove(above.size() - 1);
        last.add(0, moved);
    }

    private static String join(List<String> words) {
        return String.join(" ", words);
    }
}
