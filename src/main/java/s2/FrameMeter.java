/*
 * Debug frame meter, active only when the system property nso.hud.debug is "true". Each frame
 * reports its start and work time through sample and its paint time through paintMs. draw paints
 * the rounded frames-per-second of the last window in green at the top right. Samples also fill
 * period, update and paint histograms with 1 ms buckets, which are cleared each window.
 */
package s2;

import s2.javax.microedition.lcdui.Font;
import s2.javax.microedition.lcdui.Graphics;

public final class FrameMeter {
	public static final boolean DRAW = "true".equals(System.getProperty("nso.hud.debug"));
	public static final boolean LOG = false;

	private static final int BUCKETS = 128;
	private static final int TOP_RIGHT = 24;
	private static final long WINDOW_MS = 1000L;
	private static final long GAP_MS = 4000L;

	private static final int[] histPeriod = new int[BUCKETS];
	private static final int[] histUpdate = new int[BUCKETS];
	private static final int[] histPaint = new int[BUCKETS];
	private static volatile String fpsText = "--";
	private static Font small;

	private static long lastStart = -1L, secondStart = -1L;
	private static int frames;
	private static long lastPaintMs;

	private FrameMeter() {}

	public static void paintMs(long ms) { if (!DRAW) return; lastPaintMs = ms < 0L ? 0L : ms; }

	public static void sample(long startMs, long workMs) {
		if (!DRAW) return;
		long window = startMs - secondStart, period = startMs - lastStart;
		// A first sample, time going backwards, or a window of 4 s or more restarts measurement
		// instead of counting stale frames.
		if (secondStart < 0L || period < 0L || window < 0L || window >= GAP_MS) { reset(startMs); return; }
		// Update time is work minus paint, so the paint time from paintMs must be set before this
		// sample.
		bucket(histPeriod, period); bucket(histPaint, lastPaintMs); bucket(histUpdate, workMs - lastPaintMs);
		lastStart = startMs; frames++;
		if (window >= WINDOW_MS) rollover(startMs);
	}

	/**
	 * Saves translation, clip, color and font, draws in untranslated full-screen coordinates, then
	 * restores them all; returns the text drawn.
	 */
	public static String draw(Graphics g, int w, int h) {
		if (!DRAW) return null;
		String s = fpsText;
		int tx = g.getTranslateX(), ty = g.getTranslateY(), cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight(), col = g.getColor();
		Font prev = g.getFont();
		g.translate(-tx, -ty); g.setClip(0, 0, w, h);
		if (small == null) small = Font.getFont(0, 0, 8);
		g.setFont(small); g.setColor(0x00ff00); g.drawString(s, w - 1, 0, TOP_RIGHT);
		g.setFont(prev); g.setColor(col); g.translate(tx, ty); g.setClip(cx, cy, cw, ch);
		return s;
	}

	/**
	 * Clamps to buckets 0..127, e.g. -5 goes to bucket 0 and 300 to bucket 127.
	 */
	private static void bucket(int[] hist, long v) { int i = v <= 0 ? 0 : (v >= BUCKETS - 1 ? BUCKETS - 1 : (int) v); hist[i]++; }

	private static int pct(int[] hist, int total, int permille) {
		// Rounds the needed count up, e.g. 50 samples at 900 permille need 45, and at least one
		// sample is always needed.
		int need = (total * permille + 999) / 1000; if (need < 1) need = 1;
		int acc = 0;
		for (int i = 0; i < BUCKETS; i++) { acc += hist[i]; if (acc >= need) return i; }
		return BUCKETS - 1;
	}

	private static void rollover(long now) {
		long window = now - secondStart; if (window < 1) window = 1;
		// Rounded rate, e.g. 59 frames over 1010 ms gives (59000 + 505) / 1010 = 58.
		int fps = (int) ((frames * WINDOW_MS + (window >> 1)) / window);
		fpsText = Integer.toString(fps); frames = 0; secondStart = now;
		clear(histPeriod); clear(histUpdate); clear(histPaint);
	}

	private static void reset(long now) { lastStart = secondStart = now; frames = 0; lastPaintMs = 0; clear(histPeriod); clear(histUpdate); clear(histPaint); }
	private static void clear(int[] hist) { for (int i = 0; i < BUCKETS; i++) hist[i] = 0; }
}
