/*
 * Holds one process-wide install lock in a volatile field; get returns null until set is called.
 */
package s2;

public final class Tier130InstallLocks {
    private static volatile Tier130InstallLock lock;

    private Tier130InstallLocks() {}

    public static void set(Tier130InstallLock replacement) {
        lock = replacement;
    }

    public static Tier130InstallLock get() {
        return lock;
    }
}
