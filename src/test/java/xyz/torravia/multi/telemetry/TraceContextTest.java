package xyz.torravia.multi.telemetry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import xyz.torravia.multi.control.CommandOrigin;

class TraceContextTest {

    @Test
    void traceparentHeaderCarriesTheCurrentTrace() throws Exception {
        List<String> headers = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/cdn-cgi/trace", exchange -> {
            headers.add(String.valueOf(exchange.getRequestHeaders().getFirst("traceparent")));
            byte[] body = "colo=HAN\nhttp=http/1.1\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
            TraceContext root = TraceContext.startRoot(CommandOrigin.USER, -1, null, null);
            try (TraceScope ignored = TraceContext.open(root)) {
                assertTrue(CloudflareEdgeProbe.probe(base, 1500, 0L).reachable());
            }
            CloudflareEdgeProbe.probe(base, 1500, 0L);

            String header = headers.get(0);
            assertTrue(header.matches("00-[0-9a-f]{32}-[0-9a-f]{16}-01"), header);
            assertEquals(root.toTraceParentHeader(), header);
            assertEquals(root.traceId(), header.substring(3, 35));
            // Without a current trace the request carries no header.
            assertEquals("null", headers.get(1));
        } finally {
            server.stop(0);
        }
    }

    @Test
    void scopesNestAndRestore() {
        assertNull(TraceContext.current());
        TraceContext root = TraceContext.startRoot(CommandOrigin.SYSTEM, -1, "p1", null);
        assertEquals(root.traceId(), TraceContext.lastTraceId());
        try (TraceScope outer = TraceContext.open(root)) {
            TraceContext step = TraceContext.childOrRoot(CommandOrigin.RULE, 2, null, "g1");
            assertEquals(root.traceId(), step.traceId());
            assertEquals(root.spanId(), step.parentSpanId());
            assertEquals(CommandOrigin.RULE, step.origin());
            assertEquals("p1", step.poolId());
            assertEquals("g1", step.groupId());
            try (TraceScope inner = TraceContext.open(step.childForSlot(4))) {
                TraceContext slot = TraceContext.current();
                assertEquals(4, slot.slot());
                assertEquals(step.spanId(), slot.parentSpanId());
                assertNotEquals(step.spanId(), slot.spanId());
                inner.close();
                // A second close must not restore twice.
                inner.close();
                assertSame(root, TraceContext.current());
            }
        }
        assertNull(TraceContext.current());
        // With nothing current, childOrRoot starts a new trace.
        TraceContext fresh = TraceContext.childOrRoot(CommandOrigin.SYSTEM, 1, null, null);
        assertNull(fresh.parentSpanId());
        assertNotEquals(root.traceId(), fresh.traceId());
        assertEquals(fresh.traceId(), TraceContext.lastTraceId());
    }

    @Test
    void wrapCarriesTheCallersTraceToAnotherThread() throws Exception {
        TraceContext root = TraceContext.startRoot(CommandOrigin.USER, -1, null, null);
        Runnable task;
        AtomicReference<TraceContext> seen = new AtomicReference<>();
        try (TraceScope ignored = TraceContext.open(root)) {
            task = TraceContext.wrap(() -> seen.set(TraceContext.current()));
        }
        AtomicReference<TraceContext> after = new AtomicReference<>(root);
        Thread worker = new Thread(() -> {
            task.run();
            after.set(TraceContext.current());
        });
        worker.start();
        worker.join();
        assertSame(root, seen.get());
        // The worker's own context (none) is back once the task ends.
        assertNull(after.get());
    }
}
