package xyz.torravia.multi.telemetry;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.function.LongSupplier;

import xyz.torravia.multi.control.AlertEvent;
import xyz.torravia.multi.control.CommandOrigin;
import xyz.torravia.multi.control.SessionTelemetrySnapshot;

/**
 * File NDJSON append-only ở owner side. Sink chỉ gọi {@code writer.flush()} khi đã qua
 * {@link #FLUSH_INTERVAL_MS} kể từ lần flush trước — thay vì flush mỗi event. Khi gặp lỗi IO,
 * sink tự tắt và bỏ qua các event sau. Để bỏ hẳn telemetry file, dùng
 * {@link TelemetryEventSink#NONE}.
 */
public final class NdjsonTelemetrySink implements TelemetryEventSink {

    /** Khoảng tối thiểu giữa 2 lần flush. */
    static final long FLUSH_INTERVAL_MS = 1000L;

    private final Path file;
    private final LongSupplier clock;
    /**
     * Cổng giảm tần số event periodic. null = ghi mọi event. Khi non-null,
     * {@link #sessionTelemetry} sample 1/10 theo slot và {@link #stageFrame} sample 1/60;
     * commandApplied/alert không qua đây.
     */
    private final RateSampler sampler;
    /**
     * Opened lazily on the first write; nulled again only by close.
     */
    private BufferedWriter writer;
    /**
     * Starts at 0, so with a wall clock the first write always flushes.
     */
    private long lastFlushMs;
    private boolean failed;

    public NdjsonTelemetrySink(Path file, LongSupplier clock) {
        this(file, clock, null);
    }

    public NdjsonTelemetrySink(Path file, LongSupplier clock, RateSampler sampler) {
        this.file = file;
        this.clock = clock;
        this.sampler = sampler;
    }

    /**
     * With a sampler, only the 1st, 11th, 21st... beat of each slot is written, and the count is
     * kept separately per slot.
     */
    @Override
    public void sessionTelemetry(SessionTelemetrySnapshot s) {
        // sample 1/10 per slot cho beat periodic tránh write amplification.
        if (sampler != null && !sampler.sampleEveryN("session.beat." + s.slot(), 10)) {
            return;
        }
        write(new JsonLines()
                .string("event", "sessionTelemetry")
                .number("atMs", clock.getAsLong())
                .number("slot", s.slot())
                .string("loginState", s.loginState().name())
                .number("level", s.level())
                .number("hp", s.hp())
                .number("maxHp", s.maxHp())
                .number("mp", s.mp())
                .number("maxMp", s.maxMp())
                .number("mapId", s.mapId())
                .number("zoneId", s.zoneId())
                .number("bagFreeSlots", s.bagFreeSlots())
                .string("autoActivity", s.autoActivity().name())
                .string("manualOverride", s.manualOverride().name())
                .number("openDialogWaitSeconds", s.openDialogWaitSeconds())
                .number("tickP99Ms", s.tickP99Ms())
                .number("fps", s.fps())
                .number("configRevision", s.configRevision())
                .end());
    }

    @Override
    public void commandApplied(int slot, String kind, String type, CommandOrigin origin,
                                String commandId, long revision) {
        // Trace ids are added only when a context exists on the calling thread, so lines may lack
        // traceId/spanId.
        TraceContext ctx = TraceContext.current();
        JsonLines line = new JsonLines()
                .string("event", "commandApplied")
                .number("atMs", clock.getAsLong());
        if (ctx != null) {
            line.string("traceId", ctx.traceId()).string("spanId", ctx.spanId());
        }
        write(line
                .number("slot", slot)
                .string("kind", kind)
                .string("type", type)
                .string("origin", origin.name())
                .string("commandId", commandId)
                .number("revision", revision)
                .end());
    }

    @Override
    public void alert(AlertEvent a) {
        TraceContext ctx = TraceContext.current();
        JsonLines line = new JsonLines()
                .string("event", "alert")
                .number("atMs", clock.getAsLong());
        if (ctx != null) {
            line.string("traceId", ctx.traceId()).string("spanId", ctx.spanId());
        }
        write(line
                .number("slot", a.slot())
                .string("alertId", a.alertId())
                .number("tier", a.tier())
                .string("cause", a.cause().name())
                .number("raisedAtMs", a.raisedAtMs())
                .number("clearedAtMs", a.clearedAtMs())
                .end());
    }

    /**
     * Uses a single sampler key for all heroes, so the 1/60 rate is shared across every stage
     * slot.
     */
    @Override
    public void stageFrame(int heroSlot, int stageSlots, int cadenceLevel,
                           long averageFrameMicros, long newFrames) {
        // sample 1/60.
        if (sampler != null && !sampler.sampleEveryN("stage.frame", 60)) {
            return;
        }
        write(new JsonLines()
                .string("event", "stageFrame")
                .number("atMs", clock.getAsLong())
                .number("heroSlot", heroSlot)
                .number("stageSlots", stageSlots)
                .number("cadenceLevel", cadenceLevel)
                .number("averageFrameMicros", averageFrameMicros)
                .number("newFrames", newFrames)
                .end());
    }

    @Override
    public synchronized void close() {
        if (writer != null) {
            try {
                // BufferedWriter.close flush trước khi đóng nên các dòng cuối không mất.
                writer.close();
            } catch (IOException ignored) {
            }
            // Always nulled, even when close threw, so no later write reuses a broken writer.
            writer = null;
        }
        // Sau khi close, các lần ghi sau là no-op để không mở lại writer.
        failed = true;
    }

    /**
     * Synchronized with close so lines are never interleaved and never written after close.
     */
    private synchronized void write(String line) {
        if (failed) {
            return;
        }
        try {
            if (writer == null) {
                // Resolved as absolute so a bare file name still yields a parent directory to
                // create.
                Path parent = file.toAbsolutePath().getParent();
                if (parent != null) {
                    Files.createDirectories(parent);
                }
                // CREATE+APPEND keeps earlier runs' lines and adds to the end of the file.
                writer = new BufferedWriter(new OutputStreamWriter(
                        Files.newOutputStream(file, StandardOpenOption.CREATE, StandardOpenOption.APPEND),
                        StandardCharsets.UTF_8));
            }
            writer.write(line);
            writer.write('\n');
            // Lines written between flushes stay in the buffer until a later write passes the
            // interval or close runs; an event burst followed by silence is not on disk until
            // then.
            long now = clock.getAsLong();
            // Chỉ đẩy buffer ra đĩa mỗi FLUSH_INTERVAL_MS thay vì mỗi event.
            if (now - lastFlushMs >= FLUSH_INTERVAL_MS) {
                writer.flush();
                lastFlushMs = now;
            }
        } catch (IOException e) {
            // One IO failure disables the sink for good; there is no retry or reopen.
            failed = true;
            // Only the exception class is printed, not its message.
            System.err.println("telemetry file disabled: " + e.getClass().getSimpleName());
        }
    }
}
