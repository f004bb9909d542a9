package xyz.torravia.multi.telemetry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import xyz.torravia.multi.control.CommandOrigin;
import xyz.torravia.multi.control.FleetEvent;

class FleetTracerTest {

    @Test
    void spanIsCurrentWhileOpenAndRecordsOneEventOnClose() {
        List<FleetEvent> events = new ArrayList<>();
        FleetTracer tracer = new FleetTracer(events::add);
        TraceContext outer = TraceContext.startRoot(CommandOrigin.SYSTEM, -1, null, null);
        try (TraceScope ignored = TraceContext.open(outer)) {
            FleetTracer.Span span = tracer.span(FleetEvent.Kind.UI, "ui.pool.open", CommandOrigin.USER, null)
                    .poolId("p1").targetSlot(2).attr("seatIndex", 1).attr("fillPools", true)
                    .summary("openPool p1");
            // A null parent is a fresh root even though another trace is current.
            assertNotEquals(outer.traceId(), span.context().traceId());
            assertSame(span.context(), TraceContext.current());
            FleetEvent nested = FleetEvent.builder().kind(FleetEvent.Kind.COMMAND).build();
            span.close();
            span.close();

            assertSame(outer, TraceContext.current());
            assertEquals(span.context().traceId(), nested.traceId());
            assertEquals(span.context().spanId(), nested.parentSpanId());
            assertEquals(1, events.size());
            FleetEvent event = events.get(0);
            assertEquals("ui.pool.open", event.name());
            assertEquals(FleetEvent.Kind.UI, event.kind());
            assertEquals(CommandOrigin.USER, event.origin());
            assertEquals(span.context().traceId(), event.traceId());
            assertEquals(span.context().spanId(), event.spanId());
            assertNull(event.parentSpanId());
            assertEquals("p1", event.poolId());
            assertEquals(2, event.effectiveSlot());
            assertEquals(1, event.attrs().get("seatIndex"));
            assertEquals(true, event.attrs().get("fillPools"));
            assertEquals("openPool p1", event.summary());
        }
    }

    @Test
    void stackTraceIsScrubbed() {
        String trace = FleetTracer.formatStackTrace(
                new IllegalStateException("Authorization: Bearer abcdefghijklmnopqrstuvwxyz0123456789"));
        assertTrue(trace.startsWith("java.lang.IllegalStateException"), trace);
        assertFalse(trace.contains("abcdefghijklmnopqrstuvwxyz0123456789"), trace);
    }
}
