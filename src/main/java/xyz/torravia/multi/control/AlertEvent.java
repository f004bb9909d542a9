/*
 * Holds one slot alert as an immutable value. The constructor rejects an empty id, a null cause or
 * a tier outside 1..3, and maps a null detail to an empty string.
 */
package xyz.torravia.multi.control;

/**
 * A slot alert, identified by a stable {@link #alertId}.
 *
 * <p>Immutable, pure value. {@code clearedAtMs == 0} means still active.
 */
public final class AlertEvent {

  private final String alertId;
  private final int slot;
  private final int tier;
  private final AlertCause cause;
  private final long raisedAtMs;
  private final long clearedAtMs;
  private final String detail;

  public AlertEvent(String alertId, int slot, int tier, AlertCause cause, long raisedAtMs,
      long clearedAtMs, String detail) {
    if (alertId == null || alertId.isEmpty()) {
      throw new IllegalArgumentException("alertId must be non-empty");
    }
    if (cause == null) {
      throw new IllegalArgumentException("cause must not be null");
    }
    // The tier is passed separately from cause.defaultTier(), so a cause may be raised at a tier
    // other than its default; only the 1..3 range is checked.
    if (tier < 1 || tier > 3) {
      throw new IllegalArgumentException("tier must be 1, 2 or 3: " + tier);
    }
    this.alertId = alertId;
    this.slot = slot;
    this.tier = tier;
    this.cause = cause;
    this.raisedAtMs = raisedAtMs;
    this.clearedAtMs = clearedAtMs;
    this.detail = detail == null ? "" : detail;
  }

  public String alertId() {
    return alertId;
  }

  public int slot() {
    return slot;
  }

  public int tier() {
    return tier;
  }

  public AlertCause cause() {
    return cause;
  }

  public long raisedAtMs() {
    return raisedAtMs;
  }

  public long clearedAtMs() {
    return clearedAtMs;
  }

  /**
   * Any nonzero clearedAtMs, even a negative one, counts as cleared.
   */
  public boolean active() {
    return clearedAtMs == 0L;
  }

  public String detail() {
    return detail;
  }
}
