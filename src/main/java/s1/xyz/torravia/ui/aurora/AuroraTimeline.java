package s1.xyz.torravia.ui.aurora;

import java.util.function.LongSupplier;

/**
 * The clock of the aurora, measuring elapsed time rather than a
 * frame count.
 *
 *   - the INTRO runs for INTRO_SECONDS, then fades out over
 *     FADE_SECONDS;
 *   - the LOOP turns once every LOOP_SECONDS, normalized 0..1
 *     for the shader.
 */
public final class AuroraTimeline {

    /** Length of the intro before the fade starts. */
    public static final double INTRO_SECONDS = 2.2;

    public static final double FADE_SECONDS = 1.4;

    public static final double LOOP_SECONDS = 8.0;

    /** Cap on one tick, so a long pause does not jump ahead. */
    static final double MAX_STEP_SECONDS = 0.1;

    /** A still loop holds this phase instead of 0. */
    static final double STILL_LOOP_PHASE = 0.18;

    public enum Phase {
        INTRO, FADE, LOOP
    }

    private final LongSupplier nanoClock;
    private final boolean playIntro;
    private final boolean animateLoop;

    private double elapsed;
    private long lastNanos;
    private boolean started;
    private boolean frozen;

    /**
     * @param playIntro run the intro first
     * @param animateLoop turn the loop; false holds it at the
     *                  fixed still phase
     */
    public AuroraTimeline(boolean playIntro, boolean animateLoop, LongSupplier nanoClock) {
        this.playIntro = playIntro;
        this.animateLoop = animateLoop;
        this.nanoClock = nanoClock;
        // without the intro, start past the fade
        this.elapsed = playIntro ? 0.0 : INTRO_SECONDS + FADE_SECONDS;
    }

    /**
     * Advances against the injected clock, by at most
     * MAX_STEP_SECONDS. The first call only arms it; a frozen
     * timeline does not advance.
     */
    public void tick() {
        long now = nanoClock.getAsLong();
        if (!started) {
            started = true;
            lastNanos = now;
            return;
        }
        // The first tick after arming gives a dt measured only from that arming point.
        double dt = (now - lastNanos) / 1_000_000_000.0;
        lastNanos = now;
        // A zero or backwards clock step is dropped rather than applied.
        if (frozen || dt <= 0.0) {
            return;
        }
        // With neither intro nor animation, elapsed never moves, so the timeline stays at its
        // start.
        if (playIntro || animateLoop) {
            elapsed += Math.min(dt, MAX_STEP_SECONDS);
        }
    }

    /**
     * Holds the clock where it is, without the catch-up a pause
     * would otherwise add to the next tick.
     */
    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
        // Clearing started means the next tick re-arms instead of adding the frozen stretch as one
        // step.
        this.started = false;
    }

    public boolean frozen() {
        return frozen;
    }

    /**
     * Jumps to the given time, clamped at zero.
     */
    public void seek(double seconds) {
        elapsed = Math.max(0.0, seconds);
    }

    /**
     * Jumps to the start of the fade if the intro is still running.
     */
    public void skipIntro() {
        // Only moves forward: skipping during the fade or loop changes nothing, and the fade still
        // plays out.
        if (elapsed < INTRO_SECONDS) {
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

    /** True once the fade has finished. */
    public boolean introFinished() {
        return phase() == Phase.LOOP;
    }

    /**
     * Seconds fed to the intro shader; not clamped at the intro's
     * end.
     */
    public double introTime() {
        return elapsed;
    }

    /** 1 during the intro, smoothstepped to 0 over the fade. */
    public float introAlpha() {
        if (elapsed < INTRO_SECONDS) {
            return 1f;
        }
        double progress = (elapsed - INTRO_SECONDS) / FADE_SECONDS;
        if (progress >= 1.0) {
            return 0f;
        }
        // Example: halfway through the fade, progress 0.5 gives 0.5·0.5·2 = 0.5, so alpha is 0.5.
        // At 0.25 it gives 0.156, so alpha is 0.844.
        progress = progress * progress * (3.0 - 2.0 * progress); // smoothstep
        return (float) (1.0 - progress);
    }

    /** Position in the loop, 0..1; a still loop returns STILL_LOOP_PHASE. */
    public double loopPhase() {
        if (!animateLoop) {
            return STILL_LOOP_PHASE;
        }
        // Java's % keeps the sign of the dividend, so a negative elapsed is folded back into 0..1.
        // seek clamps at zero, so this does not happen today.
        double fraction = (elapsed / LOOP_SECONDS) % 1.0;
        return fraction < 0 ? fraction + 1.0 : fraction;
    }
}
