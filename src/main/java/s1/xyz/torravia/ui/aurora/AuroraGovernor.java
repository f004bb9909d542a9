package s1.xyz.torravia.ui.aurora;

import java.util.Arrays;

/**
 * Decides whether the opening animation plays in full, is downgraded, or is skipped, from this
 * device's own frame cadence.
 *
 * After a warm-up, frame times are collected into a window. A window fails when its frame rate is
 * below the floor and a large share of its frames are late compared with the recent 10th
 * percentile. Frames slower than the hitch limit are not counted and restart the warm-up.
 */
public final class AuroraGovernor {

    /** Frame rate floor for a window. */
    static final double MIN_FPS = 50.0;

    /** A frame slower than this is a hitch and is not measured. */
    static final double HITCH_MS = 250.0;

    /** Frames to skip before measuring. */
    static final int WARMUP_FRAMES = 6;

    /** Frames to skip before measuring again after a downgrade. */
    static final int REWARMUP_FRAMES = 3;

    /** Time after which a window is complete, once it has enough frames. */
    static final double WINDOW_MS = 500.0;

    /** A window needs at least this many frames before its verdict means anything. */
    static final int WINDOW_MIN_FRAMES = 12;

    /** Past this many frames the window is complete without waiting for the clock. */
    static final int WINDOW_MAX_FRAMES = 120;

    /** A frame is late when it is longer than the 10th percentile times this factor. */
    static final double LATE_FACTOR = 1.4;

    /** Fraction of the window that must be late for the window to fail. */
    static final double LATE_SHARE = 0.25;

    /** What to do with the opening. */
    public enum Verdict {
        /** Carry on as is. */
        KEEP,
        /** Switch to the lighter rendition. */
        DOWNGRADE,
        /** Skip the opening: this device cannot play it. */
        SKIP_INTRO
    }

    /** Kept for percentiles only; memory is bounded by this, not by the frame count. */
    private static final int HISTORY = 90;
    private final double[] history = new double[HISTORY];
    private int historySize;
    private int historyNext;

    /** The window being measured right now. */
    private final double[] window = new double[WINDOW_MAX_FRAMES];
    private int windowFrames;
    private double windowMs;

    private int warmupFrames;
    private int warmupTarget = WARMUP_FRAMES;
    private int downgrades;
    private final boolean startedLow;
    private boolean settled;

    public AuroraGovernor() {
        this(false);
    }

    /**
     * @param startedLow whether the rendition being measured is already the lighter one, in which
     *        case a failed window skips the opening instead of downgrading
     */
    public AuroraGovernor(boolean startedLow) {
        this.startedLow = startedLow;
    }

    /**
     * Feed the time of one frame, in milliseconds.
     */
    public Verdict observe(double frameMs) {
        if (settled) {
            return Verdict.KEEP;
        }

        // Checked before record, so hitches never enter the percentile history.
        if (frameMs > HITCH_MS) {
            // A hitch discards the current window and restarts the full warm-up.
            windowFrames = 0;
            windowMs = 0;
            warmupFrames = 0;
            warmupTarget = WARMUP_FRAMES;
            return Verdict.KEEP;
        }

        // Warm-up frames are recorded into history even though they are kept out of the window.
        record(frameMs);
        if (warmupFrames < warmupTarget) {
            warmupFrames++;
            return Verdict.KEEP;
        }

        // The window cannot overflow, since it is judged and reset as soon as it reaches
        // WINDOW_MAX_FRAMES.
        window[windowFrames++] = frameMs;
        windowMs += frameMs;

        // Full at 12 or more frames spanning at least 500 ms, or at 120 frames regardless of time.
        boolean windowFull = windowFrames >= WINDOW_MAX_FRAMES
                || (windowFrames >= WINDOW_MIN_FRAMES && windowMs >= WINDOW_MS);
        if (!windowFull) {
            return Verdict.KEEP;
        }

        // windowMs cannot be zero here unless every frame took 0 ms.
        double fps = 1000d * windowFrames / windowMs;
        // The knee comes from the rolling history of up to 90 frames, warm-up included, not from
        // this window alone. For example, a 10 ms 10th percentile makes frames over 14 ms late.
        double knee = percentile(10) * LATE_FACTOR;
        int late = 0;
        for (int i = 0; i < windowFrames; i++) {
            if (window[i] > knee) {
                late++;
            }
        }
        boolean cantPlay = fps < MIN_FPS;
        // For example, a 20-frame window needs at least 5 late frames to fail.
        boolean startRealized = late >= LATE_SHARE * windowFrames;
        windowFrames = 0;
        windowMs = 0;

        // A single passing window settles the governor for good, and every later call returns
        // KEEP.
        if (!cantPlay || !startRealized) {
            settled = true;
            return Verdict.KEEP;
        }

        // Each failure is followed by a shorter re-warm-up of 3 frames before the next window
        // starts.
        downgrades++;
        warmupFrames = 0;
        warmupTarget = REWARMUP_FRAMES;

        // Downgrade at most once; after that, or when already on the lighter rendition, skip.
        if (startedLow || downgrades >= 2) {
            settled = true;
            return Verdict.SKIP_INTRO;
        }

        return Verdict.DOWNGRADE;
    }

    /** The measurement is over, whatever the verdict was. */
    public boolean settled() {
        return settled;
    }

    private void record(double ms) {
        history[historyNext] = ms;
        // A ring buffer: once full, the oldest entry is overwritten.
        historyNext = (historyNext + 1) % HISTORY;
        if (historySize < HISTORY) {
            historySize++;
        }
    }

    private double percentile(int p) {
        double[] sorted = Arrays.copyOf(history, historySize);
        Arrays.sort(sorted);
        // Nearest-rank method: with 90 entries, p=10 takes ceil(9.0) - 1 = index 8.
        int index = Math.max(0, (int) Math.ceil(p / 100d * sorted.length) - 1);
        return sorted[index];
    }
}
