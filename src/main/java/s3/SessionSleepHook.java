package s3;

import com.badlogic.gdx.InputProcessor;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLongArray;

/**
 * Frame-loop pacing policy: a {@link SleepHook} whose sleep is a timed wait on a
 * permit that input, scene changes and pulses can release early.
 *
 * <ul>
 *   <li><b>Hidden</b>: every iteration waits at least {@link #HIDDEN_SLICE_MS};</li>
 *   <li><b>Paced</b>: the wait follows the measured pulse period (EMA, 2× margin,
 *       clamped to {@link #MIN_PACED_CAP_MS}..{@link #MAX_PACED_CAP_MS});</li>
 *   <li><b>Unpaced</b>: stale wakeups are dropped and the engine's nominal sleep
 *       is used as the wait.</li>
 * </ul>
 *
 * Busy and period histograms record per-iteration timings by millisecond bucket.
 */
public final class SessionSleepHook implements SleepHook {
    /** Minimum sleep slice per iteration while hidden. */
    public static final long HIDDEN_SLICE_MS = 40;

    /** Paced wait used before any pulse period has been measured. */
    static final long DEFAULT_PACED_CAP_MS = 34;
    /** Bounds on the paced wait. */
    static final long MIN_PACED_CAP_MS = 8;
    static final long MAX_PACED_CAP_MS = 50;
    /** Pulse gaps above this are not taken as the animation period. */
    private static final long PERIOD_SAMPLE_MAX_NANOS = 100_000_000L;
    /**
     * One bucket per whole millisecond. Samples of 255 ms or more all land in the last bucket.
     */
    public static final int HISTOGRAM_BUCKETS = 256;

    /**
     * Starts with no permits, so a wait runs its full time unless something releases a permit
     * first.
     */
    private final Semaphore wakeups = new Semaphore(0);

    /**
     * Volatile so that a change made by a setter is seen by the next sleep() without locking.
     */
    private volatile boolean hidden;
    private volatile boolean paced;

    // Current paced wait in millis, derived from the measured pulse period.
    private volatile long capMs = DEFAULT_PACED_CAP_MS;
    /**
     * Zero means there is no previous pulse. The next pulse then only stamps the time and takes no
     * period sample.
     */
    private long lastPulseNanos;
    /**
     * Zero means no period has been measured yet. The first valid gap seeds the average directly.
     */
    private long periodNanos;

    private final AtomicLongArray busyMs = new AtomicLongArray(HISTOGRAM_BUCKETS);
    private final AtomicLongArray periodMs = new AtomicLongArray(HISTOGRAM_BUCKETS);
    private volatile long iterations;
    private volatile long maxBusyNanos;
    /**
     * Zero means no earlier iteration. resetStatistics keeps these, so the first sleep after a
     * reset still records a sample.
     */
    private long lastEntryNanos;
    private long lastExitNanos;

    /**
     * Milliseconds to wait this iteration: hidden ⇒ at least the hidden slice;
     * paced ⇒ the measured cap; otherwise the engine's nominal sleep.
     */
    static long waitMs(boolean hidden, boolean paced, long nominalMs, long capMs) {
        // Hidden wins over paced. A nominal 16 ms becomes 40 ms, and a nominal 100 ms stays 100
        // ms.
        if (hidden) return nominalMs < HIDDEN_SLICE_MS ? HIDDEN_SLICE_MS : nominalMs;
        return paced ? capMs : nominalMs;
    }

    /**
     * The paced wait for a measured pulse period: twice the period rounded up to
     * whole milliseconds, clamped to the paced bounds.
     */
    static long capMsFor(long periodNanos) {
        // A non-positive period, as after a reset, falls back to the default 34 ms.
        if (periodNanos <= 0) return DEFAULT_PACED_CAP_MS;
        // Example: a period of 16_666_667 ns doubles to 33_333_334 ns and rounds up to 34 ms. A 3
        // ms period gives 6 ms, which clamps to 8 ms. A 30 ms period gives 60 ms, which clamps to
        // 50 ms.
        long ms = (2 * periodNanos + 999_999L) / 1_000_000L;
        return Math.max(MIN_PACED_CAP_MS, Math.min(MAX_PACED_CAP_MS, ms));
    }

    @Override
    public void sleep(long millis) throws InterruptedException {
        long entry = System.nanoTime();
        // Busy time runs from the previous wait's end to this entry, which is the time spent
        // outside the wait.
        if (lastExitNanos != 0) {
            record(busyMs, entry - lastExitNanos);
            if (entry - lastExitNanos > maxBusyNanos) maxBusyNanos = entry - lastExitNanos;
        }
        // The period sample runs from entry to entry, so it includes the previous wait.
        if (lastEntryNanos != 0) record(periodMs, entry - lastEntryNanos);
        lastEntryNanos = entry;

        // Paced mode keeps pending permits. A pulse that arrived during the busy part therefore
        // ends this wait at once.
        if (paced) {
            // wait up to the paced gap; a pulse or input releases it early.
            wakeups.tryAcquire(waitMs(hidden, true, millis, capMs), TimeUnit.MILLISECONDS);
        } else {
            // drop stale wakeups, then wait up to the nominal time unless woken.
            wakeups.drainPermits();
            wakeups.tryAcquire(waitMs(hidden, false, millis, capMs), TimeUnit.MILLISECONDS);
        }
        // This is reached whether the wait timed out or was released. An interrupt skips it and
        // the counter below, so that iteration goes uncounted.
        lastExitNanos = System.nanoTime();
        iterations++;
    }

