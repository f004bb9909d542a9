package s3.xyz.torravia.ui.aurora;

import java.util.Arrays;

/**
 * Watches frame intervals while the intro plays and decides whether to keep
 * it, downgrade it, or skip it.
 *
 * <p>Pure, and fed inter-arrival times rather than raw timestamps, so it can
 * be tested without a display.
 */
public final class AuroraGovernor {
    /** A window averaging below this rate counts as slow. */
    static final double MIN_FPS = 50.0;

    /**
     * An interval longer than this is a hitch: it is not judged, but resets
     * the open window and the warm-up instead.
     */
    static final double HITCH_MS = 250.0;

    /**
     * Intervals that elapse before the window opens, initially and again
     * after a failed window.
     */
    static final int WARMUP_FRAMES = 6;
    /**
     * After a failed window warm-up is shorter, as the display has just been measured.
     */
    static final int REWARMUP_FRAMES = 3;

    /**
     * A window closes after {@link #WINDOW_MAX_FRAMES} intervals, or once it
     * holds at least {@link #WINDOW_MIN_FRAMES} and spans {@link #WINDOW_MS}.
     */
    static final double WINDOW_MS = 500.0;
    static final int WINDOW_MIN_FRAMES = 12;
    static final int WINDOW_MAX_FRAMES = 120;

    /** An interval is late when it exceeds the baseline cadence by this factor. */
    static final double LATE_FACTOR = 1.4;

    /** Share of late intervals that makes a window irregular. */
    static final double LATE_SHARE = 0.25;

    public enum Verdict {
        /** Let the intro continue. */
        KEEP,
        /** A failed window with a retry left; measuring continues. */
        DOWNGRADE,
        /** No retry left: skip the intro. */
        SKIP_INTRO
    }

    private static final int HISTORY = 90;

    /** When set, the first failed window skips the intro instead of downgrading. */
    private final boolean startedLow;

    /** Ring buffer of recent intervals, the baseline for the cadence. */
    private final double[] history = new double[HISTORY];
    private int historySize;
    private int historyNext;

    /** Intervals of the currently open window. */
    private final double[] window = new double[WINDOW_MAX_FRAMES];
    private int windowFrames;
    private double windowMs;

    private int warmup;
    private int warmupTarget = WARMUP_FRAMES;
    private int failures;
    /**
     * Once true, observe stops measuring; the decision is final.
     */
    private boolean settled;

    public AuroraGovernor() {
        this(false);
    }

    public AuroraGovernor(boolean startedLow) {
        this.startedLow = startedLow;
    }

    /**
     * @param frameMs wall-clock interval since the previous frame was presented
     * @return what to do about it; always {@link Verdict#KEEP} once settled
     */
    public Verdict observe(double frameMs) {
        if (settled) return Verdict.KEEP;

        // A hitch is not judged: drop the open window and warm up again.
        if (frameMs > HITCH_MS) {
            windowFrames = 0;
            windowMs = 0;
            warmup = 0;
            // A hitch restores the full warm-up even after a retry, unlike a failed window.
            warmupTarget = WARMUP_FRAMES;
            return Verdict.KEEP;
        }

        // Warm-up intervals still feed the history, so the baseline cadence exists before the
        // first window.
        record(frameMs);
        if (warmup < warmupTarget) {
            warmup++;
            return Verdict.KEEP;
        }
        window[windowFrames++] = frameMs;
        windowMs += frameMs;

        // The frame cap keeps the array in bounds; the time span keeps a fast display from judging
        // too few frames.
        boolean full = windowFrames >= WINDOW_MAX_FRAMES
                || (windowFrames >= WINDOW_MIN_FRAMES && windowMs >= WINDOW_MS);
        if (!full) return Verdict.KEEP;

        // For example 30 intervals totalling 750 ms gives 40 fps, which counts as slow.
        double fps = 1000.0 * windowFrames / windowMs;
        double cadence = percentile10();
        int late = 0;
        for (int i = 0; i < windowFrames; i++) {
            if (window[i] > cadence * LATE_FACTOR) late++;
        }
        boolean slow = fps < MIN_FPS;
        // For example, in a 12-frame window 3 late intervals reach the 25% share.
        boolean freezing = late >= LATE_SHARE * windowFrames;
        windowFrames = 0;
        windowMs = 0;

        // Both slow and irregular are required to fail; passing either test settles on KEEP.
        if (!slow || !freezing) {
            settled = true;
            return Verdict.KEEP;
        }

        failures++;
        warmup = 0;
        warmupTarget = REWARMUP_FRAMES;
        // A second failure, or a first one when started low, leaves no retry and skips the intro.
        if (startedLow || failures >= 2) {
            settled = true;
            return Verdict.SKIP_INTRO;
        }
        return Verdict.DOWNGRADE;
    }

    public boolean settled() {
        return settled;
    }

    private void record(double frameMs) {
        history[historyNext] = frameMs;
        historyNext = (historyNext + 1) % HISTORY;
        if (historySize < HISTORY) historySize++;
    }

    /** The 10th percentile of recent intervals: the display's normal cadence. */
    private double percentile10() {
        double[] snapshot = Arrays.copyOf(history, historySize);
        Arrays.sort(snapshot);
        // Nearest-rank index: 90 samples give index 8; the minimum of 0 keeps one sample at index
        // 0. History is never empty here since record runs first.
        return snapshot[Math.max(0, (int) Math.ceil(0.10 * snapshot.length) - 1)];
    }
}
