package xyz.torravia.multi;

import java.nio.file.Path;

/**
 * Per-slot RecordStore separation.
 *
 * <p>Two sessions writing the same RMS files would clobber each other's
 * stores, so in multi-session mode each slot gets its own root.
 *
 * <p>Single-session keeps the legacy layout untouched ({@code null} = engine
 * default).
 *
 * <p>Pure path resolution — no state, no side effects; callers do their own
 * directory creation.
 */
public final class RmsLayout {

  private RmsLayout() {
  }

  /**
   * The RMS root for one session, or null when no explicit root is needed.
   *
   * @param sessionCount total registered sessions
   * @param slot 1-based session slot being prepared
   * @param base the per-user data directory
   * @param editionSegment the data-dir segment of this build's edition, or
   *   null/empty for none
   * @return {@code base/<edition>/slot-<slot>/rms} for multi-session, else
   *   null
   */
  public static Path slotRoot(int sessionCount, int slot, Path base, String editionSegment) {
    // Checked before the count, so a bad slot fails even in single-session mode.
    if (slot < 1) {
      throw new IllegalArgumentException("slot must be >= 1, got " + slot);
    }
    if (sessionCount <= 1) {
      return null;
    }
    Path root = (editionSegment != null && !editionSegment.isEmpty())
        ? base.resolve(editionSegment)
        : base;
    // Example: 3 sessions, slot 2, base /data and edition "ed" give /data/ed/slot-2/rms; a null or
    // empty edition gives /data/slot-2/rms.
    return root.resolve("slot-" + slot).resolve("rms");
  }
}
