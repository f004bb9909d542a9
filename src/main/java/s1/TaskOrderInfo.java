package s1;

/**
 * Filled in place by AutoTaskOrder.copy; count >= maxCount means the task is ready to turn in.
 */
public final class TaskOrderInfo {
    /** Map where the task's targets are hunted. */
    public int mapId;
    /** Current kill count in the quest. */
    public int count;
    /** Quota of the quest. */
    public int maxCount;
    /** Id of the target to kill. */
    public int killId;
}
