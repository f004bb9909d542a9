package s1.xyz.torravia.ui.list;

import java.util.ArrayList;
import java.util.List;

/**
 * System-chat line styling: a line starting with "c<digit>" selects the running style;
 * the code pair is consumed and the rest of the line is kept verbatim. The style persists
 * into the following lines. A pair whose digit is outside 0..9 leaves the style and the
 * text unchanged. A null entry ends the list.
 */
public final class ChatLines {
    private ChatLines() {}

    /** Render chat/system entries into styled rows. */
    public static List<ListRow> rows(List<String> chatContents) {
        // A null list throws here; only null entries inside it are tolerated.
        List<ListRow> out = new ArrayList<>(chatContents.size());
        RowStyle style = RowStyle.WHITE;
        for (int i = 0; i < chatContents.size(); i++) {
            String line = chatContents.get(i);
            // The first null ends the output; entries after it are dropped even if they are
            // non-null.
            if (line == null) break;
            String text = line;
            // A line that is exactly "c" plus a digit yields an empty text row in the new style.
            if (line.length() >= 2 && line.charAt(0) == 'c') {
                RowStyle parsed = RowStyle.ofChatCode(line.charAt(1));
                // A non-digit after 'c', as in "cat", keeps the whole line and the current style.
                if (parsed != null) {
                    style = parsed;
                    text = line.substring(2);
                }
            }
            // Plain lines inherit the last style parsed, so a code colours every line after it
            // until the next code.
            out.add(new ListRow(text, style, 0, 0));
        }
        return out;
    }
}
