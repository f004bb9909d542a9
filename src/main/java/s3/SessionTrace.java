package s3;

import s3.javax.microedition.lcdui.Graphics;
import s3.javax.microedition.rms.RecordStore;

/**
 * Always-on breadcrumb recorder: a fixed ring of short lines, each echoed to stdout,
 * with {@link #dump()} persisting the ring into a single record-store record.
 *
 * <p>The on-screen line is opt-in with {@code -Dnso.hud.debug=true} and is drawn at the
 * bottom-left.
 */
public final class SessionTrace {
    /**
     * Ring size. Entry seq lands in slot seq % 64, overwriting the entry 64 before it.
     */
    static final int CAPACITY = 64;
    /**
     * Applies to the caller's text only. The "#seq ms " prefix is added after cutting, so stored
     * lines can be longer.
     */
    static final int MAX_LINE = 42;
    /** Enabled only through the named system property. */
    public static final boolean DRAW =
            "true".equals(System.getProperty("nso.hud.debug"));
    public static final boolean LOG = true;

    private static final String TAG = "SESTRACE";
    private static final String RMS_NAME = "nsocSessionTrace";

    private static final String[] ring = new String[CAPACITY];
    /**
     * Total ever written, which is also the seq of the next entry. The first entry is #0.
     */
    private static int written = 0;
    private static String newest = null;

    private SessionTrace() {
    }

    /** Map an entry sequence number onto its fixed ring slot (wraps every CAPACITY). */
    static int slotFor(int seq) {
        // Example: seq 70 goes to slot 6, where it replaced seq 6.
        return seq % CAPACITY;
    }

    /** Number of live lines given the total ever written. */
    static int lineCount(int written) {
        return written < CAPACITY ? written : CAPACITY;
    }

    /** The seq of the OLDEST surviving entry given the total ever written. */
    static int oldestSeq(int written) {
        // Example: with 100 written, seqs 36..99 survive, which is 64 lines.
        return written <= CAPACITY ? 0 : written - CAPACITY;
    }

    static String fit(String line) {
        if (line == null) return "";
        return line.length() > MAX_LINE ? line.substring(0, MAX_LINE) : line;
    }

    /** {@code #<seq> <ms> <what>}. */
    static String format(int seq, long nowMs, String what) {
        return "#" + seq + " " + nowMs + " " + what;
    }

    /** Append one {@code (seq, nowMs, what)} breadcrumb and echo it to stdout. */
    public static void record(String what) {
        try {
            // The seq is taken before the increment below, so the ring slot and the printed number
            // always match.
            String line = format(written, System.currentTimeMillis(), fit(what));
            ring[slotFor(written)] = line;
            written++;
            // Replaces any "prev " line set by loadLast.
            newest = line;
            System.out.println(TAG + " " + line);
        } catch (Throwable ignored) {
            // diagnostic capture may never disturb the session it records.
        }
    }

    /** Append a breadcrumb carrying an exception: {@code what} + class + message. */
    public static void record(String what, Throwable t) {
        record(what + " " + describe(t));
    }

    /** The exception's simple class name plus its message, if any. */
    static String describe(Throwable t) {
        if (t == null) return "null";
        String name = t.getClass().getName();
        int dot = name.lastIndexOf('.');
        // "java.lang.IllegalStateException" becomes "IllegalStateException". Nested classes keep
        // their "$" part.
        if (dot >= 0) name = name.substring(dot + 1);
        String msg = null;
        try {
            msg = t.getMessage();
        } catch (Throwable ignored) {
        }
        return msg == null ? name : name + ": " + msg;
    }

    /**
     * Opaque identity: FNV-1a over the name, rendered {@code #%08x}, so traces can be
     * correlated without recording the name itself. Empty/null → {@code #0}.
     */
    public static String opaque(String name) {
        if (name == null || name.length() == 0) return "#0";
        try {
            int hash = 0x811c9dc5; // FNV-1a 32-bit offset basis
            for (int i = 0; i < name.length(); i++) {
                hash ^= name.charAt(i);
                // XORs whole UTF-16 chars rather than bytes, and int overflow wraps as 32-bit FNV
                // expects. Non-ASCII names therefore hash differently from a byte-wise FNV-1a.
                hash *= 16777619;
            }
            String hex = Integer.toHexString(hash);
            StringBuffer out = new StringBuffer(9).append('#');
            // toHexString drops leading zeros. Example: "1a2b" becomes "#00001a2b".
            for (int pad = hex.length(); pad < 8; pad++) out.append('0');
            return out.append(hex).toString();
        } catch (Throwable ignored) {
            return "#?"; // diagnostics never throw
        }
    }

    /** The newest entry (or the one loaded by {@link #loadLast()}), or null. */
    public static String snapshot() {
        return newest;
    }

    /** Total entries ever written this process. */
    public static int writtenCount() {
        return written;
    }

    /** Echo the surviving ring oldest-first to stdout and persist it. */
    public static void dump() {
        try {
            StringBuffer sb = new StringBuffer();
            int oldest = oldestSeq(written);
            int lines = lineCount(written);
            for (int i = 0; i < lines; i++) {
                String line = ring[slotFor(oldest + i)];
                if (line != null) {
                    System.out.println(TAG + " DUMP " + line);
                    sb.append(line).append('\n');
                }
            }
            save(sb.toString());
        } catch (Throwable ignored) {
        }
    }

    /** Persist the dump text as record 1 of the trace store; failures are ignored. */
    private static void save(String text) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(RMS_NAME, true);
            byte[] data = text.getBytes();
            // The store holds one record. The first save creates it as id 1 in a fresh store, and
            // later saves overwrite that record.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
        } catch (Throwable ignored) {
            // best-effort; a full/unavailable store must not surface as a crash.
        } finally {
            try {
                if (rs != null) rs.closeRecordStore();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Load the last line of the previously saved dump and expose it as the newest
     * entry, prefixed with {@code "prev "}. The live ring is left untouched.
     */
    public static void loadLast() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(RMS_NAME, true);
            if (rs.getNumRecords() > 0) {
                byte[] buf = new byte[rs.getRecordSize(1)];
                rs.getRecord(1, buf, 0);
                String all = new String(buf);
                // The search starts before the final newline, so "a\nb\n" yields "b\n". An empty
                // record yields just "prev ".
                int nl = all.lastIndexOf('\n', all.length() - 2);
                String last = nl >= 0 ? all.substring(nl + 1) : all;
                newest = "prev " + fit(last);
            }
        } catch (Throwable ignored) {
        } finally {
            try {
                if (rs != null) rs.closeRecordStore();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Debug HUD: draws the newest breadcrumb at the bottom-left. Does nothing unless
     * {@link #DRAW} is set. The current translate is cancelled for the draw and restored
     * afterwards, also when the draw fails.
     */
    public static void draw(Graphics g, int hudW, int hudH, String reservedRight) {
        if (!DRAW || g == null || newest == null) return;
        int tx = g.getTranslateX();
        int ty = g.getTranslateY();
        try {
            g.translate(-tx, -ty); // draw in untranslated coordinates
            // Anchor 36 is BOTTOM|LEFT (32|4), so (2, hudH - 2) is the text's bottom-left corner.
            g.drawString(fit(newest), 2, hudH - 2, 36);
        } catch (Throwable ignored) {
            // restore the translate even when the draw itself failed.
            try {
                g.translate(tx, ty);
            } catch (Throwable ignored2) {
            }
            return;
        }
        try {
            g.translate(tx, ty); // restore the original translate
        } catch (Throwable ignored) {
        }
    }
}
