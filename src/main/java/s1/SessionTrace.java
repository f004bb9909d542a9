/*
 * Keeps the last 64 trace lines in a static ring, each numbered, timestamped and cut to 42
 * characters, and prints each line when LOG is set. dump writes the ring, oldest first, into a
 * single-record store. loadLast reads back the final line of that dump as the newest line, so the
 * line from the previous run shows until a new one is recorded. draw puts the newest line at the
 * bottom left of the screen when the nso.hud.debug property is true. record, dump and loadLast
 * swallow any throwable.
 */
package s1;

import s1.javax.microedition.lcdui.Graphics;
import s1.javax.microedition.rms.RecordStore;

public final class SessionTrace {

    static final int CAPACITY = 64;

    static final int MAX_LINE = 42;

    public static final boolean DRAW = "true".equals(System.getProperty("nso.hud.debug"));

    public static final boolean LOG = true;

    private static final String TAG = "SESTRACE";

    private static final String RMS_NAME = "nsocSessionTrace";

    private static final String[] ring = new String[CAPACITY];

    /**
     * Total lines ever recorded, which is also the sequence number of the next line.
     */
    private static int written = 0;

    /**
     * Holds the newest line, or after loadLast the last dumped line prefixed with prev. It is null
     * until either happens.
     */
    private static String newest = null;

    private SessionTrace() {
    }

    static int slotFor(int seq) {
        return seq % CAPACITY;
    }

    static int lineCount(int written) {
        return written < CAPACITY ? written : CAPACITY;
    }

    /**
     * With 70 lines written, the oldest one kept is #6. Up to 64 written, it is #0.
     */
    static int oldestSeq(int written) {
        return written <= CAPACITY ? 0 : written - CAPACITY;
    }

    static String fit(String s) {
        if (s == null) return "";
        return s.length() > MAX_LINE ? s.substring(0, MAX_LINE) : s;
    }

    static String format(int seq, long at, String what) {
        return "#" + seq + " " + at + " " + what;
    }

    public static void record(String what) {
        try {
            String line = format(written, System.currentTimeMillis(), fit(what));
            // Once 64 lines exist, each new line overwrites the oldest, so #64 replaces #0 in slot
            // 0.
            ring[slotFor(written)] = line;
            written++;
            newest = line;
            if (LOG) System.out.println(TAG + " " + line);
        } catch (Throwable ignored) {
        }
    }

    public static void record(String what, Throwable t) {
        record(what + ' ' + describe(t));
    }

    /**
     * Drops the package from the class name, so an IOException with message x reads IOException:
     * x.
     */
    static String describe(Throwable t) {
        if (t == null) return "null";
        String name = t.getClass().getName();
        int dot = name.lastIndexOf('.');
        if (dot >= 0) name = name.substring(dot + 1);
        String msg = null;
        try {
            msg = t.getMessage();
        } catch (Throwable ignored) {
        }
        return (msg == null) ? name : (name + ": " + msg);
    }

    // 32-bit FNV-1a hash of the name, written as '#' and 8 hex digits
    public static String opaque(String name) {
        // Null and empty names both give #0 without hashing.
        if (name == null || name.length() == 0) return "#0";
        try {
            int hash = 0x811c9dc5;
            for (int i = 0; i < name.length(); i++) {
                hash ^= name.charAt(i);
                hash *= 0x01000193;
            }
            String hex = Integer.toHexString(hash);
            StringBuffer out = new StringBuffer(9);
            out.append('#');
            // toHexString omits leading zeros, so this pads to eight digits: 1a2b becomes
            // #00001a2b.
            for (int pad = hex.length(); pad < 8; pad++) out.append('0');
            out.append(hex);
            return out.toString();
        } catch (Throwable t) {
            return "#?";
        }
    }

    public static String snapshot() {
        return newest;
    }

    public static int writtenCount() {
        return written;
    }

    public static void dump() {
        try {
            StringBuffer sb = new StringBuffer();
            int from = oldestSeq(written);
            int n = lineCount(written);
            // Walks the sequences oldest to newest so the slots wrap in order: starting from 6, it
            // reads slots 6..63 and then 0..5.
            for (int i = 0; i < n; i++) {
                String line = ring[slotFor(from + i)];
                if (line == null) continue;
                if (LOG) System.out.println(TAG + " DUMP " + line);
                sb.append(line).append('\n');
            }
            save(sb.toString());
        } catch (Throwable ignored) {
        }
    }

    private static void save(String text) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(RMS_NAME, true);
            byte[] data = text.getBytes();
            // RMS record IDs start at 1, so the first save adds record 1 and later saves overwrite
            // it.
            if (rs.getNumRecords() == 0) rs.addRecord(data, 0, data.length);
            else rs.setRecord(1, data, 0, data.length);
        } catch (Throwable ignored) {
        } finally {
            if (rs != null) try {
                rs.closeRecordStore();
            } catch (Throwable ignored) {
            }
        }
    }

    public static void loadLast() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(RMS_NAME, true);
            if (rs.getNumRecords() > 0) {
                byte[] buf = new byte[rs.getRecordSize(1)];
                rs.getRecord(1, buf, 0);
                String all = new String(buf);
                // Starting two characters from the end skips the dump's trailing newline, so the
                // cut falls just before the final line.
                int cut = all.lastIndexOf('\n', all.length() - 2);
                String last = cut >= 0 ? all.substring(cut + 1) : all;
                newest = "prev " + fit(last);
            }
        } catch (Throwable ignored) {
        } finally {
            if (rs != null) try {
                rs.closeRecordStore();
            } catch (Throwable ignored) {
            }
        }
    }

    public static void draw(Graphics g, int w, int h, String reservedRight) {
        if (!DRAW || g == null || newest == null) return;
        int tx = g.getTranslateX();
        int ty = g.getTranslateY();
        try {
            // Clears any translation so the text sits at the screen's bottom-left corner; the
            // finally block then restores it.
            g.translate(-tx, -ty);
            g.drawString(fit(newest), 2, h - 2, Graphics.BOTTOM | Graphics.LEFT);
        } catch (Throwable ignored) {
        } finally {
            try {
                g.translate(tx, ty);
            } catch (Throwable ignored) {
            }
        }
    }
}
