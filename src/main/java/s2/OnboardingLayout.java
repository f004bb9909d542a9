package s2;

import java.util.Vector;

/** Pure layout math of the first-run surface. */
public final class OnboardingLayout {

  /** Font slots; the renderer maps them onto concrete fonts. */
  public static final int F_SMALL = 0;
  public static final int F_BOLD = 1;
  public static final int F_TITLE = 2;

  /** Minimum action height on touch hosts. */
  public static final int TOUCH_HIT = 44;
  /** Absolute action-button height floor. */
  public static final int TOUCH_FLOOR = 30;
  /** Width from which the layout counts as wide. */
  public static final int WIDE_MIN_W = 480;
  /** Minimum screen width/height for showing the QR. */
  public static final int QR_MIN_W = 320;
  public static final int QR_MIN_H = 240;
  /** Bottom text-command hit height on touch and keypad hosts. */
  public static final int BAR_TOUCH = 26;
  public static final int BAR_KEYPAD = 24;

  /** Logo tiers, largest first. */
  public static final int[] LOGO_SIZES = {128, 88, 56};
  /** QR tiers, largest first. */
  public static final int[] QR_SIZES = {111, 74};

  private OnboardingLayout() {}

  public static boolean isWide(int screenW, int screenH) {
    return screenW > screenH && screenW >= WIDE_MIN_W;
  }

  public static int border(int screenW) {
    // Wide screens (480 px and up) get thicker borders; all narrower ones get 1 px.
    return screenW >= WIDE_MIN_W ? 2 : 1;
  }

  public static int shadow(int screenW) {
    return screenW >= WIDE_MIN_W ? 3 : 2;
  }

  public static int margin(int screenW) {
    // Three tiers: 480 and up gives 14, 240 to 479 gives 8, below 240 gives 4.
    return screenW >= WIDE_MIN_W ? 14 : (screenW >= 240 ? 8 : 4);
  }

  public static int pad(int screenW) {
    return screenW >= WIDE_MIN_W ? 10 : (screenW >= 240 ? 6 : 4);
  }

  /** The bottom-bar command's hit height: touch hosts get the taller target. */
  public static int bar(boolean touch) {
    return touch ? BAR_TOUCH : BAR_KEYPAD;
  }

  /**
   * Whether the bottom text command is usable: only on touch hosts, and only when the hit rect
   * {x, y, w, h} is at least 24x26 and lies fully inside the screen.
   */
  public static boolean textCommandUsable(boolean touch, int screenW, int screenH, int[] cmd) {
    // The 24 and 26 minimums match BAR_KEYPAD and BAR_TOUCH; a null or malformed rect is treated
    // as unusable.
    return touch
        && cmd != null
        && cmd.length == 4
        && cmd[0] >= 0
        && cmd[1] >= 0
        && cmd[2] >= 24
        && cmd[3] >= 26
        && cmd[0] + cmd[2] <= screenW
        && cmd[1] + cmd[3] <= screenH;
  }

  /** Hit rect {x, y, w, h} for a bottom command; shared so paint and tap never disagree. */
  public static int[] barCommand(int screenW, int screenH, int textW, boolean right) {
    // Fixed at 26, matching BAR_TOUCH, regardless of host type.
    int barH = 26;
    // Capped at half the screen less the margin, so left and right commands never overlap. For 240
    // px and 200 px text: min(112, 212) = 112.
    int w = Math.min(screenW / 2 - margin(screenW), textW + 2 * pad(screenW));
    int x = right ? screenW - margin(screenW) - w : margin(screenW);
    return new int[] {x, screenH - barH, w, barH};
  }

  /** Line height: font height + 1px leading. */
  public static int line(OnboardingMetrics metrics, int font) {
    return metrics.height(font) + 1;
  }

  public static int maxWidth(OnboardingMetrics metrics, int font, String[] lines) {
    int widest = 0;
    for (int i = 0; i < lines.length; i++) {
      int w = metrics.width(font, lines[i]);
      if (w > widest) widest = w;
    }
    return widest;
  }

  /** Greedy word wrap with a char-split fallback for words wider than the line. */
  public static String[] wrap(OnboardingMetrics metrics, int font, String text, int maxW) {
    if (text == null) text = "";
    // Clamped so the char-split loop always has a positive target width.
    if (maxW < 1) maxW = 1;
    Vector out = new Vector();
    String cur = "";
    int i = 0;
    // Uses <= so the final word after the last space is processed; consecutive spaces produce
    // empty words.
    while (i <= text.length()) {
      int j = i;
      while (j < text.length() && text.charAt(j) != ' ') j++;
      String word = text.substring(i, j);
      String trial = cur.length() == 0 ? word : cur + " " + word;
      if (metrics.width(font, trial) <= maxW) {
        cur = trial;
      } else {
        if (cur.length() > 0) out.addElement(cur);
        cur = word;
        while (metrics.width(font, cur) > maxW && cur.length() > 1) {
          int k = cur.length() - 1;
          while (k > 1 && metrics.width(font, cur.substring(0, k)) > maxW) k--;
          out.addElement(cur.substring(0, k));
          cur = cur.substring(k);
        }
      }
      i = j + 1;
    }
    // Empty input still yields one empty line, so callers always get at least one line.
    if (cur.length() > 0 || out.size() == 0) out.addElement(cur);
    String[] lines = new String[out.size()];
    for (int k = 0; k < lines.length; k++) lines[k] = (String) out.elementAt(k);
    return lines;
  }

  public static int actionHeight(boolean touch, int contentH, int pad) {
    int h = contentH + 2 * pad;
    return (touch && h < TOUCH_HIT) ? TOUCH_HIT : h;
  }

  /**
   * When content overflows, shrinks the tallest block still above its floor by one px at a time.
   * Returns the excess that could not be removed.
   */
  public static int shrink(int[] heights, int[] floors, int excess) {
    // Ties go to the lowest index, since only a strictly taller block replaces the pick.
    while (excess > 0) {
      int pick = -1;
      for (int i = 0; i < heights.length; i++) {
        if (heights[i] > floors[i] && (pick < 0 || heights[i] > heights[pick])) pick = i;
      }
      // Every block is at its floor; the rest of the excess is returned.
      if (pick < 0) break;
      heights[pick]--;
      excess--;
    }
    return excess;
  }

  /** Returns the first (largest) tier that fits {@code maxFit}, or 0 when none fits. */
  public static int pickSize(int[] tiers, int maxFit) {
    for (int i = 0; i < tiers.length; i++) {
      if (tiers[i] <= maxFit) return tiers[i];
    }
    return 0;
  }
}
