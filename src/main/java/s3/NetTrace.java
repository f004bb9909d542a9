package s3;

import s3.javax.microedition.lcdui.Font;
import s3.javax.microedition.lcdui.Graphics;

/**
 * Developer-facing trace for network failures.
 *
 * Network layers call the {@code *Fail} helpers from their catch blocks;
 * each failure bumps a per-category counter, prints one log line and
 * updates a short text strip that {@link #draw} renders in the top-left
 * corner. Strictly a passive observer: no retry logic, no reconnection,
 * no background threads.
 */
public final class NetTrace {

    /** Flip to false if you ever need the overlay silent. */
    public static final boolean DRAW = true;
    /** Flip to false if you want the trace strictly visual (no stdout). */
    public static final boolean LOG  = true;

    /** Tag prefix for every log line so the log stays greppable. */
    private static final String TAG = "[NET]";

    /**
     * Anchor for drawString: Graphics.TOP (0x10) combined with Graphics.LEFT (0x04).
     */
    private static final int TOP_LEFT = 0x14;
    /** Red strip colour. */
    private static final int COLOUR = 0xFF0000;

    /** Maximum number of characters kept for the strip text. */
    private static final int MAX_READOUT = 64;

    /** Left margin and right-hand gutter of the strip in pixels. */
    private static final int MARGIN = 1;
    private static final int GUTTER = 4;

    // --- Per-session counters ---
    // Read from the render thread, written from network threads without
    // synchronization; a stale frame-old reading is harmless.
    private static int sendFails;
    private static int recvFails;
    private static int connectFails;
    private static int transportFails;
    private static int keyFails;
    private static int closeFails;

    /** Last observed handshake key length. {@code Integer.MIN_VALUE}
     *  means "not yet observed". */
    private static int keyLen = Integer.MIN_VALUE;

    /** System time (ms) of the most recent failure; {@code -1} = never. */
    private static volatile long lastAt = -1L;
    /** Formatted tail written to the strip. Set by {@link #publish}; read by
     *  {@link #draw}. */
    private static volatile String text;

    /** Lazily created small font. */
    private static Font small;

    /** Width-fit cache. */
    private static String fitSource;
    private static String fitText;
    private static int fitFor = -1;
    private static int fitReserve = -1;
    private static String fitReserveSource;
    private static int fitReserveWidth;

    private NetTrace() {}

    // --- Public hooks wired into the existing catch blocks ---

    public static void sendFail(byte cmd, Throwable t) {
        sendFails++;
        // Tracing must never throw into the caller's catch block, so any failure in publish is
        // swallowed.
        try { publish("send cmd=" + cmd + " " + describe(t)); } catch (Throwable ignored) {}
    }

    public static void recvFail(Throwable t) {
        recvFails++;
        try { publish("recv " + describe(t)); } catch (Throwable ignored) {}
    }

    public static void connectFail(Throwable t) {
        connectFails++;
        try { publish("connect " + describe(t)); } catch (Throwable ignored) {}
    }

    public static void transportUnsupported(String actual) {
        transportFails++;
        try { publish("transport " + actual); } catch (Throwable ignored) {}
    }

    public static void handshakeFail(Throwable t) {
        keyFails++;
        try { publish("key " + describe(t)); } catch (Throwable ignored) {}
    }

    /** Records the observed handshake key length. */
    public static void handshakeKey(int len) {
        // A length outside 1..127 counts as a key failure.
        boolean bad = len < 1 || len > 127;
        // Out-of-range lengths count as a key failure and are published. Valid lengths are only
        // logged and leave the strip unchanged.
        if (bad) keyFails++;
        try {
            keyLen = len;
            if (bad) {
                publish("key len=" + len + " outside 1..127");
            } else if (LOG) {
                System.out.println(TAG + " key len=" + len);
            }
        } catch (Throwable ignored) {}
    }

    public static void closeFail(Throwable t) {
        closeFails++;
        try { publish("close " + describe(t)); } catch (Throwable ignored) {}
    }

    /**
     * One-line snapshot of the session so far - counts by category, the last
     * key length, the most recent failure and how many seconds ago it
     * happened. Returns "clean" when nothing has ever fired.
     */
    public static String snapshot() {
        try {
            int total = failCount();
            if (total == 0) return "clean";
            StringBuffer sb = new StringBuffer(128);
            sb.append("send=").append(sendFails);
            sb.append(" recv=").append(recvFails);
            sb.append(" conn=").append(connectFails);
            sb.append(" key=").append(keyFails);
            sb.append(" close=").append(closeFails);
            sb.append(" transport=").append(transportFails);
            if (keyLen != Integer.MIN_VALUE) {
                sb.append(" keyLen=").append(keyLen);
            }
            long at = lastAt;
            if (at >= 0) {
                long age = System.currentTimeMillis() - at;
                // Age is in whole seconds, clamped to 0 if the clock went backwards; 2500 ms ago
                // prints age=2s.
                sb.append(" age=").append(age < 0 ? 0 : age / 1000L).append('s');
            }
            String last = text;
            if (last != null) sb.append(" last=").append(last);
            return sb.toString();
        } catch (Throwable ignored) {
            return "snapshot unavailable";
        }
    }

