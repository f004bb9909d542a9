package s2.xyz.torravia.ui.list;

/**
 * Plain decoded view model of a quest briefing — no wire types. The arrays
 * are copied on construction.
 */
public final class QuestView {

    public final String[] titleLines;
    /** Step texts; null entries add no row. */
    public final String[] steps;
    /** Per-step target count; -1 means no count is shown. */
    public final short[] goals;
    public final int currentStep;
    public final int progress;
    /** Lines shown below the steps. */
    public final String[] detailLines;

    public QuestView(String[] titleLines, String[] steps, short[] goals,
                     int currentStep, int progress, String[] detailLines) {
        // Every array is cloned; null arrays throw here rather than later in QuestRows.
        this.titleLines = titleLines.clone();
        this.steps = steps.clone();
        this.goals = goals.clone();
        this.currentStep = currentStep;
        this.progress = progress;
        this.detailLines = detailLines.clone();
    }
}
