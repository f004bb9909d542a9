/*
 * Computes the first-run panel's geometry from canvas size and touch mode. It covers size-tiered
 * margins, padding, borders and shadows, bottom-bar command rectangles, word wrapping measured
 * through an OnboardingMetrics, and sharing out height when content overflows. Every method is
 * static and keeps no state, so any metrics implementation can be used. The image size tables run
 * largest first, so pickSize returns the biggest size that fits.
 */
package s3;

import java.util.Vector;

/**
 * Pure layout rules for the first-run panel, in integer pixels of the logical canvas.
 */
public final class OnboardingLayout {
    public static final int F_SMALL = 0;
    public static final int F_BOLD = 1;
    public static final int F_TITLE = 2;
    public static final int TOUCH_HIT = 44;
    public static final int TOUCH_FLOOR = 30;
    public static final int WIDE_MIN_W = 480;
    public static final int QR_MIN_W = 320;
    public static final int QR_MIN_H = 240;
    public static final int BAR_TOUCH = 26;
    public static final int BAR_KEYPAD = 24;
    public static final int[] LOGO_SIZES = {128, 88, 56};
    public static final int[] QR_SIZES = {111, 74};

    private OnboardingLayout() { }

    /**
     * Needs landscape and at least 480 wide, so a 480 by 480 canvas is not wide.
     */
    public static boolean isWide(int w, int h) {
        return w > h && w >= WIDE_MIN_W;
    }

    public static int border(int w) {
        return w >= WIDE_MIN_W ? 2 : 1;
    }

    public static int shadow(int w) {
        return w >= WIDE_MIN_W ? 3 : 2;
    }

    /**
     * Three tiers: 480 and wider gets 14, 240 to 479 gets 8, anything narrower gets 4.
     */
    public static int margin(int w) {
        return w >= WIDE_MIN_W ? 14 : w >= 240 ? 8 : 4;
    }

    public static int pad(int w) {
        return w >= WIDE_MIN_W ? 10 : w >= 240 ? 6 : 4;
    }

    public static int bar(boolean touch) {
        return touch ? BAR_TOUCH : BAR_KEYPAD;
    }

    /**
     * A caller-supplied rect {x, y, w, h} is usable only on touch. It must also be at least 24
     * wide and 26 tall and lie wholly inside the w by h canvas.
     */
    public static boolean textCommandUsable(boolean touch, int w, int h, int[] rect) {
        return touch && rect != null && rect.length == 4
                && rect[0] >= 0 && rect[1] >= 0
                && rect[2] >= BAR_KEYPAD && rect[3] >= BAR_TOUCH
                && rect[0] + rect[2] <= w && rect[1] + rect[3] <= h;
    }

    /**
     * Example: w=320 gives margin 8 and pad 6. With textW=40 the width is min(152, 52)=52, so a
     * right command is {260, h-26, 52, 26}. The half-width cap keeps a left and a right command
     * from overlapping.
     */
    public static int[] barCommand(int w, int h, int textW, boolean right) {
        int width = Math.min(w / 2 - margin(w), textW + 2 * pad(w));
        int x = right ? w - margin(w) - width : margin(w);
        return new int[]{x, h - BAR_TOUCH, width, BAR_TOUCH};
    }

    public static int line(OnboardingMetrics m, int font) {
        // One pixel of spacing between lines.
        return m.height(font) + 1;
    }

    public static int maxWidth(OnboardingMetrics m, int font, String[] lines) {
        int widest = 0;
        for (int i = 0; i < lines.length; i++) {
            int lineWidth = m.width(font, lines[i]);
            if (lineWidth > widest) widest = lineWidth;
        }
        return widest;
    }

    /**
     * Word-wraps text to maxW at spaces; a word wider than maxW is split into pieces that fit.
     */
    public static String[] wrap(OnboardingMetrics m, int font, String text, int maxW) {
        // Null text wraps as empty text, and a maxW below 1 is raised to 1, so the splitting below
        // always has a positive target.
        if (text == null) text = "";
        if (maxW < 1) maxW = 1;
        Vector out = new Vector();
        String current = "";
        int start = 0;
        // Runs once past the last space so the final word is processed; start reaching length+1
        // ends the loop.
        while (start <= text.length()) {
            int end = start;
            while (end < text.length() && text.charAt(end) != ' ') end++;
            String word = text.substring(start, end);
            String candidate = current.length() == 0 ? word : current + " " + word;
            if (m.width(font, candidate) <= maxW) {
                current = candidate;
            } else {
                if (current.length() > 0) out.addElement(current);
                current = word;
                // Splits an over-wide word by trimming its head from the end until it fits. Each
                // piece keeps at least one character, so a glyph wider than maxW cannot loop
                // forever.
                while (m.width(font, current) > maxW && current.length() > 1) {
                    int cut = current.length() - 1;
                    while (cut > 1 && m.width(font, current.substring(0, cut)) > maxW) cut--;
                    out.addElement(current.substring(0, cut));
                    current = current.substring(cut);
                }
            }
            start = end + 1;
        }
        // Empty input still yields one empty line, so callers always get at least one element.
        if (current.length() > 0 || out.size() == 0) out.addElement(current);
        String[] lines = new String[out.size()];
        for (int i = 0; i < lines.length; i++) lines[i] = (String) out.elementAt(i);
        return lines;
    }

    /**
     * On touch, a short action is raised to the 44 px hit target: contentH 12 with pad 6 gives 24,
     * returned as 44 on touch and 24 on keypad.
     */
    public static int actionHeight(boolean touch, int contentH, int pad) {
        int natural = contentH + 2 * pad;
        return touch && natural < TOUCH_HIT ? TOUCH_HIT : natural;
    }

    /**
     * Takes one pixel at a time from the tallest height still above its floor until the excess
     * is absorbed; returns the excess that could not be absorbed.
     */
    public static int shrink(int[] heights, int[] floors, int excess) {
        // Example: heights {50,40}, floors {30,30}, excess 12. Ten pixels come off the first
        // height, then ties go to the lower index, ending at {39,39} with 0 returned. heights and
        // floors must have the same length.
        for (; excess > 0; excess--) {
            int pick = -1;
            for (int i = 0; i < heights.length; i++) {
                if (heights[i] > floors[i] && (pick < 0 || heights[i] > heights[pick])) pick = i;
            }
            if (pick < 0) break;
            heights[pick]--;
        }
        return excess;
    }

    /**
     * Returns the first size not larger than limit, or 0 when none fits.
     */
    public static int pickSize(int[] sizes, int limit) {
        // Sizes are scanned in order, so with the descending tables the largest fitting size wins:
        // LOGO_SIZES with limit 100 gives 88.
        for (int i = 0; i < sizes.length; i++) if (sizes[i] <= limit) return sizes[i];
        return 0;
    }
}
