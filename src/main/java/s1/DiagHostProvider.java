package s1;

/** Supplies host configuration lines for a diagnostic report. */
public interface DiagHostProvider {
  /**
   * Returned text may still exceed maxBytes, because DiagHost bounds it again.
   */
  String host(int maxBytes);
}
