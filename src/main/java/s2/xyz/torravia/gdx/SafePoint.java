package s2.xyz.torravia.gdx;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Host code that must run on the <em>emulation thread</em> but is triggered from another thread.
 * One-shot tasks are queued with {@link #post}; hooks added with {@link #install} run every time
 * the emulation loop reaches its safe point.
 */
public final class SafePoint {

    private static final List<Runnable> hooks = new CopyOnWriteArrayList<>();
    private static final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /** Host requested an FPS-label cycle (F3). Set on the input thread. */
    public static final AtomicBoolean fpsCycleRequested = new AtomicBoolean();

    private SafePoint() {
    }

    /**
     * Install a hook to run on the emulation thread at each safe point.
     */
    public static void install(Runnable r) {
        hooks.add(r);
    }

    /** Queue {@code task} to run on the emulation thread at the next safe point. */
    public static void post(Runnable task) {
        tasks.add(task);
    }

    /** Run by the emulation loop once per step, on the emulation thread. A throwing hook/task never kills
     *  the loop. Only tasks queued before this call are run; later ones wait for the next safe point. */
    static void run() {
        for (Runnable h : hooks) {
            runGuarded(h);
        }
        // The size is taken up front, so a task that posts another task does not run it in the
        // same pass and cannot spin the loop forever.
        for (int n = tasks.size(); n > 0; n--) {
            Runnable t = tasks.poll();
            // Another thread may drain the queue concurrently, so poll can return null before n
            // reaches zero.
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
