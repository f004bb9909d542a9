package s3.xyz.torravia.ui.perf;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Pairs GPU timer queries with the frame that issued them, without waiting on the GPU.
 * {@link #begin} .. {@link #end} bracket one query; a query is collected in a later
 * {@link #poll} once the driver reports its result as available. At most one query is
 * active at a time, and at most {@code MAX_PENDING} wait for collection (the oldest is
 * dropped beyond that).
 */
public final class GpuTimer {
    /** Receives a collected result: the pass it measured, its frame tag, and the GPU nanoseconds. */
    public interface Sink { void result(int pass, Object tag, long nanos); }
    /**
     * Caps the queries awaiting collection so a GPU that never reports them cannot grow the deque
     * without bound; begin deletes the oldest once this many wait.
     */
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
    /**
     * Query ids whose results were already read, reused by begin before a new one is generated.
     */
    private final List<Integer> free = new ArrayList<Integer>();
    private final ArrayDeque<Pending> pending = new ArrayDeque<Pending>();
    private Pending active;
    private boolean broken;

    public GpuTimer(GpuTimerBackend backend) {
        this.backend = backend;
    }

    public boolean broken() {
        return broken;
    }

    /** Opens a query for {@code pass}; {@code tag} identifies the frame it belongs to. No-op if one is open. */
    public void begin(int pass, Object tag) {
        if (broken || active != null) {
            return;
        }
        try {
            // Dropping the oldest is a delete, not a return to the free list, since its result was
            // never read and it may still be in flight.
            if (pending.size() >= MAX_PENDING) {
                backend.delete(pending.removeFirst().query);
            }
            int query = free.isEmpty() ? backend.genQuery() : free.remove(free.size() - 1);
            backend.begin(query);
            active = new Pending(query, pass, tag);
        } catch (RuntimeException e) {
            fail(e);
        }
    }

    /** Closes the open query. No-op if none is open. */
    public void end() {
        if (broken || active == null) {
            return;
        }
        try {
            backend.end();
            pending.addLast(active);
        } catch (RuntimeException e) {
            fail(e);
        }
        // Cleared even when the backend throws, so a failed end never leaves a query that blocks
        // every later begin.
        active = null;
    }

    /** Feeds {@code sink} every pending result the GPU has already produced, oldest first. */
    public void poll(Sink sink) {
        if (broken) {
            return;
        }
        try {
            Pending p = pending.peekFirst();
            // Stops at the first unfinished query: results are taken strictly in issue order, so a
            // finished later query waits behind an earlier one.
            while (p != null && backend.available(p.query)) {
                pending.removeFirst();
                long nanos = backend.resultNanos(p.query);
                // The id goes back to the free list before the sink runs, so an exception from the
                // sink still leaves the query reusable.
                free.add(p.query);
                sink.result(p.pass, p.tag, nanos);
                p = pending.peekFirst();
            }
        } catch (RuntimeException e) {
            fail(e);
        }
    }

    public int pendingCount() {
        return pending.size();
    }

    /**
     * Deletes every query this timer holds, pending, free and active; a backend failure stops the
     * deletes but the lists are still cleared.
     */
    public void dispose() {
        try {
            for (Pending p : pending) backend.delete(p.query);
            for (int q : free) backend.delete(q);
            if (active != null) {
                backend.delete(active.query);
            }
        } catch (RuntimeException ignored) {
            // teardown goes on regardless
        }
        pending.clear();
        free.clear();
        active = null;
    }

    /**
     * One failure disables the timer for good: every later begin, end and poll returns at once and
     * hasGpuTimer reports false.
     */
    private void fail(RuntimeException e) {
        broken = true;
        active = null;
        System.err.println("perf: GPU timer query failed, GPU times are off (" + e + ")");
    }
}
