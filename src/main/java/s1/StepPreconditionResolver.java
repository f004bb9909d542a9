package s1;

/** Whether a main-quest step can spend its skill or potential points now. */
public final class StepPreconditionResolver {
    /** The enrolment task; its step 1 asks for potential points to be added. */
    private static final int POTENTIAL_TASK_ID = 9;
    private static final int POTENTIAL_STEP_INDEX = 1;

    private StepPreconditionResolver() {}

    /**
     * The level the character must reach before skill point {@code nextPoint} can be spent;
     * 0 or less when it can be spent now.
     */
    public static int resolveSkillUpgradeTargetLevel(int clevel, int sPoint, int point, int nextPoint,
            int nextReqLevel) {
        // Past the skill's last point nothing is left to raise, so no level helps.
        if (nextPoint <= point) {
            return 0;
        }
        // The next point needs its level; without a free skill point the next level brings one.
        int target = sPoint > 0 ? nextReqLevel : Math.max(nextReqLevel, clevel + 1);
        // Example: at level 10, with no free point and a next point needing level 8, the target is
        // 11.
        return target > clevel ? target : 0;
    }

    /** How many of {@code currentPoint} potential points may be spent at this task step. */
    public static int spendablePotentialPoints(int currentPoint, int taskId, int taskIndex, boolean inMiscStep) {
        // With no points there is nothing to spend.
        if (currentPoint <= 0) {
            return 0;
        }
        // Up to the enrolment task's potential step the points are kept for that step, which
        // the task credits only when they are added there.
        if (taskId < POTENTIAL_TASK_ID
                || (taskId == POTENTIAL_TASK_ID && taskIndex <= POTENTIAL_STEP_INDEX && !inMiscStep)) {
            return 0;
        }
        // Past step 1 of task 9, or during its misc step, every point may be spent.
        return currentPoint;
    }
}
