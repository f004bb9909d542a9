package s1.xyz.torravia.ui.first.link;

import s1.javax.microedition.rms.RecordStore;

/**
 * Marks that a browser pairing was opened from this board, so a later launch can tell that a previous one exited mid-pairing. Best effort: storage failures are ignored.
 */
public final class LinkPendingMarker {

    static final String STORE = "nsocLinkPending";

    private LinkPendingMarker() {
    }

    /** Records that a browser is waiting on this board. */
    public static void set() {
        try {
            // Passing true creates the store when it is missing; the record count check keeps
            // repeated calls down to a single record.
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            try {
                byte[] one = {1};
                if (store.getNumRecords() == 0) {
                    store.addRecord(one, 0, 1);
                }
            } finally {
                // The store is closed even when adding fails, and any exception, including one
                // from closing, is swallowed.
                store.closeRecordStore();
            }
        }
        catch (Exception ignored) {
        }
    }

    /** Removes the marker. */
    public static void clear() {
        try {
            // Deleting the whole store clears the marker; a missing store throws and is ignored.
            RecordStore.deleteRecordStore(STORE);
        }
        catch (Exception ignored) {
        }
    }

    /** Reads and removes the marker: true when a previous launch left one behind. */
    public static boolean consumeStale() {
        try {
            // Passing false means an absent store throws instead of being created, and that
            // exception leads to the false result.
            RecordStore store = RecordStore.openRecordStore(STORE, false);
            boolean stale;
            try {
                stale = store.getNumRecords() > 0;
            } finally {
                store.closeRecordStore();
            }
            if (stale) {
                // Clearing only when a marker was seen means a second call in the same launch
                // returns false.
                clear();
            }
            return stale;
        }
        catch (Exception ignored) {
            // no marker store
            return false;
        }
    }
}
