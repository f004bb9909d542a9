package s1;

/** Ground items as the loot behaviour sees them. */
public interface AutoLoot {
    int lootCount();
    /** Copies item {@code i} of this tick into {@code out}; false when unreadable. */
    boolean loot(int i, AutoItem out);
    /**
     * pickUp, markTaken and lootGone take the item id as copied into AutoItem.id.
     */
    boolean pickUp(int id);
    void markTaken(int id);
    boolean lootGone(int id);
    boolean remotePickupActive();
    /** Read-and-clear: true once per remote pickup the server refused. */
    boolean consumeRemotePickupRejected();
}
