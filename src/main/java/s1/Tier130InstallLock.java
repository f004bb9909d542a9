/*
 * Lock whose acquire reports success as a boolean and may throw InterruptedException, paired with
 * release.
 */
package s1;

public interface Tier130InstallLock {
	boolean acquire() throws InterruptedException;
	void release();
}
