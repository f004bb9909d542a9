package s3.xyz.torravia.ui.aurora;

import java.util.function.LongSupplier;

/**
 * The aurora play state machine: intro, fade, loop. Model-only — no GL here, so the timing is
 * testable with an injected clock and {@link #seek}.
 *
 * <p>The intro runs for 2.2 seconds, the fade for 1.4 more, and the edge loop has an eight-second
 * phase.
 */
public final class AuroraTimeline {

    public static final double INTRO_SECONDS = 2.2;
    public static final double FADE_SECONDS = 1.4;
    public static final double LOOP_SECONDS = 8.0;

    /** While frozen, ticks do not advance the clock; {@link #seek} can still move it. */
    private boolean frozen;

    /** A clock gap above this is a sleep or a stall, not a frame: count it as one normal frame. */
    static final double MAX_STEP_SECONDS = 0.1;

    private final LongSupplier nanoClock;
    private final boolean playIntro;
    private final boolean animateLoop;

    private double elapsed;
    private long lastNanos;
    private boolean started;

    public enum Phase {INTRO, FADE, LOOP}

    /**
     * @param playIntro   whether the intro runs at all; without it the timeline starts at the loop.
     * @param animateLoop whether the loop phase advances; false under Reduce Motion.
     * @param nanoClock   the injectable clock (monotonic nanoseconds).
     */
    public AuroraTimeline(boolean playIntro, boolean animateLoop, LongSupplier nanoClock) {
        this.playIntro = playIntro;
        this.animateLoop = animateLoop;
        this.nanoClock = nanoClock;
        // Without the intro the clock starts at 3.6 s, already in the loop.
        this.elapsed = playIntro ? 0.0 : INTRO_SECONDS + FADE_SECONDS;
    }

    /** Advance by the clock delta since the last tick. The first tick only arms the clock. */
    public void tick() {
        long now = nanoClock.getAsLong();
        if (!started) {
            started = true;
            lastNanos = now;
            return;
        }
        // The difference is taken before converting, so it stays exact across large readings.
        double dt = (now - lastNanos) / 1_000_000_000.0;
        lastNanos = now;
        if (frozen || dt <= 0) {
            return;
        }
        // With nothing to animate elapsed stays put, keeping loopPhase and the edge cadence still.
        if (!playIntro && !animateLoop) {
            return;
        }
        // A long gap (a sleep, a stall) advances the animation by at most one capped step.
        elapsed += Math.min(dt, MAX_STEP_SECONDS);
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
        // Clearing started makes the next tick only rearm the clock, so time spent frozen is never
        // counted.
        this.started = false;
    }

    public boolean frozen() {
        return frozen;
    }

    /** Jump the clock to an absolute time in seconds, clamped at zero. */
    public void seek(double seconds) {
        elapsed = Math.max(0.0, seconds);
    }

    /** Jumps to the end of the intro; the fade still follows. */
    public void skipIntro() {
        if (elapsed < INTRO_SECONDS) {
            // Never moves the clock backwards; a later time is kept.
            elapsed = INTRO_SECONDS;
        }
    }

    public double elapsedSeconds() {
        return elapsed;
    }

    public Phase phase() {
        if (elapsed < INTRO_SECONDS) {
            return Phase.INTRO;
        }
        if (elapsed < INTRO_SECONDS + FADE_SECONDS) {
            return Phase.FADE;
        }
        return Phase.LOOP;
    }

    public boolean introFinished() {
        return phase() == Phase.LOOP;
    }

    /** The time, in seconds, the intro shader's clock is derived from. */
    public double introTime() {
        return elapsed;
    }

    /** The intro's opacity: 1 during the intro, easing down to 0 across the fade, 0 after. */
    public float introAlpha() {
        if (elapsed < INTRO_SECONDS) {
            return 1f;
        }
        double f = (elapsed - INTRO_SECONDS) / FADE_SECONDS;
        if (f >= 1) {
            return 0f;
        }
        // At the fade's midpoint f is 0.5 and stays 0.5, so alpha is 0.5; at a quarter, f becomes
        // 0.15625 and alpha is about 0.84.
        f = f * f * (3 - 2 * f); // smoothstep
        return (float) (1.0 - f);
    }

    /**
     * The loop phase in [0, 1): {@code elapsed / 8} wrapped. When the loop does not animate, a fixed
     * still phase is returned instead.
     */
    public double loopPhase() {
        if (!animateLoop) {
            return STILL_LOOP_PHASE;
        }
        double p = (elapsed / LOOP_SECONDS) % 1.0;
        // Only a negative elapsed could give a negative remainder; seek clamps at zero, so this is
        // a guard.
        return p < 0 ? p + 1 : p;
    }

    /** The loop phase held when the loop does not animate. */
    static final double STILL_LOOP_PHASE = 0.18;
}
