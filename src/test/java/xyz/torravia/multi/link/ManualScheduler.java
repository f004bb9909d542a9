package xyz.torravia.multi.link;

import java.util.ArrayList;
import java.util.List;

/** Test helper: a {@link LinkScheduler} on virtual time that runs tasks only when advanced. */
final class ManualScheduler implements LinkScheduler {

    private static final class Task {
        final long dueMs;
        final Runnable run;
        boolean cancelled;

        Task(long dueMs, Runnable run) {
            this.dueMs = dueMs;
            this.run = run;
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long now = 1_000_000L;

    @Override
    public synchronized Handle schedule(long delayMs, Runnable task) {
        Task t = new Task(now + Math.max(0, delayMs), task);
        tasks.add(t);
        return () -> t.cancelled = true;
    }

    @Override
    public synchronized long nowMs() {
        return now;
    }

    /** Moves time on by {@code ms}, running every task that falls due, in due order. */
    void advance(long ms) {
        long until;
        synchronized (this) {
            until = now + ms;
        }
        while (true) {
            Task next = null;
            synchronized (this) {
                for (Task t : tasks) {
                    if (t.dueMs <= until && (next == null || t.dueMs < next.dueMs)) {
                        next = t;
                    }
                }
                if (next == null) {
                    now = until;
                    return;
                }
                tasks.remove(next);
                now = Math.max(now, next.dueMs);
            }
            if (!next.cancelled) {
                next.run.run();
            }
        }
    }

    synchronized int queued() {
        int n = 0;
        for (Task t : tasks) {
            if (!t.cancelled) {
                n++;
            }
        }
        return n;
    }
}
