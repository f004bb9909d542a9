/*
 * Decodes queued resource tasks on one background thread that starts only when needed, and reports
 * each finished task back to the owning cache. The queue holds at most 16 tasks. The thread exits
 * after a one-second wait that finds nothing queued, and the next enqueue starts it again.
 */
package s1;

import java.util.Vector;

final class Tier130SkillDecodeWorker implements Runnable {
    private static final long IDLE_WAIT_MS = 1000L;

    private final Tier130SkillCache owner;
    private final Vector queue = new Vector();
    private boolean started;

    Tier130SkillDecodeWorker(Tier130SkillCache owner) {
        this.owner = owner;
    }

    /**
     * Returns false for a null task or when 16 tasks are already waiting. The started flag is set
     * under this lock, so concurrent callers start at most one thread.
     */
    synchronized boolean enqueue(Tier130ResourceDecodeTask task) {
        if (task == null || queue.size() >= 16) {
            return false;
        }
        queue.addElement(task);
        if (!started) {
            started = true;
            new Thread(this).start();
        }
        notifyAll();
        return true;
    }

    /**
     * Removes every queued task whose generation differs from the given one. The scan runs
     * backwards so removals do not shift indices not yet visited.
     */
    synchronized void discardBefore(int generation) {
        for (int i = queue.size() - 1; i >= 0; i--) {
            Tier130ResourceDecodeTask task = (Tier130ResourceDecodeTask) queue.elementAt(i);
            if (task.generation() != generation) {
                queue.removeElementAt(i);
            }
        }
    }

    public void run() {
        while (true) {
            Tier130ResourceDecodeTask task;
            synchronized (this) {
                while (queue.size() == 0) {
                    try {
                        wait(IDLE_WAIT_MS);
                    } catch (InterruptedException e) {
                        started = false;
                        return;
                    }
                    // The wait ended by timeout or notify with nothing queued, so the thread ends
                    // and clears started. A later enqueue then starts a fresh thread.
                    if (queue.size() == 0) {
                        started = false;
                        return;
                    }
                }
                task = (Tier130ResourceDecodeTask) queue.elementAt(0);
                queue.removeElementAt(0);
            }
            // The task runs outside the lock so enqueue is never blocked by decoding. Completion
            // is reported on this worker thread.
            task.run();
            owner.onDecodeComplete(task);
        }
    }
}
