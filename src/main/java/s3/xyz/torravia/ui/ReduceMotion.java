package s3.xyz.torravia.ui;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import s3.javax.microedition.rms.RecordStore;

/**
 * Whether the client should reduce motion.
 *
 * <p>Two sources: a system property, and a record store. The property wins
 * when set; otherwise the first record of the store is read. A missing store,
 * an unreadable one, or a record in a shape it does not recognise all resolve
 * to off.
 */
public final class ReduceMotion {
    static final String STORE = "nsocReduceMotion";

    private ReduceMotion() {}

    /** The store is only opened if the property is not set. */
    public static boolean enabled() {
        // Reads the system property as a boolean: only the text "true", ignoring case, turns it
        // on; any other value falls through to the store.
        if (Boolean.getBoolean("nso.reduceMotion")) return true;
        try {
            // Record ids start at 1, so this is the first record; the store is opened with create
            // set to false, so a missing store throws and resolves to off.
            return truthy(RecordStore.openRecordStore(STORE, false).getRecord(1));
        } catch (Exception normal) {
            return false;
        }
    }

    /**
     * A record is on when its first byte is {@code 1}, or when its text is
     * {@code 1}, {@code true}, {@code on} or {@code yes}. An empty or missing
     * record is off.
     */
    static boolean truthy(byte[] record) {
        if (record == null || record.length == 0) return false;
        // A single byte 1 counts as on before any text parsing, so a binary flag and a text flag
        // both work.
        if (record[0] == 1) return true;
        // Locale.ROOT keeps lower-casing independent of the device locale, so "TRUE" always
        // matches "true".
        String text = new String(record, StandardCharsets.UTF_8).trim().toLowerCase(Locale.ROOT);
        return text.equals("1") || text.equals("true") || text.equals("on") || text.equals("yes");
    }
}
