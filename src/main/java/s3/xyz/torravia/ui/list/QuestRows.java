package s3.xyz.torravia.ui.list;

import java.util.ArrayList;
import java.util.List;

/** Quest view → rows: bold title lines, the indented step list, then the detail text.
 *
 *  Completed steps are WHITE; the first unfinished step is YELLOW and later unfinished steps
 *  GREY. An empty step slot at or after the current step highlights the step row before it
 *  when nothing is highlighted yet. */
public final class QuestRows {

    /** Indent of the step rows. */
    private static final int STEP_INDENT = 5;
    /** Gap between the step list and the detail text. */
    private static final int DETAIL_GAP = 5;

    private QuestRows() {}

    public static List<ListRow> rows(QuestView q) {
        List<ListRow> out = new ArrayList<ListRow>();
        // A null view yields no rows rather than throwing.
        if (q == null) return out;
        for (String t : q.titleLines) out.add(new ListRow(t, RowStyle.BOLD_WHITE, 0, 0));
        boolean highlighted = false;
        int lastStepRow = -1;
        for (int i = 0; i < q.steps.length; i++) {
            if (q.steps[i] == null) {
                // an empty slot adds no row, but highlights the preceding step when it is up next
                if (i >= q.currentStep && !highlighted && lastStepRow >= 0) {
                    ListRow r = out.get(lastStepRow);
                    out.set(lastStepRow, new ListRow(r.text, RowStyle.YELLOW, r.indent, r.gapAbove));
                    highlighted = true;
                }
                continue;
            }
            String text = "- " + q.steps[i];
            // Steps beyond the goals array count as goal-less.
            short goal = i < q.goals.length ? q.goals[i] : (short) -1;
            boolean done;
            if (i < q.currentStep) {
                done = true;
                // Finished steps show full progress. Example: goal 10 shows "10/10".
                if (goal != -1) text += " " + goal + "/" + goal;
            } else if (i == q.currentStep && goal != -1) {
                text += " " + q.progress + "/" + goal;
                // Example: progress 4 of goal 10 reads "4/10" and highlights.
                done = q.progress == goal;
            } else {
                if (goal != -1) text += " 0/" + goal;
                done = false;
            }
            RowStyle style = RowStyle.WHITE;
            if (!done) {
                // The first unfinished step takes yellow; every later one grey.
                style = highlighted ? RowStyle.GREY : RowStyle.YELLOW;
                highlighted = true;
            }
            lastStepRow = out.size();
            out.add(new ListRow(text, style, STEP_INDENT, 0));
        }
        for (int i = 0; i < q.detailLines.length; i++) {
            // Only the first detail line carries the gap below the steps.
            out.add(new ListRow(q.detailLines[i], RowStyle.WHITE, 0, i == 0 ? DETAIL_GAP : 0));
        }
        return out;
    }
}
