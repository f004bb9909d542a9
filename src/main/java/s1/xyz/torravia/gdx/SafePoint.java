package s1.xyz.torravia.gdx;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A point where installed hooks and posted tasks run: {@link #run()} runs
 * every hook, then the tasks queued so far. Exceptions are printed and do
 * not stop the others.
 */
public final class SafePoint {

    /**
     * Copy-on-write lets install run during run() without a ConcurrentModificationException; a
     * hook added then runs from the next point on.
     */
    private static final List<Runnable> hooks = new CopyOnWriteArrayList<>();
    private static final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /** Set when the user asks to cycle the frame cap (F3). */
    public static final AtomicBoolean fpsCycleRequested = new AtomicBoolean();

    private SafePoint() { }

    public static void install(Runnable r) { hooks.add(r); }

    /** Run {@code task} once at the next safe point (FIFO, after that
     *  point's hooks). */
    public static void post(Runnable task) { tasks.add(task); }

    static void run() {
        for (Runnable h : hooks) runGuarded(h);
        // Drain the current batch only: tasks queued by a task wait for the
        // next safe point.
        for (int n = tasks.size(); n > 0; --n) {
            Runnable t = tasks.poll();
            // A null poll means another thread drained the queue meanwhile.
            if (t == null) break;
            runGuarded(t);
        }
    }

    private static void runGuarded(Runnable r) {
        if (r == null) return;
        try {
            r.run();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
