package s2;

/** One task-order slot: kill id, current/max kill counts, and target map id. */
public final class TaskOrderInfo {
	/**
	 * Filled by AutoTaskOrder.copy. A count below maxCount means the task is unfinished.
	 */
	public int killId;
	public int count;
	public int maxCount;
	public int mapId;
}
