package s1;

/**
 * A map exit area leading to another map.
 */
public class Waypoint {
    /**
     * Inclusive pixel bounds; travelTo tests min <= position <= max on both axes.
     */
    public int maxX;
    public int maxY;
    public int minX;
    public int minY;
    /** The map this exit leads to. */
    public int targetMapId;
}
