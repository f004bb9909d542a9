package s1;

/** Destination for diagnostics status lines. */
public interface DiagUi {

  /**
   * Shows one status line. @param text The line.
   */
  void show(String text);
}
