package s3.xyz.torravia.gdx;

import java.lang.ref.PhantomReference;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs cleanup for native resources once their owning objects have become
 * unreachable.
 *
 * <p>A {@link PhantomReference} is enqueued only after GC proves its
 * referent unreachable. {@link #drain()} polls that queue and runs the
 * cleanup on the calling thread.
 */
public final class NativeReaper {

    /** Phantom reference carrying the cleanup for one tracked object. */
    private static final class Ref extends PhantomReference<Object> {
        final Runnable cleanup;

        Ref(Object owner, Runnable cleanup) {
            // Registering with QUEUE is what lets drain find this ref after the owner dies.
            super(owner, QUEUE);
            this.cleanup = cleanup;
        }
    }

    private static final ReferenceQueue<Object> QUEUE = new ReferenceQueue<>();

    // Keeps each Ref strongly reachable until it has been drained; an
    // unreferenced Ref would be collected and never enqueued.
    private static final Set<Ref> LIVE = ConcurrentHashMap.newKeySet();

    private NativeReaper() {}

    /**
     * Arranges for {@code cleanup} to run at a later {@link #drain()} once
     * {@code owner} has become unreachable.
     */
    public static void track(Object owner, Runnable cleanup) {
        // The cleanup must not reference the owner, or the owner stays reachable and is never
        // reclaimed.
        LIVE.add(new Ref(owner, cleanup));
    }

    /**
     * Runs the cleanup for every tracked object that has become
     * unreachable.
     *
     * @return the number of objects reclaimed
     */
    public static int drain() {
        int n = 0;
        // Poll does not block; the drain stops as soon as the queue is empty.
        for (Reference<?> r; (r = QUEUE.poll()) != null; ) {
            Ref ref = (Ref) r;
            // Removed before running the cleanup so a throwing cleanup still frees the ref.
            LIVE.remove(ref);
            try {
                ref.cleanup.run();
            } catch (Throwable t) {
                // A failed cleanup must not stop the drain.
                t.printStackTrace();
            }
            n++;
        }
        return n;
    }

    /** Number of objects currently tracked. */
    public static int tracked() {
        return LIVE.size();
    }
}
