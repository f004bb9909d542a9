package s2.xyz.torravia.ui.list;

/**
 * One immutable display row of a scrollable list/text window. Render-agnostic
 * (no libGDX types) so the decoders stay unit-testable.
 *
 * <p>{@code indent} is an extra left inset (px); {@code gapAbove} is an extra
 * gap (px) before this row.
 */
public final class ListRow {

    public final String text;
    public final RowStyle style;
    /**
     * Left inset in pixels; QuestRows uses 5 for steps and ChatLines 0.
     */
    public final int indent;
    /**
     * Extra gap above the row in pixels; QuestRows sets it only on the first detail line.
     */
    public final int gapAbove;

    public ListRow(String text, RowStyle style, int indent, int gapAbove) {
        this.text = text;
        this.style = style;
        this.indent = indent;
        this.gapAbove = gapAbove;
    }

    @Override
    public String toString() {
        return style + (indent > 0 ? " +" + indent : "") + (gapAbove > 0 ? " ^" + gapAbove : "")
                + " " + text;
    }
}
