package s1;

/**
 * Rolling P99 duration tracker.
 * 
 * Buckets [0..126]: indexed by ms == duration. Bucket 127 collects
 * everything >= 127ms.
 * 
 * The window is split into 12 slots of 5000ms each (60s total). Each
 * recorded duration bumps the current slot's histogram. A slot older than 60s
 * is treated as expired.
 */
public final class TickLatency {

    private static final int BUCKETS     = 128;
    private static final int SLOTS       = 12;
    private static final long SLOT_MS    = 5000L;
    private static final long WINDOW_MS  = SLOTS * SLOT_MS; // 60_000

    // hist[slot * BUCKETS + bucket]
    private final int[]  hist = new int[SLOTS * BUCKETS];
    // slotStart[i] == 0 marks slot i as empty.
    private final long[] slotStart = new long[SLOTS];
    private int current = -1;

    /** Reset all state. */
    public void reset() {
        // This only marks the tracker empty. The next record() clears the arrays, and p99Ms
        // returns 0 until then.
        current = -1;
    }

    /** Record one duration, with the timestamp it was measured at. */
    public void record(long nowMs, long durationMs) {
        // Clock went backward: treat as a fresh start.
        if (current >= 0 && nowMs < slotStart[current]) reset();
        if (current < 0) {
            // First sample — initialize.
            clearAll();
            current = 0;
            slotStart[0] = nowMs;
        } else if (nowMs - slotStart[current] >= SLOT_MS) {
            // This advances one slot however long the gap was, overwriting the oldest. Slots too
            // old drop out through live().
            current = (current + 1) % SLOTS;
            clearSlot(current);
            slotStart[current] = nowMs;
        }
        // Durations are clamped into 0..127: a negative one counts as 0, and 300 ms lands in
        // bucket 127.
        int bucket = durationMs <= 0 ? 0
                   : durationMs >= BUCKETS - 1 ? BUCKETS - 1
                   : (int) durationMs;
        hist[current * BUCKETS + bucket]++;
    }

    /**
     * Estimate P99 from the rolling histogram.
     * @param nowMs current timestamp (slots older than 60s are skipped)
     * @return P99 latency in ms; 0 if no live samples.
     */
    public int p99Ms(long nowMs) {
        if (current < 0) return 0;

        int totalLive = 0;
        for (int s = 0; s < SLOTS; s++) {
            if (!live(s, nowMs)) continue;
            int base = s * BUCKETS;
            for (int b = 0; b < BUCKETS; b++) totalLive += hist[base + b];
        }
        if (totalLive == 0) return 0;

        // Rounded up so p=99 with totalLive=100 picks the 99th sample.
        int targetRank = (totalLive * 99 + 99) / 100;
        int cum = 0;
        // Buckets are walked in ascending ms, summing over live slots. The first bucket to reach
        // the rank is the answer, and 127 means 127 ms or more.
        for (int b = 0; b < BUCKETS; b++) {
            for (int s = 0; s < SLOTS; s++) {
                if (live(s, nowMs)) cum += hist[s * BUCKETS + b];
            }
            if (cum >= targetRank) return b;
        }
        return BUCKETS - 1;
    }

    // --- helpers ---

    private boolean live(int slot, long nowMs) {
        // A start of 0 means empty, so a slot begun at timestamp 0 never counts. Slots that start
        // after nowMs are skipped too.
        return slotStart[slot] > 0
            && nowMs - slotStart[slot] < WINDOW_MS
            && nowMs >= slotStart[slot];
    }

    private void clearSlot(int slot) {
        int base = slot * BUCKETS;
        for (int b = 0; b < BUCKETS; b++) hist[base + b] = 0;
        // Zeroing the start marks the slot empty for live().
        slotStart[slot] = 0;
    }

    private void clearAll() {
        for (int s = 0; s < SLOTS; s++) clearSlot(s);
    }
}
