package s2.xyz.torravia.ui;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import s2.javax.microedition.rms.RecordStore;

/**
 * Presentation-only motion preference.
 *
 * Priority: the "nso.reduceMotion" system property, then the first record of
 * the RMS store "nsocReduceMotion" (byte 1, or text "1" / "true" / "on" / "yes").
 */
public final class ReduceMotion {

    /** Record store name (opened without creating; missing store => false). */
    static final String STORE = "nsocReduceMotion";

    private ReduceMotion() {}

    public static boolean enabled() {
        // The property overrides the store; it can only turn the motion preference on, never force
        // it off.
        if (Boolean.getBoolean("nso.reduceMotion")) return true;
        try {
            // Opened without creating, so a missing store throws and falls through to false.
            RecordStore rs = RecordStore.openRecordStore(STORE, false);
            byte[] rec = rs.getRecord(1);
            return truthy(rec);
        } catch (Exception e) {
            return false;
        }
    }

    static boolean truthy(byte[] rec) {
        if (rec == null || rec.length == 0) return false;
        // A raw byte 1 counts as on before any text parse; other bytes are tried as UTF-8 text.
        if (rec[0] == 1) return true;
        String s = new String(rec, StandardCharsets.UTF_8).trim().toLowerCase(Locale.ROOT);
        return s.equals("1") || s.equals("true") || s.equals("on") || s.equals("yes");
    }
}
