package xyz.torravia.multi.kernel;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

/** Queued paint work, drained in batches. */
final class PaintQueue implements Executor {
  private final ConcurrentLinkedQueue<Runnable> pending = new ConcurrentLinkedQueue<>();

  @Override
  public void execute(Runnable paint) {
    pending.add(paint);
  }

  boolean isEmpty() {
    return pending.isEmpty();
  }

  /** Runs only the work queued at call time; work queued while running waits for the next call. */
  int runPending() {
    // The size is taken first, so paints that queue more paint cannot keep this loop running
    // forever.
    int count = pending.size();
    int ran = 0;
    for (; ran < count; ran++) {
      Runnable paint = pending.poll();
      // Stops early if another consumer has already drained the queue.
      if (paint == null) {
        break;
      }
      paint.run();
    }
    return ran;
  }
}
