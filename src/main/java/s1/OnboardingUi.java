/*
 * Supplies the onboarding palette, maps layout font codes and tone codes to concrete fonts, and
 * draws text, framed boxes, buttons, checkboxes and icons from filled rectangles. The singleton
 * METRICS implements OnboardingMetrics, so OnboardingLayout measures with the same fonts this
 * class draws with. Logo and QR images are loaded lazily per listed size and cached until
 * release() drops them. Pointer and dialog state are read from GameCanvas statics.
 */
package s1;

import s1.javax.microedition.lcdui.Image;

/**
 * Drawing primitives, fonts and input helpers shared by the first-run onboarding scenes.
 */
public final class OnboardingUi implements OnboardingMetrics {
	public static final int GROUND = 0x08090C;
	public static final int PANEL = 0x0D0E12;
	public static final int RAISED = 0x141821;
	public static final int BORDER = 0x2A3344;
	public static final int DIVIDER = 0x1B2230;
	public static final int AMBER = 0xFCD34D;
	public static final int AMBER_SHADOW = 0xB8901F;
	public static final int INK = 0xF4F4F5;
	public static final int MUTED = 0xA3ADBF;
	public static final int ERROR_BORDER = 0xC2410C;
	public static final int SHADOW = 0x050608;

	/**
	 * Tone codes choose a color variant in fontFor; titles ignore the tone, and bold text has no
	 * muted variant, so T_MUTED falls back to white.
	 */
	public static final int T_INK = 0, T_MUTED = 1, T_AMBER = 2, T_DARK = 3;
	public static final OnboardingUi METRICS = new OnboardingUi();
	/**
	 * Indexed in step with LOGO_SIZES; a slot stays null until that size is first requested.
	 */
	private static Image[] logos = new Image[OnboardingLayout.LOGO_SIZES.length];
	/** Invitation QR images, loaded on first use. */
	private static Image[] qrs = new Image[OnboardingLayout.QR_SIZES.length];

	private OnboardingUi() {}

	@Override
	public int width(int font, String s) {
		return metricFont(font).getWidth(s);
	}

	@Override
	public int height(int font) {
		return metricFont(font).getHeight();
	}

	/**
	 * Measurement ignores tone: one font per size code, and any code other than F_SMALL or F_BOLD
	 * measures as tahoma_8b, matching how titles are drawn.
	 */
	private static mFont metricFont(int font) {
		if (font == OnboardingLayout.F_SMALL) return mFont.tahoma_7_white;
		return font == OnboardingLayout.F_BOLD ? mFont.tahoma_7b_white : mFont.tahoma_8b;
	}

	private static mFont fontFor(int font, int tone) {
		if (font == OnboardingLayout.F_TITLE) return mFont.tahoma_8b;
		if (font == OnboardingLayout.F_SMALL) {
			switch (tone) {
				case T_MUTED: return mFont.tahoma_7_muted;
				case T_AMBER: return mFont.tahoma_7_amber;
				case T_DARK: return mFont.tahoma_7;
				default: return mFont.tahoma_7_white;
			}
		}
		switch (tone) {
			case T_AMBER: return mFont.tahoma_7b_amber;
			case T_DARK: return mFont.tahoma_7b_dark;
			default: return mFont.tahoma_7b_white;
		}
	}

	public static void text(mGraphics g, int font, int tone, String s, int x, int y, int align) {
		fontFor(font, tone).drawString(g, s, x, y, align);
	}

	public static void lines(mGraphics g, int font, int tone, String[] l, int x, int y, int align) {
		int pitch = OnboardingLayout.line(METRICS, font);
		for (int i = 0; i < l.length; i++) text(g, font, tone, l[i], x, y + i * pitch, align);
	}

	/**
	 * The +1 rounds the top offset up; for example h=20 with two lines of pitch 9 gives block 18
	 * and an offset of (20-18+1)/2 = 1.
	 */
	public static void linesCentered(mGraphics g, int font, int tone, String[] l, int x, int top, int h,
			int align) {
		int block = l.length * OnboardingLayout.line(METRICS, font);
		lines(g, font, tone, l, x, top + (h - block + 1) / 2, align);
	}

