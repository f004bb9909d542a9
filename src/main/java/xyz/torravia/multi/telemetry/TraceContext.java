package xyz.torravia.multi.telemetry;

import java.util.concurrent.ThreadLocalRandom;

import xyz.torravia.multi.control.CommandOrigin;

/**
 * W3C trace context of the work running on the current thread: a 32-hex trace id shared by
 * everything one intent causes, a 16-hex span id per step, the parent step, and who started it.
 *
 * <p>Immutable. The current context is thread-local: {@link #open} makes one current until its
 * {@link TraceScope} closes, and {@link #wrap} carries the caller's context to another thread.
 */
public final class TraceContext {

    private static final ThreadLocal<TraceContext> CURRENT = new ThreadLocal<>();
    /**
     * Volatile, so every thread sees the latest root's id; roots started on several threads leave
     * whichever wrote last.
     */
    private static volatile String lastTraceId;

    private final String traceId;
    private final String spanId;
    private final String parentSpanId;
    private final CommandOrigin origin;
    private final int slot;
    private final String poolId;
    private final String groupId;
    private final long startedAtNanos;

    private TraceContext(String traceId, String spanId, String parentSpanId, CommandOrigin origin,
                         int slot, String poolId, String groupId) {
        this.traceId = traceId;
        this.spanId = spanId;
        this.parentSpanId = parentSpanId;
        // A null origin is stored as SYSTEM, so origin() never returns null.
        this.origin = origin == null ? CommandOrigin.SYSTEM : origin;
        this.slot = slot;
        this.poolId = poolId;
        this.groupId = groupId;
        // The clock starts at creation, not at open, so elapsedMs includes any gap before the
        // context was made current.
        this.startedAtNanos = System.nanoTime();
    }

    /** The context current on this thread, or null. */
    public static TraceContext current() {
        return CURRENT.get();
    }

    /** Makes {@code context} current until the returned scope closes. */
    public static TraceScope open(TraceContext context) {
        // The previous context is captured before it is replaced, so the scope can put it back;
        // nested opens must close in reverse order.
        TraceContext previous = CURRENT.get();
        restore(context);
        return new TraceScope(context, previous);
    }

    static void restore(TraceContext context) {
        if (context == null) {
            // remove rather than set(null), so a pooled thread keeps no thread-local entry behind.
            CURRENT.remove();
        } else {
            CURRENT.set(context);
        }
    }

    /**
     * Binds the caller's current context (or none) to {@code task}, so it runs under that context
     * on whichever thread runs it, and leaves that thread's own context as it was.
     */
    public static Runnable wrap(Runnable task) {
        // Captured when wrap is called, not when the task runs.
        TraceContext captured = CURRENT.get();
        return () -> {
            // When nothing was captured, open(null) clears the running thread's context for the
            // task. The scope restores that thread's own context afterwards, even if the task
            // throws.
            try (TraceScope ignored = open(captured)) {
                task.run();
            }
        };
    }

    /** A new trace. Its id becomes {@link #lastTraceId()}. */
    public static TraceContext startRoot(CommandOrigin origin, int slot, String poolId, String groupId) {
        TraceContext root = new TraceContext(newTraceId(), newSpanId(), null, origin, slot, poolId,
                groupId);
        lastTraceId = root.traceId;
        return root;
    }

    /**
     * A step under the current context when there is one, keeping its pool and group unless
     * given; otherwise a new root.
     */
    public static TraceContext childOrRoot(CommandOrigin origin, int slot, String poolId, String groupId) {
        TraceContext parent = CURRENT.get();
        if (parent == null) {
            return startRoot(origin, slot, poolId, groupId);
        }
        // Origin and slot come from the arguments, not the parent; only pool and group fall back
        // to the parent's.
        return new TraceContext(parent.traceId, newSpanId(), parent.spanId, origin, slot,
                poolId != null ? poolId : parent.poolId, groupId != null ? groupId : parent.groupId);
    }

    /** 32 lowercase hex digits, never all zero. */
    public static String newTraceId() {
        // Two 64-bit words give 32 hex digits; one word gives 16 for a span id.
        return randomHex(2);
    }

    /** 16 lowercase hex digits, never all zero. */
    public static String newSpanId() {
        return randomHex(1);
    }

    private static String randomHex(int longs) {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        StringBuilder hex = new StringBuilder(longs * 16);
        for (int i = 0; i < longs; i++) {
            long value = random.nextLong();
            // A zero word is replaced, so no id can be the all-zero id W3C declares invalid.
            while (value == 0L) {
                value = random.nextLong();
            }
            String digits = Long.toHexString(value);
            // toHexString drops leading zeros, so each word is padded back to 16 digits, e.g.
            // 0xabc becomes "0000000000000abc".
            for (int pad = digits.length(); pad < 16; pad++) {
                hex.append('0');
            }
            hex.append(digits);
        }
        return hex.toString();
    }

    /** Trace id of the most recent root started in this process, or null. */
    public static String lastTraceId() {
        return lastTraceId;
    }

    /** A next step of this context: same trace, slot, pool and group, a new span. */
    public TraceContext child() {
        return new TraceContext(traceId, newSpanId(), spanId, origin, slot, poolId, groupId);
    }

    /** A next step of this context for one slot. */
    public TraceContext childForSlot(int slot) {
        // The same as child() except for the slot.
        return new TraceContext(traceId, newSpanId(), spanId, origin, slot, poolId, groupId);
    }

    public String traceId() {
        return traceId;
    }

    public String spanId() {
        return spanId;
    }

    /** Null for a root. */
    public String parentSpanId() {
        return parentSpanId;
    }

    public CommandOrigin origin() {
        return origin;
    }

    /** The slot this step works on, or -1 for the fleet. */
    public int slot() {
        return slot;
    }

    public String poolId() {
        return poolId;
    }

    public String groupId() {
        return groupId;
    }

    /** Milliseconds since this context was made. */
    public long elapsedMs() {
        // nanoTime is unaffected by wall-clock changes. Integer division truncates, so 1,999,999
        // ns reads as 1 ms.
        return (System.nanoTime() - startedAtNanos) / 1_000_000L;
    }

    /** The {@code traceparent} header value: {@code 00-<trace id>-<span id>-01} (sampled). */
    public String toTraceParentHeader() {
        // Version 00; flags 01 mark the trace as sampled.
        return "00-" + traceId + "-" + spanId + "-01";
    }
}
