/*
 * Paces a loop's sleep step with a semaphore that wake-ups can cut short, and measures how long
 * the loop works between sleeps. Each sleep call logs busy and period times into 256-bucket
 * millisecond histograms, then waits on the semaphore for a time that waitMs picks from the hidden
 * and paced flags. Other threads call wake, pulse, setHidden or setPaced, or send input through
 * wakeOnInput, to release permits that end a wait early. In paced mode pulse also tracks the
 * interval between its own calls and derives the wait cap from it.
 */
package s1;

import com.badlogic.gdx.InputProcessor;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLongArray;

public final class SessionSleepHook implements SleepHook {

    /**
     * Floor on the requested wait while hidden.
     */
    public static final long HIDDEN_SLICE_MS = 40;

    static final long DEFAULT_PACED_CAP_MS = 34;

    static final long MIN_PACED_CAP_MS = 8;

    static final long MAX_PACED_CAP_MS = 50;

    /**
     * Pulse gaps of 100 ms or more are left out of the period estimate.
     */
    private static final long PERIOD_SAMPLE_MAX_NANOS = 100000000;

    public static final int HISTOGRAM_BUCKETS = 256;

    private final Semaphore wakeups = new Semaphore(0);

    private volatile boolean hidden;

    private volatile boolean paced;

    private volatile long capMs = DEFAULT_PACED_CAP_MS;

    /**
     * Zero means there is no earlier pulse to measure from; setPaced clears it on a mode change.
     */
    private long lastPulseNanos;

    /**
     * Smoothed pulse interval, zero until the first usable sample arrives.
     */
    private long periodNanos;

    private final AtomicLongArray busyMs = new AtomicLongArray(HISTOGRAM_BUCKETS);

    private final AtomicLongArray periodMs = new AtomicLongArray(HISTOGRAM_BUCKETS);

    private volatile long iterations;

    private volatile long maxBusyNanos;

    /**
     * Zero means no earlier call, so the first sleep records neither busy nor period time.
     */
    private long lastEntryNanos;

    private long lastExitNanos;

    /**
     * Hidden wins over paced: ms is raised to at least 40, so 10 gives 40 and 60 stays 60. Paced
     * ignores ms and returns capMs. Otherwise ms passes through.
     */
    static long waitMs(boolean hidden, boolean paced, long ms, long capMs) {
        if (hidden) return ms < HIDDEN_SLICE_MS ? HIDDEN_SLICE_MS : ms;
        return paced ? capMs : ms;
    }

    /**
     * Rounds twice the period up to whole milliseconds and clamps the result to 8..50. A
     * 16,666,667 ns period gives 34, a 3 ms period gives 6 and then 8, and 30 ms gives 60 and then
     * 50.
     */
    static long capMsFor(long periodNanos) {
        if (periodNanos <= 0) return DEFAULT_PACED_CAP_MS;
        long ms = (2 * periodNanos + 999999) / 1000000;
        return Math.max(MIN_PACED_CAP_MS, Math.min(MAX_PACED_CAP_MS, ms));
    }

    public void sleep(long ms) throws InterruptedException {
        long entry = System.nanoTime();
        if (lastExitNanos != 0) {
            // Busy time is the gap from the last exit to this entry, which is the work done
            // between sleeps.
            record(busyMs, entry - lastExitNanos);
            if (entry - lastExitNanos > maxBusyNanos) maxBusyNanos = entry - lastExitNanos;
        }
        // Period time runs from entry to entry, so it includes the previous wait.
        if (lastEntryNanos != 0) record(periodMs, entry - lastEntryNanos);
        lastEntryNanos = entry;
        // Paced waits keep any pending pulse permit, so a pulse that arrived during work ends the
        // next wait at once.
        if (paced) wakeups.tryAcquire(waitMs(hidden, true, ms, capMs), TimeUnit.MILLISECONDS);
        else {
            // Unpaced waits drop old permits first, so only a wake released during this wait ends
            // it early.
            wakeups.drainPermits();
            wakeups.tryAcquire(waitMs(hidden, false, ms, capMs), TimeUnit.MILLISECONDS);
        }
        lastExitNanos = System.nanoTime();
        iterations++;
    }

