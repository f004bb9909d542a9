package s1.xyz.torravia.ui;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import s1.javax.microedition.rms.RecordStore;

/**
 * Whether the player asked for the interface to move as little as possible.
 *
 * Checked on the system property nso.reduceMotion first, then on the record store.
 */
public final class ReduceMotion {

    private ReduceMotion() {}

    /** Record store holding the preference. */
    static final String STORE = "nsocReduceMotion";

    public static boolean enabled() {
        // The property wins over the store, so a stored "off" cannot undo it.
        if (Boolean.getBoolean("nso.reduceMotion")) {
            return true;
        }
        try {
            // Only record 1 is read. A missing store or record lands in the catch below.
            return truthy(RecordStore.openRecordStore(STORE, false).getRecord(1));
        } catch (Exception ignore) {
            // No store yet, or it cannot be read: the motion stays.
            return false;
        }
    }

    /** A record holding either a byte 1 flag, or the text "1", "true", "on" or "yes". */
    static boolean truthy(byte[] record) {
        if (record == null || record.length == 0) {
            return false;
        }
        // A leading byte of 1 counts whatever follows it, so no text parse is tried.
        if (record[0] == 1) {
            return true;
        }
        // Trimming and lower-casing let " TRUE\n" match; any other text, including "0", reads as
        // false.
        String s = new String(record, StandardCharsets.UTF_8)
                .trim().toLowerCase(Locale.ROOT);
        return "1".equals(s) || "true".equals(s) || "on".equals(s) || "yes".equals(s);
    }
}
