package s1.xyz.torravia.ui.perf;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Frame-pipelined GPU pass timer over the timer query objects reachable through a
 * {@link GpuTimerBackend}. Each measured pass issues one begin/end pair; its result is not
 * read in the frame that recorded it but picked up by a later {@link #poll}, which never
 * blocks.
 *
 * At most {@link #MAX_PENDING} queries are kept in flight: once the cap is reached, the
 * oldest pending query is deleted before a new one is begun. Retired queries are reused.
 * The whole timer disables itself on the first backend failure rather than logging every
 * frame.
 */
public final class GpuTimer {

    /** Receives one retired GPU interval. {@code nanos} is the raw query result. */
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

    /** True once a backend failure has switched GPU timing off; callers may skip work. */
    public boolean broken() {
        return broken;
    }

    /** Opens the query for pass {@code pass}. A call while one is still open is ignored. */
    public void begin(int pass, Object tag) {
        if (broken || active != null) {
            return;
        }
        try {
            // The cap keeps GPU query objects bounded when results never turn available; the
            // evicted pass simply never reports.
            if (pending.size() >= MAX_PENDING) {
                backend.delete(pending.removeFirst().query);
            }
            // Reuse a retired query before generating a new one, so steady state allocates no GL
            // objects.
            int query = free.isEmpty() ? backend.genQuery() : free.remove(free.size() - 1);
            backend.begin(query);
            // Set only after backend.begin succeeded, so a failed begin leaves nothing open for
            // end to close.
            active = new Pending(query, pass, tag);
        } catch (RuntimeException e) {
            fail(e);
        }
    }

    /** Closes the open query; the result becomes available later, see {@link #poll}. */
    public void end() {
        if (broken || active == null) {
            return;
        }
        try {
            backend.end();
            // Queued in begin order; poll relies on that order to stop at the first unready query.
            pending.addLast(active);
        } catch (RuntimeException e) {
            fail(e);
        }
        // Cleared even on failure, so a later begin is not ignored for a query that never closed.
        active = null;
    }

    /**
     * Delivers every result that has gone available, in order. Stops at the first query
     * not ready yet. Call once per frame; never blocks.
     */
    public void poll(Sink sink) {
        if (broken) {
            return;
        }
        try {
            Pending p = pending.peekFirst();
            // Results retire in order, so checking only the head never skips a ready query behind
            // an unready one.
            while (p != null && backend.available(p.query)) {
                pending.removeFirst();
                long nanos = backend.resultNanos(p.query);
                // The query is recycled before the sink runs, so a throwing sink still leaves it
                // in the free list.
                free.add(p.query);
                sink.result(p.pass, p.tag, nanos);
                p = pending.peekFirst();
            }
        } catch (RuntimeException e) {
            fail(e);
        }
    }

    /** Queries begun but not yet retired; stays bounded by {@link #MAX_PENDING}. */
    public int pendingCount() {
        return pending.size();
    }

    /** Deletes every owned query. Backend failures are ignored. */
    public void dispose() {
        // One failing delete abandons the rest; the lists are cleared anyway so nothing is deleted
        // twice.
        try {
            for (Pending p : pending) {
                backend.delete(p.query);
            }
            for (int q : free) {
                backend.delete(q);
            }
            if (active != null) {
                backend.delete(active.query);
            }
        } catch (RuntimeException ignored) {
            // Teardown never throws.
        }
        pending.clear();
        free.clear();
        active = null;
    }

    private void fail(RuntimeException e) {
        // Permanent: begin, end and poll all return early from now on, so the message prints once.
        broken = true;
        active = null;
        System.err.println("perf: GPU timer query failed, GPU times are off (" + e + ")");
    }
}
