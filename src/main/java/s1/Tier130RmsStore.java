/*
 * Stores each asset's PNG bytes in its own RMS record store, named from a fixed prefix, the zoom
 * and the id, and meant to hold only record 1. Reads and writes first require a zoom of 1..4 and
 * an id the manifest knows. They then open the store, check it with isHealthy, and delete any
 * store in a bad shape. Every failure is caught and reported as null or false.
 */
package s1;

import s1.javax.microedition.rms.RecordStore;

public final class Tier130RmsStore implements Tier130ResourceStore {
    private static final String PREFIX = "nsoct130r2_";

    public byte[] read(int zoom, int id) {
        if (!validKey(zoom, id)) {
            return null;
        }
        return readRecord(recordName(zoom, id));
    }

    public boolean write(int zoom, int id, byte[] png) {
        if (!validKey(zoom, id) || png == null || png.length == 0) {
            return false;
        }
        return writeRecord(recordName(zoom, id), png);
    }

    public boolean markReady(int zoom) {
        if (zoom < 1 || zoom > 4) {
            return false;
        }
        byte[] marker = new byte[]{1};
        return writeRecord(PREFIX + "ready_" + zoom, marker);
    }

    private static boolean validKey(int zoom, int id) {
        return zoom >= 1 && zoom <= 4 && Tier130ResourceManifest.isKnown(id);
    }

    /**
     * Example: zoom 2 and id 20005 give "nsoct130r2_2_20005".
     */
    private static String recordName(int zoom, int id) {
        return PREFIX + zoom + "_" + id;
    }

    private static byte[] readRecord(String name) {
        RecordStore store = null;
        try {
            // The store is opened without creating it, so a missing store throws. The catch then
            // attempts a delete, ignores its error and returns null.
            store = RecordStore.openRecordStore(name, false);
            if (!isHealthy(store)) {
                close(store);
                // Set to null so the finally block does not close it a second time.
                store = null;
                recreate(name);
                return null;
            }
            // The finally block closes the store after the record bytes are taken.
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

    private static boolean writeRecord(String name, byte[] data) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            if (!isHealthy(store)) {
                close(store);
                store = null;
                recreate(name);
                // A store reopened after deletion is empty with next record id 1, so the addRecord
                // below yields record 1.
                store = RecordStore.openRecordStore(name, true);
            }
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                int id = store.addRecord(data, 0, data.length);
                // readRecord only reads record 1, so a record with any other id would never be
                // found. The store is deleted and the write fails.
                if (id != 1) {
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
            close(store);
            return false;
        }
    }

    // A store is healthy when it is empty and fresh, or holds exactly record 1.
    private static boolean isHealthy(RecordStore store) {
        try {
            int count = store.getNumRecords();
            if (count == 0) {
                // An empty store that once held records has a next id above 1, so a new record
                // would not get id 1.
                return store.getNextRecordID() == 1;
            }
            if (count != 1) {
                return false;
            }
            return store.getRecord(1) != null;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void recreate(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Throwable ignored) {
        }
    }

    private static void close(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Throwable ignored) {
            }
        }
    }
}
