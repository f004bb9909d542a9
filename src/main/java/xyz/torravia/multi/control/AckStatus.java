package xyz.torravia.multi.control;

/**
 * Result of an accepted-or-rejected command.
 *
 * <p>The rejection split matters operationally: stale revision means "recompute
 * and retry", needs-confirmation needs an explicit re-issue, invalid needs a
 * different command.
 */
public enum AckStatus {
  /** Executed or queued through the owning service. */
  APPLIED,
  /** Already queued/applied — safe retry no-op. */
  DUPLICATE,
  /** The patch's expectedRevision no longer matches — re-read the state. */
  REJECTED_STALE_REVISION,
  /** Schema/type/policy violation. */
  REJECTED_INVALID,
  /** Allowed but needs an explicit confirmed re-issue. */
  REJECTED_NEEDS_CONFIRMATION,
  /** Accepted but could not complete. */
  FAILED
}
