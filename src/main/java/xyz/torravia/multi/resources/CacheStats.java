package xyz.torravia.multi.resources;

/** Snapshot of the cache state. All numbers are monotonic except retainedBytes and blobs. */
public final class CacheStats {

    /**
     * Drops when weak or soft slots are collected and drained.
     */
    private final int blobs;
    private final long retainedBytes;
    private final long requestedBytes;
    private final long requests;
    private final long sourceLoads;

    CacheStats(int blobs, long retainedBytes, long requestedBytes, long requests, long sourceLoads) {
        this.blobs = blobs;
        this.retainedBytes = retainedBytes;
        this.requestedBytes = requestedBytes;
        this.requests = requests;
        this.sourceLoads = sourceLoads;
    }

    /** Distinct contents currently held. */
    public int blobs() {
        return blobs;
    }

    /** What the cache actually keeps on the heap. */
    public long retainedBytes() {
        return retainedBytes;
    }

    /** What the callers asked for; every lookup counts, even the ones answered from cache. */
    public long requestedBytes() {
        return requestedBytes;
    }

    /**
     * Count of lookups, including cache hits.
     */
    public long requests() {
        return requests;
    }

    /** Times a {@link ResourceLoader} actually ran. */
    public long sourceLoads() {
        return sourceLoads;
    }

    /** Bytes not duplicated thanks to sharing. */
    public long dedupedBytes() {
        // Can go negative when a load fails or when blobs are counted once and then collected.
        return requestedBytes - retainedBytes;
    }

    @Override
    public String toString() {
        return "CacheStats[blobs=" + blobs
                + ", retained=" + retainedBytes
                + ", requested=" + requestedBytes
                + ", requests=" + requests
                + ", sourceLoads=" + sourceLoads + "]";
    }
}
