package s2.xyz.torravia.gdx;

import java.lang.ref.PhantomReference;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/// Runs cleanup for native resources whose owners have been garbage-collected.
///
/// Each tracked owner gets a {@link PhantomReference}; {@link #drain()} polls the queue and runs the
/// cleanups on the calling thread, so it is meant to be called explicitly rather than from a background thread.
public final class NativeReaper {

    private static final ReferenceQueue<Object> QUEUE = new ReferenceQueue<>();
    /** Strong refs keep the PhantomReferences reachable until enqueued (else they are collected too). */
    private static final Set<Ref> LIVE = ConcurrentHashMap.newKeySet();

    private static final class Ref extends PhantomReference<Object> {
        final Runnable cleanup;
        Ref(Object owner, Runnable cleanup) {
            super(owner, QUEUE);
            this.cleanup = cleanup;
        }
    }

    private NativeReaper() { }

    /** Register {@code owner}: when it becomes phantom-reachable, {@link #drain()} runs {@code cleanup}. */
    public static void track(Object owner, Runnable cleanup) {
        LIVE.add(new Ref(owner, cleanup));
    }

    /** Run cleanup for every enqueued phantom. Returns the count. */
    public static int drain() {
        int n = 0;
        Reference<?> r;
        // Cleanups run only when drain is called. Owners collected in the meantime keep their
        // native resources until the next drain.
        while ((r = QUEUE.poll()) != null) {
            Ref ref = (Ref) r;
            // The Ref is removed from LIVE before its cleanup runs, so a throwing cleanup still
            // drops it and is never retried.
            LIVE.remove(ref);
            // A failing cleanup is logged and skipped, so the rest of the queue is still drained.
            try { ref.cleanup.run(); } catch (Throwable t) { t.printStackTrace(); }
            n++;
        }
        return n;
    }

    public static int tracked() { return LIVE.size(); }
}
