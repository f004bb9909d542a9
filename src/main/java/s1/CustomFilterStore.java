/*
 * Keeps a per-character list of up to 64 distinct item template ids in memory and persists it
 * through a settings store. Each record holds a short count followed by one short per id. Every
 * public method first calls ensureLoaded, which reloads the list whenever the identity key differs
 * from the last one loaded, so switching characters swaps the list. With no key the list is empty
 * and every mutator refuses. Each successful change is saved at once, and all public methods
 * synchronize on the class around the shared static state.
 */
package s1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Bộ nhớ lưu trữ danh sách lọc đồ tùy chỉnh của từng nhân vật.
 * Lưu trữ template IDs của vật phẩm và persist về Record Store.
 */
public final class CustomFilterStore {
    public static final int MAX_CAPACITY = 64;
    private static final String RECORD_PREFIX = "custfiltc";
    private static final String LEGACY_GLOBAL_KEY = "custfilt";
    
    /**
     * items[0..count) holds the list in insertion order; remove, clear and replaceAll zero the
     * slots they vacate.
     */
    private static final int[] items = new int[MAX_CAPACITY];
    private static int count = 0;
    /**
     * Key whose record is currently in items; null makes the next call reload.
     */
    private static String loadedCharKey;
    private static AutoCharIdentity identity = new LiveAutoCharIdentity();
    private static AutoCharSettingsStore store = new RmsAutoCharSettingsStore();

    private CustomFilterStore() {}

    /**
     * Swaps the identity and store and forgets the loaded key, so the next call loads from the new
     * store.
     */
    public static synchronized void setTestSeams(AutoCharIdentity testIdentity, AutoCharSettingsStore testStore) {
        identity = testIdentity;
        store = testStore;
        loadedCharKey = null;
        count = 0;
    }

    public static synchronized boolean add(int templateId) {
        ensureLoaded();
        // Returns true for an id already present without saving, so true means the id is in the
        // list afterwards; a negative id or missing key gives false.
        if (templateId < 0 || identity.key() == null) return false;
        for (int i = 0; i < count; i++) {
            if (items[i] == templateId) {
                return true;
            }
        }
        // A full list rejects new ids rather than evicting old ones.
        if (count >= MAX_CAPACITY) return false;
        items[count++] = templateId;
        saveRMS();
        return true;
    }

    public static synchronized boolean remove(int templateId) {
        ensureLoaded();
        if (identity.key() == null) return false;
        for (int i = 0; i < count; i++) {
            if (items[i] == templateId) {
                // Shifts later ids left to keep their order: removing 7 from [5,7,9] gives [5,9]
                // and zeroes the old last slot.
                for (int j = i; j < count - 1; j++) {
                    items[j] = items[j + 1];
                }
                items[--count] = 0;
                saveRMS();
                return true;
            }
        }
        return false;
    }

    public static synchronized boolean contains(int templateId) {
        ensureLoaded();
        for (int i = 0; i < count; i++) {
            if (items[i] == templateId) {
                return true;
            }
        }
        return false;
    }

    public static synchronized void clear() {
        ensureLoaded();
        if (identity.key() == null) return;
        for (int i = 0; i < count; i++) {
            items[i] = 0;
        }
        count = 0;
        saveRMS();
    }

    public static synchronized int replaceAll(int[] templateIds) {
        ensureLoaded();
        if (identity.key() == null) return 0;
        for (int i = 0; i < count; i++) {
            items[i] = 0;
        }
        count = 0;
        // Drops ids outside 0..Short.MAX_VALUE, which would not survive the short-based record,
        // skips duplicates and stops at capacity; e.g. [3,-1,3,40000,8] keeps [3,8] and returns 2.
        // A null array clears the list and saves it empty.
        for (int i = 0; templateIds != null && i < templateIds.length && count < MAX_CAPACITY; i++) {
            int id = templateIds[i];
            if (id < 0 || id > Short.MAX_VALUE) continue;
            boolean present = false;
            for (int j = 0; j < count; j++) {
                if (items[j] == id) {
                    present = true;
                    break;
                }
            }
            if (!present) {
                items[count++] = id;
            }
        }
        saveRMS();
        return count;
    }

    public static synchronized int getCount() {
        ensureLoaded();
        return count;
    }

    public static synchronized int[] getItemsSnapshot() {
        ensureLoaded();
        // Returns a fresh array, so callers cannot change the stored list through it.
        int[] snapshot = new int[count];
        System.arraycopy(items, 0, snapshot, 0, count);
        return snapshot;
    }

    public static synchronized int itemAt(int index) {
        ensureLoaded();
        return (index >= 0 && index < count) ? items[index] : -1;
    }

    private static void ensureLoaded() {
        String key = identity.key();
        // A null key never matches, so every call made with no key resets count to 0.
        if (key != null && key.equals(loadedCharKey)) return;
        loadedCharKey = key;
        count = 0;
        if (key == null) return;
        
        // The per-character record wins; only when it is absent is the global record read and then
        // saved under this character's record name.
        byte[] data = store.read(AutoCharRecordName.forChar(RECORD_PREFIX, key));
        if (data != null) {
            applyBytes(data);
            return;
        }
        
        byte[] legacy = store.read(LEGACY_GLOBAL_KEY);
        if (legacy != null) {
            applyBytes(legacy);
            saveRMS();
        }
    }

    private static void applyBytes(byte[] data) {
        // Fewer than 2 bytes cannot hold a count, so the list stays empty; a count above capacity
        // is clamped, and parse errors are swallowed.
        if (data.length < 2) return;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            int n = dis.readShort();
            if (n > MAX_CAPACITY) n = MAX_CAPACITY;
            count = 0;
            for (int i = 0; i < n; i++) {
                items[count++] = dis.readShort();
            }
            dis.close();
            bais.close();
        } catch (Throwable ignore) {
        }
    }

    private static void saveRMS() {
        String key = identity.key();
        if (key == null) return;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // [5,300] is written as 00 02 00 05 01 2C; write failures are swallowed, leaving the
            // in-memory list unsaved.
            dos.writeShort(count);
            for (int i = 0; i < count; i++) {
                dos.writeShort(items[i]);
            }
            dos.flush();
            store.write(AutoCharRecordName.forChar(RECORD_PREFIX, key), baos.toByteArray());
            dos.close();
            baos.close();
        } catch (Throwable ignore) {
        }
    }
}
