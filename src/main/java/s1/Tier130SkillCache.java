/*
 * Caches decoded skill frame and icon images for each id and zoom pair, within a byte budget and
 * an image count, and loads them asynchronously. get, prefetchFrames and preloadInstalled create
 * entries and hand Tier130ResourceDecodeTask objects to a Tier130SkillDecodeWorker, which reports
 * back through onDecodeComplete. acceptPush installs PNG bytes from outside after checking them
 * against the manifest. All shared state changes under this object's monitor, and notifyAll wakes
 * callers blocked in preloadInstalled. tick must be called regularly to time out pending requests
 * and drop idle images. clear bumps the generation so that late decode results are ignored.
 */
package s1;

import java.util.Vector;

import s1.javax.microedition.lcdui.Image;

public final class Tier130SkillCache
{
    /**
     * Budget for decoded pixels, counted as width × height × 4 per image. Example: 4 MiB holds 256
     * images of 64×64 (16,384 bytes each), though MAX_IMAGES stops the count at 48 first.
     */
    public static final int MAX_DECODED_BYTES = 4 * 1024 * 1024;
    public static final int MAX_IMAGES = 48;
    public static final int MAX_DECODE_QUEUE = 16;
    /**
     * The most matching frames one prefetchFrames call admits.
     */
    private static final int PREFETCH_FRAME_WINDOW = 4;
    /**
     * Upper bound on entries flagged pending at once; markPendingLocked stops flagging past it.
     */
    public static final int MAX_PENDING = 4;
    public static final int MAX_RETRIES = 3;

