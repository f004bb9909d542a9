package s3.xyz.torravia.ui.list;

/** Contents for the quest panel. */
public final class QuestView {

    public final String[] titleLines; // task title lines
    /**
     * Null entries add no row but can shift the highlight.
     */
    public final String[] steps;      // ordered step texts; null = empty slot
    /**
     * May be shorter than steps; missing entries count as -1.
     */
    public final short[] goals;       // per-step target count, -1 = none
    /**
     * Steps before this index render as done.
     */
    public final int currentStep;     // index of the current step
    public final int progress;        // live progress of the current step
    public final String[] detailLines;// task body lines

    public QuestView(String[] titleLines, String[] steps, short[] goals,
                     int currentStep, int progress, String[] detailLines) {
        // Copies of the arrays; the strings themselves are shared. A null array throws here.
        this.titleLines = titleLines.clone();
        this.steps = steps.clone();
        this.goals = goals.clone();
        this.currentStep = currentStep;
        this.progress = progress;
        this.detailLines = detailLines.clone();
    }
}
