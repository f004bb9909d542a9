package xyz.torravia.multi.kernel;

/**
 * Per-frame allocation budget for overlay buffers.
 *
 * <p>At most {@link #MAX_PER_FRAME} allocations (or the configured cap) may be taken
 * between two calls to {@link #beginFrame()}; once the cap is spent,
 * {@link #tryAcquire()} refuses until the next frame begins.
 */
public final class AllocationBudget {
  /** The default per-frame cap. */
  public static final int MAX_PER_FRAME = 2;

  private final int perFrame;
  private int used;

  /** Budget with the {@link #MAX_PER_FRAME} cap. */
  public AllocationBudget() {
    this(MAX_PER_FRAME);
  }

  /**
   * @param perFrameCap maximum allocations per frame; must be at least 1
   */
  public AllocationBudget(int perFrameCap) {
    if (perFrameCap < 1) {
      throw new IllegalArgumentException("perFrame must be >= 1, got " + perFrameCap);
    }
    this.perFrame = perFrameCap;
  }

  /** Reset the per-frame count. */
  public void beginFrame() {
    // Only the count is reset; the cap stays. If no frame begins, tryAcquire keeps refusing once
    // the cap is spent.
    this.used = 0;
  }

  /**
   * Take one allocation from this frame's budget. Returns false once the frame's cap
   * is spent.
   */
  public boolean tryAcquire() {
    // With the default cap of 2, the first two calls in a frame return true and the third returns
    // false, so used never exceeds perFrame.
    if (used >= perFrame) {
      return false;
    }
    used++;
    return true;
  }

  /** Allocations spent so far this frame. */
  public int used() {
    return used;
  }
}
