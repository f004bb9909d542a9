/*
 * Plain holder that AutoTaskOrder.copy fills with an order's kill target, progress, quota and map.
 */
package s3;

public final class TaskOrderInfo {
    public int killId;
    public int count;
    public int maxCount;
    public int mapId;
}
