package s3;

/**
 * Rolling one-hour gain over a cumulative counter, sampled at most once per
 * 30s into a fixed ring: about 121 slots make an hour, 123 leave headroom.
 * The gain is the delta since the oldest kept slot, which is less than an
 * hour old while the ring is still young (partial hour).
 */
public final class RollingHourCounter
{
    /**
     * 3,600,000 ms.
     */
    public static final long HOUR_MS = 60L * 60L * 1000L;
    public static final long SAMPLE_MS = 30_000L;

    /** Deep enough for a full hour at the sample cadence, with headroom. */
    private static final int SLOTS = 123;

    private final long[] at = new long[SLOTS];
    private final long[] total = new long[SLOTS];
    private int oldest;
    private int count;

    /** Drops the ledger. */
    public void reset()
    {
        // The arrays are not cleared; with count at 0, no old slot is read again.
        oldest = 0;
        count = 0;
    }

    /**
     * Feeds one cumulative sample and returns the gain over the rolling
     * window. A sample within 30s of the newest slot is not stored, but the
     * returned gain still uses it.
     */
    public long update(long nowMs, long currentCumulative)
    {
        // Backward clock jump: every stored slot lies in the future. Drop the
        // ledger; the next samples re-seed it as a first sample does.
        if (count > 0 && nowMs < at[newest()]) reset();

        // The first sample is always stored. For example, with the newest slot at 60,000, a sample
        // at 85,000 is skipped and one at 90,000 is stored.
        if (count == 0 || nowMs - at[newest()] >= SAMPLE_MS) push(nowMs, currentCumulative);

        // Evict the oldest slot while the next one is also at least an hour
        // old, so the base spans the full hour; the last slot is never evicted.
        while (count > 1 && at[(oldest + 1) % SLOTS] <= nowMs - HOUR_MS)
        {
            oldest = (oldest + 1) % SLOTS;
            count--;
        }

        // For example, an oldest total of 1,000 and a current value of 4,500 give a gain of 3,500.
        long gained = currentCumulative - total[oldest];

        // The counter may move backward; never report a negative gain.
        return gained > 0L ? gained : 0L;
    }

    private int newest()
    {
        // Wraps around the ring: oldest 120 and count 5 give (124) % 123 = 1.
        return (oldest + count - 1) % SLOTS;
    }

    private void push(long at0, long total0)
    {
        if (count == SLOTS)
        {
            // Full ring: drop the oldest slot so the write does not overwrite
            // data still counted as live.
            oldest = (oldest + 1) % SLOTS;
            count--;
        }
        // The free slot right after the newest one, wrapping at SLOTS.
        final int slot = (oldest + count) % SLOTS;
        this.at[slot] = at0;
        this.total[slot] = total0;
        count++;
    }

    /**
     * Cumulative exp to date: the in-level value plus the table entry of every
     * completed level.
     * @param nextUpExp per-level exp table; may be null
     */
    public static long cumulativeExp(int level, long expInLevel, long[] nextUpExp)
    {
        long sum = expInLevel;
        if (nextUpExp == null) return sum;
        // Stops at the table's end when level exceeds it; level 0 or below adds nothing. For
        // example, level 2 with 50 in-level exp and a table {100, 200, ...} gives 350.
        for (int l = 0; l < level && l < nextUpExp.length; l++) sum += nextUpExp[l];
        return sum;
    }
}
