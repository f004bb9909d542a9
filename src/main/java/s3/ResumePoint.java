package s3;

/** A saved map position and base job to resume at. */
public final class ResumePoint
{
    public final int mapId;
    public final int zoneId;
    public final int x;
    public final int y;
    public final int baseJobId;

    /**
     * Stores the values as given, with no range checks. All fields are final.
     */
    public ResumePoint(int mapId, int zoneId, int x, int y, int baseJobId)
    {
        this.mapId = mapId;
        this.zoneId = zoneId;
        this.x = x;
        this.y = y;
        this.baseJobId = baseJobId;
    }
}