    /** Total count across categories. */
    public static int failCount() {
        return sendFails + recvFails + connectFails + keyFails + closeFails + transportFails;
    }

    /**
     * Draw the strip in the top-left of the screen. Silent when no failure
     * has been published. Restores translate, clip, colour and font.
     *
     * @param reservedRight text whose width is left free on the right
     */
    public static void draw(Graphics g, int clipW, int clipH, String reservedRight) {
        String current = text;
        if (current == null) return;
        int tx = g.getTranslateX(), ty = g.getTranslateY();
        int cl = g.getClipX(), ct = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        int prevC = g.getColor();
        Font prevF = g.getFont();
        try {
            // Undo the current translation so the strip lands at absolute screen coordinates. The
            // finally block restores translate, clip, colour and font, also on the early return
            // below.
            g.translate(-tx, -ty);
            g.setClip(0, 0, clipW, clipH);
            // small must be set before fit(), which uses it without a null check.
            if (small == null) small = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            g.setFont(small);
            String shown = fit(current, clipW, reservedRight);
            if (shown == null) return;
            g.setColor(COLOUR);
            g.drawString(shown, MARGIN, 0, TOP_LEFT);
        } catch (Throwable ignored) {
            // Never let a rendering exception cascade.
        } finally {
            g.setFont(prevF);
            g.setColor(prevC);
            g.translate(tx, ty);
            g.setClip(cl, ct, cw, ch);
        }
    }

    // --- Internals ---

    private static String fit(String src, int clipW, String reserved) {
        int reservedW = 0;
        if (reserved != null) {
            // Reference comparison: the width is reused only for the same String object, and an
            // equal but distinct string is measured again.
            if (reserved != fitReserveSource) {
                int w = small.stringWidth(reserved);
                fitReserveSource = reserved;
                fitReserveWidth = w;
            }
            reservedW = fitReserveWidth;
        }
        // The cache hit is also by reference. publish builds a new String each time, so every new
        // failure invalidates it.
        if (src == fitSource && clipW == fitFor && reservedW == fitReserve) return fitText;
        String out = null;
        // Example: clipW 240 with a 40 px reservation leaves 240 - 1 - 40 - 4 = 195 px. A budget
        // of 0 or less draws nothing.
        int budget = clipW - MARGIN - reservedW - GUTTER;
        if (budget > 0) {
            if (small.stringWidth(src) <= budget) {
                out = src;
            } else {
                // Binary search for the longest prefix that fits.
                int lo = 0, hi = src.length();
                while (lo < hi) {
                    // Rounding mid up keeps lo advancing. lo is always a prefix length known to
                    // fit, so the loop ends on the longest one.
                    int mid = lo + (hi - lo + 1) / 2;
                    if (small.stringWidth(src.substring(0, mid)) <= budget) lo = mid;
                    else hi = mid - 1;
                }
                // If not even one character fits, null is returned and cached, and draw shows
                // nothing.
                if (lo != 0) out = src.substring(0, lo);
            }
        }
        fitSource = src;
        fitFor = clipW;
        fitReserve = reservedW;
        fitText = out;
        return out;
    }

    private static void publish(String what) {
        lastAt = System.currentTimeMillis();
        // The count already includes the failure just recorded, so the third failure reads x3. The
        // full line goes to stdout, and only the strip text is cut to MAX_READOUT.
        String line = "x" + failCount() + " " + what;
        if (LOG) System.out.println(TAG + " " + line);
        text = line.length() > MAX_READOUT ? line.substring(0, MAX_READOUT) : line;
    }

    /** Throwable -> "SimpleClassName: message" with safe fallback. */
    private static String describe(Throwable t) {
        if (t == null) return "null";
        String n;
        try {
            // The package prefix is dropped, so java.io.IOException with message reset becomes
            // IOException: reset.
            n = t.getClass().getName();
            int dot = n.lastIndexOf('.');
            if (dot >= 0) n = n.substring(dot + 1);
        } catch (Throwable ignored) {
            return "unknown";
        }
        try {
            String m = t.getMessage();
            return m == null ? n : n + ": " + m;
        } catch (Throwable ignored) {
            return n;
        }
    }
}
