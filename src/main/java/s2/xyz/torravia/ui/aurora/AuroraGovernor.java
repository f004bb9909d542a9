package s2.xyz.torravia.ui.aurora;

import java.util.Arrays;

/**
 * Self-measuring frame-cadence governor. The caller times its own frames and feeds
 * the durations here; on the first slow and irregular window the governor asks for a
 * downgrade, on a further failure it asks to skip the intro.
 *
 * Tunables:
 *   MIN_FPS 50; HITCH_MS 250; WARMUP 6 frames; REWARMUP 3; window 500ms / 12..120
 *   frames; LATE_FACTOR 1.4 vs a rolling 10th-percentile baseline; LATE_SHARE 25%.
 */
public final class AuroraGovernor {

    static final double MIN_FPS = 50.0;
    static final double HITCH_MS = 250.0;
    static final int WARMUP_FRAMES = 6;
    static final int REWARMUP_FRAMES = 3;
    static final double WINDOW_MS = 500.0;
    static final int WINDOW_MIN_FRAMES = 12;
    static final int WINDOW_MAX_FRAMES = 120;
    static final double LATE_FACTOR = 1.4;
    static final double LATE_SHARE = 0.25;
    private static final int HISTORY = 90;

    public enum Verdict { KEEP, DOWNGRADE, SKIP_INTRO }

    private final boolean startedLow;

    private final double[] history = new double[HISTORY];
    private int historySize, historyNext;

    private final double[] window = new double[WINDOW_MAX_FRAMES];
    private int windowFrames;
    private double windowMs;

    private int warmup, warmupTarget = WARMUP_FRAMES;
    private int failures;

    private boolean settled; // KEEP latched or SKIP_INTRO emitted -> no more sampling

    public AuroraGovernor() { this(false); }

    /** startedLow = the render path was already downgraded at construction. */
    public AuroraGovernor(boolean startedLow) { this.startedLow = startedLow; }

    /**
     * Feed one frame's duration in ms; returns KEEP unless a window just closed.
     * A healthy window settles KEEP. The first slow+irregular window yields DOWNGRADE
     * (unless startedLow) and re-warms with REWARMUP_FRAMES; a further failure, or a
     * failure when startedLow, settles with SKIP_INTRO.
     */
    public Verdict observe(double frameMs) {
        // Once settled, every later frame returns KEEP and is not recorded.
        if (settled) return Verdict.KEEP;
        if (frameMs > HITCH_MS) {      // stall, not a cadence sample; restart warmup and window
            // A hitch discards the partial window and restarts the full warmup even during a
            // re-warmup.
            windowFrames = 0; windowMs = 0;
            warmup = 0; warmupTarget = WARMUP_FRAMES;
            return Verdict.KEEP;
        }

        record(frameMs);               // rolling baseline
        // Warmup frames still go into the baseline, so the percentile already has data when the
        // window opens.
        if (warmup < warmupTarget) {   // warmup frames feed the baseline but not the window
            warmup++;
            return Verdict.KEEP;
        }

        window[windowFrames++] = frameMs;
        windowMs += frameMs;
        // Requires at least 12 frames and 500 ms, capped at 120 frames so the window array cannot
        // overflow.
        boolean full = windowFrames >= WINDOW_MAX_FRAMES
                || (windowFrames >= WINDOW_MIN_FRAMES && windowMs >= WINDOW_MS);
        if (!full) return Verdict.KEEP;

        // Verdict. avgFps from window wall-time; late from the rolling 10th percentile.
        double avgFps = 1000.0 * windowFrames / windowMs;
        double base = percentile10();
        int late = 0;
        for (int i = 0; i < windowFrames; i++) {
            // A frame is late when it exceeds 1.4 times the baseline; with a 16 ms baseline,
            // anything above 22.4 ms.
            if (window[i] > base * LATE_FACTOR) late++;
        }
        boolean slow = avgFps < MIN_FPS;
        // With 12 frames, 3 late frames reach the 25% share.
        boolean lumpy = late >= LATE_SHARE * windowFrames;
        windowFrames = 0; windowMs = 0;

        // Both slow and lumpy must hold to fail; one healthy window settles the governor
        // permanently.
        if (!(slow && lumpy)) {
            settled = true;
            return Verdict.KEEP;
        }
        failures++;
        // Shorter re-warmup before the next measurement.
        warmup = 0; warmupTarget = REWARMUP_FRAMES;
        // Only the first failure without startedLow downgrades; any later failure skips the intro.
        if (!startedLow && failures < 2) return Verdict.DOWNGRADE;
        settled = true;
        return Verdict.SKIP_INTRO;
    }

    public boolean settled() { return settled; }

    private void record(double ms) {
        history[historyNext] = ms;
        historyNext = (historyNext + 1) % HISTORY;
        if (historySize < HISTORY) historySize++;
    }

    private double percentile10() {
        // Only filled entries are sorted, so early windows use a baseline from fewer than 90
        // frames.
        double[] tmp = Arrays.copyOf(history, historySize);
        Arrays.sort(tmp);
        // Nearest-rank: 90 samples give index 8, the 9th smallest. historySize is at least 1 here
        // because record() runs first.
        int idx = (int) Math.ceil(0.10 * tmp.length);
        if (idx > 0) idx--;
        return tmp[idx];
    }
}
