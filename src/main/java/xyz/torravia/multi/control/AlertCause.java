package xyz.torravia.multi.control;

/**
 * Stable cause codes for slot alerts — a closed enum, never free text.
 *
 * <p>Each cause carries a default tier.
 */
public enum AlertCause {

  // ---- Tier 1 ---------------------------------------------------------------
  RECONNECTING(1),
  ZONE_CHANGED_BY_SERVER(1),

  // ---- Tier 2 ---------------------------------------------------------------
  BAG_NEARLY_FULL(2),
  NO_FOOD(2),
  NO_POTION(2),
  LEADER_ZONE_MISMATCH(2),
  SLOT_EXPIRING(2),

  // ---- Tier 3 ---------------------------------------------------------------
  DISCONNECTED(3),
  DEATH_LOOP(3),
  DIALOG_STUCK(3),
  CAPTCHA(3),
  SLOT_REVOKED(3),
  /** The session crashed. */
  SESSION_CRASHED(3);

  private final int defaultTier;

  AlertCause(int defaultTier) {
    this.defaultTier = defaultTier;
  }

  /** The default tier for this cause. */
  public int defaultTier() {
    return defaultTier;
  }

  /**
   * True for slot rescue incidents; false for ordinary informational alerts
   * ({@link #RECONNECTING}, {@link #ZONE_CHANGED_BY_SERVER}, {@link #NO_FOOD},
   * {@link #NO_POTION}).
   */
  public boolean isRescueIncident() {
    // Four causes are informational; every other cause, including any new one, counts as a rescue
    // incident.
    switch (this) {
      case RECONNECTING:
      case ZONE_CHANGED_BY_SERVER:
      case NO_FOOD:
      case NO_POTION:
        return false;
      default:
        return true;
    }
  }

  /** True for the tier-3 causes. */
  public boolean isBlockingRescue() {
    // Uses the declared default tier, not an event's tier; tier-2 rescue causes such as
    // BAG_NEARLY_FULL are rescue incidents but not blocking.
    return defaultTier >= 3;
  }
}
