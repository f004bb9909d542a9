package s2.xyz.torravia.ui.perf;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Measures GPU pass time with GL timer queries: each pass gets one query, and its result is read
 * in a later frame once the driver reports it available, so reading it does not stall the pipeline
 * the way {@link PerfProbe}'s glFinish bracketing does.
 */
public final class GpuTimer {

    /** Receives each completed query: pass index, the caller tag from begin(), elapsed nanoseconds. */
    public interface Sink {
        void result(int pass, Object tag, long nanos);
    }

    private static final int MAX_PENDING = 64;

    private static final class Pending {
        final int query;
        final int pass;
        final Object tag;

        Pending(int query, int pass, Object tag) {
            this.query = query;
            this.pass = pass;
            this.tag = tag;
        }
    }

    private final GpuTimerBackend backend;
    private final List<Integer> free = new ArrayList<>();
    private final ArrayDeque<Pending> pending = new ArrayDeque<>();
    private Pending active;
    private boolean broken;

    public GpuTimer(GpuTimerBackend backend) {
        this.backend = backend;
    }

    /** True once a backend call threw: the rest of the session is a no-op, GPU times stay absent (-1). */
    public boolean broken() {
        return broken;
    }

    /** Opens the query for this pass; passes never nest, a begin while one is open is ignored. */
    public void begin(int pass, Object tag) {
        if (broken || active != null) return;
        try {
            // Evicting keeps at most 64 unread queries alive when results never become available;
            // the evicted pass simply gets no GPU time.
            if (pending.size() >= MAX_PENDING) {
                backend.delete(pending.removeFirst().query);  // drop the oldest unread query
            }
            // Reuses a recycled query object before generating a new one, so steady state
            // allocates no GL objects.
            int query = free.isEmpty() ? backend.genQuery() : free.remove(free.size() - 1);
            backend.begin(query);
            active = new Pending(query, pass, tag);
        } catch (RuntimeException e) {
            fail(e);
        }
    }

    /** Closes the pass opened by begin(). */
    public void end() {
        if (broken || active == null) return;
        try {
            backend.end();
            pending.addLast(active);
        } catch (RuntimeException e) {
            fail(e);
        }
        // Cleared even after a failure, so a later end() without a begin() is a no-op.
        active = null;
    }

    /** Reads every completed pending query, strictly in issue order, and recycles its objects. */
    public void poll(Sink sink) {
        if (broken) return;
        try {
            // Stops at the first query not yet available, even if later ones are: results arrive
            // in issue order, so one slow query holds back the rest until the next poll.
            for (Pending p = pending.peekFirst(); p != null && backend.available(p.query); p = pending.peekFirst()) {
                pending.removeFirst();
                long nanos = backend.resultNanos(p.query);
                // The query is recycled before the sink runs, so a throwing sink still leaves the
                // object reusable.
                free.add(p.query);
                sink.result(p.pass, p.tag, nanos);
            }
        } catch (RuntimeException e) {
            fail(e);
        }
    }

    public int pendingCount() {
        return pending.size();
    }

    /** Frees every query object; failures of the backend while freeing are ignored. */
    public void dispose() {
        try {
            // One failing delete stops the loop, leaving the remaining objects unfreed.
            for (Pending p : pending) backend.delete(p.query);
            for (int q : free) backend.delete(q);
            if (active != null) backend.delete(active.query);
        } catch (RuntimeException ignored) {
            // nothing more can be freed once the backend fails
        }
        pending.clear();
        free.clear();
        active = null;
    }

    private void fail(RuntimeException e) {
        broken = true;
        // The open query is not deleted here; dispose() cannot reach it either once active is
        // cleared.
        active = null; // the open query (if any) is no longer tracked -- it was never added to pending
        System.err.println("perf: GPU timer query failed, GPU times are off (" + e + ")");
    }
}
