/*
 * Keeps each (zoom, id) asset in its own record store, named from PREFIX, zoom and id, holding
 * exactly one record with record id 1, plus a one-byte ready-marker store per zoom. Reads and
 * writes first check that layout with isHealthy. A store that breaks it is deleted, so a read
 * reports a miss and a write starts again from an empty store. Every failure is swallowed and
 * turned into null or false, and the finally blocks close any store still open.
 */
package s2;

import s2.javax.microedition.rms.RecordStore;

public final class Tier130RmsStore implements Tier130ResourceStore {
    private static final String PREFIX = "nsoct130r2_";

    public byte[] read(int zoom, int id) {
        if (!validKey(zoom, id)) {
            return null;
        }
        return readRecord(recordName(zoom, id));
    }

    public boolean write(int zoom, int id, byte[] bytes) {
        // Null or empty payloads are refused, so this method never stores a zero-length record.
        if (!validKey(zoom, id) || bytes == null || bytes.length == 0) {
            return false;
        }
        return writeRecord(recordName(zoom, id), bytes);
    }

    public boolean markReady(int zoom) {
        if (zoom < 1 || zoom > 4) {
            return false;
        }
        byte[] marker = new byte[] {1};
        // The marker name cannot collide with an asset name, because asset names put a zoom digit
        // right after the prefix.
        return writeRecord(PREFIX + "ready_" + zoom, marker);
    }

    private static boolean validKey(int zoom, int id) {
        return zoom >= 1 && zoom <= 4 && Tier130ResourceManifest.isKnown(id);
    }

    private static String recordName(int zoom, int id) {
        // Zoom 2 and id 20010 give PREFIX followed by 2_20010.
        return PREFIX + zoom + "_" + id;
    }

    private static byte[] readRecord(String name) {
        RecordStore store = null;
        try {
            // Opened with create set to false; a store that cannot be opened goes to the catch,
            // which deletes the name and reports a miss.
            store = RecordStore.openRecordStore(name, false);
            if (!isHealthy(store)) {
                close(store);
                // Nulling the reference after closing keeps the finally block from closing the
                // same store a second time.
                store = null;
                recreate(name);
                return null;
            }
            // Record id 1 is the only record a healthy store holds.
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
                // Reopens after the delete so the write goes into a fresh store instead of the
                // broken one.
                store = RecordStore.openRecordStore(name, true);
            }
            // An existing record is overwritten in place, which keeps the one-record layout.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, bytes, 0, bytes.length);
            } else {
                int id = store.addRecord(bytes, 0, bytes.length);
                // Any id other than 1 breaks the layout that read expects, so the store is deleted
                // and the write reported as failed.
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
            return false;
        } finally {
            close(store);
        }
    }

    private static boolean isHealthy(RecordStore store) {
        try {
            int count = store.getNumRecords();
            // An empty store is acceptable only if its next add would receive id 1, which
            // writeRecord requires.
            if (count == 0) {
                return store.getNextRecordID() == 1;
            }
            // More than one record means the layout is broken.
            if (count != 1) {
                return false;
            }
            byte[] bytes = store.getRecord(1);
            return bytes != null;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void recreate(String name) {
        try {
            // Deletion errors are ignored; callers only need a best-effort reset.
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
