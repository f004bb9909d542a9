package s1;

/** The day boundary the daily jobs count in. */
public final class AutoClock {
    /** Key of the game day that {@code now} falls in. */
    public int dayKey(long now) {
        throw new UnsupportedOperationException("[auto-core]");
    }
}
