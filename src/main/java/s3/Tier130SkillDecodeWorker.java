/*
 * Runs resource decode tasks on one background thread, which starts only when needed. The thread
 * takes tasks from a bounded first-in, first-out queue and passes each finished task to the owning
 * cache through onDecodeComplete. enqueue starts the thread when none is running. The thread exits
 * once a one-second wait ends with the queue still empty, and it clears started so the next
 * enqueue spawns a fresh thread. discardBefore prunes queued work by generation.
 */
package s3;

import java.util.Vector;

final class Tier130SkillDecodeWorker implements Runnable {
    private static final long IDLE_WAIT_MS = 1000L;

    private final Tier130SkillCache owner;
    private final Vector queue = new Vector();
    private boolean started;

    Tier130SkillDecodeWorker(Tier130SkillCache owner) {
        this.owner = owner;
    }

    synchronized boolean enqueue(Tier130ResourceDecodeTask task) {
        // The queue is capped at 16 tasks, and a full queue rejects a task with false instead of
        // blocking the caller.
        if (task == null || this.queue.size() >= 16) {
            return false;
        }
        this.queue.addElement(task);
        if (!this.started) {
            this.started = true;
            Thread thread = new Thread(this);
            thread.start();
        }
        this.notifyAll();
        return true;
    }

    synchronized void discardBefore(int generation) {
        // Walks backwards so removeElementAt never shifts an element that has not been checked
        // yet. Every task whose generation differs from the argument is dropped, whether it is
        // older or newer.
        for (int i = this.queue.size() - 1; i >= 0; i--) {
            Tier130ResourceDecodeTask task = (Tier130ResourceDecodeTask) this.queue.elementAt(i);
            if (task.generation() != generation) {
                this.queue.removeElementAt(i);
            }
        }
    }

    public void run() {
        while (true) {
            Tier130ResourceDecodeTask task;
            synchronized (this) {
                while (this.queue.size() == 0) {
                    try {
                        this.wait(IDLE_WAIT_MS);
                    } catch (InterruptedException e) {
                        this.started = false;
                        return;
                    }
                    // A single timed wait that ends with nothing queued ends the thread. started
                    // is cleared while the lock is still held, so an enqueue racing with this exit
                    // sees false and starts a new thread.
                    if (this.queue.size() == 0) {
                        this.started = false;
                        return;
                    }
                }
                task = (Tier130ResourceDecodeTask) this.queue.elementAt(0);
                this.queue.removeElementAt(0);
            }
            // The task runs outside the lock, so enqueue and discardBefore are not blocked while a
            // decode is in progress.
            task.run();
            this.owner.onDecodeComplete(task);
        }
    }
}
