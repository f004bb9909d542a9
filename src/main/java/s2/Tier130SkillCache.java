/*
 * Keeps decoded skill frame, skill icon and scroll icon images per (id, zoom) within a 4 MiB
 * decoded-size budget and 48 images, evicting the least recently used image that is not pending.
 * get, prefetchFrames and preloadInstalled queue decode tasks, built with the store, on a worker
 * whose results return through onDecodeComplete. Images can also arrive through acceptPush, which
 * matches them against manifest size and SHA-256. A generation counter bumped by clear makes late
 * results from older tasks be ignored. Pending timeouts, retry backoff and expiry of unused images
 * happen only in tick, and all shared state is guarded by this object's monitor, which
 * preloadInstalled also waits on.
 */
package s2;

import java.util.Vector;

import s2.javax.microedition.lcdui.Image;

public final class Tier130SkillCache {
    /**
     * Decoded size is width × height × 4, so this 4,194,304-byte budget fits exactly 64 images of
     * 128×128 (65,536 bytes each), though MAX_IMAGES caps the count at 48.
     */
    public static final int MAX_DECODED_BYTES = 4 * 1024 * 1024;
    public static final int MAX_IMAGES = 48;
    public static final int MAX_DECODE_QUEUE = 16;
    private static final int PREFETCH_FRAME_WINDOW = 4;
    /**
     * Caps how many entries hold the pending flag at once; requests beyond the cap still decode,
     * but tick does not time them out.
     */
    public static final int MAX_PENDING = 4;
    public static final int MAX_RETRIES = 3;
    /**
     * Same id range as Tier130ResourceManifest FIRST_ID..LAST_ID.
     */
    private static final int RESERVED_FIRST = 20000;
    private static final int RESERVED_LAST = 20147;
    /**
     * Backoff base: the first failure waits 1000 ms and the second 2000 ms.
     */
    private static final long RETRY_BASE_MS = 1000L;
    private static final long PRELOAD_TIMEOUT_MS = 15000L;
    private static final long PENDING_TIMEOUT_MS = 2000L;
    private static final long EXPIRE_MS = 180000L;
    private static final byte[] PNG_SIGNATURE = new byte[] {
        (byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A
    };

    /**
     * Holds Tier130CacheEntry objects, at most one per (id, zoom), since entries are only added
     * after find misses.
     */
    private final Vector entries = new Vector();
    private final Tier130ResourceStore store;
    private final Tier130SkillDecodeWorker decodeWorker;
    /**
     * The sum of decodedBytes over entries holding an image, plus any size reserved while a pushed
     * image is being decoded.
     */
    private int decodedBytes;
    /**
     * Number of entries whose pending flag is set, kept between 0 and MAX_PENDING.
     */
    private int pending;
    /**
     * Bumped by clear; tasks stamped with an older value are ignored on completion.
     */
    private int generation;

    public Tier130SkillCache() {
        this(new Tier130RmsStore());
    }

    Tier130SkillCache(Tier130ResourceStore store) {
        // A null store falls back to the record-store implementation.
        this.store = store == null ? new Tier130RmsStore() : store;
        this.decodeWorker = new Tier130SkillDecodeWorker(this);
    }

    public static boolean isReservedId(int id) {
        return id >= RESERVED_FIRST && id <= RESERVED_LAST;
    }

    public static boolean isKnownId(int id) {
        // Linear scans of the three id tables; a reserved id that none of them lists is unknown.
        return frameIndex(id) >= 0 || skillIconIndex(id) >= 0
            || scrollIconIndex(id) >= 0;
    }

    /**
     * Ownership is decided by range alone, so a reserved id missing from the tables is still
     * claimed, and acceptPush answers true for it.
     */
    public static boolean handlesId(int id) {
        return isReservedId(id);
    }

    public synchronized Image get(int id, int zoom) {
        if (!isKnownId(id)) {
            return null;
        }
        // An out-of-range zoom is clamped, so get(id, 9) shares the zoom-4 entry.
        zoom = normalizeZoom(zoom);
        Tier130CacheEntry e = find(id, zoom);
        long now = System.currentTimeMillis();
        if (e != null) {
            // Refreshing lastUse moves this entry back in eviction order and restarts its expiry
            // clock in tick.
            e.lastUse = now;
            if (e.image != null) {
                return e.image;
            }
            // Re-reads the image after the request, so an image set during the call is returned
            // instead of null; otherwise the caller asks again later.
            requestDecodeLocked(e, now);
            return e.image;
        }
        // First sight of this (id, zoom): create the entry and queue a decode; the image arrives
        // later through onDecodeComplete.
        e = new Tier130CacheEntry(id, zoom);
        e.lastUse = now;
        entries.addElement(e);
        requestDecodeLocked(e, now);
        return null;
    }

    public boolean preloadInstalled(int zoom) {
        zoom = normalizeZoom(zoom);
        // One 15-second deadline covers both queuing and waiting.
        long deadline = System.currentTimeMillis() + PRELOAD_TIMEOUT_MS;
        boolean ok = true;
        synchronized (this) {
            long now = System.currentTimeMillis();
            for (int i = 0; i < Tier130SkillData.SKILL_ICON_IDS.length; i++) {
                // Calling first and then combining with && keeps every icon requested even after
                // an earlier request fails.
                ok = preparePreloadLocked(
                    Tier130SkillData.SKILL_ICON_IDS[i], zoom, now) && ok;
            }
            for (int i = 0; i < Tier130SkillData.SCROLL_ICON_IDS.length; i++) {
                ok = preparePreloadLocked(
                    Tier130SkillData.SCROLL_ICON_IDS[i], zoom, now) && ok;
            }
            // A refused request means a needed icon cannot load now, so it gives up without
            // waiting.
            if (!ok) {
                return false;
            }
        }
        // Each pass takes the lock anew; wait releases it so onDecodeComplete can fill images, and
        // its notifyAll wakes this loop to check again.
        while (true) {
            synchronized (this) {
                if (requiredReadyLocked(zoom)) {
                    return true;
                }
                // A required icon that ended terminal without an image makes success impossible,
                // so it returns early instead of waiting out the deadline.
                if (requiredFailedLocked(zoom)) {
                    return false;
                }
                long remaining = deadline - System.currentTimeMillis();
                if (remaining <= 0L) {
                    return false;
                }
                try {
                    // Waits at most until the deadline; any wakeup just reruns the checks.
                    wait(remaining);
                } catch (InterruptedException e) {
                    return false;
                }
            }
        }
    }

    public synchronized void prefetchFrames(int zoom) {
        prefetchFrames(99, zoom);
    }

    public void prefetchFrames(int level, int zoom) {
        zoom = normalizeZoom(zoom);
        synchronized (this) {
            int issued = 0;
            long now = System.currentTimeMillis();
            // Takes up to PREFETCH_FRAME_WINDOW (4) matching frames in table order per call,
            // reading LOGICAL_SKILL_IDS at the same index as FRAME_IDS.
            for (int i = 0; i < Tier130SkillData.FRAME_IDS.length
                    && issued < PREFETCH_FRAME_WINDOW; i++) {
                if (Tier130SkillData.LOGICAL_SKILL_IDS[i] != level) {
                    continue;
                }
                Tier130CacheEntry e = findOrCreate(
                    Tier130SkillData.FRAME_IDS[i], zoom, now);
                requestDecodeLocked(e, now);
                // Counted even when backoff or a full queue refuses the request, so one call never
                // touches more than four matching frames.
                issued++;
            }
        }
    }

    public synchronized boolean acceptPush(int id, byte[] png) {
        // Returns false only for ids outside the reserved range; every reserved id is consumed
        // with true, whether or not the push is used.
        if (!isReservedId(id)) {
            return false;
        }
        if (!isKnownId(id) || png == null || png.length == 0) {
            // Only entries already waiting as pending count a bad push as a failure; other entries
            // are untouched.
            markFailure(id);
            return true;
        }
        Tier130CacheEntry entry = null;
        int zoom = -1;
        // The push carries no zoom, so one is inferred: the first pending zoom whose expected size
        // and SHA-256 match the bytes is chosen.
        for (int z = 1; z <= 4; z++) {
            Tier130CacheEntry e = find(id, z);
            if (e != null && e.pending
                    && matchesMetadata(id, z, png)) {
                entry = e;
                zoom = z;
                break;
            }
        }
        if (zoom < 0) {
            // Unmatched bytes count against the id only if some zoom is waiting for it.
            if (hasPending(id)) {
                markFailure(id);
            }
            return true;
        }
        int[] dimensions = pngDimensions(png);
        if (dimensions == null) {
            markFailure(id);
            return true;
        }
        // Computed in long so large header values cannot overflow: 40000 × 40000 × 4 is 6.4e9,
        // beyond int range, and the budget check rejects it.
        long decoded = (long) dimensions[0] * dimensions[1] * 4L;
        if (decoded <= 0L || decoded > MAX_DECODED_BYTES) {
            markFailure(id);
            return true;
        }
        int size = (int) decoded;
        // Drops any previous image first so its bytes are not counted twice while reserving.
        removeImage(entry);
        // reserve may evict other images to make room; the failure paths below hand the
        // reservation back.
        if (!reserve(size, entry)) {
            markFailure(id);
            return true;
        }
        Image image;
        try {
            image = Image.createImage(png, 0, png.length);
        } catch (Exception e) {
            releaseReserved(size);
            markFailure(id);
            return true;
        }
        // The decoded image must match both the parsed header and the manifest's dimensions for
        // the inferred zoom.
        if (image == null
                || image.getWidth() != dimensions[0] || image.getHeight() != dimensions[1]
                || dimensions[0] != expectedWidth(id, zoom)
                || dimensions[1] != expectedHeight(id, zoom)) {
            releaseReserved(size);
            markFailure(id);
            return true;
        }
        entry.image = image;
        entry.decodedBytes = size;
        entry.lastUse = System.currentTimeMillis();
        // Frees the pending slot so another request can take it.
        if (entry.pending) {
            entry.pending = false;
            if (pending > 0) {
                pending--;
            }
        }
        // A successful push clears retry state, so later failures start backoff from 1 s again.
        entry.terminal = false;
        entry.retries = 0;
        entry.nextRetry = 0L;
        return true;
    }

    public synchronized void clear() {
        // Bumping generation first makes any decode that finishes after this call fail the
        // generation check in onDecodeComplete.
        generation++;
        decodeWorker.discardBefore(generation);
        entries.removeAllElements();
        decodedBytes = 0;
        pending = 0;
        // Wakes preloadInstalled waiters so they check again against the emptied cache.
        notifyAll();
    }

    public synchronized void tick() {
        long now = System.currentTimeMillis();
        // Walks backwards so removeElementAt(i) does not skip the following entry.
        for (int i = entries.size() - 1; i >= 0; i--) {
            Tier130CacheEntry e = (Tier130CacheEntry) entries.elementAt(i);
            // Only entries holding a pending slot time out, after 2000 ms; failure() then frees
            // the slot and sets backoff.
            if (e.pending && now - e.requestedAt > PENDING_TIMEOUT_MS) {
                failure(e, now);
            }
            // Images unused for 180000 ms (3 minutes) are released.
            if (e.image != null && now - e.lastUse > EXPIRE_MS) {
                removeImage(e);
                // The entry itself is dropped only when nothing is waiting on it and no retry
                // count would be lost.
                if (!e.pending && e.retries == 0) {
                    entries.removeElementAt(i);
                }
            }
        }
    }

    public synchronized int imageCount() {
        int count = 0;
        for (int i = 0; i < entries.size(); i++) {
            if (((Tier130CacheEntry) entries.elementAt(i)).image != null) {
                count++;
            }
        }
        return count;
    }

    public synchronized int decodedBytes() { return decodedBytes; }

    public synchronized int pendingCount() { return pending; }

    /**
     * Returns the highest retry count across all zooms of the id, or 0 if there is no entry.
     */
    public synchronized int retriesFor(int id) {
        int max = 0;
        for (int i = 0; i < entries.size(); i++) {
            Tier130CacheEntry e = (Tier130CacheEntry) entries.elementAt(i);
            if (e.id == id && e.retries > max) {
                max = e.retries;
            }
        }
        return max;
    }

    synchronized void onDecodeComplete(Tier130ResourceDecodeTask task) {
        // Results from tasks started before the last clear are dropped.
        if (task == null || task.generation() != generation) {
            return;
        }
        Tier130CacheEntry entry = find(task.id(), task.zoom());
        // The entry must have been requested under the same generation as the task.
        if (entry == null || entry.generation != task.generation()) {
            return;
        }
        entry.loading = false;
        // A failed decode becomes terminal at once, with no backoff, unlike the timeouts that
        // failure() handles.
        if (!task.succeeded()) {
            entry.terminal = true;
            entry.nextRetry = Long.MAX_VALUE;
            notifyAll();
            return;
        }
        // An image already present, for example one from acceptPush, is kept and this result is
        // discarded.
        if (entry.image != null) {
            notifyAll();
            return;
        }
        int size = task.decodedBytes();
        // If the budget cannot be met even after eviction, the entry is marked terminal.
        if (!reserve(size, entry)) {
            entry.terminal = true;
            entry.nextRetry = Long.MAX_VALUE;
            notifyAll();
            return;
        }
        entry.image = task.image();
        entry.decodedBytes = size;
        entry.lastUse = System.currentTimeMillis();
        entry.terminal = false;
        entry.retries = 0;
        entry.nextRetry = 0L;
        if (entry.pending) {
            entry.pending = false;
            if (pending > 0) {
                pending--;
            }
        }
        // Every path that updates the entry notifies, so preloadInstalled checks again promptly.
        notifyAll();
    }

    private boolean preparePreloadLocked(int id, int zoom, long now) {
        Tier130CacheEntry e = findOrCreate(id, zoom, now);
        if (e.image != null) {
            return true;
        }
        // Preload gives terminal icons a fresh start by resetting retries and clearing backoff, so
        // requestDecodeLocked queues them again.
        if (e.terminal) {
            e.terminal = false;
            e.retries = 0;
        }
        e.nextRetry = 0L;
        return requestDecodeLocked(e, now);
    }

    private boolean requestDecodeLocked(Tier130CacheEntry e, long now) {
        // true means the image exists, a decode is in flight, or one was just queued; false means
        // terminal, still in backoff, or refused by the worker.
        if (e.image != null || e.loading) {
            return true;
        }
        if (e.terminal || now < e.nextRetry) {
            return false;
        }
        e.loading = true;
        // Stamps the entry so onDecodeComplete can match it to the task's generation.
        e.generation = generation;
        Tier130ResourceDecodeTask task = new Tier130ResourceDecodeTask(
            store, e.id, e.zoom, generation);
        if (!decodeWorker.enqueue(task)) {
            // A refused enqueue waits RETRY_BASE_MS before the next try and does not add to
            // retries.
            e.loading = false;
            e.nextRetry = now + RETRY_BASE_MS;
            return false;
        }
        // Only up to MAX_PENDING entries get the pending flag and its timeout; the rest still
        // load.
        if (!e.pending && pending < MAX_PENDING) {
            e.pending = true;
            e.requestedAt = now;
            pending++;
        }
        return true;
    }

    private boolean requiredReadyLocked(int zoom) {
        for (int i = 0; i < Tier130SkillData.SKILL_ICON_IDS.length; i++) {
            Tier130CacheEntry e = find(
                Tier130SkillData.SKILL_ICON_IDS[i], zoom);
            if (e == null || e.image == null) return false;
        }
        for (int i = 0; i < Tier130SkillData.SCROLL_ICON_IDS.length; i++) {
            Tier130CacheEntry e = find(
                Tier130SkillData.SCROLL_ICON_IDS[i], zoom);
            if (e == null || e.image == null) return false;
        }
        return true;
    }

    private boolean requiredFailedLocked(int zoom) {
        for (int i = 0; i < Tier130SkillData.SKILL_ICON_IDS.length; i++) {
            Tier130CacheEntry e = find(
                Tier130SkillData.SKILL_ICON_IDS[i], zoom);
            // Terminal and idle without an image means the icon will not arrive unless
            // preloadInstalled resets it.
            if (e != null && e.image == null && e.terminal
                    && !e.loading) return true;
        }
        for (int i = 0; i < Tier130SkillData.SCROLL_ICON_IDS.length; i++) {
            Tier130CacheEntry e = find(
                Tier130SkillData.SCROLL_ICON_IDS[i], zoom);
            if (e != null && e.image == null && e.terminal
                    && !e.loading) return true;
        }
        return false;
    }

    private void markFailure(int id) {
        long now = System.currentTimeMillis();
        for (int i = 0; i < entries.size(); i++) {
            Tier130CacheEntry e = (Tier130CacheEntry) entries.elementAt(i);
            // Applies to every pending zoom of the id.
            if (e.id == id && e.pending) { failure(e, now); }
        }
    }

    private boolean hasPending(int id) {
        for (int i = 0; i < entries.size(); i++) {
            Tier130CacheEntry e = (Tier130CacheEntry) entries.elementAt(i);
            if (e.id == id && e.pending) { return true; }
        }
        return false;
    }

    private void failure(Tier130CacheEntry e, long now) {
        if (e.pending) {
            e.pending = false;
            if (pending > 0) { pending--; }
        }
        // With MAX_RETRIES 3, only retries 1 and 2 reach the backoff branch, giving waits of 1000
        // ms and then 2000 ms; the third failure is terminal.
        e.retries++;
        if (e.retries >= MAX_RETRIES) {
            e.terminal = true;
            e.nextRetry = Long.MAX_VALUE;
        } else {
            // Exponential backoff: 1s, 2s, ...
            e.nextRetry = now + (RETRY_BASE_MS << (e.retries - 1));
        }
    }

    private boolean reserve(int size, Tier130CacheEntry incoming) {
        // One image over the whole budget could never fit, so it fails before evicting anything.
        if (size > MAX_DECODED_BYTES) return false;
        // Evicts until both the byte and count limits allow one more image; 4,190,000 bytes in use
        // plus 16,384 incoming exceeds 4,194,304, so the least recently used image goes.
        while (decodedBytes + size > MAX_DECODED_BYTES
                || imageCount() >= MAX_IMAGES) {
            Tier130CacheEntry victim = oldest(incoming);
            // With nothing evictable (all pending or excluded) it gives up, keeping any evictions
            // already made.
            if (victim == null) { return false; }
            removeImage(victim);
        }
        // Counted before the image is attached; a caller that then fails must call
        // releaseReserved.
        decodedBytes += size;
        return true;
    }

    private Tier130CacheEntry oldest(Tier130CacheEntry excluded) {
        Tier130CacheEntry oldest = null;
        for (int i = 0; i < entries.size(); i++) {
            Tier130CacheEntry e = (Tier130CacheEntry) entries.elementAt(i);
            // Skipping the incoming entry and pending entries means the entry being filled cannot
            // evict itself and images still being waited on stay.
            if (e == excluded || e.image == null || e.pending) { continue; }
            if (oldest == null || e.lastUse < oldest.lastUse) { oldest = e; }
        }
        return oldest;
    }

    private void removeImage(Tier130CacheEntry e) {
        if (e.image != null) {
            decodedBytes -= e.decodedBytes;
            // Clamped at zero so the budget total never goes negative.
            if (decodedBytes < 0) { decodedBytes = 0; }
            e.image = null;
            e.decodedBytes = 0;
        }
    }

    private void releaseReserved(int size) {
        decodedBytes -= size;
        if (decodedBytes < 0) { decodedBytes = 0; }
    }

    private Tier130CacheEntry findOrCreate(int id, int zoom, long now) {
        Tier130CacheEntry e = find(id, zoom);
        if (e == null) {
            e = new Tier130CacheEntry(id, zoom);
            entries.addElement(e);
        }
        // Refreshes lastUse on existing entries too, moving them back in eviction order.
        e.lastUse = now;
        return e;
    }

    /**
     * Linear search, so cost grows with the number of cached (id, zoom) pairs.
     */
    private Tier130CacheEntry find(int id, int zoom) {
        for (int i = 0; i < entries.size(); i++) {
            Tier130CacheEntry e = (Tier130CacheEntry) entries.elementAt(i);
            if (e.id == id && e.zoom == zoom) { return e; }
        }
        return null;
    }

    /**
     * Same clamp as Tier130ResourceManifest.normalizeZoom: 0 becomes 1 and 6 becomes 4.
     */
    private static int normalizeZoom(int zoom) {
        return zoom < 1 ? 1 : zoom > 4 ? 4 : zoom;
    }

    private static int frameIndex(int id) {
        for (int i = 0; i < Tier130SkillData.FRAME_IDS.length; i++) {
            if (Tier130SkillData.FRAME_IDS[i] == id) { return i; }
        }
        return -1;
    }

    private static int skillIconIndex(int id) {
        for (int i = 0; i < Tier130SkillData.SKILL_ICON_IDS.length; i++) {
            if (Tier130SkillData.SKILL_ICON_IDS[i] == id) { return i; }
        }
        return -1;
    }

    private static int scrollIconIndex(int id) {
        for (int i = 0; i < Tier130SkillData.SCROLL_ICON_IDS.length; i++) {
            if (Tier130SkillData.SCROLL_ICON_IDS[i] == id) { return i; }
        }
        return -1;
    }

    static boolean matchesMetadata(int id, int zoom, byte[] png) {
        // The length check rejects most mismatches before paying for a SHA-256; an unknown id or
        // zoom expects -1 bytes and never matches.
        if (png == null || png.length != expectedBytes(id, zoom)) {
            return false;
        }
        String actual = Tier130Sha256.hex(Tier130Sha256.digest(png));
        // expectedHash returns null for unknown keys, and equals(null) is false.
        return actual.equals(expectedHash(id, zoom));
    }

    static int expectedBytes(int id, int zoom) {
        return Tier130ResourceManifest.expectedBytes(id, zoom);
    }

    static String expectedHash(int id, int zoom) {
        return Tier130ResourceManifest.expectedHash(id, zoom);
    }

    static int expectedWidth(int id, int zoom) {
        return Tier130ResourceManifest.expectedWidth(id, zoom);
    }

    static int expectedHeight(int id, int zoom) {
        return Tier130ResourceManifest.expectedHeight(id, zoom);
    }

    /**
     * Big-endian 32-bit read, the byte order PNG uses; bytes 00 00 00 0D give 13.
     */
    private static int readInt(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 24)
            | ((data[offset + 1] & 0xFF) << 16)
            | ((data[offset + 2] & 0xFF) << 8)
            | (data[offset + 3] & 0xFF);
    }

    // Reads width and height from the IHDR chunk that must follow the PNG signature.
    public static int[] pngDimensions(byte[] data) {
        // 24 bytes cover the 8-byte signature, the 4-byte chunk length, the 4-byte type and the 8
        // bytes of width and height.
        if (data == null || data.length < 24) { return null; }
        for (int i = 0; i < PNG_SIGNATURE.length; i++) {
            if (data[i] != PNG_SIGNATURE[i]) { return null; }
        }
        int length = readInt(data, 8);
        // IHDR data is 13 bytes long in PNG, so any other length means the first chunk is not a
        // valid header.
        if (length != 13 || data[12] != 'I' || data[13] != 'H'
                || data[14] != 'D' || data[15] != 'R') {
            return null;
        }
        int width = readInt(data, 16);
        int height = readInt(data, 20);
        // Values with the top bit set read as negative ints and are rejected here along with zero.
        if (width <= 0 || height <= 0) { return null; }
        return new int[] { width, height };
    }
}
