/*
 * Keeps a rolling 60-second histogram of durations in twelve 5-second slots of 128 one-millisecond
 * buckets. record fills the current slot and moves to the next slot once 5 seconds have passed
 * since that slot started. p99Ms sums only the slots that are still inside the window.
 */
package s3;

/**
 * Rolling 60s latency histogram in 5s slots; reports the p99 in milliseconds.
 */
public final class TickLatency {
	private static final long SLOT_MS = 5000L;
	private static final int SLOTS = 12;
	private static final long WINDOW_MS = 60000L;
	private static final int BUCKETS = 128;

	private final int[] hist = new int[SLOTS * BUCKETS];
	private final long[] slotStart = new long[SLOTS];
	private int current = -1;

	public void reset() {
		current = -1;
	}

	public void record(long nowMs, long durationMs) {
		// A clock that goes backwards restarts the whole histogram.
		if (current >= 0 && nowMs < slotStart[current]) {
			reset();
		}
		if (current < 0) {
			clearAll();
			current = 0;
			slotStart[current] = nowMs;
		} else if (nowMs - slotStart[current] >= SLOT_MS) {
			current = (current + 1) % SLOTS;
			clearSlot(current);
			slotStart[current] = nowMs;
		}
		// Clamps durations to 0..127, so 127 ms or more counts as 127.
		int bucket = durationMs <= 0L ? 0 : durationMs >= 127L ? 127 : (int) durationMs;
		hist[current * BUCKETS + bucket]++;
	}

	public int p99Ms(long nowMs) {
		if (current < 0) {
			return 0;
		}
		int total = 0;
		for (int s = 0; s < SLOTS; s++) {
			if (!live(s, nowMs)) {
				continue;
			}
			for (int b = 0; b < BUCKETS; b++) {
				total += hist[s * BUCKETS + b];
			}
		}
		if (total == 0) {
			return 0;
		}
		// Rounds 99 percent up: 150 samples need 149.
		int need = (total * 99 + 99) / 100;
		int acc = 0;
		for (int b = 0; b < BUCKETS; b++) {
			for (int s = 0; s < SLOTS; s++) {
				if (!live(s, nowMs)) {
					continue;
				}
				acc += hist[s * BUCKETS + b];
			}
			if (acc >= need) {
				return b;
			}
		}
		return BUCKETS - 1;
	}

	private boolean live(int slot, long nowMs) {
		// A start of zero marks a cleared slot.
		if (slotStart[slot] <= 0) {
			return false;
		}
		long age = nowMs - slotStart[slot];
		return age < WINDOW_MS && age >= 0;
	}

	private void clearSlot(int slot) {
		for (int b = 0; b < BUCKETS; b++) {
			hist[slot * BUCKETS + b] = 0;
		}
		slotStart[slot] = 0L;
	}

	private void clearAll() {
		for (int s = 0; s < SLOTS; s++) {
			clearSlot(s);
		}
	}
}
