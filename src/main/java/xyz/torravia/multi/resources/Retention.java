package xyz.torravia.multi.resources;

/** How long a blob survives once it is no longer referenced by the caller. */
public enum Retention {

    /** Kept for the life of the cache, never cleared. */
    PINNED,

    /** Cleared by the GC when memory runs short. */
    SOFT,

    /** Cleared as soon as nobody holds it anymore. */
    WEAK
}