    /**
     * Same bounds as the manifest's FIRST_ID and LAST_ID. acceptPush claims any id in this range,
     * even one with no asset.
     */
    private static final int RESERVED_FIRST = 20000;
    private static final int RESERVED_LAST = 20147;
    private static final long RETRY_BASE_MS = 1000;
    private static final long PRELOAD_TIMEOUT_MS = 15000;
    /**
     * tick fails a request that has stayed pending longer than this, which counts as one retry.
     */
    private static final long PENDING_TIMEOUT_MS = 2000;
    private static final long EXPIRE_MS = 3 * 60 * 1000;
    /**
     * The standard eight-byte PNG file signature, checked by pngDimensions.
     */
    private static final byte[] PNG_SIGNATURE = new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};

    /**
     * Holds one Tier130CacheEntry per id and zoom pair; find searches it linearly.
     */
    private final Vector entries = new Vector();
    private final Tier130ResourceStore store;
    private final Tier130SkillDecodeWorker decodeWorker;
    /**
     * Sum of image bytes plus open reservations. reserve raises it; removeImage and
     * releaseReserved lower it.
     */
    private int decodedBytes;
    /**
     * Count of entries whose pending flag is set, kept in step with those flags and never lowered
     * below zero.
     */
    private int pending;
    /**
     * Incremented by clear. Tasks and entries record the value that was current when their decode
     * was requested.
     */
    private int generation;

    public Tier130SkillCache()
    {
        this(new Tier130RmsStore());
    }

    /**
     * Package-private so a different store can be supplied; null falls back to the RMS store.
     */
    Tier130SkillCache(Tier130ResourceStore store)
    {
        this.store = store == null ? new Tier130RmsStore() : store;
        decodeWorker = new Tier130SkillDecodeWorker(this);
    }

    public static boolean isReservedId(int id)
    {
        return id >= RESERVED_FIRST && id <= RESERVED_LAST;
    }

    /**
     * Unlike isReservedId, which only checks the range, this searches the three id arrays.
     */
    public static boolean isKnownId(int id)
    {
        return frameIndex(id) >= 0 || skillIconIndex(id) >= 0 || scrollIconIndex(id) >= 0;
    }

    public static boolean handlesId(int id)
    {
        return isReservedId(id);
    }

    public synchronized Image get(int id, int zoom)
    {
        // Unknown ids never get an entry, so they take no cache slots.
        if (!isKnownId(id))
        {
            return null;
        }
        zoom = normalizeZoom(zoom);
        Tier130CacheEntry entry = find(id, zoom);
        long now = System.currentTimeMillis();
        if (entry != null)
        {
            entry.lastUse = now;
            if (entry.image != null)
            {
                return entry.image;
            }
            // An entry without an image is flagged pending again, within the cap and backoff, and
            // its decode is requested again. The caller gets null until a decode or push fills the
            // image.
            markPendingLocked(entry, now);
            requestDecodeLocked(entry, now);
            return entry.image;
        }

        entry = new Tier130CacheEntry(id, zoom);
        entry.lastUse = now;
        entries.addElement(entry);
        markPendingLocked(entry, now);
        requestDecodeLocked(entry, now);
        return null;
    }

    private void markPendingLocked(Tier130CacheEntry entry, long now)
    {
        // Leaves unflagged any entry that is already pending, terminal, still in backoff, or over
        // the MAX_PENDING cap of 4. This keeps repeated get calls from inflating the counter.
        if (!entry.pending && !entry.terminal && now >= entry.nextRetry && pending < MAX_PENDING)
        {
            entry.pending = true;
            entry.requestedAt = now;
            pending++;
        }
    }

    public boolean preloadInstalled(int zoom)
    {
        zoom = normalizeZoom(zoom);
        long deadline = System.currentTimeMillis() + PRELOAD_TIMEOUT_MS;
        boolean queued = true;
        synchronized (this)
        {
            long now = System.currentTimeMillis();
            for (int i = 0; i < Tier130SkillData.SKILL_ICON_IDS.length; i++)
            {
                // The prepare call is written first so every icon is still queued after an earlier
                // one fails. With queued written first, the && would skip the remaining calls.
                queued = preparePreloadLocked(Tier130SkillData.SKILL_ICON_IDS[i], zoom, now) && queued;
            }
            for (int i = 0; i < Tier130SkillData.SCROLL_ICON_IDS.length; i++)
            {
                queued = preparePreloadLocked(Tier130SkillData.SCROLL_ICON_IDS[i], zoom, now) && queued;
            }
            if (!queued)
            {
                // Returns at once if any icon could not be queued.
                return false;
            }
        }

        // Wait until every icon is decoded, one fails for good, or the deadline passes.
        for (;;)
        {
            synchronized (this)
            {
                if (requiredReadyLocked(zoom))
                {
                    return true;
                }
                if (requiredFailedLocked(zoom))
                {
                    return false;
                }
                long remaining = deadline - System.currentTimeMillis();
                if (remaining <= 0)
                {
                    return false;
                }
                try
                {
                    // wait releases the monitor so decode results and clear can run. Both call
                    // notifyAll, and each wake-up rechecks all three exits.
                    wait(remaining);
                }
                catch (InterruptedException ex)
                {
                    return false;
                }
            }
        }
    }

    public synchronized void prefetchFrames(int zoom)
    {
        prefetchFrames(99, zoom);
    }

    public void prefetchFrames(int skillId, int zoom)
    {
        zoom = normalizeZoom(zoom);
        synchronized (this)
        {
            int admitted = 0;
            long now = System.currentTimeMillis();
            // FRAME_IDS is scanned in order, with LOGICAL_SKILL_IDS as a parallel array giving
            // each frame's skill. At most four matches are admitted, counted whether or not the
            // decode request was accepted.
            for (int i = 0; i < Tier130SkillData.FRAME_IDS.length && admitted < PREFETCH_FRAME_WINDOW; i++)
            {
                if (Tier130SkillData.LOGICAL_SKILL_IDS[i] == skillId)
                {
                    // Prefetched frames are not flagged pending, so they don't count against
                    // MAX_PENDING and tick never times them out.
                    Tier130CacheEntry entry = findOrCreate(Tier130SkillData.FRAME_IDS[i], zoom, now);
                    requestDecodeLocked(entry, now);
                    admitted++;
                }
            }
        }
    }

    public synchronized boolean acceptPush(int id, byte[] bytes)
    {
        if (!isReservedId(id))
        {
            // false means the id is outside this cache's range. Every reserved id returns true,
            // meaning the push was consumed whether or not it was installed.
            return false;
        }
        if (!isKnownId(id) || bytes == null || bytes.length == 0)
        {
            markFailure(id);
            return true;
        }

        int acceptedZoom = -1;
        Tier130CacheEntry acceptedEntry = null;
        // The first zoom from 1 to 4 whose entry is pending and whose bytes match that zoom's
        // length and SHA-256 wins. Entries that are not pending cannot take a push.
        for (int zoom = 1; zoom <= 4; zoom++)
        {
            Tier130CacheEntry candidate = find(id, zoom);
            if (candidate != null && candidate.pending && matchesMetadata(id, zoom, bytes))
            {
                acceptedZoom = zoom;
                acceptedEntry = candidate;
                break;
            }
        }
        if (acceptedZoom < 0)
        {
            // Bytes that match no pending zoom count as a failed attempt for every pending entry
            // of this id.
            if (hasPending(id))
            {
                markFailure(id);
            }
            return true;
        }

        int[] dimensions = pngDimensions(bytes);
        if (dimensions == null)
        {
            markFailure(id);
            return true;
        }
        // Computed in long so large header dimensions cannot overflow int. Example: 64×64 gives
        // 16,384 bytes; anything above 4 MiB is refused before decoding.
        long decodedLong = (long) dimensions[0] * (long) dimensions[1] * 4L;
        if (decodedLong <= 0 || decodedLong > MAX_DECODED_BYTES)
        {
            markFailure(id);
            return true;
        }
        int bytesDecoded = (int) decodedLong;
        // Releases the entry's old image first so its bytes don't count against the new one.
        // reserve also skips this entry when choosing victims.
        removeImage(acceptedEntry);
        if (!reserve(bytesDecoded, acceptedEntry))
        {
            markFailure(id);
            return true;
        }

        Image image;
        try
        {
            image = Image.createImage(bytes, 0, bytes.length);
        }
        catch (Exception invalidPng)
        {
            releaseReserved(bytesDecoded);
            markFailure(id);
            return true;
        }
        // The image must agree with both the IHDR header and the manifest size for the matched
        // zoom; otherwise the reservation is returned.
        if (image == null || image.getWidth() != dimensions[0] || image.getHeight() != dimensions[1]
                || dimensions[0] != expectedWidth(id, acceptedZoom)
                || dimensions[1] != expectedHeight(id, acceptedZoom))
        {
            releaseReserved(bytesDecoded);
            markFailure(id);
            return true;
        }

        acceptedEntry.image = image;
        acceptedEntry.decodedBytes = bytesDecoded;
        acceptedEntry.lastUse = System.currentTimeMillis();
        // Resets retries and backoff so a later failure starts again from the first delay.
        if (acceptedEntry.pending)
        {
            acceptedEntry.pending = false;
            if (pending > 0)
            {
                pending--;
            }
        }
        acceptedEntry.terminal = false;
        acceptedEntry.retries = 0;
        acceptedEntry.nextRetry = 0;
        return true;
    }

    public synchronized void clear()
    {
        // The worker and onDecodeComplete drop tasks from older generations. Waiting
        // preloadInstalled callers are woken, but with no entries left they find neither success
        // nor failure and keep waiting.
        generation++;
        decodeWorker.discardBefore(generation);
        entries.removeAllElements();
        decodedBytes = 0;
        pending = 0;
        notifyAll();
    }

    public synchronized void tick()
    {
        long now = System.currentTimeMillis();
        // Walks backwards so removeElementAt does not skip the element after a removed one.
        for (int i = entries.size() - 1; i >= 0; i--)
        {
            Tier130CacheEntry entry = (Tier130CacheEntry) entries.elementAt(i);
            if (entry.pending && now - entry.requestedAt > PENDING_TIMEOUT_MS)
            {
                // A request pending longer than 2000 ms is failed. This starts a backoff, or at
                // the third failure makes the entry terminal.
                failure(entry, now);
            }
            if (entry.image != null && now - entry.lastUse > EXPIRE_MS)
            {
                removeImage(entry);
                // An entry that is pending or has retries keeps its place without an image, so its
                // retry count and backoff survive.
                if (!entry.pending && entry.retries == 0)
                {
                    entries.removeElementAt(i);
                }
            }
        }
    }

    public synchronized int imageCount()
    {
        int count = 0;
        for (int i = 0; i < entries.size(); i++)
        {
            if (((Tier130CacheEntry) entries.elementAt(i)).image != null)
            {
                count++;
            }
        }
        return count;
    }

    public synchronized int decodedBytes()
    {
        return decodedBytes;
    }

    public synchronized int pendingCount()
    {
        return pending;
    }

    public synchronized int retriesFor(int id)
    {
        int retries = 0;
        for (int i = 0; i < entries.size(); i++)
        {
            Tier130CacheEntry entry = (Tier130CacheEntry) entries.elementAt(i);
            // Reports the highest retry count across all zoom levels of the id.
            if (entry.id == id && entry.retries > retries)
            {
                retries = entry.retries;
            }
        }
        return retries;
    }

    synchronized void onDecodeComplete(Tier130ResourceDecodeTask task)
    {
        // Results from before the last clear() are dropped.
        if (task == null || task.generation() != generation)
        {
            return;
        }
        Tier130CacheEntry entry = find(task.id(), task.zoom());
        // The entry's own generation must also match, since it records the request that set
        // loading.
        if (entry == null || entry.generation != task.generation())
        {
            return;
        }
        entry.loading = false;
        if (!task.succeeded())
        {
            // A failed decode makes the entry terminal at once, without the gradual backoff that
            // failure applies. preparePreloadLocked can clear that state later.
            entry.terminal = true;
            entry.nextRetry = Long.MAX_VALUE;
            notifyAll();
            return;
        }
        if (entry.image != null)
        {
            // An image installed in the meantime, such as by acceptPush, is kept, and the task's
            // image is dropped.
            notifyAll();
            return;
        }

        int bytesDecoded = task.decodedBytes();
        // reserve may evict older images to make room; if it cannot, the entry is made terminal.
        if (!reserve(bytesDecoded, entry))
        {
            entry.terminal = true;
            entry.nextRetry = Long.MAX_VALUE;
            notifyAll();
            return;
        }
        entry.image = task.image();
        entry.decodedBytes = bytesDecoded;
        entry.lastUse = System.currentTimeMillis();
        if (entry.pending)
        {
            entry.pending = false;
            if (pending > 0)
            {
                pending--;
            }
        }
        entry.terminal = false;
        entry.retries = 0;
        entry.nextRetry = 0;
        notifyAll();
    }

    private boolean preparePreloadLocked(int id, int zoom, long now)
    {
        Tier130CacheEntry entry = findOrCreate(id, zoom, now);
        if (entry.image != null)
        {
            return true;
        }
        if (entry.terminal)
        {
            // Preloading clears any earlier terminal failure and backoff, so each icon gets a
            // fresh attempt.
            entry.terminal = false;
            entry.retries = 0;
        }
        entry.nextRetry = 0;
        return requestDecodeLocked(entry, now);
    }

    private boolean requestDecodeLocked(Tier130CacheEntry entry, long now)
    {
        if (entry.image != null || entry.loading)
        {
            // true means the image exists or is already on its way.
            return true;
        }
        if (entry.terminal || now < entry.nextRetry)
        {
            // A false return tells preloadInstalled the icon could not be queued.
            return false;
        }
        entry.loading = true;
        // Stamped so onDecodeComplete can match the result to this request.
        entry.generation = generation;
        Tier130ResourceDecodeTask task = new Tier130ResourceDecodeTask(store, entry.id, entry.zoom, generation);
        if (!decodeWorker.enqueue(task))
        {
            // A refused enqueue delays the next try by RETRY_BASE_MS (1000 ms) without counting a
            // retry.
            entry.loading = false;
            entry.nextRetry = now + RETRY_BASE_MS;
            return false;
        }
        return true;
    }

    private boolean requiredReadyLocked(int zoom)
    {
        for (int i = 0; i < Tier130SkillData.SKILL_ICON_IDS.length; i++)
        {
            Tier130CacheEntry entry = find(Tier130SkillData.SKILL_ICON_IDS[i], zoom);
            if (entry == null || entry.image == null)
            {
                return false;
            }
        }
        for (int i = 0; i < Tier130SkillData.SCROLL_ICON_IDS.length; i++)
        {
            Tier130CacheEntry entry = find(Tier130SkillData.SCROLL_ICON_IDS[i], zoom);
            if (entry == null || entry.image == null)
            {
                return false;
            }
        }
        return true;
    }

    private boolean requiredFailedLocked(int zoom)
    {
        for (int i = 0; i < Tier130SkillData.SKILL_ICON_IDS.length; i++)
        {
            Tier130CacheEntry entry = find(Tier130SkillData.SKILL_ICON_IDS[i], zoom);
            // An icon with no entry yet is not a failure. Only an icon that is terminal, not
            // loading and has no image ends the wait.
            if (entry != null && entry.image == null && entry.terminal && !entry.loading)
            {
                return true;
            }
        }
        for (int i = 0; i < Tier130SkillData.SCROLL_ICON_IDS.length; i++)
        {
            Tier130CacheEntry entry = find(Tier130SkillData.SCROLL_ICON_IDS[i], zoom);
            if (entry != null && entry.image == null && entry.terminal && !entry.loading)
            {
                return true;
            }
        }
        return false;
    }

    // Reads width and height from the IHDR chunk that must follow the PNG signature.
    public static int[] pngDimensions(byte[] bytes)
    {
        // Needs 24 bytes: 8 for the signature, 4 for the chunk length, 4 for the chunk type and 8
        // for width and height.
        if (bytes == null || bytes.length < 24)
        {
            return null;
        }
        for (int i = 0; i < PNG_SIGNATURE.length; i++)
        {
            if (bytes[i] != PNG_SIGNATURE[i])
            {
                return null;
            }
        }
        int chunkLength = readInt(bytes, 8);
        // The PNG standard fixes IHDR data at 13 bytes.
        if (chunkLength != 13 || bytes[12] != 'I' || bytes[13] != 'H' || bytes[14] != 'D' || bytes[15] != 'R')
        {
            return null;
        }
        int width = readInt(bytes, 16);
        int height = readInt(bytes, 20);
        // readInt gives a negative value when the top bit is set, so such sizes are rejected here
        // as well.
        if (width <= 0 || height <= 0)
        {
            return null;
        }
        return new int[]{width, height};
    }

    private void markFailure(int id)
    {
        long now = System.currentTimeMillis();
        for (int i = 0; i < entries.size(); i++)
        {
            Tier130CacheEntry entry = (Tier130CacheEntry) entries.elementAt(i);
            // Applies to every zoom level of the id, but only to entries still pending.
            if (entry.id == id && entry.pending)
            {
                failure(entry, now);
            }
        }
    }

    private boolean hasPending(int id)
    {
        for (int i = 0; i < entries.size(); i++)
        {
            Tier130CacheEntry entry = (Tier130CacheEntry) entries.elementAt(i);
            if (entry.id == id && entry.pending)
            {
                return true;
            }
        }
        return false;
    }

    // Doubles the retry delay on each failure until MAX_RETRIES is reached.
    private void failure(Tier130CacheEntry entry, long now)
    {
        if (entry.pending)
        {
            entry.pending = false;
            if (pending > 0)
            {
                pending--;
            }
        }
        entry.retries++;
        if (entry.retries >= MAX_RETRIES)
        {
            entry.terminal = true;
            entry.nextRetry = Long.MAX_VALUE;
        }
        else
        {
            // Example: the first failure waits 1000 ms and the second 2000 ms (1000 << 1). The
            // third reaches MAX_RETRIES, and nextRetry becomes Long.MAX_VALUE, so
            // requestDecodeLocked refuses the entry.
            entry.nextRetry = now + (RETRY_BASE_MS << (entry.retries - 1));
        }
    }

    // Evicts least recently used images until the new one fits the byte and count limits.
    private boolean reserve(int size, Tier130CacheEntry incoming)
    {
        if (size > MAX_DECODED_BYTES)
        {
            return false;
        }
        // Example: with 4,190,000 bytes in use, a 16,384-byte image would exceed 4,194,304, so the
        // oldest image is evicted. Holding 48 images also forces an eviction. The loop returns
        // false if no victim remains.
        while (decodedBytes + size > MAX_DECODED_BYTES || imageCount() >= MAX_IMAGES)
        {
            Tier130CacheEntry victim = oldest(incoming);
            if (victim == null)
            {
                return false;
            }
            removeImage(victim);
        }
        decodedBytes += size;
        return true;
    }

    private Tier130CacheEntry oldest(Tier130CacheEntry excluded)
    {
        Tier130CacheEntry oldest = null;
        for (int i = 0; i < entries.size(); i++)
        {
            Tier130CacheEntry entry = (Tier130CacheEntry) entries.elementAt(i);
            // Never evicts pending entries or the incoming one. When lastUse values tie, the entry
            // earlier in the vector is chosen.
            if (entry != excluded && entry.image != null && !entry.pending
                    && (oldest == null || entry.lastUse < oldest.lastUse))
            {
                oldest = entry;
            }
        }
        return oldest;
    }

    private void removeImage(Tier130CacheEntry entry)
    {
        if (entry.image != null)
        {
            decodedBytes -= entry.decodedBytes;
            // Clamped so the total never shows a negative value.
            if (decodedBytes < 0)
            {
                decodedBytes = 0;
            }
            entry.image = null;
            entry.decodedBytes = 0;
        }
    }

    private void releaseReserved(int size)
    {
        // Undoes a reserve when the reserved image is then rejected.
        decodedBytes -= size;
        if (decodedBytes < 0)
        {
            decodedBytes = 0;
        }
    }

    private Tier130CacheEntry findOrCreate(int id, int zoom, long now)
    {
        Tier130CacheEntry entry = find(id, zoom);
        if (entry == null)
        {
            entry = new Tier130CacheEntry(id, zoom);
            entries.addElement(entry);
        }
        // Counts creation or lookup here as a use for eviction order.
        entry.lastUse = now;
        return entry;
    }

    private Tier130CacheEntry find(int id, int zoom)
    {
        for (int i = 0; i < entries.size(); i++)
        {
            Tier130CacheEntry entry = (Tier130CacheEntry) entries.elementAt(i);
            if (entry.id == id && entry.zoom == zoom)
            {
                return entry;
            }
        }
        return null;
    }

    private static int normalizeZoom(int zoom)
    {
        // Same clamp as Tier130ResourceManifest.normalizeZoom.
        return zoom < 1 ? 1 : (zoom > 4 ? 4 : zoom);
    }

    private static int frameIndex(int id)
    {
        for (int i = 0; i < Tier130SkillData.FRAME_IDS.length; i++)
        {
            if (Tier130SkillData.FRAME_IDS[i] == id)
            {
                return i;
            }
        }
        return -1;
    }

    private static int skillIconIndex(int id)
    {
        for (int i = 0; i < Tier130SkillData.SKILL_ICON_IDS.length; i++)
        {
            if (Tier130SkillData.SKILL_ICON_IDS[i] == id)
            {
                return i;
            }
        }
        return -1;
    }

    private static int scrollIconIndex(int id)
    {
        for (int i = 0; i < Tier130SkillData.SCROLL_ICON_IDS.length; i++)
        {
            if (Tier130SkillData.SCROLL_ICON_IDS[i] == id)
            {
                return i;
            }
        }
        return -1;
    }

    static boolean matchesMetadata(int id, int zoom, byte[] bytes)
    {
        // The length check runs before hashing. An unknown id or zoom gets -1 or null from the
        // manifest, so it never matches.
        if (bytes == null || bytes.length != expectedBytes(id, zoom))
        {
            return false;
        }
        String actual = Tier130Sha256.hex(Tier130Sha256.digest(bytes));
        return actual.equals(expectedHash(id, zoom));
    }

    static int expectedBytes(int id, int zoom)
    {
        return Tier130ResourceManifest.expectedBytes(id, zoom);
    }

    static String expectedHash(int id, int zoom)
    {
        return Tier130ResourceManifest.expectedHash(id, zoom);
    }

    static int expectedWidth(int id, int zoom)
    {
        return Tier130ResourceManifest.expectedWidth(id, zoom);
    }

    static int expectedHeight(int id, int zoom)
    {
        return Tier130ResourceManifest.expectedHeight(id, zoom);
    }

    private static int readInt(byte[] bytes, int offset)
    {
        // Big-endian, as PNG stores integers; for example, bytes 00 00 00 40 give 64.
        return ((bytes[offset] & 0xFF) << 24)
                | ((bytes[offset + 1] & 0xFF) << 16)
                | ((bytes[offset + 2] & 0xFF) << 8)
                | (bytes[offset + 3] & 0xFF);
    }
}
