/*
 * Times a hold: advance returns -1 while held, then the elapsed span once on release.
 */
package s2;

public final class HostHoldClock {

  private long heldSince;

  public long advance(boolean held, long now) {
    if (held) {
      if (heldSince == 0L) heldSince = now;
      return -1L;
    }
    if (heldSince == 0L) return 0L;
    long lasted = now - heldSince;
    heldSince = 0L;
    // A clock that moved backwards yields 0 instead of a negative span.
    return lasted < 0L ? 0L : lasted;
  }
}
