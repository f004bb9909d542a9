package s3.xyz.torravia.ui.list;

/** One display row: text, its style, the indent, and vertical spacing above it.
 *  Pure value; no engine types. */
public final class ListRow {
    public final String text;
    public final RowStyle style;
    public final int indent;
    public final int gapAbove; //extra blank space above the row

    public ListRow(String text, RowStyle style, int indent, int gapAbove) {
        this.text = text;
        this.style = style;
        this.indent = indent;
        this.gapAbove = gapAbove;
    }

    @Override public String toString() {
        // Example: "YELLOW +5 ^0" never occurs; zero values are omitted, giving "YELLOW +5 -
        // Kill".
        return style + (indent > 0 ? " +" + indent : "") + (gapAbove > 0 ? " ^" + gapAbove : "")
                + " " + text;
    }
}
