package xyz.torravia.multi.fleet;

/** Where a party leader stood at one moment: map, zone and tile coordinates. */
public final class LeaderPosition {

    private final int mapId;
    private final int zoneId;
    private final int x;
    private final int y;
    private final long publishedAtMs;

    /**
     * Nothing is checked. Negative or zero coordinates and times are kept as given.
     */
    public LeaderPosition(int mapId, int zoneId, int x, int y, long publishedAtMs) {
        this.mapId = mapId;
        this.zoneId = zoneId;
        this.x = x;
        this.y = y;
        this.publishedAtMs = publishedAtMs;
    }

    public int mapId() { return mapId; }
    public int zoneId() { return zoneId; }
    public int x() { return x; }
    public int y() { return y; }
    /** When the position was read, epoch millis; the blackboard keeps the newest. */
    public long publishedAtMs() { return publishedAtMs; }
}
