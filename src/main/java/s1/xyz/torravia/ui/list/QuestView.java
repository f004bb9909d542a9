package s1.xyz.torravia.ui.list;

/**
 * Presentation input for the quest window. {@code steps} entries may be null (holes
 * render no row). {@code goals[i]} -1 means no counting goal for step i.
 */
public final class QuestView {
    public final String[] titleLines;
    public final String[] steps;
    public final short[] goals;
    /**
     * Compared with step indices: steps before it are finished. It may point past all steps.
     */
    public final int currentStep;
    /**
     * Compared with goals[currentStep] for completion.
     */
    public final int progress;          // count reached on the current step
    public final String[] detailLines;

    public QuestView(String[] titleLines, String[] steps, short[] goals,
                     int currentStep, int progress, String[] detailLines) {
        this.titleLines = titleLines.clone();
        // Shallow copies of the arrays; the strings themselves are shared.
        this.steps = steps.clone();
        this.goals = goals.clone();
        this.currentStep = currentStep;
        this.progress = progress;
        this.detailLines = detailLines.clone();
    }
}