    private static void record(AtomicLongArray histogram, long nanos) {
        long ms = nanos / 1_000_000L;
        // Example: 3.7 ms falls in bucket 3, and 300 ms falls in bucket 255.
        int bucket = ms >= HISTOGRAM_BUCKETS ? HISTOGRAM_BUCKETS - 1 : (int) ms;
        histogram.lazySet(bucket, histogram.get(bucket) + 1);
    }

    /** Sets the hidden state; a change wakes the sleeping loop. */
    public void setHidden(boolean hidden) {
        // The loop is woken only on an actual change, so repeated calls with the same value add no
        // permits.
        boolean woke = this.hidden != hidden;
        this.hidden = hidden;
        if (woke) wake();
    }

    /**
     * Sets pacing; on a change the measured period resets to the default cap and
     * the sleeping loop is woken.
     */
    public void setPaced(boolean paced) {
        boolean changed = this.paced != paced;
        this.paced = paced;
        if (changed) {
            // Clears the old mode's measurement. After re-pacing, the first pulse only stamps the
            // time and the cap stays at 34 ms.
            lastPulseNanos = 0;
            periodNanos = 0;
            capMs = DEFAULT_PACED_CAP_MS;
            wake();
        }
    }

    /**
     * A paced pulse: measures the arrival period as an EMA (gaps of
     * {@link #PERIOD_SAMPLE_MAX_NANOS} or more are ignored) and wakes the loop unless hidden.
     * Does nothing while unpaced.
     */
    public void pulse() {
        if (!paced) return;
        long now = System.nanoTime();
        long previous = lastPulseNanos;
        lastPulseNanos = now;
        // The timestamp advances even when the gap is too long to sample. A pause of 100 ms or
        // more therefore never enters the average.
        if (previous != 0 && now - previous < PERIOD_SAMPLE_MAX_NANOS) {
            // Each new gap gets weight 1/8. Example: an average of 16 ms and a new gap of 24 ms
            // give (16*7+24)/8 = 17 ms.
            periodNanos = periodNanos == 0 ? now - previous : (periodNanos * 7 + (now - previous)) / 8;
            capMs = capMsFor(periodNanos);
        }
        // A burst of pulses ends at most one wait early instead of several.
        if (!hidden && wakeups.availablePermits() == 0) wakeups.release(); // one pending wake max
    }

    /** Wakes the sleeping loop immediately. */
    public void wake() {
        // Each call adds a permit without any limit. In paced mode those permits are not drained,
        // so several waits in a row can end early.
        wakeups.release();
    }

    /** Wraps an input processor so every input event wakes the loop before being delegated. */
    public InputProcessor wakeOnInput(final InputProcessor chain) {
        return new WakingInput(chain);
    }

    /**
     * Each event wakes the loop before it is delegated, so the wake happens even if the delegate
     * throws.
     */
    private final class WakingInput implements InputProcessor {
        private final InputProcessor delegate;

        WakingInput(InputProcessor delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean keyDown(int keycode) {
            wake();
            return delegate.keyDown(keycode);
        }

        @Override
        public boolean keyUp(int keycode) {
            wake();
            return delegate.keyUp(keycode);
        }

        @Override
        public boolean keyTyped(char character) {
            wake();
            return delegate.keyTyped(character);
        }

        @Override
        public boolean touchDown(int screenX, int screenY, int pointer, int button) {
            wake();
            return delegate.touchDown(screenX, screenY, pointer, button);
        }

        @Override
        public boolean touchUp(int screenX, int screenY, int pointer, int button) {
            wake();
            return delegate.touchUp(screenX, screenY, pointer, button);
        }

        @Override
        public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
            wake();
            return delegate.touchCancelled(screenX, screenY, pointer, button);
        }

        @Override
        public boolean touchDragged(int screenX, int screenY, int pointer) {
            wake();
            return delegate.touchDragged(screenX, screenY, pointer);
        }

        @Override
        public boolean mouseMoved(int screenX, int screenY) {
            wake();
            return delegate.mouseMoved(screenX, screenY);
        }

        @Override
        public boolean scrolled(float amountX, float amountY) {
            wake();
            return delegate.scrolled(amountX, amountY);
        }
    }

    // ---- measurement read-outs ----

    public boolean isHidden() {
        return hidden;
    }

    /** Time spent NOT sleeping each iteration, by millisecond bucket. */
    public long[] busyHistogram() {
        // Buckets are read one at a time, so a concurrent record may show up in only part of the
        // copy.
        return copy(busyMs);
    }

    /** Iteration start-to-start period, by millisecond bucket. */
    public long[] periodHistogram() {
        return copy(periodMs);
    }

    public long iterations() {
        return iterations;
    }

    public long maxBusyNanos() {
        return maxBusyNanos;
    }

    public void resetStatistics() {
        for (int i = 0; i < HISTOGRAM_BUCKETS; i++) {
            busyMs.set(i, 0);
            periodMs.set(i, 0);
        }
        iterations = 0;
        maxBusyNanos = 0;
    }

    private static long[] copy(AtomicLongArray histogram) {
        long[] out = new long[histogram.length()];
        for (int i = 0; i < out.length; i++) out[i] = histogram.get(i);
        return out;
    }
}
