package s3.xyz.torravia.ui.first.link;

import s3.javax.microedition.rms.RecordStore;

/**
 * A mark in an RMS store that a link was started and not finished, so a later process can tell
 * that an earlier one left a link behind.
 */
public final class LinkPendingMarker {

    static final String STORE = "nsocLinkPending";

    private LinkPendingMarker() {
    }

    /** Marks that a link is running. */
    public static void set() {
        try {
            RecordStore rs = RecordStore.openRecordStore(STORE, true);
            try {
                byte[] one = {1};
                // Adds at most one record, so calling set twice still leaves one mark.
                if (rs.getNumRecords() == 0) {
                    rs.addRecord(one, 0, 1);
                }
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Deletes the whole store; a missing store throws and is ignored, so clear is harmless when
     * unset.
     */
    public static void clear() {
        try {
            RecordStore.deleteRecordStore(STORE);
        } catch (Exception ignored) {
        }
    }

    /** Whether a mark was left behind; clears it if so. */
    public static boolean consumeStale() {
        boolean stale;
        try {
            // false here means a missing store throws, which counts as no mark rather than
            // creating one.
            RecordStore rs = RecordStore.openRecordStore(STORE, false);
            try {
                stale = rs.getNumRecords() > 0;
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            return false;
        }
        if (stale) {
            // Cleared only after the store is closed, since deletion of an open store can fail.
            clear();
        }
        return stale;
    }
}
