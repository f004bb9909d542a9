package s2;

import com.badlogic.gdx.InputProcessor;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLongArray;

/**
 * Sleep hook for the game loop that input events and server pulses can wake early.
 * While hidden it waits at least {@link #HIDDEN_SLICE_MS}; while paced it waits for a
 * cap derived from the measured pulse period.
 */
public final class SessionSleepHook implements SleepHook {

    /** Minimum wait while hidden. */
    public static final long HIDDEN_SLICE_MS = 40L;

    /** Paced wait cap before the first pulse period is measured. */
    static final long DEFAULT_PACED_CAP_MS = 34L;
    // Bounds of the paced wait cap.
    static final long MIN_PACED_CAP_MS = 8L;
    /**
     * With capMsFor, pulse periods up to 4 ms give the 8 ms floor, and periods from 25 ms give the
     * 50 ms ceiling.
     */
    static final long MAX_PACED_CAP_MS = 50L;
    /** Pulse intervals of 100 ms or more are not used as period samples. */
    private static final long PERIOD_SAMPLE_MAX_NANOS = 100_000_000L;

    /** Buckets 0..254 ms are exact, 255 is saturating. */
    public static final int HISTOGRAM_BUCKETS = 256;

    /**
     * Starts with no permits. Each release ends one wait early, and unused permits carry over to
     * later waits.
     */
    private final Semaphore wakeups = new Semaphore(0);

    /**
     * Volatile because setHidden is called on threads other than the one in sleep().
     */
    private volatile boolean hidden;

    /** Whether waits use the pulse-derived cap instead of the requested time. */
    private volatile boolean paced;

    private volatile long capMs = DEFAULT_PACED_CAP_MS;
    private long lastPulseNanos;
    private long periodNanos;

    // Diagnostics.
    /** Milliseconds spent outside sleep() between the previous exit and the current entry. */
    private final AtomicLongArray busyMs = new AtomicLongArray(HISTOGRAM_BUCKETS);
    /** Milliseconds between consecutive sleep() entries. */
    private final AtomicLongArray periodMs = new AtomicLongArray(HISTOGRAM_BUCKETS);
    private volatile long iterations;
    private volatile long maxBusyNanos;
    /**
     * Zero means there was no earlier sleep() call, so the first call records no busy or period
     * sample.
     */
    private long lastEntryNanos;
    private long lastExitNanos;

    /**
     * Hidden: at least {@link #HIDDEN_SLICE_MS}. Paced: the cap. Otherwise the requested time.
     */
    static long waitMs(boolean hidden, boolean paced, long ms, long capMs) {
        // Hidden takes precedence over paced, so a hidden paced loop still waits at least 40 ms.
        if (hidden)
            return ms < HIDDEN_SLICE_MS ? HIDDEN_SLICE_MS : ms;
        return paced ? capMs : ms;
    }

    /**
     * Twice the pulse period, rounded up to whole milliseconds and clamped to the cap bounds.
     */
    static long capMsFor(long periodNanos) {
        if (periodNanos <= 0L)
            return DEFAULT_PACED_CAP_MS;
        // Example: a 16.67 ms period (16_666_667 ns) doubles to 33_333_334 ns, which rounds up to
        // 34 ms.
        long ms = (2L * periodNanos + 999_999L) / 1_000_000L;
        return Math.max(MIN_PACED_CAP_MS, Math.min(MAX_PACED_CAP_MS, ms));
    }

    @Override
    public void sleep(long ms) throws InterruptedException {
        long entry = System.nanoTime();
        if (lastExitNanos != 0L) {
            record(busyMs, entry - lastExitNanos);
            if (entry - lastExitNanos > maxBusyNanos)
                maxBusyNanos = entry - lastExitNanos;
        }
        if (lastEntryNanos != 0L)
            record(periodMs, entry - lastEntryNanos);
        lastEntryNanos = entry;

        // Paced: a pulse that arrived during the busy part ends the next wait at once. Unpaced:
        // wakeups that arrived before entry do not shorten this wait. The tryAcquire result is
        // ignored because a timeout and a wakeup both just end the wait.
        if (paced) {
            // Pending wakeups are kept while paced.
            wakeups.tryAcquire(waitMs(hidden, true, ms, capMs), TimeUnit.MILLISECONDS);
        } else {
            // Stale wakeups are discarded before waiting.
            wakeups.drainPermits();
            wakeups.tryAcquire(waitMs(hidden, false, ms, capMs), TimeUnit.MILLISECONDS);
        }

        // If tryAcquire throws InterruptedException, exit time and iterations keep their old
        // values, so the next busy sample covers the aborted sleep too.
        lastExitNanos = System.nanoTime();
        iterations++;
    }

