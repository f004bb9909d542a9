package s1;

/**
 * A recorded player position: map, zone, coordinates and base job.
 */
public final class ResumePoint {
    public final int mapId;
    public final int zoneId;
    public final int x;
    public final int y;
    public final int baseJobId;

    /**
     * All fields are final, so a recorded point cannot change after construction.
     */
    public ResumePoint(int mapId, int zoneId, int x, int y, int baseJobId) {
        this.mapId = mapId;
        this.zoneId = zoneId;
        this.x = x;
        this.y = y;
        this.baseJobId = baseJobId;
    }
}
