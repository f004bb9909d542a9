/*
 * Persists each (zoom, id) asset as its own RMS record store holding a single record with id 1,
 * plus one marker store per zoom written by markReady. read and write first check the zoom range
 * and ask the manifest whether the id is known, then go through readRecord or writeRecord. Those
 * helpers check the store's layout with isHealthy and delete it through recreate when it does not
 * fit, so a malformed store is dropped rather than reused.
 */
package s3;

import s3.javax.microedition.rms.RecordStore;

public final class Tier130RmsStore implements Tier130ResourceStore {
    /**
     * For example, zoom 2 and id 20005 give the store name PREFIX + "2_20005", and the marker for
     * zoom 2 is PREFIX + "ready_2".
     */
    private static final String PREFIX = "nsoct130r2_";

    @Override
    public byte[] read(int zoom, int id) {
        if (!validKey(zoom, id)) return null;
        return readRecord(recordName(zoom, id));
    }

    @Override
    public boolean write(int zoom, int id, byte[] bytes) {
        if (!validKey(zoom, id) || bytes == null || bytes.length == 0) return false;
        return writeRecord(recordName(zoom, id), bytes);
    }

    @Override
    public boolean markReady(int zoom) {
        if (zoom < 1 || zoom > 4) return false;
        byte[] marker = new byte[] { 1 };
        return writeRecord(PREFIX + "ready_" + zoom, marker);
    }

    private static boolean validKey(int zoom, int id) {
        return zoom >= 1 && zoom <= 4 && Tier130ResourceManifest.isKnown(id);
    }

    private static String recordName(int zoom, int id) {
        return PREFIX + zoom + "_" + id;
    }

    /**
     * The store is opened without creating it, so a missing store throws. The catch then calls
     * recreate, whose delete error is swallowed, and returns null. Nulling store keeps finally
     * from closing it a second time.
     */
    private static byte[] readRecord(String name) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, false);
            if (!isHealthy(store)) {
                close(store);
                store = null;
                recreate(name);
                return null;
            }
            return store.getRecord(1);
        } catch (Throwable ignored) {
            close(store);
            store = null;
            recreate(name);
            return null;
        } finally {
            close(store);
        }
    }

    private static boolean writeRecord(String name, byte[] bytes) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            if (!isHealthy(store)) {
                close(store);
                store = null;
                recreate(name);
                store = RecordStore.openRecordStore(name, true);
            }
            // An existing record 1 is overwritten in place, which keeps the one-record layout that
            // isHealthy expects.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, bytes, 0, bytes.length);
            } else {
                int recordId = store.addRecord(bytes, 0, bytes.length);
                // Any other id would fail isHealthy on the next open, so the store is deleted and
                // the write reports failure.
                if (recordId != 1) {
                    close(store);
                    store = null;
                    recreate(name);
                    return false;
                }
            }
            close(store);
            store = null;
            return true;
        } catch (Throwable ignored) {
            // On an exception the write returns false without deleting anything.
            return false;
        } finally {
            close(store);
        }
    }

    /**
     * A store passes only if it is empty with next record id 1, so that addRecord will give 1, or
     * holds exactly one record that getRecord(1) can return. Two records, or a lone record with id
     * 3, fail, because getRecord(1) throws for the latter.
     */
    private static boolean isHealthy(RecordStore store) {
        try {
            int count = store.getNumRecords();
            if (count == 0) return store.getNextRecordID() == 1;
            if (count != 1) return false;
            return store.getRecord(1) != null;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void recreate(String name) {
        try { RecordStore.deleteRecordStore(name); } catch (Throwable ignored) {}
    }

    private static void close(RecordStore store) {
        if (store != null) {
            try { store.closeRecordStore(); } catch (Throwable ignored) {}
        }
    }
}