	/**
	 * The total width counts the gap between characters but not after the last one, so the run is
	 * centered on cx.
	 */
	public static void spaced(mGraphics g, int font, int tone, String s, int cx, int y, int gap) {
		mFont f = fontFor(font, tone);
		int total = f.getWidth(s) + gap * (s.length() - 1), x = cx - total / 2;
		for (int i = 0; i < s.length(); i++) {
			String c = s.substring(i, i + 1);
			f.drawString(g, c, x, y, 0);
			x += f.getWidth(c) + gap;
		}
	}

	/**
	 * Trims one character at a time until the text plus the ellipsis fits; when even one character
	 * plus the ellipsis is too wide, the result still exceeds maxW.
	 */
	public static String fit(int font, String s, int maxW) {
		if (METRICS.width(font, s) <= maxW) return s;
		String t = s;
		while (t.length() > 1 && METRICS.width(font, t + "...") > maxW)
			t = t.substring(0, t.length() - 1);
		return t + "...";
	}

	public static void fill(mGraphics g, int x, int y, int w, int h, int rgb) {
		// This skip matters for frame, whose interior width and height become zero or negative
		// when the box is no wider than twice the border.
		if (w <= 0 || h <= 0) return;
		g.setColor(rgb);
		g.fillRect(x, y, w, h);
	}

	/** A box with a {@code bw}-pixel border in {@code border} around a {@code fill} interior. */
	public static void frame(mGraphics g, int x, int y, int w, int h, int bw, int border, int fill) {
		// The whole box is filled in the border color first, then the interior overdraws it,
		// leaving a bw-wide edge.
		fill(g, x, y, w, h, border);
		fill(g, x + bw, y + bw, w - 2 * bw, h - 2 * bw, fill);
	}

	public static void panel(mGraphics g, int x, int y, int w, int h, int bw, int shadow) {
		// The shadow is offset down and right and drawn first, so the panel covers all but its
		// lower-right edge.
		fill(g, x + shadow, y + shadow, w, h, SHADOW);
		frame(g, x, y, w, h, bw, BORDER, PANEL);
	}

	/**
	 * Draws a 2-pixel ring with a 1-pixel gap outside the rect, so it never touches the control's
	 * own border.
	 */
	public static void focusRing(mGraphics g, int x, int y, int w, int h) {
		fill(g, x - 3, y - 3, w + 6, 2, AMBER);
		fill(g, x - 3, y + h + 1, w + 6, 2, AMBER);
		fill(g, x - 3, y - 1, 2, h + 2, AMBER);
		fill(g, x + w + 1, y - 1, 2, h + 2, AMBER);
	}

	public static void primary(mGraphics g, int x, int y, int w, int h, int bw, int shadow,
			boolean focused, boolean pressed) {
		// The face is shadow pixels smaller than w x h; unpressed, it sits at x,y over an offset
		// shadow block, and pressed, it moves onto the shadow position so it looks pushed in.
		int front = w - shadow, hFront = h - shadow;
		if (pressed)
			frame(g, x + shadow, y + shadow, front, hFront, bw, GROUND, AMBER);
		else {
			fill(g, x + shadow, y + shadow, front, hFront, AMBER_SHADOW);
			frame(g, x, y, front, hFront, bw, GROUND, AMBER);
		}
		if (focused) focusRing(g, x, y, w, h);
	}

	public static void secondary(mGraphics g, int x, int y, int w, int h, int bw, boolean focused,
			boolean pressed) {
		frame(g, x, y, w, h, bw, focused ? AMBER : BORDER, pressed ? PANEL : RAISED);
		if (focused) focusRing(g, x, y, w, h);
	}

