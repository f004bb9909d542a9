/*
 * Runs LinkScheduler tasks on a pool of daemon threads. Each task is wrapped by TraceContext.wrap
 * and then guarded, so a runtime failure is logged instead of being lost inside a future that
 * nobody reads; nowMs reads the wall clock.
 */
package xyz.torravia.multi.link;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import xyz.torravia.multi.telemetry.TraceContext;

/** Real scheduler over java.util.concurrent. */
public final class ThreadLinkScheduler implements LinkScheduler {

    private final ScheduledThreadPoolExecutor executor;

    public ThreadLinkScheduler(int threads) {
        AtomicInteger n = new AtomicInteger();
        // Daemon threads do not keep the JVM alive; names are numbered per scheduler instance,
        // starting at 1.
        ThreadFactory factory = r -> {
            Thread t = new Thread(r, "nso-link-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
        // A thread count of zero or less still yields one thread.
        executor = new ScheduledThreadPoolExecutor(Math.max(1, threads), factory);
        // A cancelled task leaves the work queue at once instead of waiting out its delay.
        executor.setRemoveOnCancelPolicy(true);
    }

    @Override
    public long nowMs() {
        return System.currentTimeMillis();
    }

    @Override
    public Handle schedule(long delayMs, Runnable task) {
        Runnable traced = TraceContext.wrap(task);
        Runnable guarded = () -> {
            try {
                traced.run();
            } catch (RuntimeException e) {
                // Only the exception class is logged, never its message.
                System.err.println("[link] task failed: " + e.getClass().getName());
            }
        };
        // A negative delay is clamped to zero, so the task runs as soon as a thread is free.
        ScheduledFuture<?> future = executor.schedule(guarded, Math.max(0, delayMs), TimeUnit.MILLISECONDS);
        // The returned handle cancels without interrupting a task that is already running.
        return () -> future.cancel(false);
    }

    /** Stops every pending task. */
    public void shutdown() {
        executor.shutdownNow();
    }
}
