package s1;

/** Whether a main-quest step can spend its skill or potential points now. */
public final class StepPreconditionResolver {
    private StepPreconditionResolver() {}

    /**
     * The level the character must reach before skill point {@code nextPoint} can be spent;
     * 0 or less when it can be spent now.
     */
    public static int resolveSkillUpgradeTargetLevel(int clevel, int sPoint, int point, int nextPoint,
            int nextReqLevel) {
        throw new UnsupportedOperationException("[auto-jobs]");
    }

    /** How many of {@code currentPoint} potential points may be spent at this task step. */
    public static int spendablePotentialPoints(int currentPoint, int taskId, int taskIndex, boolean inMiscStep) {
        throw new UnsupportedOperationException("[auto-jobs]");
    }
}
