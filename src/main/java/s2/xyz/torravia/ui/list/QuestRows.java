package s2.xyz.torravia.ui.list;

import java.util.ArrayList;
import java.util.List;

/**
 * Pure quest view → row-list transform. Appended in order:
 * <ol>
 *   <li>the title lines, bold white;</li>
 *   <li>the steps, indented, each prefixed {@code "- "}: done steps white with
 *       {@code goal/goal}, the current step {@code progress/goal}, later steps
 *       {@code 0/goal} (counts only when the goal isn't -1). The first undone
 *       step is yellow, further undone steps grey. Null steps add no row; a null
 *       at or past the current step, with nothing highlighted yet, turns the
 *       last step row yellow;</li>
 *   <li>the detail lines, white, with a gap above the first.</li>
 * </ol>
 */
public final class QuestRows {

    private static final int STEP_INDENT = 5;
    private static final int DETAIL_GAP = 5;

    private QuestRows() {}

    public static List<ListRow> rows(QuestView q) {
        List<ListRow> out = new ArrayList<ListRow>();
        // A null quest gives an empty list rather than throwing.
        if (q == null) return out;
        for (String t : q.titleLines) out.add(new ListRow(t, RowStyle.BOLD_WHITE, 0, 0));

        boolean highlighted = false;
        int lastStepRow = -1;
        for (int i = 0; i < q.steps.length; i++) {
            if (q.steps[i] == null) {
                // A null at or past the current step, seen before anything is highlighted, marks
                // the last real step row yellow; if there is no such row nothing happens.
                if (i >= q.currentStep && !highlighted && lastStepRow >= 0) {
                    ListRow r = out.get(lastStepRow);
                    out.set(lastStepRow, new ListRow(r.text, RowStyle.YELLOW, r.indent, r.gapAbove));
                    highlighted = true;
                }
                continue;   // a null step adds no row
            }
            String text = "- " + q.steps[i];
            // A goals array shorter than steps reads as -1 for the missing entries, so those steps
            // show no count.
            short goal = i < q.goals.length ? q.goals[i] : (short) -1;
            boolean done;
            if (i < q.currentStep) {
                done = true;
                if (goal != -1) text += " " + goal + "/" + goal;
            } else if (i == q.currentStep && goal != -1) {
                text += " " + q.progress + "/" + goal;
                // The current step counts as done only when progress equals the goal exactly;
                // overshooting leaves it undone.
                done = q.progress == goal;
            } else {
                // not reached yet: a bare 0/N
                if (goal != -1) text += " 0/" + goal;
                // Without a goal the current step lands here and is never counted as done.
                done = false;
            }
            RowStyle style = RowStyle.WHITE;
            if (!done) {
                // Only the first undone step is yellow; every undone step after it is grey.
                style = highlighted ? RowStyle.GREY : RowStyle.YELLOW;
                highlighted = true;
            }
            // The row index is remembered so a later null step can recolour this row.
            lastStepRow = out.size();
            out.add(new ListRow(text, style, STEP_INDENT, 0));
        }

        for (int i = 0; i < q.detailLines.length; i++) {
            out.add(new ListRow(q.detailLines[i], RowStyle.WHITE, 0, i == 0 ? DETAIL_GAP : 0));
        }
        return out;
    }
}
