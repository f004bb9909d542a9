package s1.xyz.torravia.gdx;

import java.lang.ref.PhantomReference;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs a cleanup action after its owner has been garbage collected. Owners
 * are tracked with phantom references; {@link #drain()} runs the cleanups
 * of collected owners on the calling thread.
 *
 * <p>The references are held strongly in {@code LIVE} so they stay
 * reachable until they are enqueued and drained.
 */
public final class NativeReaper {

    private static final ReferenceQueue<Object> QUEUE = new ReferenceQueue<>();
    /**
     * A phantom reference that is not strongly held can be collected before it is enqueued, and
     * its cleanup would never run.
     */
    private static final Set<Ref> LIVE = ConcurrentHashMap.newKeySet();

    private static final class Ref extends PhantomReference<Object> {
        final Runnable cleanup;
        Ref(Object owner, Runnable cleanup) {
            // The cleanup must not hold the owner, or the owner stays reachable and is never
            // collected.
            super(owner, QUEUE);
            this.cleanup = cleanup;
        }
    }

    private NativeReaper() { }

    public static void track(Object owner, Runnable cleanup) {
        LIVE.add(new Ref(owner, cleanup));
    }

    /**
     * @return how many entries were reaped
     */
    public static int drain() {
        int n = 0;
        Reference<?> r;
        // Cleanups run here on the calling thread, never on a GC or finalizer thread; nothing is
        // reaped until drain is called.
        while ((r = QUEUE.poll()) != null) {
            Ref ref = (Ref) r;
            LIVE.remove(ref);
            try {
                ref.cleanup.run();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            n++;
        }
        return n;
    }

    public static int tracked() { return LIVE.size(); }
}
