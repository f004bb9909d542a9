package s3;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** Per-character {@link AutoLedger}. The active character key is computed
 *  through {@link AutoCharIdentity}; switching to a different character
 *  clears the in-memory {@code doneToday} + {@code lastMapEntryDayKey}
 *  before loading the new character's record, and a no-player frame
 *  leaves the prior character's record untouched.
 *
 *  <p>The persisted record is a small custom string per character:
 *  {@code [<jobIdInt>=<dayInt>;...]} followed by a trailing
 *  {@code map=<dayInt>} entry.
 */
public final class LiveAutoLedger implements AutoLedger {

    private static final String RECORD_PREFIX = "AutoLedger";

    private final AutoCharIdentity identity;
    private final AutoLedgerStore store;

    // Per-character in-memory state. Switching characters resets these once
    // via {@link #ensureLoaded()}; {@code loadedKey} records which character
    // is currently in memory, so the same identity is never re-parsed.
    private volatile String loadedKey;
    /**
     * Maps job id to the day key on which the job was last marked done. Only one day is kept per
     * job.
     */
    private final Hashtable doneToday = new Hashtable();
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
        // Writes only when the day changes, so repeated entries on the same day cause no store
        // write.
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
        // A job is marked only after a map entry was recorded for the same day. Otherwise nothing
        // changes and false is returned.
        if (!rolloverConfirmed(dayKey)) return false;
        doneToday.put(new Integer(jobId), new Integer(dayKey));
        persist();
        return true;
    }

    @Override
    public boolean isDoneToday(int jobId, int dayKey) {
        if (!ensureLoaded()) return false;
        final Integer v = (Integer) doneToday.get(new Integer(jobId));
        // An entry from an earlier day reads as not done, so rollover needs no reset.
        return v != null && v.intValue() == dayKey;
    }

    /** Load the persisted record for the current character. Returns
     *  {@code false} when no character is active, so callers short-circuit. */
    private boolean ensureLoaded() {
        final String key = identity.key();
        if (key == null) return false;
        if (key.equals(loadedKey)) return true;
        // Character changed (or first call): swap in-memory state to the
        // newly active character's record. The previously loaded key's
        // record is left untouched; a later switch back to it
        // re-parses its own record.
        doneToday.clear();
        // 0 means no map entry has been recorded. A record without a map part leaves it at 0.
        lastMapEntryDayKey = 0;
        loadedKey = key;
        // The record is read once per switch. A missing record starts the character empty.
        final String raw = store.read(recordNameFor(key));
        if (raw != null) parse(raw);
        return true;
    }

    // Format: [<jobIdInt>=<dayInt>;...]; trailing {@code map=<dayInt>} is
    // stored separately to keep the two kinds of state distinguishable.

    private void parse(String raw) {
        final String[] parts = splitOn(raw, ';');
        for (int i = 0; i < parts.length; i++) {
            final String part = parts[i];
            final int eq = part.indexOf('=');
            // Skips parts with no '=', an empty key or an empty value.
            if (eq <= 0 || eq == part.length() - 1) continue;
            final String key = part.substring(0, eq);
            final int value;
            try {
                value = Integer.parseInt(part.substring(eq + 1));
            } catch (NumberFormatException nfe) {
                continue;
            }
            // Example: "12=305;7=305;map=305" loads two jobs and sets the map day to 305.
            if ("map".equals(key)) {
                lastMapEntryDayKey = value;
            } else {
                try {
                    final int jobId = Integer.parseInt(key);
                    doneToday.put(new Integer(jobId), new Integer(value));
                } catch (NumberFormatException ignored) {
                    // Skip malformed jobId keys.
                }
            }
        }
    }

    private void persist() {
        final StringBuffer sb = new StringBuffer();
        // Hashtable order is unspecified, so job entries may be written in any order. parse does
        // not depend on that order.
        final Enumeration keys = doneToday.keys();
        while (keys.hasMoreElements()) {
            final Integer jobId = (Integer) keys.nextElement();
            final Integer dayKey = (Integer) doneToday.get(jobId);
            sb.append(jobId.intValue()).append('=').append(dayKey.intValue()).append(';');
        }
        // The map entry is always written last, even with no jobs, for example "map=0".
        sb.append("map=").append(lastMapEntryDayKey);
        // Only reached after ensureLoaded returned true, so loadedKey is set here.
        store.write(recordNameFor(loadedKey), sb.toString());
    }

    private static String recordNameFor(String charKey) {
        return AutoCharRecordName.forChar(RECORD_PREFIX, charKey);
    }

    /**
     * Keeps empty pieces: "a;;b" gives three parts, and "a;" gives "a" and "".
     */
    private static String[] splitOn(String s, char delim) {
        final Vector parts = new Vector();
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == delim) {
                parts.addElement(s.substring(start, i));
                start = i + 1;
            }
        }
        parts.addElement(s.substring(start));
        final String[] out = new String[parts.size()];
        for (int i = 0; i < out.length; i++) out[i] = (String) parts.elementAt(i);
        return out;
    }
}
