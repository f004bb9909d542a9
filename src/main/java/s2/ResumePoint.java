package s2;

/** Where and as what a character was standing, for resuming after a reconnect. */
public final class ResumePoint {
    public final int mapId;
    public final int zoneId;
    public final int x;
    public final int y;
    public final int baseJobId;

    /**
     * Immutable value: all fields are final and set only here.
     */
    public ResumePoint(int mapId, int zoneId, int x, int y, int baseJobId) {
        this.mapId = mapId;
        this.zoneId = zoneId;
        this.x = x;
        this.y = y;
        this.baseJobId = baseJobId;
    }
}
