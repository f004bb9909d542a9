package s1.xyz.torravia.ui.list;

import java.util.ArrayList;
import java.util.List;

/**
 * Quest window content rows: title rows, then each step that has text as an indented row
 * ("- step" plus its goal count, if any). Finished steps are white; the first unfinished
 * step is yellow and later unfinished steps are grey. The detail block follows, with a
 * gap above its first line.
 */
public final class QuestRows {
    private static final int STEP_INDENT = 5;
    /**
     * The gap applies only to the first detail line, separating it from the steps.
     */
    private static final int DETAIL_GAP = 5;

    private QuestRows() {}

    public static List<ListRow> rows(QuestView q) {
        List<ListRow> out = new ArrayList<ListRow>();
        if (q == null) return out;
        // The title, steps and detail arrays are read without null checks, so QuestView must hold
        // non-null arrays.
        for (int i = 0; i < q.titleLines.length; i++) {
            out.add(new ListRow(q.titleLines[i], RowStyle.BOLD_WHITE, 0, 0));
        }
        boolean activeHit = false;
        // Index into out, not into steps, so the row can be restyled later.
        int activeRow = -1;     // most recent step row
        for (int i = 0; i < q.steps.length; i++) {
            String step = q.steps[i];
            if (step == null) {
                // hole at or past the current step: highlight the previous step row instead.
                if (i >= q.currentStep && !activeHit && activeRow >= 0) {
                    ListRow prev = out.get(activeRow);
                    // A new ListRow replaces the old one, since ListRow is immutable.
                    out.set(activeRow, new ListRow(prev.text, RowStyle.YELLOW, prev.indent, prev.gapAbove));
                    activeHit = true;
                }
                continue;
            }
            String text = "- " + step;
            // Steps past the end of goals have no counter.
            short max = i < q.goals.length ? q.goals[i] : (short) -1;
            boolean complete;
            if (i < q.currentStep) {
                complete = true;
                // Past steps show full, as in "3/3".
                if (max != -1) text = text + " " + max + "/" + max;
            } else if (i == q.currentStep && max != -1) {
                text = text + " " + q.progress + "/" + max;
                // Progress must equal max exactly; over-count stays incomplete and yellow.
                complete = (q.progress == max);
            } else {
                // A current step without a goal also lands here, so it is incomplete and
                // highlighted.
                if (max != -1) text = text + " 0/" + max;
                complete = false;
            }
            RowStyle style;
            if (complete) {
                style = RowStyle.WHITE;
            } else {
                // after the first active row, later unfinished rows render grey.
                style = activeHit ? RowStyle.GREY : RowStyle.YELLOW;
                // Set even when the row was already grey, so only one step is ever yellow.
                activeHit = true;
            }
            activeRow = out.size();
            out.add(new ListRow(text, style, STEP_INDENT, 0));
        }
        for (int i = 0; i < q.detailLines.length; i++) {
            out.add(new ListRow(q.detailLines[i], RowStyle.WHITE, 0, i == 0 ? DETAIL_GAP : 0));
        }
        return out;
    }
}
