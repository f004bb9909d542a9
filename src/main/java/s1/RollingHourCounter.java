package s1;

/**
 * Growth of a monotonically increasing counter (e.g. exp-in-level) over the
 * last hour: every ~30 seconds it stores a sample of the running cumulative
 * total; the amount over the last hour is the current total minus the oldest
 * stored total still inside the one-hour window.
 * Capped at 123 samples, a little beyond the window.
 */
public final class RollingHourCounter {
    public static final long HOUR_MS = 3600000L;
    public static final long SAMPLE_MS = 30000L;
    /**
     * At one sample per 30 s an hour holds 120 samples. The 3 spare slots keep a baseline just
     * past the window.
     */
    private static final int SLOTS = 123;
    private final long[] at = new long[SLOTS];
    private final long[] total = new long[SLOTS];
    private int oldest;
    private int count;

    public void reset() {
        this.oldest = 0;
        this.count = 0;
    }

    public long update(long nowMs, long cumulative) {
        // A clock that moved backwards would make the window arithmetic wrong, so all samples are
        // dropped.
        if (count > 0 && nowMs < at[newest()]) reset();  // clock went backwards: start over
        if (count == 0 || nowMs - at[newest()] >= SAMPLE_MS) {
            push(nowMs, cumulative);
        }
        // The oldest sample is dropped only once the next one is also an hour old. So the baseline
        // is the last sample at or before the window start. With samples at 0 and 30000 and now at
        // 3630000, sample 0 goes.
        while (count > 1 && at[(oldest + 1) % SLOTS] <= nowMs - HOUR_MS) {
            oldest = (oldest + 1) % SLOTS;
            count--;
        }
        // Clamped to 0, so a counter that fell, for example after a level loss, reports no growth.
        long grown = cumulative - total[oldest];
        return grown > 0 ? grown : 0;
    }

    /** Newest slot, derived from the occupied count (no separate index). */
    private int newest() {
        return (oldest + count - 1) % SLOTS;
    }

    private void push(long nowMs, long cumulative) {
        // When all slots are full, the oldest sample is overwritten instead of growing the buffer.
        if (count == SLOTS) {
            oldest = (oldest + 1) % SLOTS;
            count--;
        }
        int slot = (oldest + count) % SLOTS;
        at[slot] = nowMs;
        total[slot] = cumulative;
        count++;
    }

    /**
     * Cumulative exp across all completed levels: the current-level value plus
     * the full exp of every level below. A null or short table contributes
     * nothing for the missing levels rather than throwing.
     */
    public static long cumulativeExp(int level, long expInLevel, long[] exps) {
        long sum = expInLevel;
        if (exps == null) return sum;
        // Level 3 adds exps[0], exps[1] and exps[2] to the current-level exp.
        for (int l = 0; l < level && l < exps.length; l++) {
            sum += exps[l];
        }
        return sum;
    }
}
