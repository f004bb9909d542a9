package s2;

import s2.javax.microedition.lcdui.Graphics;
import s2.javax.microedition.rms.RecordStore;

/**
 * Bounded ring of recent session events. Lines are printed to the console and the ring
 * can be dumped to RMS; the HUD line is drawn only when the nso.hud.debug property is true.
 */
public final class SessionTrace {

    /** Ring size; the newest events survive once this limit is exceeded. */
    static final int CAPACITY = 64;
    /**
     * Longest text kept per line, in characters. fit also applies it to the whole line when
     * drawing.
     */
    static final int MAX_LINE = 42;

    /**
     * Read once, at class initialisation. Later changes to the property have no effect.
     */
    public static final boolean DRAW = "true".equals(java.lang.System.getProperty("nso.hud.debug"));
    public static final boolean LOG = true;

    private static final java.lang.String TAG = "SESTRACE";
    private static final java.lang.String RMS_NAME = "nsocSessionTrace";

    private static final java.lang.String[] ring = new java.lang.String[CAPACITY];
    private static int written;
    private static java.lang.String newest;

    private SessionTrace() {
    }

    /**
     * Example: sequence 70 goes in slot 6, overwriting sequence 6.
     */
    static int slotFor(int seq) {
        return seq % CAPACITY;
    }

    static int lineCount(int written) {
        return written < CAPACITY ? written : CAPACITY;
    }

    /**
     * Example: after 70 records, lines 6..69 remain. lineCount gives 64.
     */
    static int oldestSeq(int written) {
        return written <= CAPACITY ? 0 : written - CAPACITY;
    }

    /** Truncates to MAX_LINE characters; null becomes empty. */
    static java.lang.String fit(java.lang.String s) {
        if (s == null)
            return "";
        return s.length() > MAX_LINE ? s.substring(0, MAX_LINE) : s;
    }

    /** Line format: {@code #seq time text}. */
    static java.lang.String format(int seq, long at, java.lang.String what) {
        return "#" + seq + " " + at + " " + what;
    }

    public static void record(java.lang.String what) {
        try {
            // The sequence is the count before incrementing, so the first line is #0.
            java.lang.String line = format(written, java.lang.System.currentTimeMillis(), fit(what));
            ring[slotFor(written)] = line;
            // Every failure is swallowed, so record never throws to the caller.
            written++;
            newest = line;
            if (LOG)
                java.lang.System.out.println(TAG + " " + line);
        } catch (java.lang.Throwable ignored) {
        }
    }

    public static void record(java.lang.String what, java.lang.Throwable t) {
        record(what + " " + describe(t));
    }

    /** Simple class name, followed by the message if there is one. */
    static java.lang.String describe(java.lang.Throwable t) {
        if (t == null)
            return "null";
        // Example: java.io.IOException becomes IOException. A nested class keeps its '$' part.
        java.lang.String name = t.getClass().getName();
        int dot = name.lastIndexOf('.');
        if (dot >= 0)
            name = name.substring(dot + 1);
        java.lang.String msg = null;
        try {
            // getMessage can be overridden and throw, so it is guarded to keep describe from
            // failing.
            msg = t.getMessage();
        } catch (java.lang.Throwable ignored) {
        }
        return msg == null ? name : name + ": " + msg;
    }

    /** FNV-1a digest of a name as {@code #xxxxxxxx}, never the name itself. */
    public static java.lang.String opaque(java.lang.String name) {
        if (name == null || name.length() == 0)
            return "#0";
        try {
            // 32-bit FNV-1a over UTF-16 chars rather than bytes. The int multiply wraps on
            // overflow, as the hash requires.
            int hash = 0x811c9dc5;
            for (int i = 0; i < name.length(); i++) {
                hash ^= name.charAt(i);
                hash *= 0x01000193;
            }
            // toHexString drops leading zeros. Example: hash 0xabc becomes #00000abc.
            java.lang.String hex = java.lang.Integer.toHexString(hash);
            java.lang.StringBuffer out = new java.lang.StringBuffer(9);
            out.append('#');
            for (int pad = hex.length(); pad < 8; pad++)
                out.append('0');
            return out.append(hex).toString();
        } catch (java.lang.Throwable t) {
            return "#?";
        }
    }

    /** The most recent line. */
    public static java.lang.String snapshot() {
        return newest;
    }

    public static int writtenCount() {
        return written;
    }

    /** Prints the ring oldest first and saves it to RMS. */
    public static void dump() {
        try {
            java.lang.StringBuffer sb = new java.lang.StringBuffer();
            int from = oldestSeq(written);
            int n = lineCount(written);
            for (int i = 0; i < n; i++) {
                // Walks from oldest to newest, so the printout and the saved text are in event
                // order.
                java.lang.String line = ring[slotFor(from + i)];
                if (line != null) {
                    if (LOG)
                        java.lang.System.out.println(TAG + " DUMP " + line);
                    sb.append(line).append('\n');
                }
            }
            save(sb.toString());
        } catch (java.lang.Throwable ignored) {
        }
    }

    private static void save(java.lang.String text) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(RMS_NAME, true);
            // Encoded with the platform default charset, and decoded the same way in loadLast.
            byte[] data = text.getBytes();
            // The store holds a single record, id 1 (the first id RMS assigns). The first save
            // adds it and later saves overwrite it.
            if (rs.getNumRecords() == 0)
                rs.addRecord(data, 0, data.length);
            else
                rs.setRecord(1, data, 0, data.length);
        } catch (java.lang.Throwable ignored) {
        } finally {
            if (rs != null)
                try {
                    rs.closeRecordStore();
                } catch (java.lang.Throwable ignored) {
                }
        }
    }

    /** Loads the last line of the saved dump as the newest line. */
    public static void loadLast() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(RMS_NAME, true);
            if (rs.getNumRecords() > 0) {
                byte[] buf = new byte[rs.getRecordSize(1)];
                rs.getRecord(1, buf, 0);
                java.lang.String all = new java.lang.String(buf);
                // The search starts before the trailing newline that dump appends, so the last
                // real line is found, not the empty tail.
                int cut = all.lastIndexOf('\n', all.length() - 2);
                java.lang.String last = cut >= 0 ? all.substring(cut + 1) : all;
                newest = "prev " + fit(last);
            }
        } catch (java.lang.Throwable ignored) {
        } finally {
            if (rs != null)
                try {
                    rs.closeRecordStore();
                } catch (java.lang.Throwable ignored) {
                }
        }
    }

    /**
     * Draws the newest line at the bottom-left corner, ignoring the current translation.
     * Only when DRAW is set.
     */
    public static void draw(Graphics g, int w, int h, java.lang.String reservedRight) {
        if (!DRAW || g == null || newest == null)
            return;
        // The translation is restored in finally, so callers keep their origin even if drawing
        // fails.
        int tx = g.getTranslateX();
        int ty = g.getTranslateY();
        try {
            g.translate(-tx, -ty);
            // anchor 36: BOTTOM | LEFT
            g.drawString(fit(newest), 2, h - 2, 36);
        } catch (java.lang.Throwable ignored) {
        } finally {
            try {
                g.translate(tx, ty);
            } catch (java.lang.Throwable ignored) {
            }
        }
    }
}
