/*
 * Supplies the current time and cancellable delayed tasks for login timing; of() adapts a
 * ScheduledExecutorService and a clock into this interface.
 */
package xyz.torravia.multi.kernel;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.LongSupplier;

/** Login timer source: current time and cancellable delayed tasks. */
public interface LoginScheduler {
  interface Handle { void cancel(); }
  long nowMs();
  Handle schedule(long delayMs, Runnable task);

  static LoginScheduler of(ScheduledExecutorService executor, LongSupplier clock) {
    if (executor == null || clock == null) {
      throw new IllegalArgumentException("executor and clock are required");
    }
    return new LoginScheduler() {
      @Override public long nowMs() { return clock.getAsLong(); }
      @Override public Handle schedule(long delayMs, Runnable task) {
        // A zero delay is allowed; a negative delay or a null task is rejected before reaching the
        // executor.
        if (delayMs < 0 || task == null) {
          throw new IllegalArgumentException("delay and task are required");
        }
        ScheduledFuture<?> future =
            executor.schedule(task, delayMs, TimeUnit.MILLISECONDS);
        // cancel(false) stops a task that has not started but does not interrupt one already
        // running.
        return () -> future.cancel(false);
      }
    };
  }
}
