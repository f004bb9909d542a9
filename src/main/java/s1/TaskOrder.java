package s1;

/**
 * A daily task order: kill count, target and map.
 */
public class TaskOrder {
    public int count;
    public int killId;
    public int mapId;
    public int maxCount;
}
