package s2;

/**
 * Rolling one-hour accounting over sampled cumulative totals.
 */
public final class RollingHourCounter {
    public static final long HOUR_MS = 3600000L;
    /** Minimum spacing between stored samples; closer samples are not stored. */
    public static final long SAMPLE_MS = 30000L;
    /**
     * At 30 s spacing, an hour spans 121 samples (0 s through 3600 s). 123 slots leave a margin.
     */
    static final private int SLOTS = 123;

    private final long[] at = new long[SLOTS];
    private final long[] total = new long[SLOTS];
    private int oldest, count;

    public void reset() { oldest = 0; count = 0; }

    /**
     * Fold one sample and return the growth of the cumulative total over the last hour.
     * A clock that goes backwards clears the history.
     */
    public long update(long nowMs, long cumulative) {
        // After clearing, the current sample is stored as the new baseline below.
        if (count > 0 && nowMs < at[newest()]) reset();
        if (count == 0 || nowMs - at[newest()] >= SAMPLE_MS) push(nowMs, cumulative);
        // Keeps the latest sample at or before the hour boundary as the baseline. Example: with
        // samples every 30 s from 0, at now = 3630000 the baseline is the sample at 30000.
        while (count > 1 && at[(oldest + 1) % SLOTS] <= nowMs - HOUR_MS) {
            oldest = (oldest + 1) % SLOTS;
            count--;
        }
        // A falling total, e.g. after losing a level, reports 0 rather than a negative value.
        long delta = cumulative - total[oldest];
        return delta > 0 ? delta : 0L;
    }

    private int newest() {
        return (oldest + count - 1) % SLOTS;
    }

    private void push(long nowMs, long cumulative) {
        // When full, the oldest sample is overwritten.
        if (count == SLOTS) {
            oldest = (oldest + 1) % SLOTS;
            count--;
        }
        int slot = (oldest + count) % SLOTS;
        at[slot] = nowMs;
        total[slot] = cumulative;
        count++;
    }

    /** EXP within the current level plus the amounts of all lower levels; exps may be null. */
    public static long cumulativeExp(int level, long expInLevel, long[] exps) {
        long sum = expInLevel;
        if (exps == null) return sum;
        // Levels past the array end are skipped. Example: level 3, expInLevel 50, exps
        // {100,200,300} gives 650.
        for (int l = 0; l < level && l < exps.length; l++) sum += exps[l];
        return sum;
    }
}
