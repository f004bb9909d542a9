/*
 * Lock whose acquire may block, report failure or be interrupted.
 */
package s3;

public interface Tier130InstallLock {
    boolean acquire() throws InterruptedException;

    void release();
}
