package s3.xyz.torravia.ui.list;

import java.util.ArrayList;
import java.util.List;

/** Turns protocol-shaped chat lines into list rows. */
public final class ChatLines {

    private ChatLines() {}

    /** The whole panel content as one walk; the walk stops at the first {@code null} line.
     *  Color codes are persistent and apply to every following line: {@code c0}..{@code c9}
     *  prefixes map through {@link RowStyle#ofChatCode} and are stripped (any other character
     *  after the {@code c} passes through unstripped). */
    public static List<ListRow> rows(List<String> contents) {
        // Presized to the input even though a null line may end the walk early.
        List<ListRow> out = new ArrayList<ListRow>(contents.size());
        RowStyle style = RowStyle.WHITE;
        for (String line : contents) {
            // Lines after the first null are dropped, even non-null ones.
            if (line == null) break;
            String text = line;
            // A lone "c" or a line not starting with lowercase c keeps the current style
            // unchanged.
            if (line.length() >= 2 && line.charAt(0) == 'c') {
                RowStyle s = RowStyle.ofChatCode(line.charAt(1));
                // Example: "c3Hi" sets YELLOW and shows "Hi"; "cxHi" shows as is in the previous
                // style.
                if (s != null) { style = s; text = line.substring(2); }
            }
            // Rows take the style carried from the last code, WHITE until one appears.
            out.add(new ListRow(text, style, 0, 0));
        }
        return out;
    }
}
