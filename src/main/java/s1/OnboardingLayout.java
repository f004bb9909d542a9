package s1;

import java.util.Vector;

/**
 * Shared layout sizing for the first-run onboarding scenes: wide/narrow decision,
 * text wrapping and action sizing.
 */
public final class OnboardingLayout {
	/**
	 * Font ids shared with OnboardingUi, which maps them to concrete fonts.
	 */
	public static final int F_SMALL = 0, F_BOLD = 1, F_TITLE = 2;
	public static final int TOUCH_HIT = 44, TOUCH_FLOOR = 30;
	public static final int WIDE_MIN_W = 480, QR_MIN_W = 320, QR_MIN_H = 240;
	public static final int BAR_TOUCH = 26, BAR_KEYPAD = 24;
	public static final int[] LOGO_SIZES = {128, 88, 56};
	public static final int[] QR_SIZES = {111, 74};

	private OnboardingLayout() {}

	/** Wide layout needs a landscape canvas at least {@link #WIDE_MIN_W} wide. */
	public static boolean isWide(int w, int h) {
		// Square or portrait canvases are never wide, whatever their width.
		return w > h && w >= WIDE_MIN_W;
	}

	public static int border(int w) {
		return w >= WIDE_MIN_W ? 2 : 1;
	}

	public static int shadow(int w) {
		return w >= WIDE_MIN_W ? 3 : 2;
	}

	public static int margin(int w) {
		// Three width tiers: 480 and up, 240 to 479, below 240.
		return w >= WIDE_MIN_W ? 14 : w >= 240 ? 8 : 4;
	}

	public static int pad(int w) {
		return w >= WIDE_MIN_W ? 10 : w >= 240 ? 6 : 4;
	}

	public static int bar(boolean touch) {
		return touch ? BAR_TOUCH : BAR_KEYPAD;
	}

	/** True on touch when the rect [left, top, width, height] is large enough and lies
	 *  inside the w x h canvas; a missing or malformed rect gives false. */
	public static boolean textCommandUsable(boolean touch, int w, int h, int[] r) {
		// The width floor is 24 while the height floor is BAR_TOUCH (26); non-touch always gives
		// false.
		return touch && r != null && r.length == 4 && r[0] >= 0 && r[1] >= 0 && r[2] >= 24
				&& r[3] >= BAR_TOUCH && r[0] + r[2] <= w && r[1] + r[3] <= h;
	}

	/** Bottom-bar command rect [x, y, width, height], anchored at the left or right margin. */
	public static int[] barCommand(int w, int h, int textW, boolean right) {
		// Width is capped at half the canvas less a margin so left and right commands cannot
		// overlap; at w=240 and textW=200 that is 120-8=112.
		int bw = Math.min(w / 2 - margin(w), textW + 2 * pad(w));
		int x = right ? w - margin(w) - bw : margin(w);
		return new int[] {x, h - BAR_TOUCH, bw, BAR_TOUCH};
	}

	/** Font line pitch used by both wrapped text and explicit pre-wrapped groups. */
	public static int line(OnboardingMetrics m, int font) {
		// One pixel of leading is added to the font height.
		return m.height(font) + 1;
	}

	public static int maxWidth(OnboardingMetrics m, int font, String[] lines) {
		int mx = 0;
		for (int i = 0; i < lines.length; i++) {
			int w = m.width(font, lines[i]);
			if (w > mx) mx = w;
		}
		return mx;
	}

	/** Shared greedy word wrap on spaces; a single overlong token is sliced as a last resort. */
	public static String[] wrap(OnboardingMetrics m, int font, String s, int maxW) {
		// Null text wraps like empty text and yields one empty line.
		if (s == null) s = "";
		if (maxW < 1) maxW = 1;
		Vector out = new Vector();
		String cur = "";
		// The loop runs to i == length so the final word, or a trailing empty word, is handled
		// too.
		for (int i = 0, n; i <= s.length(); i = n + 1) {
			for (n = i; n < s.length() && s.charAt(n) != ' '; n++) {}
			String word = s.substring(i, n);
			String trial = cur.length() == 0 ? word : cur + ' ' + word;
			if (m.width(font, trial) <= maxW) {
				cur = trial;
				continue;
			}
			if (cur.length() > 0) out.addElement(cur);
			cur = word;
			// An overlong word is cut at the longest prefix that fits, but never below one
			// character, so the loop always advances even when nothing fits.
			while (m.width(font, cur) > maxW && cur.length() > 1) {
				int end = cur.length() - 1;
				while (end > 1 && m.width(font, cur.substring(0, end)) > maxW) end--;
				out.addElement(cur.substring(0, end));
				cur = cur.substring(end);
			}
		}
		// At least one line is always returned.
		if (cur.length() > 0 || out.size() == 0) out.addElement(cur);
		String[] lines = new String[out.size()];
		for (int i = 0; i < lines.length; i++) lines[i] = (String) out.elementAt(i);
		return lines;
	}

	public static int actionHeight(boolean touch, int contentH, int pad) {
		int h = contentH + 2 * pad;
		// Touch actions are raised to the 44-pixel hit size; keypad actions keep their natural
		// height.
		return touch && h < TOUCH_HIT ? TOUCH_HIT : h;
	}

	/** Take pixels one at a time from the tallest section above its floor; returns the unmet rest. */
	public static int shrink(int[] sections, int[] floors, int deficit) {
		// Ties go to the lowest index; sections at or below their floor are never touched, and
		// arrays must be the same length.
		while (deficit > 0) {
			int best = -1;
			for (int i = 0; i < sections.length; i++) {
				if (sections[i] > floors[i] && (best < 0 || sections[i] > sections[best]))
					best = i;
			}
			if (best < 0) break;
			sections[best]--;
			deficit--;
		}
		return deficit;
	}

	public static int pickSize(int[] sizes, int budget) {
		// Sizes must be ordered largest first; 0 means none fits the budget.
		for (int i = 0; i < sizes.length; i++) if (sizes[i] <= budget) return sizes[i];
		return 0;
	}
}
