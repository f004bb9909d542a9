/*
 * Holds one process-wide install lock in a volatile static field that any thread can set and read,
 * and it is null until set.
 */
package s1;

public final class Tier130InstallLocks {
	private static volatile Tier130InstallLock lock;

	private Tier130InstallLocks() {}

	public static void set(Tier130InstallLock value) { lock = value; }
	public static Tier130InstallLock get() { return lock; }
}
