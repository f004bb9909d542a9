package xyz.torravia.multi.telemetry;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import xyz.torravia.multi.control.CommandOrigin;
import xyz.torravia.multi.control.FleetEvent;
import xyz.torravia.multi.fleet.FleetEventSink;

/**
 * Opens named spans and writes each one, when it closes, as one {@link FleetEvent} to the fleet
 * event sink. Also the one place events and stack traces are redacted before they leave the host.
 */
public final class FleetTracer {

    /** Cap of a formatted stack trace, as {@link TelemetryRedactor} caps the stackTrace attr. */
    private static final int MAX_STACK_TRACE_CHARS = 16384;

    private final FleetEventSink sink;

    public FleetTracer(FleetEventSink sink) {
        this.sink = Objects.requireNonNull(sink, "sink");
    }

    /** The event with secrets scrubbed and non-allowlisted attrs dropped. */
    public static FleetEvent redactEvent(FleetEvent event) {
        return TelemetryRedactor.redactEvent(event);
    }

    /** The throwable's stack trace, scrubbed of secrets and capped at 16 KB. */
    public static String formatStackTrace(Throwable failure) {
        if (failure == null) {
            return null;
        }
        StringWriter text = new StringWriter();
        // Closing the PrintWriter flushes it into the StringWriter before the text is read.
        try (PrintWriter out = new PrintWriter(text)) {
            failure.printStackTrace(out);
        }
        return TelemetryRedactor.scrubStackTrace(text.toString(), MAX_STACK_TRACE_CHARS);
    }

    /**
     * Starts a span under {@code parent}, or as a new root when parent is null. The span's context
     * is current on this thread until it closes, so work done meanwhile nests under it.
     */
    public Span span(FleetEvent.Kind kind, String name, CommandOrigin origin, TraceContext parent) {
        // A new root works for the fleet (slot -1) with no pool or group; a child keeps its
        // parent's slot, pool and group.
        TraceContext context = parent != null
                ? parent.child() : TraceContext.startRoot(origin, -1, null, null);
        return new Span(kind, name, origin, context);
    }

    /** One traced step; closing it records its event. */
    public final class Span implements AutoCloseable {
        private final FleetEvent.Kind kind;
        private final String name;
        private final CommandOrigin origin;
        private final TraceContext context;
        private final TraceScope scope;
        private final Map<String, Object> attrs = new LinkedHashMap<>();
        private String poolId;
        private String groupId;
        private String summary;
        private boolean closed;

        private Span(FleetEvent.Kind kind, String name, CommandOrigin origin, TraceContext context) {
            this.kind = kind;
            this.name = name;
            this.origin = origin;
            this.context = context;
            // The context becomes current as soon as span() returns. The scope holds this thread's
            // previous context, so the span should be closed on the thread that opened it.
            this.scope = TraceContext.open(context);
        }

        public TraceContext context() {
            return context;
        }

        public Span poolId(String poolId) {
            this.poolId = poolId;
            return this;
        }

        public Span groupId(String groupId) {
            this.groupId = groupId;
            return this;
        }

        /** The slot the step acts on, read back by {@link FleetEvent#effectiveSlot()}. */
        public Span targetSlot(int slot) {
            // Stored as a boxed Integer attr; a later call replaces the earlier slot.
            return attr("targetSlot", slot);
        }

        public Span attr(String key, Object value) {
            // A null key or value is skipped silently. A repeated key overwrites the value but
            // keeps its first position.
            if (key != null && value != null) {
                attrs.put(key, value);
            }
            return this;
        }

        public Span summary(String summary) {
            this.summary = summary;
            return this;
        }

        /** Restores the previous context and records the span once. */
        @Override
        public void close() {
            // Closing twice, e.g. explicitly and again by try-with-resources, still records one
            // event.
            if (closed) {
                return;
            }
            closed = true;
            // The previous context is restored first, so the sink's work on this thread no longer
            // nests under this span.
            scope.close();
            // Pool and group are set before fromTrace, which fills them from the context only
            // when the span named none.
            sink.record(FleetEvent.builder()
                    .poolId(poolId)
                    .groupId(groupId)
                    .fromTrace(context)
                    .atMs(System.currentTimeMillis())
                    .kind(kind)
                    .name(name)
                    .origin(origin)
                    .summary(summary)
                    .durationMs(context.elapsedMs())
                    .attrs(attrs)
                    .build());
        }
    }
}