    private static void record(AtomicLongArray histogram, long nanos) {
        // Example: 3.9 ms falls in bucket 3, and 300 ms falls in bucket 255.
        long ms = nanos / 1_000_000L;
        int bucket = ms >= HISTOGRAM_BUCKETS ? HISTOGRAM_BUCKETS - 1 : (int) ms;
        // Increment without a CAS loop; the counts are approximate.
        histogram.lazySet(bucket, histogram.get(bucket) + 1L);
    }

    public void setHidden(boolean hidden) {
        // Waking only on a change keeps repeated calls with the same value from piling up permits.
        boolean flipped = this.hidden != hidden;
        this.hidden = hidden;
        if (flipped)
            wake();
    }

    /**
     * Switching pacing discards the measured period and restores the default cap.
     */
    public void setPaced(boolean paced) {
        boolean flipped = this.paced != paced;
        this.paced = paced;
        if (flipped) {
            // After a switch the first pulse only sets the baseline, so at least two pulses are
            // needed before the cap moves off the default.
            lastPulseNanos = 0L;
            periodNanos = 0L;
            capMs = DEFAULT_PACED_CAP_MS;
            wake();
        }
    }

    /**
     * Updates the measured pulse period and wakes the sleeper unless a wakeup is
     * already pending. Ignored while not paced.
     */
    public void pulse() {
        if (!paced)
            return;
        long now = System.nanoTime();
        long last = lastPulseNanos;
        lastPulseNanos = now;
        // A gap of 100 ms or more, such as a stall, moves the baseline but is not averaged in.
        if (last != 0L && now - last < PERIOD_SAMPLE_MAX_NANOS) {
            // Example: previous 16 ms and new interval 24 ms give (16*7 + 24) / 8 = 17 ms. The
            // first sample is taken as is.
            long previous = periodNanos;
            // Moving average with weight 1/8, kept in nanoseconds.
            periodNanos = previous == 0L
                    ? now - last : (previous * 7L + (now - last)) / 8L;
            capMs = capMsFor(periodNanos);
        }
        // Keeps at most one pulse permit pending, so a burst of pulses ends only one wait. Permits
        // from wake() are not limited this way. While hidden a pulse wakes nothing.
        if (!hidden && wakeups.availablePermits() == 0)
            wakeups.release();
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Buckets are read one by one, so the copy is not a single point-in-time snapshot.
     */
    public long[] busyHistogram() {
        return copy(busyMs);
    }

    public long[] periodHistogram() {
        return copy(periodMs);
    }

    public long iterations() {
        return iterations;
    }

    public long maxBusyNanos() {
        return maxBusyNanos;
    }

    /**
     * Entry and exit times are kept, so the next sleep() still records busy and period samples.
     */
    public void resetStatistics() {
        for (int bucket = 0; bucket < HISTOGRAM_BUCKETS; bucket++) {
            busyMs.set(bucket, 0L);
            periodMs.set(bucket, 0L);
        }
        iterations = 0L;
        maxBusyNanos = 0L;
    }

    private static long[] copy(AtomicLongArray histogram) {
        long[] copy = new long[histogram.length()];
        for (int bucket = 0; bucket < copy.length; bucket++)
            copy[bucket] = histogram.get(bucket);
        return copy;
    }

    /** Releases a wakeup permit, ending the current or next sleep early. */
    public void wake() {
        wakeups.release();
    }

    /** Wraps an input processor so that every input event wakes the sleeper. */
    public InputProcessor wakeOnInput(InputProcessor chain) {
        return new WakingInput(chain);
    }

    /**
     * Wakes before delegating, so the wait ends even when the delegate returns false or throws.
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
}
