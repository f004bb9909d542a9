/*
 * Guards process shutdown with two independent one-shot flags: beginShutdown succeeds only for its
 * first caller, and exit runs the exit action at most once. shutdownThenExit chains them, running
 * logout and its report on the given executor and then exiting.
 */
package xyz.torravia.multi.kernel;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** One-shot process lifecycle gate for kernel hosts and their platform actions. */
public final class ProcessExit {
  private final Runnable exitAction;
  private final AtomicBoolean shutdownBegun = new AtomicBoolean();
  private final AtomicBoolean exited = new AtomicBoolean();

  public ProcessExit(Runnable exitAction) {
    if (exitAction == null) throw new IllegalArgumentException("exitAction");
    this.exitAction = exitAction;
  }

  public boolean beginShutdown() { return shutdownBegun.compareAndSet(false, true); }
  public boolean shutdownBegun() { return shutdownBegun.get(); }

  public boolean exit() {
    // compareAndSet makes repeated or concurrent calls return false without running the action
    // again.
    if (!exited.compareAndSet(false, true)) return false;
    exitAction.run();
    return true;
  }

  public boolean shutdownThenExit(Executor thread, BooleanSupplier logoutAll,
      Consumer<Boolean> report) {
    if (!beginShutdown()) return false;
    thread.execute(() -> {
      try {
        boolean all = logoutAll.getAsBoolean();
        if (report != null) report.accept(all);
      } finally {
        exit();
      }
    });
    return true;
  }
}
