package s1;

/**
 * A daily task order: kill count, target and map.
 */
public class TaskOrder {
    /**
     * Kills so far and kills required; taskId below tells which order this is.
     */
    public int count;
    public int killId;
    public int mapId;
    public int maxCount;
    /** Which order this is: 0 daily task, 1 Ta Thu. */
    public int taskId;
}
