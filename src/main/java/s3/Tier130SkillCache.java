/*
 * Caches decoded tier-130 images per (id, zoom) in a Vector of Tier130CacheEntry, bounded by
 * MAX_DECODED_BYTES and MAX_IMAGES, and evicts the least recently used image. get,
 * preloadInstalled and prefetchFrames create entries and hand Tier130ResourceDecodeTask objects to
 * a Tier130SkillDecodeWorker. The worker reports back through onDecodeComplete, which ignores a
 * task whose generation no longer matches after clear. acceptPush installs pushed PNG bytes only
 * after checking them against the manifest's length, hash and dimensions. Failures back off and
 * become terminal after MAX_RETRIES, and tick times out stalled requests and frees idle images.
 * Shared state is read and changed under the cache's monitor, and notifyAll wakes preloadInstalled
 * waiters.
 */
package s3;

import java.util.Vector;

import s3.javax.microedition.lcdui.Image;

/**
 * Tier-130 resource brain. Authoritative image ownership stays here; UI views borrow.
 * Decode work is delegated to a worker.
 */
public final class Tier130SkillCache {
    /**
     * A 4 MiB cap on the summed width*height*4 estimates, so any single image larger than this is
     * refused outright.
     */
    public static final int MAX_DECODED_BYTES = 4 * 1024 * 1024;
    public static final int MAX_IMAGES = 48;
    public static final int MAX_DECODE_QUEUE = 16;
    private static final int PREFETCH_FRAME_WINDOW = 4;
    /**
     * Only this many entries are flagged pending and timed by tick. Further requests are still
     * enqueued but are never timed out.
     */
    public static final int MAX_PENDING = 4;
    /**
     * The third failure counted by failure() makes an entry terminal.
     */
    public static final int MAX_RETRIES = 3;
    /**
     * The same bounds as the manifest's FIRST_ID and LAST_ID. acceptPush claims every id in this
     * range, even one that is not known.
     */
    private static final int RESERVED_FIRST = 20000;
    private static final int RESERVED_LAST = 20147;
    /**
     * Backoff base: a retry comes 1000 ms after the first failure and 2000 ms after the second,
     * and a refused enqueue also waits 1000 ms.
     */
    private static final long RETRY_BASE_MS = 1000L;
    private static final long PRELOAD_TIMEOUT_MS = 15000L;
    private static final long PENDING_TIMEOUT_MS = 2000L;
    /**
     * An image unused for 180000 ms (3 minutes) is freed by tick.
     */
    private static final long EXPIRE_MS = 180000L;
    private static final byte[] PNG_SIGNATURE = new byte[] {
        (byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A
    };

    /**
     * Searched linearly by find. Entries are created only after find misses, so there is at most
     * one per (id, zoom).
     */
    private final Vector entries = new Vector();
    private final Tier130ResourceStore store;
    private final Tier130SkillDecodeWorker decodeWorker;
    /**
     * The sum of decodedBytes over entries holding an image, plus an acceptPush reservation that
     * is still waiting on its decode. It is clamped at zero on release.
     */
    private int decodedBytes;
    /**
     * The number of entries whose pending flag is set. It can never exceed MAX_PENDING.
     */
    private int pending;
    /**
     * Bumped by clear and stamped on entries and tasks, so that results from before a clear are
     * discarded.
     */
    private int generation;

    public Tier130SkillCache() {
        this(new Tier130RmsStore());
    }

    Tier130SkillCache(Tier130ResourceStore store) {
        // A null store falls back to RMS. The worker is handed this cache so it can call
        // onDecodeComplete.
        this.store = store == null ? new Tier130RmsStore() : store;
        this.decodeWorker = new Tier130SkillDecodeWorker(this);
    }

    public static boolean isReservedId(int id) {
        return id >= RESERVED_FIRST && id <= RESERVED_LAST;
    }

    /**
     * Scans the three id tables directly, so an id in the reserved range that is missing from
     * every table is reserved but not known.
     */
    public static boolean isKnownId(int id) {
        return frameIndex(id) >= 0 || skillIconIndex(id) >= 0 || scrollIconIndex(id) >= 0;
    }

    public static boolean handlesId(int id) {
        return isReservedId(id);
    }

    /**
     * Returns the image if it is cached. Otherwise it requests a decode and returns null, and a
     * later call finds the image once the worker has installed it.
     */
    public synchronized Image get(int id, int zoom) {
        if (!isKnownId(id)) return null;
        zoom = normalizeZoom(zoom);
        Tier130CacheEntry entry = find(id, zoom);
        long now = System.currentTimeMillis();
        if (entry != null) {
            entry.lastUse = now;
            if (entry.image != null) return entry.image;
            requestDecodeLocked(entry, now);
            return entry.image;
        }
        entry = new Tier130CacheEntry(id, zoom);
        entry.lastUse = now;
        entries.addElement(entry);
        requestDecodeLocked(entry, now);
        return null;
    }

    /**
     * Bounded startup preload of the skill and scroll icons. Waits until all are decoded,
     * one has failed for good, or the timeout passes.
     */
    public boolean preloadInstalled(int zoom) {
        zoom = normalizeZoom(zoom);
        boolean enqueuedAll = true;
        long deadline = System.currentTimeMillis() + PRELOAD_TIMEOUT_MS;
        synchronized (this) {
            long now = System.currentTimeMillis();
            for (int i = 0; i < Tier130SkillData.SKILL_ICON_IDS.length; i++) {
                // The call comes before && so every id is still prepared after an earlier one
                // fails; with the operands the other way round, short-circuiting would skip the
                // rest.
                enqueuedAll = preparePreloadLocked(Tier130SkillData.SKILL_ICON_IDS[i], zoom, now)
                        && enqueuedAll;
            }
            for (int i = 0; i < Tier130SkillData.SCROLL_ICON_IDS.length; i++) {
                enqueuedAll = preparePreloadLocked(Tier130SkillData.SCROLL_ICON_IDS[i], zoom, now)
                        && enqueuedAll;
            }
            // prepare clears terminal state and backoff first, so a false here means the worker
            // refused a task or the entry was already terminal and still loading.
            if (!enqueuedAll) return false;
        }
        // wait releases the monitor so onDecodeComplete can install images and call notifyAll.
        // Spurious wakeups only re-run the three checks against the same deadline.
        for (;;) {
            synchronized (this) {
                if (requiredReadyLocked(zoom)) return true;
                // An entry that is terminal and no longer loading means that one required icon
                // will not arrive, so waiting further is pointless.
                if (requiredFailedLocked(zoom)) return false;
                long remaining = deadline - System.currentTimeMillis();
                if (remaining <= 0L) return false;
                try {
                    wait(remaining);
                } catch (InterruptedException ignored) {
                    return false;
                }
            }
        }
    }

    /** Warms the frames of the default skill (99). */
    public synchronized void prefetchFrames(int zoom) {
        prefetchFrames(99, zoom);
    }

    /** Warms up to PREFETCH_FRAME_WINDOW frames of the given skill. */
    public void prefetchFrames(int skillId, int zoom) {
        zoom = normalizeZoom(zoom);
        synchronized (this) {
            int added = 0;
            long now = System.currentTimeMillis();
            for (int i = 0; i < Tier130SkillData.FRAME_IDS.length
                    && added < PREFETCH_FRAME_WINDOW; i++) {
                // LOGICAL_SKILL_IDS runs parallel to FRAME_IDS, so this picks the first four
                // matching frames in table order. added counts frames that were asked for, whether
                // or not the enqueue succeeded.
                if (Tier130SkillData.LOGICAL_SKILL_IDS[i] != skillId) continue;
                Tier130CacheEntry entry = findOrCreate(
                        Tier130SkillData.FRAME_IDS[i], zoom, now);
                requestDecodeLocked(entry, now);
                added++;
            }
        }
    }

    /**
     * Installs a pushed PNG if it matches a pending entry's expected size and hash.
     * Returns false only for ids outside the reserved range.
     */
    public synchronized boolean acceptPush(int id, byte[] bytes) {
        // Ids outside the range are refused so the caller can route them elsewhere. Every reserved
        // id returns true, even when it is rejected.
        if (!isReservedId(id)) return false;
        // markFailure affects only pending entries of this id, so junk for an id that was never
        // requested changes nothing.
        if (!isKnownId(id) || bytes == null || bytes.length == 0) {
            markFailure(id);
            return true;
        }
        int acceptedZoom = -1;
        Tier130CacheEntry acceptedEntry = null;
        // Takes the first zoom whose entry is pending and whose expected length and hash both
        // match. A push matching the zoom 2 tables is therefore accepted at zoom 2 even while zoom
        // 1 is also pending.
        for (int zoom = 1; zoom <= 4; zoom++) {
            Tier130CacheEntry candidate = find(id, zoom);
            if (candidate != null && candidate.pending
                    && matchesMetadata(id, zoom, bytes)) {
                acceptedZoom = zoom;
                acceptedEntry = candidate;
                break;
            }
        }
        if (acceptedZoom < 0) {
            // An unsolicited push that matches nothing counts as a failure only when some zoom of
            // this id is waiting.
            if (hasPending(id)) markFailure(id);
            return true;
        }
        int[] dimensions = pngDimensions(bytes);
        if (dimensions == null) {
            markFailure(id);
            return true;
        }
        // Long arithmetic avoids int overflow: a 50000x50000 header gives 10,000,000,000, which
        // exceeds the cap and is rejected instead of wrapping around.
        long decodedLong = (long) dimensions[0] * (long) dimensions[1] * 4L;
        if (decodedLong <= 0L || decodedLong > MAX_DECODED_BYTES) {
            markFailure(id);
            return true;
        }
        int bytesDecoded = (int) decodedLong;
        // The old image is dropped first so its bytes do not count against the new reservation.
        removeImage(acceptedEntry);
        // reserve may evict other idle images, but it never evicts this entry.
        if (!reserve(bytesDecoded, acceptedEntry)) {
            markFailure(id);
            return true;
        }
        Image image;
        try {
            image = Image.createImage(bytes, 0, bytes.length);
        } catch (Exception invalidPng) {
            // The bytes were reserved before the decode, so they must be given back when no image
            // ends up holding them.
            releaseReserved(bytesDecoded);
            markFailure(id);
            return true;
        }
        // The header, the decoded image and the manifest must all agree on the width and height.
        if (image == null || image.getWidth() != dimensions[0]
                || image.getHeight() != dimensions[1]
                || dimensions[0] != expectedWidth(id, acceptedZoom)
                || dimensions[1] != expectedHeight(id, acceptedZoom)) {
            releaseReserved(bytesDecoded);
            markFailure(id);
            return true;
        }
        acceptedEntry.image = image;
        acceptedEntry.decodedBytes = bytesDecoded;
        acceptedEntry.lastUse = System.currentTimeMillis();
        if (acceptedEntry.pending) {
            acceptedEntry.pending = false;
            if (pending > 0) pending--;
        }
        acceptedEntry.terminal = false;
        acceptedEntry.retries = 0;
        acceptedEntry.nextRetry = 0L;
        return true;
    }

    public synchronized void clear() {
        // Tasks that are queued or in flight keep the old generation, so the worker discards them
        // and onDecodeComplete ignores them. notifyAll wakes preload waiters so they re-check
        // against the emptied list.
        generation++;
        decodeWorker.discardBefore(generation);
        entries.removeAllElements();
        decodedBytes = 0;
        pending = 0;
        notifyAll();
    }

    public synchronized void tick() {
        long now = System.currentTimeMillis();
        // Runs backwards so that removeElementAt does not skip the next entry.
        for (int i = entries.size() - 1; i >= 0; i--) {
            Tier130CacheEntry entry = (Tier130CacheEntry) entries.elementAt(i);
            // A timeout counts as a failure but leaves loading set, so the worker's eventual
            // result can still install the image.
            if (entry.pending && now - entry.requestedAt > PENDING_TIMEOUT_MS) {
                failure(entry, now);
            }
            if (entry.image != null && now - entry.lastUse > EXPIRE_MS) {
                removeImage(entry);
                // The entry itself is dropped only when nothing is waiting and no failures are on
                // record, which keeps the backoff state of entries that have failed.
                if (!entry.pending && entry.retries == 0) entries.removeElementAt(i);
            }
        }
    }

    public synchronized int imageCount() {
        int count = 0;
        for (int i = 0; i < entries.size(); i++) {
            if (((Tier130CacheEntry) entries.elementAt(i)).image != null) count++;
        }
        return count;
    }

    public synchronized int decodedBytes() {
        return decodedBytes;
    }

    public synchronized int pendingCount() {
        return pending;
    }

    /**
     * Returns the highest retry count across every zoom of the id.
     */
    public synchronized int retriesFor(int id) {
        int retries = 0;
        for (int i = 0; i < entries.size(); i++) {
            Tier130CacheEntry entry = (Tier130CacheEntry) entries.elementAt(i);
            if (entry.id == id && entry.retries > retries) retries = entry.retries;
        }
        return retries;
    }

    synchronized void onDecodeComplete(Tier130ResourceDecodeTask task) {
        if (task == null) return;
        // The first check rejects tasks from before a clear. The second rejects a task whose entry
        // was stamped by a later request.
        if (task.generation() != generation) return;
        Tier130CacheEntry entry = find(task.id(), task.zoom());
        if (entry == null || entry.generation != task.generation()) return;
        entry.loading = false;
        if (!task.succeeded()) {
            // A failed decode is terminal at once, with no backoff, unlike the timeout path in
            // failure().
            entry.terminal = true;
            entry.nextRetry = Long.MAX_VALUE;
            notifyAll();
            return;
        }
        // An image already installed, for example by acceptPush, wins, and this decoded result is
        // not used.
        if (entry.image != null) {
            notifyAll();
            return;
        }
        int bytes = task.decodedBytes();
        if (!reserve(bytes, entry)) {
            entry.terminal = true;
            entry.nextRetry = Long.MAX_VALUE;
            notifyAll();
            return;
        }
        entry.image = task.image();
        entry.decodedBytes = bytes;
        entry.lastUse = System.currentTimeMillis();
        if (entry.pending) {
            entry.pending = false;
            if (pending > 0) pending--;
        }
        entry.terminal = false;
        entry.retries = 0;
        entry.nextRetry = 0L;
        notifyAll();
    }

    /**
     * A preload gets a fresh attempt: terminal state and retries are reset and backoff is skipped,
     * but an image that is already present is kept.
     */
    private boolean preparePreloadLocked(int id, int zoom, long now) {
        Tier130CacheEntry entry = findOrCreate(id, zoom, now);
        if (entry.image != null) return true;
        if (entry.terminal) {
            entry.terminal = false;
            entry.retries = 0;
        }
        entry.nextRetry = 0L;
        return requestDecodeLocked(entry, now);
    }

    /**
     * Returns true when the image is present, a load is already running or the task was enqueued.
     * It returns false when the entry is terminal, still in backoff, or refused by the worker,
     * which adds a 1000 ms delay.
     */
    private boolean requestDecodeLocked(Tier130CacheEntry entry, long now) {
        if (entry.image != null || entry.loading) return true;
        if (entry.terminal || now < entry.nextRetry) return false;
        entry.loading = true;
        // The entry's generation must match the task's for onDecodeComplete to accept the result.
        entry.generation = generation;
        Tier130ResourceDecodeTask task = new Tier130ResourceDecodeTask(
                store, entry.id, entry.zoom, generation);
        if (!decodeWorker.enqueue(task)) {
            entry.loading = false;
            entry.nextRetry = now + RETRY_BASE_MS;
            return false;
        }
        // Once 4 entries are pending, a fifth is enqueued but not flagged, so tick never times it
        // out.
        if (!entry.pending && pending < MAX_PENDING) {
            entry.pending = true;
            entry.requestedAt = now;
            pending++;
        }
        return true;
    }

    /**
     * A required icon with no entry yet counts as not ready.
     */
    private boolean requiredReadyLocked(int zoom) {
        for (int i = 0; i < Tier130SkillData.SKILL_ICON_IDS.length; i++) {
            Tier130CacheEntry entry = find(Tier130SkillData.SKILL_ICON_IDS[i], zoom);
            if (entry == null || entry.image == null) return false;
        }
        for (int i = 0; i < Tier130SkillData.SCROLL_ICON_IDS.length; i++) {
            Tier130CacheEntry entry = find(Tier130SkillData.SCROLL_ICON_IDS[i], zoom);
            if (entry == null || entry.image == null) return false;
        }
        return true;
    }

    private boolean requiredFailedLocked(int zoom) {
        for (int i = 0; i < Tier130SkillData.SKILL_ICON_IDS.length; i++) {
            Tier130CacheEntry entry = find(Tier130SkillData.SKILL_ICON_IDS[i], zoom);
            if (entry != null && entry.image == null && entry.terminal && !entry.loading) {
                return true;
            }
        }
        for (int i = 0; i < Tier130SkillData.SCROLL_ICON_IDS.length; i++) {
            Tier130CacheEntry entry = find(Tier130SkillData.SCROLL_ICON_IDS[i], zoom);
            if (entry != null && entry.image == null && entry.terminal && !entry.loading) {
                return true;
            }
        }
        return false;
    }

    /**
     * Needs at least 24 bytes: the 8-byte signature, then a first chunk of length 13 typed IHDR,
     * with a big-endian width at offset 16 and height at offset 20. A value with its top bit set
     * reads as negative and is rejected.
     */
    public static int[] pngDimensions(byte[] bytes) {
        if (bytes == null || bytes.length < 24) return null;
        for (int i = 0; i < PNG_SIGNATURE.length; i++) {
            if (bytes[i] != PNG_SIGNATURE[i]) return null;
        }
        int chunkLength = readInt(bytes, 8);
        if (chunkLength != 13 || bytes[12] != 'I' || bytes[13] != 'H'
                || bytes[14] != 'D' || bytes[15] != 'R') {
            return null;
        }
        int width = readInt(bytes, 16);
        int height = readInt(bytes, 20);
        if (width <= 0 || height <= 0) return null;
        return new int[] { width, height };
    }

    private void markFailure(int id) {
        long now = System.currentTimeMillis();
        for (int i = 0; i < entries.size(); i++) {
            Tier130CacheEntry entry = (Tier130CacheEntry) entries.elementAt(i);
            if (entry.id == id && entry.pending) failure(entry, now);
        }
    }

    private boolean hasPending(int id) {
        for (int i = 0; i < entries.size(); i++) {
            Tier130CacheEntry entry = (Tier130CacheEntry) entries.elementAt(i);
            if (entry.id == id && entry.pending) return true;
        }
        return false;
    }

    /**
     * After the first failure the next retry is at now+1000 (shift 0), after the second at
     * now+2000 (shift 1), and the third failure makes the entry terminal.
     */
    private void failure(Tier130CacheEntry entry, long now) {
        if (entry.pending) {
            entry.pending = false;
            if (pending > 0) pending--;
        }
        entry.retries++;
        if (entry.retries >= MAX_RETRIES) {
            entry.terminal = true;
            entry.nextRetry = Long.MAX_VALUE;
        } else {
            long shift = entry.retries - 1;
            entry.nextRetry = now + (RETRY_BASE_MS << shift);
        }
    }

    /**
     * Evicts the least recently used image, skipping pending entries and the incoming one, until
     * both the byte budget and the image count fit. It returns false if nothing is left to evict.
     * For example, 4,000,000 bytes held plus 200,000 requested exceeds 4,194,304, so one image
     * must go.
     */
    private boolean reserve(int size, Tier130CacheEntry incoming) {
        if (size > MAX_DECODED_BYTES) return false;
        while (decodedBytes + size > MAX_DECODED_BYTES || imageCount() >= MAX_IMAGES) {
            Tier130CacheEntry victim = oldest(incoming);
            if (victim == null) return false;
            removeImage(victim);
        }
        decodedBytes += size;
        return true;
    }

    private Tier130CacheEntry oldest(Tier130CacheEntry excluded) {
        Tier130CacheEntry oldest = null;
        for (int i = 0; i < entries.size(); i++) {
            Tier130CacheEntry entry = (Tier130CacheEntry) entries.elementAt(i);
            if (entry == excluded || entry.image == null || entry.pending) continue;
            if (oldest == null || entry.lastUse < oldest.lastUse) oldest = entry;
        }
        return oldest;
    }

    private void removeImage(Tier130CacheEntry entry) {
        if (entry.image != null) {
            decodedBytes -= entry.decodedBytes;
            if (decodedBytes < 0) decodedBytes = 0;
            entry.image = null;
            entry.decodedBytes = 0;
        }
    }

    private void releaseReserved(int size) {
        decodedBytes -= size;
        if (decodedBytes < 0) decodedBytes = 0;
    }

    private Tier130CacheEntry findOrCreate(int id, int zoom, long now) {
        Tier130CacheEntry entry = find(id, zoom);
        if (entry == null) {
            entry = new Tier130CacheEntry(id, zoom);
            entries.addElement(entry);
        }
        entry.lastUse = now;
        return entry;
    }

    private Tier130CacheEntry find(int id, int zoom) {
        for (int i = 0; i < entries.size(); i++) {
            Tier130CacheEntry entry = (Tier130CacheEntry) entries.elementAt(i);
            if (entry.id == id && entry.zoom == zoom) return entry;
        }
        return null;
    }

    private static int normalizeZoom(int zoom) {
        return zoom < 1 ? 1 : (zoom > 4 ? 4 : zoom);
    }

    private static int frameIndex(int id) {
        for (int i = 0; i < Tier130SkillData.FRAME_IDS.length; i++) {
            if (Tier130SkillData.FRAME_IDS[i] == id) return i;
        }
        return -1;
    }

    private static int skillIconIndex(int id) {
        for (int i = 0; i < Tier130SkillData.SKILL_ICON_IDS.length; i++) {
            if (Tier130SkillData.SKILL_ICON_IDS[i] == id) return i;
        }
        return -1;
    }

    private static int scrollIconIndex(int id) {
        for (int i = 0; i < Tier130SkillData.SCROLL_ICON_IDS.length; i++) {
            if (Tier130SkillData.SCROLL_ICON_IDS[i] == id) return i;
        }
        return -1;
    }

    /**
     * The length is compared first, so a hash is computed only for bytes of the right size. An
     * expected length of -1 or a null hash can never match.
     */
    static boolean matchesMetadata(int id, int zoom, byte[] bytes) {
        if (bytes == null || bytes.length != expectedBytes(id, zoom)) {
            return false;
        }
        String actual = Tier130Sha256.hex(Tier130Sha256.digest(bytes));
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
     * Reads a big-endian int, and masking each byte with 0xFF stops sign extension from smearing
     * into the higher bits.
     */
    private static int readInt(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xFF) << 24)
                | ((bytes[offset + 1] & 0xFF) << 16)
                | ((bytes[offset + 2] & 0xFF) << 8)
                | (bytes[offset + 3] & 0xFF);
    }
}
