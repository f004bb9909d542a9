package s2;

/**
 * Đo "P99 tick" rolling 60s.
 * <p>
 * Cơ chế: chia trục thời gian thành 12 bucket × 5s = 60s. Mỗi bucket lưu
 * histogram 128 bin (mỗi bin = 1ms). Khi đọc: gộp histogram các bucket còn
 * trong cửa sổ 60s, lấy bin tại percentile 99%.
 * <p>
 * Tick > 127ms được clamp vào bin 127.
 * <p>
 * Bộ nhớ: 12×128×4 byte = 6 KB.
 */
public final class TickLatency {
    private static final int BUCKETS = 128;
    private static final int SLOTS = 12;
    private static final long SLOT_MS = 5000L;
    private static final long WINDOW_MS = SLOT_MS * SLOTS;

    private final int[] hist = new int[SLOTS * BUCKETS];
    private final long[] slotStart = new long[SLOTS];
    private int current = -1;

    /** Reset toàn bộ state. */
    public void reset() {
        // Only marks the state empty. The histograms are cleared by clearAll on the next record.
        current = -1;
    }

    /** Ghi 1 giá trị tick (ms). Tự cập nhật bucket quay vòng. */
    public void record(long nowMs, long tickMs) {
        // A clock that goes backwards discards all history.
        if (current < 0 || nowMs < slotStart[current]) {
            // 1st call hoặc clock về quá khứ → reset
            reset();
        }
        if (current < 0) {
            // Bắt đầu bucket đầu tiên
            clearAll();
            current = 0;
            slotStart[0] = nowMs;
        } else if (nowMs - slotStart[current] >= SLOT_MS) {
            // Sang bucket mới, ghi đè bucket cũ nhất
            current = (current + 1) % SLOTS;
            // The reused slot must be cleared before it is stamped. A gap longer than one slot
            // advances just one slot, and live() then drops the stale slots by age.
            clearSlot(current);
            slotStart[current] = nowMs;
        }
        // Values of 0 or less go to bin 0, 127 or more go to bin 127, and 42 goes to bin 42.
        int bin = (tickMs <= 0) ? 0 : (tickMs >= BUCKETS - 1 ? BUCKETS - 1 : (int) tickMs);
        hist[current * BUCKETS + bin]++;
    }

    /**
     * P99 rolling 60s. Trả 0 nếu chưa có sample.
     */
    public int p99Ms(long nowMs) {
        if (current < 0) return 0;
        // Đếm tổng
        int total = 0;
        for (int s = 0; s < SLOTS; s++) {
            if (!live(s, nowMs)) continue;
            for (int b = 0; b < BUCKETS; b++) total += hist[s * BUCKETS + b];
        }
        if (total == 0) return 0;

        // For a total of 250, need is 248.
        int need = (total * 99 + 99) / 100;  // ceil(total * 0.99)
        int acc = 0;
        // Aggregate trên từng bin để find quantile (không cần flatten copy)
        for (int b = 0; b < BUCKETS; b++) {
            for (int s = 0; s < SLOTS; s++) {
                if (!live(s, nowMs)) continue;
                acc += hist[s * BUCKETS + b];
            }
            // Returns the lowest bin whose cumulative count across live slots reaches need.
            if (acc >= need) return b;
        }
        return BUCKETS - 1;
    }

    private boolean live(int slot, long nowMs) {
        // A slotStart of 0 marks a cleared slot. Slots 60 s old or older, or stamped after nowMs,
        // are excluded.
        return slotStart[slot] > 0 && (nowMs - slotStart[slot]) < WINDOW_MS
                && nowMs >= slotStart[slot];
    }

    private void clearSlot(int s) {
        for (int b = 0; b < BUCKETS; b++) hist[s * BUCKETS + b] = 0;
        slotStart[s] = 0;
    }

    private void clearAll() {
        for (int s = 0; s < SLOTS; s++) clearSlot(s);
    }
}
