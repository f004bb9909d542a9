/*
 * Gives callers a fair reentrant lock whose acquire waits a bounded time and returns false on
 * timeout instead of blocking. A caller that got true must call release from the same thread.
 */
package xyz.torravia.multi.resources;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Fair lock with bounded waiting; acquire returns false when the wait
 * times out instead of blocking indefinitely.
 */
public final class Tier130InstallCoordinator {
    public static final long DEFAULT_WAIT_MILLIS = 90_000L;

    private final ReentrantLock lock = new ReentrantLock(true);
    private final long waitMillis;

    public Tier130InstallCoordinator() {
        this(DEFAULT_WAIT_MILLIS);
    }

    public Tier130InstallCoordinator(long waitMillis) {
        if (waitMillis < 1L) {
            throw new IllegalArgumentException("waitMillis must be positive");
        }
        this.waitMillis = waitMillis;
    }

    /**
     * A thread already holding the lock gets true at once and needs one release for each acquire.
     */
    public boolean acquire() throws InterruptedException {
        return lock.tryLock(waitMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Calling this without holding the lock makes ReentrantLock throw
     * IllegalMonitorStateException.
     */
    public void release() {
        lock.unlock();
    }
}
