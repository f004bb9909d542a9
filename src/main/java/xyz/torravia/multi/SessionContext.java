package xyz.torravia.multi;

import java.nio.file.Path;
import java.util.Objects;
import java.util.concurrent.Executor;

import xyz.torravia.multi.kernel.HostTextInput;
import xyz.torravia.multi.telemetry.DiagFleetEvents;

/**
 * Per-universe launch wiring handed to {@link NsoSession#boot(SessionContext)}:
 * the slot number, the per-slot RecordStore root (null = legacy default), a
 * GL-thread executor, a session-ended hook, the probed screen size and
 * optional host hooks.
 */
public final class SessionContext {

  private final int slot;
  private final Path rmsRoot;
  private final Executor glExecutor;
  private final Runnable onEnded;
  private final int realScreenWidth;
  private final int realScreenHeight;
  // Brings the session's host window forward; a no-op when unwired.
  private final Runnable windowRaiser;
  // Host text-input sink; NONE when unwired.
  private final HostTextInput hostTextInput;
  // Per-slot diagnostics sink; null when unwired.
  private final DiagFleetEvents diagFleetEvents;

  /** Session without window raiser, host text input or diagnostics sink. */
  public SessionContext(int slot, Path rmsRoot, Executor glExecutor, Runnable onEnded) {
    // A 0/0 size means no size is known.
    this(slot, rmsRoot, glExecutor, onEnded, 0, 0);
  }

  /**
   * Session with the probed screen size; negative sizes clamp to 0, and 0/0
   * means no size is known.
   */
  public SessionContext(int slot, Path rmsRoot, Executor glExecutor, Runnable onEnded,
      int realScreenWidth, int realScreenHeight) {
    if (slot < 1) {
      throw new IllegalArgumentException("slot must be >= 1, got " + slot);
    }
    this.slot = slot;
    this.rmsRoot = rmsRoot; // null = the engine's legacy default root
    this.glExecutor = Objects.requireNonNull(glExecutor, "glExecutor");
    this.onEnded = Objects.requireNonNull(onEnded, "onEnded");
    // Negative probes clamp to zero; for example, -1 x 720 becomes 0 x 720.
    this.realScreenWidth = Math.max(0, realScreenWidth);
    this.realScreenHeight = Math.max(0, realScreenHeight);
    // Base contexts start unwired; the with* copies add the hooks.
    this.windowRaiser = NO_RAISER;
    this.hostTextInput = HostTextInput.NONE;
    this.diagFleetEvents = null;
  }

  /** Raiser that does nothing. */
  private static final Runnable NO_RAISER = () -> {};

  /**
   * No slot check here: every copied field comes from an already validated base.
   */
  private SessionContext(SessionContext base, Runnable windowRaiser,
      HostTextInput hostTextInput, DiagFleetEvents diagFleetEvents) {
    this.slot = base.slot;
    this.rmsRoot = base.rmsRoot;
    this.glExecutor = base.glExecutor;
    this.onEnded = base.onEnded;
    this.realScreenWidth = base.realScreenWidth;
    this.realScreenHeight = base.realScreenHeight;
    // Null hooks fall back to the no-op defaults, so these two getters never return null.
    this.windowRaiser = windowRaiser == null ? NO_RAISER : windowRaiser;
    this.hostTextInput = hostTextInput == null ? HostTextInput.NONE : hostTextInput;
    // Null stays null here; callers must check it before use.
    this.diagFleetEvents = diagFleetEvents;
  }

  /** A copy carrying a per-session window-raise hook. */
  public SessionContext withWindowRaiser(Runnable raiser) {
    // Each with* returns a new object and keeps the other two hooks, so the calls chain in any
    // order.
    return new SessionContext(this, raiser, hostTextInput, diagFleetEvents);
  }

  /** A copy carrying a per-session host text-input sink. */
  public SessionContext withHostTextInput(HostTextInput sink) {
    return new SessionContext(this, windowRaiser, sink, diagFleetEvents);
  }

  /** A copy carrying a per-slot diagnostics sink. */
  public SessionContext withDiagFleetEvents(DiagFleetEvents events) {
    return new SessionContext(this, windowRaiser, hostTextInput, events);
  }

  /** The per-slot diagnostics sink; null = sink off. */
  public DiagFleetEvents diagFleetEvents() {
    return diagFleetEvents;
  }

  /** The per-session host text-input sink; {@link HostTextInput#NONE} when unwired. */
  public HostTextInput hostTextInput() {
    return hostTextInput;
  }

  /** Raises this session's host window; never null (no-op when unwired). */
  public Runnable windowRaiser() {
    return windowRaiser;
  }

  public int slot() {
    return slot;
  }

  /** This session's RecordStore root, or null for the engine's legacy default. */
  public Path rmsRoot() {
    return rmsRoot;
  }

  public Executor glExecutor() {
    return glExecutor;
  }

  /** The probed screen size, or 0/0 when none was given. */
  public int realScreenWidth() {
    return realScreenWidth;
  }

  public int realScreenHeight() {
    return realScreenHeight;
  }

  /** Tell the launcher this session wound down. */
  public void sessionEnded() {
    // Runs the launcher hook on the calling thread; nothing here stops a second call from running
    // it again.
    onEnded.run();
  }
}
