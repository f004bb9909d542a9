package xyz.torravia.multi.kernel;

import java.util.Locale;

/**
 * Non-hero render-cadence governor for the fleet.
 *
 * <p>Each paint callback feeds {@link #beginFrame(long)} with its timestamp; the
 * measured frame intervals over a window of {@link #WINDOW_FRAMES} frames, together
 * with how many of those frames had a replacement paint held back, decide a level:
 * {@code 0} repaints non-hero surfaces at 30 fps (20 fps while the hero is shown),
 * {@code 1} at 15 fps, and {@code 2} at 10 fps. An overloaded window raises the level
 * by one; {@link #RECOVERY_FRAMES} consecutive healthy frames lower it by one.
 *
 * <p>{@link #isDue(int)} and {@link #markDrawn(int, boolean)} pace each slot's
 * repaints against the current level's rate.
 */
public final class RenderCadence {

  /** The default per-frame budget: 16.6 ms, used when no refresh rate is known. */
  public static final long DEFAULT_BUDGET_NANOS = 16_600_000L;

  /** Number of frames in the sampling window. */
  public static final int WINDOW_FRAMES = 30;

  /** Consecutive under-budget frames required before recovering one level. */
  public static final int RECOVERY_FRAMES = 120;

  /** The deepest level. */
  public static final int MAX_LEVEL = 2;

  /** One second in nanoseconds. */
  private static final long NANOS = 1_000_000_000L;

  /**
   * Larger inter-callback deltas measure something other than a paint interval (a
   * sleep, a pause), so they are not sampled.
   */
  private static final long MAX_SAMPLE_NANOS = 250_000_000L;

  /** Lower bound on the measured frame interval. */
  private static final long MIN_FRAME_NANOS = 1_000_000L;

  /** Same bound as {@link #MAX_SAMPLE_NANOS}, in milliseconds. */
  public static final int MAX_SAMPLE_MS = 250;

  /** Held-back frames within the window that count as pressure and step a level up. */
  public static final int PRESSURE_FRAMES = WINDOW_FRAMES / 2;

  /** Upper bound on the measured frame interval. */
  private static final long MAX_FRAME_NANOS = 33_000_000L;

  /**
   * About one 60 Hz frame; used for the grace until a real delta is measured.
   */
  private static final long DEFAULT_FRAME_NANOS = 16_666_667L;

  private final long budgetNanos;
  private final long[] samples = new long[WINDOW_FRAMES];
  private long sampleSum;
  /**
   * One bit per sample in the window, set when a replacement paint was held back
   * during that interval; older bits are masked off as the window moves.
   */
  private int pressureBits;
  /** Whether a replacement paint was requested since the last sampled callback. */
  private boolean heldBack;
  /** Whether {@link #frameStart} is a real callback's timestamp. */
  private boolean started;
  private int sampleIndex;
  private int sampleCount;
  /**
   * Sampled frames since the last level move; a level may only rise once a full
   * window has passed since the last move.
   */
  private int framesSinceStep = WINDOW_FRAMES;
  /** Consecutive healthy measured frames; any unhealthy window resets it. */
  private int framesUnderBudget;
  private int level;
  /** Timestamp of the frame currently being paced. */
  private long frameStart;
  /** The measured frame interval, clamped, used for the due-time grace. */
  private long frameNanos = DEFAULT_FRAME_NANOS;
  /** Slot-indexed (1..n): the time each surface is next due. */
  private final long[] nextDue;

  /**
   * @param slots number of fleet slots; slot indices run from 1 to {@code slots}
   * @param budgetNanos the per-frame budget the window's average interval is held to
   */
  public RenderCadence(int slots, long budgetNanos) {
    if (slots < 1) {
      throw new IllegalArgumentException("slots must be >= 1, got " + slots);
    }
    if (budgetNanos <= 0L) {
      throw new IllegalArgumentException("budgetNanos must be > 0, got " + budgetNanos);
    }
    this.budgetNanos = budgetNanos;
    // Index 0 is unused because slots are 1-based.
    this.nextDue = new long[slots + 1];
  }

  public RenderCadence(int slots) {
    this(slots, DEFAULT_BUDGET_NANOS);
  }

  /** Note that a replacement paint was asked for but held back. */
  public void noteHeldBack() {
    heldBack = true;
  }

  /**
   * Start a frame at {@code nowNanos}. The delta from the previous frame is sampled
   * when it is positive and within {@link #MAX_SAMPLE_NANOS}, together with whether a
   * paint was held back since then; the held-back flag is cleared either way.
   */
  public void beginFrame(long nowNanos) {
    if (started) {
      long delta = nowNanos - frameStart;
      // A non-positive delta (repeated or earlier timestamp) or a gap over 250 ms is not sampled,
      // but frameStart still advances.
      if (delta > 0L && delta <= MAX_SAMPLE_NANOS) {
        // The clamp, 1 to 33 ms, applies only to the grace. A 40 ms delta is averaged as 40 ms but
        // sets frameNanos to 33 ms.
        frameNanos = Math.max(MIN_FRAME_NANOS, Math.min(MAX_FRAME_NANOS, delta));
        record(delta, heldBack);
      }
    }
    heldBack = false;
    started = true;
    frameStart = nowNanos;
  }

