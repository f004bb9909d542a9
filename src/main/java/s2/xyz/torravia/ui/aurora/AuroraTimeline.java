package s2.xyz.torravia.ui.aurora;

import java.util.function.LongSupplier;

/**
 * The aurora's clock: a 2.2 s one-shot intro ramp, a 1.4 s cross-fade, then one endless 8 s loop
 * period.
 * <p>
 * Elapsed time only moves forward while ticking; {@link #seek} is the one way to move it
 * elsewhere. Each frame's delta is capped so a stalled frame can never teleport the animation.
 */
public final class AuroraTimeline {

    public static final double INTRO_SECONDS = 2.2;
    public static final double FADE_SECONDS = 1.4;
    public static final double LOOP_SECONDS = 8.0;

    /** A frame is never assumed to have taken longer than this — stalls slow the animation, not jump it. */
    static final double MAX_STEP_SECONDS = 0.1;

    /** The loop phase held while the loop does not animate. */
    static final double STILL_LOOP_PHASE = 0.18;

    private final LongSupplier nanoClock;
    private final boolean playIntro;
    private final boolean animateLoop;

    private double elapsed;
    private long lastNanos;
    private boolean started;
    private boolean frozen;

    public enum Phase { INTRO, FADE, LOOP }

    /**
     * Intro and loop animation are two independent switches: with {@code animateLoop = false}
     * the loop holds a fixed still phase.
     */
    public AuroraTimeline(boolean playIntro, boolean animateLoop, LongSupplier nanoClock) {
        this.playIntro = playIntro;
        this.animateLoop = animateLoop;
        this.nanoClock = nanoClock;
        // An intro that will never play starts the clock at the loop.
        this.elapsed = playIntro ? 0.0 : INTRO_SECONDS + FADE_SECONDS;
    }

    /** Advance by one frame. Call exactly once per frame, before reading time or alpha. */
    public void tick() {
        long now = nanoClock.getAsLong();
        // The first tick after construction or an unfreeze only records the clock; this means
        // setFrozen(false) never turns the frozen gap into a step.
        if (!started) {
            started = true;
            lastNanos = now;
            return;
        }
        double dt = (now - lastNanos) / 1e9;
        lastNanos = now;
        // A clock that goes backwards or stands still adds nothing, which keeps elapsed
        // non-decreasing while ticking.
        if (frozen || dt <= 0) {
            return;
        }
        if (!playIntro && !animateLoop) {
            return; // elapsed is pinned at the loop start; nothing to accumulate
        }
        // Example: a 0.5 s stall advances the timeline by only 0.1 s.
        elapsed += Math.min(dt, MAX_STEP_SECONDS);
    }

    /** Freeze or unfreeze: while frozen the animation holds its last frame. */
    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
        // The gap until the next tick must not count as one frame.
        started = false;
    }

    public boolean frozen() {
        return frozen;
    }

    /** Test/diagnostic hook: jump the timeline to {@code seconds}. */
    public void seek(double seconds) {
        elapsed = Math.max(0, seconds);
    }

    /**
     * Force the intro to end now: the timeline jumps to the start of the cross-fade, so the intro
     * still fades out. Past that point this does nothing.
     */
    public void skipIntro() {
        // Jumping to exactly INTRO_SECONDS puts the timeline at the start of FADE, with alpha
        // still 1, so the intro fades rather than cutting.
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

    /** True once the intro and its cross-fade are behind us. */
    public boolean introFinished() {
        return phase() == Phase.LOOP;
    }

    /** Seconds into the intro ramp. */
    public double introTime() {
        return elapsed;
    }

    /** 1 during the intro ramp and 0 after the fade — the intro pass dissolves over the loop. */
    public float introAlpha() {
        if (elapsed < INTRO_SECONDS) {
            return 1f;
        }
        double h = (elapsed - INTRO_SECONDS) / FADE_SECONDS;
        if (h >= 1) {
            return 0f;
        }
        // Smoothstep easing, with zero slope at both ends of the fade. Example: h = 0.5 gives 0.5,
        // and alpha goes from 1 to 0.
        h = h * h * (3 - 2 * h);
        return (float) (1 - h);
    }

    /** Normalised position within the endless 8 s period; the edge shader takes tau times this. */
    public double loopPhase() {
        if (!animateLoop) {
            return STILL_LOOP_PHASE;
        }
        double p = (elapsed / LOOP_SECONDS) % 1.0;
        // This guards against a negative remainder; seek clamps elapsed at 0, so elapsed is
        // normally non-negative.
        return p < 0 ? p + 1.0 : p;
    }
}
