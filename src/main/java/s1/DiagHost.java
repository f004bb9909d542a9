package s1;

/**
 * Host-supplied configuration lines for a diagnostic report, bounded to
 * {@link #MAX_BYTES} UTF-8 bytes and cut at a line boundary.
 */
public final class DiagHost {

  /** Byte budget for the host section. */
  public static final int MAX_BYTES = 4096;

  /**
   * Passed unchanged into each new report as its surface field.
   */
  public static int surface = 0;
  public static DiagHostProvider provider = null;

  private DiagHost() {
  }

  /**
   * The provider's lines bounded to {@link #MAX_BYTES}, or {@code ""} when
   * there is no provider or it fails.
   */
  public static String host() {
    try {
      DiagHostProvider current = provider;
      if (current == null) return "";
      return bound(current.host(MAX_BYTES), MAX_BYTES);
    } catch (Throwable t) {
      return "";
    }
  }

  /** The longest prefix of whole lines whose UTF-8 size fits maxBytes. */
  static String bound(String raw, int maxBytes) {
    // Nothing fits an empty or non-positive budget.
    if (raw == null || raw.length() == 0 || maxBytes <= 0) return "";
    int used = 0;
    int end = 0;
    int length = raw.length();
    while (end < length) {
      char c = raw.charAt(end);
      int width;
      int chars = 1;
      // Widths match UTF-8 encoding: 1, 2 or 3 bytes per char, and 4 for a valid surrogate pair.
      if (c < 0x80) {
        width = 1;
      } else if (c < 0x800) {
        width = 2;
      } else if (c >= 0xD800 && c <= 0xDBFF && end + 1 < length
          && raw.charAt(end + 1) >= 0xDC00 && raw.charAt(end + 1) <= 0xDFFF) {
        width = 4;
        chars = 2;
      } else {
        width = 3;
      }
      // Stops at the first character that would overflow, so a pair is never split.
      if (used + width > maxBytes) break;
      used += width;
      end += chars;
    }
    // Cuts back to the last newline inside the fitting prefix. For example, "ab\nc" with maxBytes
    // 3 gives "ab\n". Text that fits whole is kept as is; otherwise, text with no newline in range gives "".
    if (end == length) return raw;
    int cut = raw.lastIndexOf('\n', end - 1);
    if (cut < 0) return "";
    return raw.substring(0, cut + 1);
  }
}
