package s3.xyz.torravia.ui.first;

import java.util.ArrayList;
import java.util.List;

/**
 * Line wrapping for the first-run screen's body copy.
 *
 * <p>Fills lines greedily, then avoids leaving a single word alone on the
 * last line when the line above can give one word back.
 */
public final class PrettyWrap {

    private PrettyWrap() {
    }

    /** Measures a string's rendered width. */
    public interface Measure {
        float width(String text);
    }

    /**
     * Wraps {@code text} to at most {@code maxWidth}, joined with newlines.
     * Words are never broken across lines. A single word wider than the line
     * keeps its own line.
     */
    public static String wrap(String text, float maxWidth, Measure measure) {
        return String.join("\n", lines(text, maxWidth, measure));
    }

    /** The wrapped lines, split on whitespace. See {@link #wrap}. */
    public static List<String> lines(String text, float maxWidth, Measure measure) {
        // Leading whitespace is trimmed first so split does not produce a leading empty word;
        // empty input still yields one empty word, skipped below.
        String[] words = text.trim().split("\\s+");
        List<List<String>> out = new ArrayList<>();
        List<String> line = new ArrayList<>();
        for (String word : words) {
            if (word.isEmpty()) {
                continue;
            }
            // The first word on a line is always taken, so an over-wide word gets a line to
            // itself.
            if (line.isEmpty()) {
                line.add(word);
            } else if (measure.width(join(line) + " " + word) <= maxWidth) {
                line.add(word);
            } else {
                out.add(line);
                line = new ArrayList<>();
                line.add(word);
            }
        }
        // Empty or all-space text leaves no lines, and wrap then returns "".
        if (!line.isEmpty()) {
            out.add(line);
        }
        // Runs only after greedy filling, so it changes at most the last two lines.
        avoidOrphan(out, maxWidth, measure);
        List<String> strings = new ArrayList<>();
        for (List<String> l : out) {
            strings.add(join(l));
        }
        return strings;
    }

    /**
     * Moves the last word of the line above onto a one-word last line, when
     * the line above has at least three words and the pair still fits.
     */
    private static void avoidOrphan(List<List<String>> out,
                                    float maxWidth,
                                    Measure measure) {
        if (out.size() < 2) {
            return;
        }
        List<String> last = out.get(out.size() - 1);
        List<String> above = out.get(out.size() - 2);
        // At least three words above means the line above keeps two or more words after giving one
        // away.
        if (last.size() != 1 || above.size() < 3) {
            return;
        }
        String moved = above.get(above.size() - 1);
        // If the moved word plus the orphan would overflow, the greedy result is kept.
        if (measure.width(moved + " " + last.get(0)) > maxWidth) {
            return;
        }
        above.remove(above.size() - 1);
        last.add(0, moved);
    }

    private static String join(List<String> words) {
        return String.join(" ", words);
    }
}
