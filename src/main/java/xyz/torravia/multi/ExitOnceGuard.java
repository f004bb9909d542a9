package xyz.torravia.multi;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs an exit action exactly once per session: after the session's logout
 * callback fires, or after a fallback timeout for a logout that never
 * answers, whichever comes first.
 */
public final class ExitOnceGuard {

  private final AtomicBoolean fired = new AtomicBoolean(false);

  private ExitOnceGuard() {}

  public static void afterLogoutOrTimeout(NsoSession session, Runnable exitAction,
      final long fallbackMillis) {
    ExitOnceGuard guard = new ExitOnceGuard();
    session.requestLogout(() -> guard.fireOnce(exitAction));

    // Starts even when the logout callback already fired; fireOnce turns this late call into a
    // no-op.
    Thread fallback = new Thread(() -> {
      try {
        Thread.sleep(fallbackMillis);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return;
      }
      guard.fireOnce(exitAction);
    }, "native38-logout-fallback");
    // Daemon, so a pending fallback never keeps the JVM alive.
    fallback.setDaemon(true);
    fallback.start();
  }

  private void fireOnce(Runnable exitAction) {
    if (fired.compareAndSet(false, true)) {
      exitAction.run();
    }
  }
}
