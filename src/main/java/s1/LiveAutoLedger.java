package s1;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Live {@link AutoLedger}: per-character persisted same-day completion and daily-reset
 * bookkeeping, keyed on the character key so it can never leak across characters.
 *
 * <ul>
 *   <li><b>Already-done-today.</b> {@code jobId → dayKey} records the day a job last
 *       completed.</li>
 *   <li><b>Rollover guard.</b> {@code lastMapEntryDayKey} holds the day-key of the last
 *       recorded map entry. {@link #rolloverConfirmed} is true only when the given day-key
 *       equals it, and {@link #markDoneToday} refuses to write a mark otherwise.</li>
 * </ul>
 *
 * <p>{@link #ensureLoaded} re-compares {@code identity.key()} on every access and reloads
 * the ledger from the store when it changed.
 *
 * <p>Record shape (one record per character):
 * {@code "<jobId>=<dayKey>;...;map=<lastMapEntryDayKey>"} under the name built from
 * {@code "AutoLedger"} and the character key.
 */
public final class LiveAutoLedger implements AutoLedger {

    /** Record name prefix; the character key is appended. */
    private static final String RECORD_PREFIX = "AutoLedger";

    private final AutoCharIdentity identity;
    private final AutoLedgerStore store;

    /** Character key the in-memory state belongs to; {@code null} = nothing loaded yet. */
    private volatile String loadedKey;
    /** {@code jobId → dayKey} completion marks for the loaded character. */
    private final Hashtable doneToday = new Hashtable();
    /** Day-key of the last recorded map entry for the loaded character; {@code 0} = none. */
    private volatile int lastMapEntryDayKey;

    public LiveAutoLedger() { this(new LiveAutoCharIdentity(), new RmsAutoLedgerStore()); }

    public LiveAutoLedger(AutoCharIdentity identity, AutoLedgerStore store) {
        this.identity = identity;
        this.store    = store;
    }

    /**
     * Records a map entry on the given day; the record is persisted only when the
     * day-key changes.
     */
    @Override
    public void recordMapEntry(int dayKey) {
        if (!ensureLoaded()) return;
        // Persisting only on a change keeps it to one write per day; a smaller dayKey also counts
        // as a change and overwrites.
        if (dayKey != lastMapEntryDayKey) {
            lastMapEntryDayKey = dayKey;
            persist();
        }
    }

    /**
     * True iff a character is logged in and its last recorded map entry was on
     * {@code dayKey}.
     */
    @Override
    public boolean rolloverConfirmed(int dayKey) {
        if (!ensureLoaded()) return false;
        // A freshly loaded character without a map entry holds 0, so no mark is accepted until
        // recordMapEntry has run for that day.
        return dayKey == lastMapEntryDayKey;
    }

    @Override
    public boolean markDoneToday(int jobId, int dayKey) {
        if (!ensureLoaded()) return false;
        // The caller's dayKey is not trusted alone: it must match the recorded map-entry day.
        if (!rolloverConfirmed(dayKey)) return false;
        // A job keeps only its latest day: marking day 5 replaces a mark for day 4.
        doneToday.put(new Integer(jobId), new Integer(dayKey));
        persist();
        return true;
    }

    @Override
    public boolean isDoneToday(int jobId, int dayKey) {
        if (!ensureLoaded()) return false;
        Integer v = (Integer) doneToday.get(new Integer(jobId));
        // A mark from an earlier day reads as not done, so no explicit reset is needed at
        // rollover.
        return v != null && v.intValue() == dayKey;
    }

    /** Rescope to the current character. Returns false when no character is logged in. */
    private boolean ensureLoaded() {
        String key = identity.key();
        if (key == null) return false;
        if (key.equals(loadedKey)) return true;
        // Cleared before the read so a missing or partly broken record never leaves the previous
        // character's marks in place.
        doneToday.clear();
        lastMapEntryDayKey = 0;
        // Set before the read; persist writes under loadedKey, so it must already name the current
        // character.
        loadedKey = key;
        String raw = store.read(recordNameFor(key));
        if (raw != null) parse(raw);
        return true;
    }

    /** Parse {@code "<job>=<day>;<job>=<day>;...;map=<day>"} into the in-memory ledger.
     *  Malformed entries are skipped (never thrown) so a corrupt record degrades to a
     *  partial load. */
    private void parse(String raw) {
        String[] parts = splitOn(raw, ';');
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            int eq = part.indexOf('=');
            // Skips pieces with no '=' (including empty ones), with nothing before it like "=5",
            // or nothing after it like "7=".
            if (eq <= 0 || eq == part.length() - 1) continue;
            String key = part.substring(0, eq);
            int value;
            try { value = Integer.parseInt(part.substring(eq + 1)); }
            catch (NumberFormatException nfe) { continue; }
            if ("map".equals(key)) {
                // If "map" appears more than once, the last one wins.
                lastMapEntryDayKey = value;
            } else {
                try { doneToday.put(new Integer(Integer.parseInt(key)), new Integer(value)); }
                catch (NumberFormatException nfe) { /* unknown key — ignore */ }
            }
        }
    }

    /** Serialize the loaded character's ledger + last map-entry day-key to its record. */
    private void persist() {
        StringBuffer sb = new StringBuffer();
        // Hashtable enumeration order is unspecified, so the job order in the record varies; parse
        // does not depend on it.
        Enumeration keys = doneToday.keys();
        while (keys.hasMoreElements()) {
            Integer jobId = (Integer) keys.nextElement();
            Integer dayKey = (Integer) doneToday.get(jobId);
            sb.append(jobId.intValue()).append('=').append(dayKey.intValue()).append(';');
        }
        // The map entry is always written last and always present, even when it is 0.
        sb.append("map=").append(lastMapEntryDayKey);
        store.write(recordNameFor(loadedKey), sb.toString());
    }

    private static String recordNameFor(String charKey) {
        return AutoCharRecordName.forChar(RECORD_PREFIX, charKey);
    }

    /** Tiny substring split — avoids any {@code String.split}/regex surface. */
    private static String[] splitOn(String s, char delim) {
        // Every delimiter ends a piece: "a;;b" gives "a", "" and "b", and "a;" gives "a" and "".
        Vector parts = new Vector();
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == delim) {
                parts.addElement(s.substring(start, i));
                start = i + 1;
            }
        }
        // The piece after the last delimiter is added even when empty; an empty input gives one
        // empty piece.
        parts.addElement(s.substring(start));
        String[] out = new String[parts.size()];
        for (int i = 0; i < out.length; i++) out[i] = (String) parts.elementAt(i);
        return out;
    }
}
