package s1;

import java.util.TimeZone;

/** The day boundary the daily jobs count in. */
public final class AutoClock {
    private static final long DAY_MS = 86_400_000L;

    /** Key of the game day that {@code now} falls in. */
    public int dayKey(long now) {
        // Days since the epoch in local time, so the day turns over at local midnight.
        return (int) ((now + TimeZone.getDefault().getOffset(now)) / DAY_MS);
    }
}
