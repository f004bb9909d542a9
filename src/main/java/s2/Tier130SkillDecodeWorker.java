/*
 * Runs decode tasks one at a time on a background thread that enqueue starts only when needed. The
 * thread ends itself after one wait of up to a second finds the queue still empty. Each finished
 * task is passed to the owning cache through onDecodeComplete. The queue and the started flag are
 * guarded by this object's monitor, so enqueue, discardBefore and the take step in run never
 * interleave.
 */
package s2;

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
     * Returns false and keeps nothing for a null task or once MAX_INSTANCES (16) tasks are already
     * waiting, so callers can tell a task was dropped. notifyAll wakes a worker that is waiting in
     * run.
     */
    synchronized boolean enqueue(Tier130ResourceDecodeTask task) {
        if (task == null || queue.size() >= Tier130SkillTimeline.MAX_INSTANCES) {
            return false;
        }
        queue.addElement(task);
        if (!started) {
            started = true;
            Thread worker = new Thread(this);
            worker.start();
        }
        notifyAll();
        return true;
    }

    /**
     * Removes every queued task whose generation differs from the given one, whether older or
     * newer. Walking backward keeps the indexes of unvisited elements stable while removing. A
     * task that run has already taken still runs to the end.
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
                    // Still idle after one wait: let the thread end until the next enqueue.
                    if (queue.size() == 0) {
                        started = false;
                        return;
                    }
                }
                task = (Tier130ResourceDecodeTask) queue.elementAt(0);
                queue.removeElementAt(0);
            }
            // Runs outside the lock, so enqueue and discardBefore are not blocked while a task
            // decodes.
            task.run();
            owner.onDecodeComplete(task);
        }
    }
}
