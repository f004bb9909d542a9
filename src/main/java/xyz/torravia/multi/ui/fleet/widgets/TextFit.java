package xyz.torravia.multi.ui.fleet.widgets;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

/** Cắt bớt có dấu … cho vừa chiều rộng (không wrap); trả chuỗi rỗng nếu không vừa. */
public final class TextFit {

	private static final String ELLIPSIS = "…";

	private TextFit() {
	}

	/**
	 * Returns the text unchanged if it fits, otherwise the longest prefix with "…" that fits, or
	 * "" when even that is too wide.
	 */
	public static String ellipsize(FleetTextCache c, BitmapFont font, String text, float maxWidth) {
		if (text == null || text.isEmpty()) {
			return "";
		}
		if (c.width(font, text) <= maxWidth) {
			return text;
		}
		int lo = 0;
		int hi = text.length() - 1;
		// Binary search for the longest prefix length lo whose prefix plus ellipsis fits; mid
		// rounds up so lo always advances.
		while (lo < hi) {
			int mid = (lo + hi + 1) >>> 1;
			if (c.width(font, text.substring(0, mid) + ELLIPSIS) <= maxWidth) {
				lo = mid;
			} else {
				hi = mid - 1;
			}
		}
		// Trimming can only shorten the result, but the width is re-checked since lo may be 0 and
		// the ellipsis alone may not fit.
		String cut = text.substring(0, lo).trim() + ELLIPSIS;
		return c.width(font, cut) <= maxWidth ? cut : "";
	}
}
