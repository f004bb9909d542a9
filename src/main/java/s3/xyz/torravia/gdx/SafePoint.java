package s3.xyz.torravia.gdx;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A seam through which work from any thread runs at a safe point on the
 * thread that calls {@link #run()}.
 *
 * <p>Two rails. A {@link #install hook} runs on every cycle. A
 * {@link #post task} runs once, on the next cycle.
 */
public final class SafePoint {

    private static final List<Runnable> hooks = new CopyOnWriteArrayList<>();
    private static final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    /** Set when the user asks to cycle the FPS display. */
    public static final AtomicBoolean fpsCycleRequested = new AtomicBoolean();

    private SafePoint() {}

    /** Registers a hook that runs on every cycle. */
    public static void install(Runnable r) {
        hooks.add(r);
    }

    /** Queues a task to run on the next cycle, then be gone. */
    public static void post(Runnable task) {
        tasks.add(task);
    }

    /** Runs the hooks, then the tasks queued before this cycle started. */
    static void run() {
        // The list is copy-on-write, so a hook installed during a cycle runs from the next one.
        for (Runnable h : hooks) runGuarded(h);
        // A task posted by a task waits for the next cycle.
        for (int n = tasks.size(); n > 0; n--) {
            Runnable t = tasks.poll();
            // Guards against the queue shrinking under another consumer.
            if (t == null) break;
            runGuarded(t);
        }
    }

    /** One failing callback must not stop the rest. */
    private static void runGuarded(Runnable r) {
        if (r == null) return;
        try {
            r.run();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
