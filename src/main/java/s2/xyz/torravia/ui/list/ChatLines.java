package s2.xyz.torravia.ui.list;

import java.util.ArrayList;
import java.util.List;

/**
 * Pure chat-line → row conversion, unit-testable without libGDX.
 *
 * <p>A chat line may start with a colour code: {@code 'c'} followed by a digit
 * naming a {@link RowStyle}. A recognised code is stripped and sets the style
 * for that line and the following ones; an unrecognised one stays in the text.
 */
public final class ChatLines {

    private ChatLines() {}

    /**
     * Converts {@code contents}, in order, into chat rows. A {@code null} element
     * ends the history; nothing past it is converted.
     */
    public static List<ListRow> rows(List<String> contents) {
        // A null list throws here; null elements only end the loop.
        List<ListRow> out = new ArrayList<>(contents.size());
        RowStyle style = RowStyle.WHITE;
        for (String line : contents) {
            if (line == null) break;
            String text = line;
            // A line that is just "c" or starts with any other letter keeps its text and takes the
            // current style.
            if (line.length() >= 2 && line.charAt(0) == 'c') {
                RowStyle s = RowStyle.ofChatCode(line.charAt(1));
                // The style carries over to following lines until another valid code; e.g. "c4hi"
                // then "ok" both draw BOLD_RED.
                if (s != null) { style = s; text = line.substring(2); }
            }
            // Chat rows never indent and never add a gap.
            out.add(new ListRow(text, style, 0, 0));
        }
        return out;
    }
}
