package s3;

import s3.javax.microedition.lcdui.Font;
import s3.javax.microedition.lcdui.Graphics;

/** Frame-time meter, drawn green in the top-right corner. It measures the
 *  draw-to-draw period and attributes it:
 *    - paint  = the paint() call's own time
 *    - update = the rest of the frame's work
 *
 *  The text shown is the average FPS over a fixed window (1 second).
 *  State is plain statics -- no per-frame allocation. */
public final class FrameMeter {
    /**
     * Read once at class load. When false, every public method returns immediately.
     */
    public static final boolean DRAW = "true".equals(System.getProperty("nso.hud.debug"));
    public static final boolean LOG = false;

    private static final int BUCKETS = 128;
    private static final int TOP_RIGHT = 24;
    private static final long WINDOW_MS = 1000L;       // label refresh period (average over this)
    private static final long GAP_MS = 4000L;      // a gap this long = pause/menu, reset the window

    private static final int[] histPeriod = new int[BUCKETS];
    private static final int[] histUpdate = new int[BUCKETS];
    private static final int[] histPaint = new int[BUCKETS];

    private static volatile String fpsText = "--";     // shown average, replaced once per window

    private static Font small;

    /**
     * -1 means no window has started, so the first sample resets.
     */
    private static long lastStart = -1, secondStart = -1;    // draw-to-draw period bookkeeping
    private static int frames;                               // frames counted this window
    private static long lastPaintMs;                         // paint time of the most recent frame

    private FrameMeter() {}

    /** Record how long this frame's paint() took. */
    public static void paintMs(long ms) {
        if (!DRAW) return;
        lastPaintMs = ms < 0 ? 0 : ms;
    }

    /** startMs = start of this frame, workMs = duration of its work. */
    public static void sample(long startMs, long workMs) {
        if (!DRAW) return;
        long elapsed = startMs - secondStart;                // time since the window began
        long period = startMs - lastStart;                   // draw-to-draw time
        // The first sample, a clock going backwards, or a gap of 4000 ms or more starts a new
        // window. That sample itself is not counted.
        if (secondStart < 0 || period < 0 || elapsed < 0 || elapsed >= GAP_MS) { reset(startMs); return; }
        bucket(histPeriod, period);                          // one period = one frame's total time
        long paint = lastPaintMs;
        bucket(histPaint, paint);
        // Update time is work minus paint. A negative result lands in bucket 0.
        bucket(histUpdate, workMs - paint);
        lastStart = startMs;
        frames++;
        if (elapsed >= WINDOW_MS) rollover(startMs);
    }

    /** Draws the current FPS text and restores the graphics state. Returns the
     *  text, or null when the meter is off. w/h are the logical size the text
     *  is aligned against. */
    public static String draw(Graphics g, int w, int h) {
        if (!DRAW) return null;
        String s = fpsText;
        int tx = g.getTranslateX(), ty = g.getTranslateY();
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        int col = g.getColor();
        Font prev = g.getFont();
        // Draws in untranslated coordinates with a full-size clip.
        g.translate(-tx, -ty);
        g.setClip(0, 0, w, h);
        // The font is created once and reused.
        if (small == null) small = Font.getFont(0, 0, 8);
        g.setFont(small);
        g.setColor(0x00FF00);
        g.drawString(s, w - 1, 0, TOP_RIGHT);
        g.setFont(prev);
        g.setColor(col);
        // Translation is restored before the clip because clip coordinates are relative to the
        // current translation.
        g.translate(tx, ty);
        g.setClip(cx, cy, cw, ch);
        return s;
    }

    /**
     * Clamps to 0..127 with one bucket per millisecond, so 127 also counts anything longer.
     */
    private static void bucket(int[] hist, long v) { hist[v <= 0 ? 0 : (v >= BUCKETS - 1 ? BUCKETS - 1 : (int) v)]++; }

    /**
     * Returns the smallest bucket whose cumulative count reaches ceil(total*permille/1000), with a
     * minimum of 1. Example: total 60, permille 950 gives need 57.
     */
    private static int pct(int[] hist, int total, int permille) {
        int need = (total * permille + 999) / 1000; if (need < 1) need = 1;
        int acc = 0; for (int i = 0; i < BUCKETS; i++) { acc += hist[i]; if (acc >= need) return i; }
        return BUCKETS - 1;
    }

    /** Fixed window elapsed: update the label with the average FPS over the
     *  whole window. */
    private static void rollover(long now) {
        long window = now - secondStart;
        if (window < 1) window = 1;
        // Rounded average. Example: 59 frames over 1010 ms gives (59000+505)/1010 = 58.
        int fps = (int) ((frames * 1000L + (window >> 1)) / window);
        fpsText = Integer.toString(fps);                 // update the label with the average
        // restart the window
        frames = 0; secondStart = now; clear(histPeriod); clear(histUpdate); clear(histPaint);
    }

    private static void reset(long now) {
        lastStart = now; secondStart = now; frames = 0; lastPaintMs = 0;
        clear(histPeriod); clear(histUpdate); clear(histPaint);
    }

    private static void clear(int[] hist) { for (int i = 0; i < BUCKETS; i++) hist[i] = 0; }

}