  /**
   * The per-frame budget for a monitor at {@code refreshHz}: one refresh interval plus
   * a millisecond, but never below {@link #DEFAULT_BUDGET_NANOS}. 60 Hz gives about
   * 17.7 ms; faster rates fall back to 16.6 ms, as does a non-positive rate.
   */
  public static long budgetForRefreshRate(int refreshHz) {
    if (refreshHz <= 0) {
      return DEFAULT_BUDGET_NANOS;
    }
    // At 60 Hz: 1e9/60 = 16,666,666 plus 1,000,000 gives 17,666,666 ns. At 120 Hz, 9.33 ms falls
    // below the floor, so 16.6 ms is used.
    return Math.max(DEFAULT_BUDGET_NANOS, NANOS / refreshHz + 1_000_000L);
  }

  /**
   * The rate a cadence clock should target. On macOS the rate is capped at 60 Hz
   * (60 Hz when unknown); elsewhere the reported rate is used, or 0 when unknown.
   */
  public static int vsyncRate(String osName, int refreshHz) {
    if (osName != null && osName.toLowerCase(Locale.ROOT).startsWith("mac")) {
      // A 120 Hz Mac display targets 60; other systems pass the rate through.
      return refreshHz > 0 ? Math.min(60, refreshHz) : 60;
    }
    return Math.max(refreshHz, 0);
  }

  /** The per-frame budget for this monitor and operating system. */
  public static long budgetForDisplay(String osName, int refreshHz) {
    return budgetForRefreshRate(vsyncRate(osName, refreshHz));
  }

  /**
   * @param pressured the host held back a replacement paint during this interval
   */
  private void record(long delta, boolean pressured) {
    // The slot being overwritten holds 0 until the window first fills, so the running sum is exact
    // from the first sample.
    sampleSum += delta - samples[sampleIndex];
    // The newest sample is bit 0. The mask keeps 30 bits, so bitCount counts exactly the window.
    pressureBits = ((pressureBits << 1) | (pressured ? 1 : 0))
        & ((1 << WINDOW_FRAMES) - 1);
    samples[sampleIndex] = delta;
    sampleIndex = (sampleIndex + 1) % WINDOW_FRAMES;
    if (sampleCount < WINDOW_FRAMES) {
      sampleCount++;
    }
    // Saturates rather than wrapping negative, which would block every later rise.
    if (framesSinceStep < Integer.MAX_VALUE) {
      framesSinceStep++;
    }

    // No level change until 30 samples exist.
    if (sampleCount < WINDOW_FRAMES) {
      return;
    }
    // Healthy window: within budget on average and too few held-back frames.
    if (sampleSum <= budgetNanos * (long) WINDOW_FRAMES
        && Integer.bitCount(pressureBits) < PRESSURE_FRAMES) {
      // Healthy frames count only while the level is above 0. 120 in a row drop one level, and the
      // count restarts.
      if (level > 0 && ++framesUnderBudget >= RECOVERY_FRAMES) {
        level--;
        framesUnderBudget = 0;
        framesSinceStep = 0;
      }
      return;
    }
    framesUnderBudget = 0;
    // A rise needs a full window since the last move, so the level cannot go from 0 to 2 on
    // consecutive bad frames.
    if (level < MAX_LEVEL && framesSinceStep >= WINDOW_FRAMES) {
      level++;
      framesSinceStep = 0;
    }
  }

  /** The current level; {@code 0} is the healthy state. */
  public int level() {
    return level;
  }

  /** The repaint rate (frames per second) for non-hero surfaces at the current level. */
  public int nonHeroFps(boolean heroShown) {
    switch (level) {
      case 0:
        return heroShown ? 20 : 30;
      case 1:
        return 15;
      default:
        return 10;
    }
  }

  /**
   * Is this surface due for a repaint in the current frame? A half-frame grace lets a
   * surface whose deadline falls just after the frame start draw in this frame.
   */
  public boolean isDue(int slot) {
    // With frameNanos at 16 ms, a surface due 7 ms after frameStart still draws in this frame. A
    // reset slot is due for any frameStart at or above minus half a frame.
    return frameStart >= nextDue[slot] - frameNanos / 2L;
  }

  /**
   * Account one repaint against the surface's schedule, advancing from its previous
   * deadline; if that is already past, the next deadline is one interval from now.
   */
  public void markDrawn(int slot, boolean heroShown) {
    // 10 fps gives 100,000,000 ns; 30 fps gives 33,333,333 ns.
    long interval = NANOS / nonHeroFps(heroShown);
    long next = nextDue[slot] + interval;
    // While on time this keeps the schedule in phase. After a stall it restarts from frameStart
    // instead of drawing a burst to catch up.
    if (next <= frameStart) {
      next = frameStart + interval;
    }
    nextDue[slot] = next;
  }

  /** Forget a slot's schedule. */
  public void reset(int slot) {
    nextDue[slot] = 0L;
  }
}
