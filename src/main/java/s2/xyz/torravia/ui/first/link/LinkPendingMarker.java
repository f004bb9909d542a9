package s2.xyz.torravia.ui.first.link;

import s2.javax.microedition.rms.RecordStore;

/**
 * A persistent marker recording that a link attempt may still be pending,
 * so the next launch can detect one left behind.
 */
public final class LinkPendingMarker {
    /**
     * The record store name; it is deleted, not emptied, when the marker is cleared.
     */
    static final String STORE = "nsocLinkPending";

    private LinkPendingMarker() {}

    /** Writes the marker, idempotently. Best effort: failures are ignored. */
    public static void set() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            try {
                byte[] one = {1};
                // Adds a record only when the store is empty, so repeated calls leave a single
                // record.
                if (store.getNumRecords() == 0) {
                    store.addRecord(one, 0, 1);
                }
            } finally {
                // Closes the store even when adding fails, so an open handle is not left behind.
                store.closeRecordStore();
            }
        } catch (Exception ignored) {
        }
    }

    /** Removes the marker entirely. */
    public static void clear() {
        try {
            RecordStore.deleteRecordStore(STORE);
        } catch (Exception ignored) {
        }
    }

    /**
     * True iff a marker was left behind; clears it so it is consumed once.
     * False also when the store cannot be read.
     */
    public static boolean consumeStale() {
        boolean stale;
        try {
            // Opens with create set to false, so an absent store throws and counts as no marker
            // rather than creating one.
            RecordStore store = RecordStore.openRecordStore(STORE, false);
            try {
                stale = store.getNumRecords() > 0;
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception ignored) {
            return false;
        }
        if (stale) {
            // Cleared after the store is closed, so the delete does not run against an open store.
            clear();
        }
        return stale;
    }
}
