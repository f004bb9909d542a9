/*
 * Process-wide holder for one installer lock; the volatile field makes a lock set on one thread
 * visible to others.
 */
package s3;

/**
 * Holder for the installer lock.
 */
public final class Tier130InstallLocks {
    private static volatile Tier130InstallLock lock;

    private Tier130InstallLocks() {
    }

    public static void set(Tier130InstallLock replacement) {
        lock = replacement;
    }

    public static Tier130InstallLock get() {
        return lock;
    }
}
