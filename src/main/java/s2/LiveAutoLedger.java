package s2;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Live binding for the per-character, per-day done ledger, persisted so a completed
 * job — or a map-entry rollover — is not repeated after a restart or character re-login.
 *
 * <h2>Persistence shape</h2>
 *
 * One record per character (keyed by {@link AutoCharIdentity#key()}), holding a compact
 * {@code ';'}-separated map: {@code "<jobId>=<dayKey>"} for per-job done stamps plus a single
 * {@code "map=<dayKey>"} entry for the map-entry stamp. The parsed record is cached in
 * memory keyed on the character so a per-tick {@link #isDoneToday} query does not hit the
 * store every frame; a character switch invalidates the cache and lazily reloads.
 */
public final class LiveAutoLedger implements AutoLedger {

    /** Record name prefix for the ledger. */
    private static final String RECORD_PREFIX = "AutoLedger";

    private final AutoCharIdentity identity;
    private final AutoLedgerStore store;

    /** Cached character key the in-memory ledger was loaded for; null = nothing loaded. */
    private volatile String loadedKey;
    /** jobId -> dayKey of the last done stamp. */
    private final Hashtable doneToday = new Hashtable();
    /** dayKey of the last recorded map entry. */
    private volatile int lastMapEntryDayKey;

    public LiveAutoLedger() {
        this(new LiveAutoCharIdentity(), new RmsAutoLedgerStore());
    }

    public LiveAutoLedger(AutoCharIdentity identity, AutoLedgerStore store) {
        this.identity = identity;
        this.store = store;
    }

    @Override
    public void recordMapEntry(int dayKey) {
        if (!ensureLoaded()) return;
        // Writes only when the day changes, so repeated entries on the same day do not rewrite the
        // store.
        if (dayKey != lastMapEntryDayKey) {
            lastMapEntryDayKey = dayKey;
            persist();
        }
    }

    @Override
    public boolean rolloverConfirmed(int dayKey) {
        if (!ensureLoaded()) return false;
        return dayKey == lastMapEntryDayKey;
    }

    @Override
    public boolean markDoneToday(int jobId, int dayKey) {
        if (!ensureLoaded()) return false;
        // Done stamps are refused until the map entry for the same day is recorded. For example,
        // with map=20, a stamp for day 21 returns false and stores nothing.
        if (!rolloverConfirmed(dayKey)) return false;
        doneToday.put(new Integer(jobId), new Integer(dayKey));
        persist();
        return true;
    }

    @Override
    public boolean isDoneToday(int jobId, int dayKey) {
        if (!ensureLoaded()) return false;
        Integer v = (Integer) doneToday.get(new Integer(jobId));
        // An older stamp for the job counts as not done. Entries are overwritten per job, never
        // removed.
        return v != null && v.intValue() == dayKey;
    }

    /**
     * Loads (or reloads on character switch) the in-memory ledger from the store.
     *
     * @return true when a ledger is loaded for a real character and queries are valid
     */
    private boolean ensureLoaded() {
        String charKey = identity.key();
        if (charKey == null) {
            return false;
        }
        if (charKey.equals(loadedKey)) {
            return true;
        }
        // Cleared before reading, so a character with no record starts empty instead of inheriting
        // the previous ledger.
        doneToday.clear();
        lastMapEntryDayKey = 0;
        // Set before the read, so a character with no record is still marked loaded and the store
        // is read once per switch.
        loadedKey = charKey;
        String raw = store.read(recordNameFor(charKey));
        if (raw != null) {
            parse(raw);
        }
        return true;
    }

    /** Parses the compact {@code "<jobId>=<dayKey>"} entries plus the {@code "map=<dayKey>"} entry. */
    private void parse(String raw) {
        String[] lines = splitOn(raw, ';');
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            int eq = line.indexOf('=');
            // Skips fields with no key or no value, e.g. "=5", "7=", and the empty field after a
            // trailing ';'.
            if (eq <= 0 || eq == line.length() - 1) {
                continue;
            }
            String key = line.substring(0, eq);
            int dayKey;
            try {
                dayKey = Integer.parseInt(line.substring(eq + 1));
            } catch (NumberFormatException nfe) {
                continue;
            }
            // A "map" entry with a non-numeric day is already skipped by the catch above.
            if ("map".equals(key)) {
                lastMapEntryDayKey = dayKey;
            } else {
                try {
                    int jobId = Integer.parseInt(key);
                    doneToday.put(new Integer(jobId), new Integer(dayKey));
                } catch (NumberFormatException e) {
                    // ignore corrupt job entry
                }
            }
        }
    }

    /** Serializes the ledger to the compact single-record form and writes it back to the store. */
    private void persist() {
        StringBuffer sb = new StringBuffer();
        Enumeration keys = doneToday.keys();
        while (keys.hasMoreElements()) {
            Integer jobId = (Integer) keys.nextElement();
            Integer dayKey = (Integer) doneToday.get(jobId);
            // Example: job 3 done on day 20 with map entry 20 serialises as "3=20;map=20". The map
            // entry is always last and always present.
            sb.append(jobId.intValue()).append('=').append(dayKey.intValue()).append(';');
        }
        sb.append("map=").append(lastMapEntryDayKey);
        // loadedKey is the key set by ensureLoaded(), which every caller runs first.
        store.write(recordNameFor(loadedKey), sb.toString());
    }

    private static String recordNameFor(String charKey) {
        return AutoCharRecordName.forChar(RECORD_PREFIX, charKey);
    }

    /** Splits a string on a single delimiter char, keeping empty fields as empty strings. */
    private static String[] splitOn(String s, char delim) {
        Vector parts = new Vector();
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == delim) {
                parts.addElement(s.substring(start, i));
                start = i + 1;
            }
        }
        // The last field is always added, so "a;" yields ["a", ""] and an empty string yields one
        // empty field.
        parts.addElement(s.substring(start));
        String[] out = new String[parts.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = (String) parts.elementAt(i);
        }
        return out;
    }
}