    private static void record(AtomicLongArray histogram, long nanos) {
        // Truncates to whole milliseconds and clamps to the last bucket: 2.9 ms lands in bucket 2
        // and 300 ms in bucket 255.
        long ms = nanos / 1000000;
        int bucket = ms >= HISTOGRAM_BUCKETS ? HISTOGRAM_BUCKETS - 1 : (int) ms;
        histogram.lazySet(bucket, histogram.get(bucket) + 1);
    }

    public void setHidden(boolean hidden) {
        boolean flipped = this.hidden != hidden;
        this.hidden = hidden;
        // Releasing a permit ends the current wait, so the next sleep starts with the new wait
        // length.
        if (flipped) wake();
    }

    public void setPaced(boolean paced) {
        boolean flipped = this.paced != paced;
        this.paced = paced;
        // Clears the period estimate so that paced mode always restarts from the default cap.
        if (flipped) {
            lastPulseNanos = 0;
            periodNanos = 0;
            capMs = DEFAULT_PACED_CAP_MS;
            wake();
        }
    }

    public void pulse() {
        if (!paced) return;
        long now = System.nanoTime();
        long last = lastPulseNanos;
        lastPulseNanos = now;
        if (last != 0 && now - last < PERIOD_SAMPLE_MAX_NANOS) {
            long previous = periodNanos;
            // The first sample is taken as is, and later ones blend in at one eighth: 16 ms with a
            // 24 ms sample gives (112 + 24) / 8 = 17 ms.
            periodNanos = previous == 0 ? now - last : (previous * 7 + (now - last)) / 8;
            capMs = capMsFor(periodNanos);
        }
        // Pulses keep at most one permit pending, so a burst during a busy stretch ends only one
        // wait. wake() has no such limit. While hidden a pulse wakes nothing, so each wait keeps
        // its hidden slice.
        if (!hidden && wakeups.availablePermits() == 0) wakeups.release();
    }

    public boolean isHidden() {
        return hidden;
    }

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
     * Only the counters are cleared. The last entry and exit times stay, so the next sleep still
     * records a busy sample and a period sample.
     */
    public void resetStatistics() {
        for (int bucket = 0; bucket < HISTOGRAM_BUCKETS; bucket++) {
            busyMs.set(bucket, 0);
            periodMs.set(bucket, 0);
        }
        iterations = 0;
        maxBusyNanos = 0;
    }

    private static long[] copy(AtomicLongArray histogram) {
        long[] copy = new long[histogram.length()];
        for (int bucket = 0; bucket < copy.length; bucket++) copy[bucket] = histogram.get(bucket);
        return copy;
    }

    public void wake() {
        wakeups.release();
    }

    public InputProcessor wakeOnInput(InputProcessor chain) {
        return new WakingInput(chain);
    }

    /**
     * Wakes the sleeper and then passes each event to the wrapped processor, returning its answer,
     * so user input ends a wait.
     */
    private final class WakingInput implements InputProcessor {
        private final InputProcessor delegate;

        WakingInput(InputProcessor delegate) {
            this.delegate = delegate;
        }

        public boolean keyDown(int keycode) {
            wake();
            return delegate.keyDown(keycode);
        }

        public boolean keyUp(int keycode) {
            wake();
            return delegate.keyUp(keycode);
        }

        public boolean keyTyped(char character) {
            wake();
            return delegate.keyTyped(character);
        }

        public boolean touchDown(int screenX, int screenY, int pointer, int button) {
            wake();
            return delegate.touchDown(screenX, screenY, pointer, button);
        }

        public boolean touchUp(int screenX, int screenY, int pointer, int button) {
            wake();
            return delegate.touchUp(screenX, screenY, pointer, button);
        }

        public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
            wake();
            return delegate.touchCancelled(screenX, screenY, pointer, button);
        }

        public boolean touchDragged(int screenX, int screenY, int pointer) {
            wake();
            return delegate.touchDragged(screenX, screenY, pointer);
        }

        public boolean mouseMoved(int screenX, int screenY) {
            wake();
            return delegate.mouseMoved(screenX, screenY);
        }

        public boolean scrolled(float amountX, float amountY) {
            wake();
            return delegate.scrolled(amountX, amountY);
        }
    }
}
