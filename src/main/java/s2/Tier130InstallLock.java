package s2;

/** Optional process-wide ownership for bundle installation. */
public interface Tier130InstallLock {
    /** Acquires the right to install; may be interrupted while waiting. */
    boolean acquire() throws InterruptedException;

    /**
     * Called once after each acquire() that returned true.
     */
    void release();
}
