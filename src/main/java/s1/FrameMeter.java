package s1;

import s1.javax.microedition.lcdui.Font;
import s1.javax.microedition.lcdui.Graphics;

/**
 * FPS HUD drawn at the top-right in a small green font. Every entry point returns early unless
 * {@link #DRAW}, which is enabled by {@code -Dnso.hud.debug=true}. The shown value is the number of
 * frames per completed 1000 ms window and reads "--" until the first window closes. Each window also
 * fills period / update / paint histograms.
 */
public final class FrameMeter {
	public static final boolean DRAW = "true".equals(System.getProperty("nso.hud.debug"));

	public static final boolean LOG = false;

	private static final long WINDOW_MS = 1000L;
	/**
	 * A gap of four windows (4000 ms) or more restarts measurement rather than counting the stall.
	 */
	private static final long GAP_MS = WINDOW_MS * 4L;

	private static final int FONT_SIZE = 8;
	// right | top anchor
	private static final int TOP_RIGHT = 24;

	// One bucket per ms; the last bucket collects everything from 127 ms up.
	private static final int BUCKETS = 128;
	private static final int[] histPeriod = new int[BUCKETS]; // gap between consecutive frame starts
	private static final int[] histUpdate = new int[BUCKETS]; // frame work minus paint time
	private static final int[] histPaint = new int[BUCKETS]; // paint time
	private static volatile String fpsText = "--";
	private static Font small;

	private static long lastStart = -1L;
	private static long secondStart = -1L;
	private static int frames;
	private static long lastPaintMs;

	private FrameMeter() {
	}

	/** Report how long this frame's paint took, before the frame is sampled. */
	public static void paintMs(long ms) {
		if (!DRAW) {
			return;
		}
		// Negative paint times count as 0.
		lastPaintMs = ms < 0 ? 0 : ms;
	}

	/** Record one frame from its start time and work duration. */
	public static void sample(long bodyStart, long bodyMs) {
		if (!DRAW) {
			return;
		}
		long elapsed = bodyStart - secondStart;
		long period = bodyStart - lastStart;
		// On the first sample, a clock going backwards, or a long gap, this resets and drops the
		// frame.
		if (secondStart < 0 || period < 0 || elapsed < 0 || elapsed >= GAP_MS) {
			reset(bodyStart);
			return;
		}

		bucket(histPeriod, period);
		bucket(histPaint, lastPaintMs);
		// Update time is work minus paint; if negative, it lands in bucket 0.
		bucket(histUpdate, bodyMs - lastPaintMs);
		lastStart = bodyStart;
		frames++;

		// The window closes on the first frame at or past 1000 ms, so it may run long. rollover
		// scales by the real elapsed time.
		if (elapsed >= WINDOW_MS) {
			rollover(bodyStart);
		}
	}

	/**
	 * Draws the line and returns the current fps string, or {@code null} when disabled. The translate,
	 * clip, colour and font are reset for drawing and restored afterwards.
	 */
	public static String draw(Graphics g, int width, int height) {
		if (!DRAW) {
			return null;
		}
		String text = fpsText;

		int translateX = g.getTranslateX();
		int translateY = g.getTranslateY();
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		int colour = g.getColor();
		Font savedFont = g.getFont();
		// Drawing uses screen coordinates. Translate and clip are restored below.
		g.translate(-translateX, -translateY);
		g.setClip(0, 0, width, height);
		if (small == null) {
			small = Font.getFont(0, 0, FONT_SIZE);
		}
		g.setFont(small);
		g.setColor(0x00ff00);
		g.drawString(text, width - 1, 0, TOP_RIGHT);
		g.setFont(savedFont);
		g.setColor(colour);
		g.translate(translateX, translateY);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		return text;
	}

	private static void bucket(int[] histogram, long ms) {
		int i;
		if (ms <= 0) {
			i = 0;
		} else if (ms >= BUCKETS - 1L) {
			i = BUCKETS - 1;
		} else {
			i = (int) ms;
		}
		histogram[i]++;
	}

	/** Percentile permille (1000 = P100) from a histogram; the overflow bucket reads as BUCKETS-1. */
	private static int pct(int[] histogram, int n, int permille) {
		// Ceiling of n*permille/1000, at least 1. For example, n=50 and permille=950 give 48, the
		// bucket of the 48th smallest sample.
		int target = (n * permille + 999) / 1000;
		if (target < 1) {
			target = 1;
		}
		int cum = 0;
		for (int i = 0; i < BUCKETS; i++) {
			cum += histogram[i];
			if (cum >= target) {
				return i;
			}
		}
		return BUCKETS - 1;
	}

	private static void rollover(long now) {
		long elapsed = now - secondStart;
		if (elapsed < 1L) {
			elapsed = 1L;
		}
		// Rounded to nearest. For example, 61 frames over 1016 ms gives (61000+508)/1016 = 60.
		int fps = (int) ((frames * WINDOW_MS + (elapsed >> 1)) / elapsed);
		fpsText = Integer.toString(fps);
		frames = 0;
		secondStart = now;
		clear(histPeriod);
		clear(histUpdate);
		clear(histPaint);
	}

	private static void reset(long now) {
		lastStart = now;
		secondStart = now;
		frames = 0;
		lastPaintMs = 0L;
		clear(histPeriod);
		clear(histUpdate);
		clear(histPaint);
	}

	private static void clear(int[] histogram) {
		for (int i = 0; i < BUCKETS; i++) {
			histogram[i] = 0;
		}
	}
}
