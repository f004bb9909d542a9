package s1;

/** Zone change on the current map. */
public interface AutoZone {
    /**
     * The id is a zone of the current map, not a map id.
     */
    boolean requestZone(int zoneId);
}