	public static void checkbox(mGraphics g, int x, int y, int side, boolean checked, boolean focused) {
		frame(g, x, y, side, side, 1, focused ? AMBER : BORDER, RAISED);
		// The mark is inset 3 pixels; with side 6 or less, fill skips it and nothing shows.
		if (checked) fill(g, x + 3, y + 3, side - 6, side - 6, AMBER);
	}

	/** Small "open externally" icon drawn from primitive lines inside a side x side box. */
	public static void externalIcon(mGraphics g, int x, int y, int side, int rgb) {
		g.setColor(rgb);
		g.fillRect(x, y + 3, 1, side - 3);
		g.fillRect(x, y + side - 1, side - 3, 1);
		g.fillRect(x + side - 4, y + 5, 1, side - 5);
		g.fillRect(x, y + 3, 3, 1);
		g.drawLine(x + 3, y + side - 4, x + side - 1, y);
		g.fillRect(x + side - 4, y, 4, 1);
		g.fillRect(x + side - 1, y, 1, 4);
	}

	public static Image logo(int size) {
		return sized(logos, OnboardingLayout.LOGO_SIZES, size, "/img/onboarding/logo-");
	}

	public static Image qr(int size) {
		return sized(qrs, OnboardingLayout.QR_SIZES, size, "/img/onboarding/qr-bat-dau-");
	}

	/**
	 * Only exact listed sizes resolve, and any other size gives null; a load that yields null is
	 * retried on the next call because the slot stays empty.
	 */
	private static Image sized(Image[] cache, int[] sizes, int size, String prefix) {
		for (int i = 0; i < sizes.length; i++) {
			if (sizes[i] != size) continue;
			if (cache[i] == null) cache[i] = GameCanvas.loadImage(prefix + size + ".png");
			return cache[i];
		}
		return null;
	}

	/** Draws nothing when the image is missing. */
	public static void drawImage(mGraphics g, Image image, int x, int y) {
		if (image != null) g.drawImage(image, x, y, 0);
	}

	/**
	 * Fresh empty arrays drop the cached images, so the next logo or qr call loads them again.
	 */
	public static void release() {
		logos = new Image[OnboardingLayout.LOGO_SIZES.length];
		qrs = new Image[OnboardingLayout.QR_SIZES.length];
	}

	/**
	 * tapped needs a click inside the rect; held below only needs the pointer to be down there.
	 */
	public static boolean tapped(int x, int y, int w, int h) {
		return GameCanvas.isPointerClick && GameCanvas.isPointerInRect(x, y, w, h);
	}

	public static boolean held(int x, int y, int w, int h) {
		return GameCanvas.isPointerDown && GameCanvas.isPointerInRect(x, y, w, h);
	}

	public static boolean inputBlocked() {
		return GameCanvas.currentDialog != null
				|| (GameCanvas.menu != null && GameCanvas.menu.showMenu);
	}

	/**
	 * Any failure, a missing property or an empty value gives an empty string rather than a bare
	 * "v".
	 */
	public static String versionText() {
		String v = null;
		try {
			v = GameMidlet.instance.getAppProperty("MIDlet-Version");
		} catch (Throwable ignored) {}
		return v == null || v.length() == 0 ? "" : "v" + v;
	}

	/**
	 * The label is cut to the rect width, drawn at the rect's horizontal center and centered
	 * vertically, then underlined one pixel below with a line as wide as the shown text.
	 */
	public static void barCommand(mGraphics g, int[] r, String label, boolean pressed) {
		int fh = METRICS.height(OnboardingLayout.F_SMALL);
		String shown = fit(OnboardingLayout.F_SMALL, label, r[2]);
		int tw = METRICS.width(OnboardingLayout.F_SMALL, shown), y = r[1] + (r[3] - fh) / 2;
		text(g, OnboardingLayout.F_SMALL, pressed ? T_INK : T_AMBER, shown, r[0] + r[2] / 2, y, 2);
		fill(g, r[0] + (r[2] - tw) / 2, y + fh + 1, tw, 1, AMBER);
	}
}
