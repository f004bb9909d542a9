package s1.xyz.torravia.ui.list;

/**
 * One rendered row. {@code gapAbove} is the blank spacing above the row.
 */
public final class ListRow {
    public final String text;
    public final RowStyle style;
    /** Indent of this row. */
    public final int indent;
    /** Blank spacing above this row. */
    public final int gapAbove;

    public ListRow(String text, RowStyle style, int indent, int gapAbove) {
        this.text = text;
        this.style = style;
        this.indent = indent;
        this.gapAbove = gapAbove;
    }

    @Override public String toString() {
        // For example "YELLOW +5 ^5 text"; a zero indent and a zero gap are omitted.
        return style + (indent > 0 ? " +" + indent : "") + (gapAbove > 0 ? " ^" + gapAbove : "") + " " + text;
    }
}
