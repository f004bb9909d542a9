package xyz.torravia.multi.link;

/**
 * Injectable timer the link machinery uses for delayed tasks and for reading
 * the current time. Tests replace it with a fake so timers can be driven
 * without waiting on a wall clock.
 */
public interface LinkScheduler {

    /**
     * Runs {@code task} once after {@code delayMs}, unless the returned
     * {@link Handle} is cancelled first.
     *
     * @return a {@link Handle} that cancels the task
     */
    Handle schedule(long delayMs, Runnable task);

    /** The current time in milliseconds, as this scheduler sees it. */
    long nowMs();

    /** Cancellation handle for a scheduled task. */
    interface Handle {
        /** Cancels the scheduled task. */
        void cancel();
    }
}
