package xyz.torravia.multi.fleet;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.SerializationException;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermission;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import java.util.function.LongSupplier;

import xyz.torravia.multi.control.CommandOrigin;
import xyz.torravia.multi.control.FleetEvent;
import xyz.torravia.multi.telemetry.FleetTracer;
import xyz.torravia.multi.telemetry.JsonLines;

/**
 * Daily NDJSON sink persisting {@link FleetEvent}s locally. One file per local day —
 * {@code fleet-events-<date>.ndjson} — with numeric-suffixed segments once a day's
 * file reaches the size cap. Each line is one serialized event (see {@link #toLine}).
 *
 * <p>Pruning: the most recent {@link #RETAIN_DAYS} days are retained; files whose
 * date is more than six days before today are deleted at open and at each rotation.</p>
 */
public final class FleetEventLog implements FleetEventSink, AutoCloseable {
    /** Number of most recent days to retain. Older files are pruned. */
    public static final int RETAIN_DAYS = 7;
    /** Default bounded queue capacity for async mode. */
    public static final int DEFAULT_QUEUE_CAPACITY = 4096;
    /** Default per-day size cap before a numeric-suffixed segment is opened. */
    public static final long DEFAULT_MAX_DAILY_BYTES = 10L * 1024 * 1024;

    private static final String PREFIX = "fleet-events-";
    private static final String SUFFIX = ".ndjson";

    // Owner-only permissions.
    private static final Set<PosixFilePermission> DIR_PERMS = EnumSet.of(
            PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_EXECUTE);
    private static final Set<PosixFilePermission> FILE_PERMS = EnumSet.of(
            PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE);

    private final Path dir;
    private final LongSupplier clock;
    private final ZoneId zone;

    // Size cap: a numeric segment {@code <date>.<i>.ndjson} opens once the daily file
    // would exceed this many bytes. Reads cover all segments oldest→newest.
    private final long maxDailyBytes;

    // Async mode: a bounded queue drained by a dedicated writer thread so record()
    // returns immediately and never blocks the caller. A producer that cannot enqueue
    // drops the event and increments a counter rather than blocking.
    private final boolean asyncMode;
    private final ArrayBlockingQueue<FleetEvent> queue;
    private final Thread writerThread;
    private final AtomicBoolean running = new AtomicBoolean(true);
    private final AtomicLong droppedCount = new AtomicLong();
    // Serialises all file/rotation/size/queue-drain state between producers (sync
    // mode), the writer thread (async mode), and flush/read/close.
    private final ReentrantLock ioLock = new ReentrantLock();
    private final Object wakeLock = new Object();
    private final CopyOnWriteArrayList<Consumer<FleetEvent>> listeners = new CopyOnWriteArrayList<>();

    // Lazily-opened state; touched ONLY while ioLock is held.
    private BufferedWriter writer;
    private LocalDate currentDate;
    private long currentFileBytes;
    /**
     * Sentinel window (start above end) makes any clock value fall outside it, so the first write
     * always rotates; closeQuietly restores the same pair.
     */
    private long dayStartMs = Long.MAX_VALUE;
    private long dayEndMs = Long.MIN_VALUE;

    // Degrade-to-stderr, one-shot.
    private boolean warned;

    /** Sync constructor: direct-to-file writes with an injectable clock and zone. */
    public FleetEventLog(Path dir, LongSupplier clock, ZoneId zone) {
        this(dir, clock, zone, false, DEFAULT_QUEUE_CAPACITY, DEFAULT_MAX_DAILY_BYTES);
    }

    /**
     * @param asyncMode when true, {@link #record} enqueues onto a bounded queue drained
     *     by a dedicated writer thread (non-blocking, drops with a counter when full);
     *     when false, {@code record} writes synchronously.
     */
    public FleetEventLog(Path dir, LongSupplier clock, ZoneId zone, boolean asyncMode,
                         int queueCapacity, long maxDailyBytes) {
        this(dir, clock, zone, asyncMode, queueCapacity, maxDailyBytes, false);
    }

    /** A read-only instance neither creates the directory nor prunes, and never runs async. */
    private FleetEventLog(Path dir, LongSupplier clock, ZoneId zone, boolean asyncMode,
                          int queueCapacity, long maxDailyBytes, boolean readOnly) {
        this.dir = dir;
        this.clock = clock;
        this.zone = zone;
        this.asyncMode = asyncMode && !readOnly;
        this.maxDailyBytes = maxDailyBytes > 0 ? maxDailyBytes : DEFAULT_MAX_DAILY_BYTES;
        if (!readOnly) {
            ioLock.lock();
            try {
                try {
                    Files.createDirectories(dir);
                    setPosixPermissionsQuietly(dir, DIR_PERMS);
                } catch (IOException e) {
                    warn(e);
                }
                prune(today());
            } finally {
                ioLock.unlock();
            }
        }
        if (this.asyncMode) {
            // Capacity is floored at 16, so a zero or negative queueCapacity still yields a
            // working queue.
            this.queue = new ArrayBlockingQueue<>(Math.max(16, queueCapacity));
            this.writerThread = new Thread(this::writerLoop, "nso-fleet-event-writer");
            this.writerThread.setDaemon(true);
            this.writerThread.start();
        } else {
            this.queue = null;
            this.writerThread = null;
        }
    }

    /** Convenience constructor using the JVM default zone and wall clock, sync mode. */
    public static FleetEventLog open(Path dir) {
        return new FleetEventLog(dir, System::currentTimeMillis, ZoneId.systemDefault());
    }

    /** Read-only instance using the JVM default zone and wall clock. */
    public static FleetEventLog openReadOnly(Path dir) {
        return new FleetEventLog(dir, System::currentTimeMillis, ZoneId.systemDefault(),
                false, 0, DEFAULT_MAX_DAILY_BYTES, true);
    }

    /** Async constructor with default caps. */
    public static FleetEventLog openAsync(Path dir) {
        return new FleetEventLog(dir, System::currentTimeMillis, ZoneId.systemDefault(),
                true, DEFAULT_QUEUE_CAPACITY, DEFAULT_MAX_DAILY_BYTES);
    }

    /** Async constructor with explicit capacity/size caps. */
    public static FleetEventLog openAsync(Path dir, LongSupplier clock, ZoneId zone,
                                          int queueCapacity, long maxDailyBytes) {
        return new FleetEventLog(dir, clock, zone, true, queueCapacity, maxDailyBytes);
    }

    /** The filename for a given day: {@code fleet-events-<date>.ndjson}. */
    public static String fileName(LocalDate date) {
        return PREFIX + date + SUFFIX;
    }

    /** The numeric-suffixed segment for a day: {@code fleet-events-<date>.<i>.ndjson}. */
    public static String rolledFileName(LocalDate date, int index) {
        return PREFIX + date + "." + index + SUFFIX;
    }

    public Path dir() {
        return dir;
    }

    /** Number of events dropped because the async queue was full. */
    public long droppedCount() {
        return droppedCount.get();
    }

    public void addListener(Consumer<FleetEvent> listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(Consumer<FleetEvent> listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public void record(FleetEvent event) {
        if (event == null || !running.get()) {
            return;
        }
        // Redact secrets BEFORE notifying or queueing so no listener or writer sees a raw token.
        FleetEvent redacted = FleetTracer.redactEvent(event);
        notifyListeners(redacted);
        if (asyncMode) {
            // Non-blocking enqueue: drop + count when full.
            if (!queue.offer(redacted)) {
                droppedCount.incrementAndGet();
            } else {
                // Wake the writer now instead of waiting out its 100 ms poll.
                synchronized (wakeLock) {
                    wakeLock.notifyAll();
                }
            }
            return;
        }
        // Sync mode: write directly under the io lock.
        ioLock.lock();
        try {
            writeEventLocked(redacted);
            if (writer != null) {
                writer.flush();
            }
        } catch (IOException | RuntimeException e) {
            closeQuietly();
            warn(e);
        } finally {
            ioLock.unlock();
        }
    }

    /** Drains any queued events synchronously. */
    public void flush() {
        ioLock.lock();
        try {
            drainQueueLocked();
            if (writer != null) {
                try {
                    writer.flush();
                } catch (IOException e) {
                    closeQuietly();
                    warn(e);
                }
            }
        } finally {
            ioLock.unlock();
        }
    }

    /**
     * Reads events oldest-first across all persisted day files, returning only events
     * whose {@code atMs} is at or after {@code sinceMs}, capped at {@code limit}
     * (most-recent {@code limit} returned). Pending queued events are flushed first.
     * Unparseable lines are skipped; I/O errors degrade once to stderr. The most-recent
     * {@code limit} window is tracked in a bounded buffer so memory stays O(limit)
     * regardless of how much history is on disk.
     */
    public List<FleetEvent> read(long sinceMs, int limit) {
        if (limit <= 0) {
            return Collections.emptyList();
        }
        ioLock.lock();
        try {
            drainQueueLocked();
            // A flush failure here only warns and keeps the writer, unlike record and flush, so
            // reading still proceeds over what reached disk.
            if (writer != null) {
                try {
                    writer.flush();
                } catch (IOException e) {
                    warn(e);
                }
            }
            List<LogSegment> segments = listSegmentsLocked();
            // Skip whole segments dated before the window start.
            LocalDate first = Instant.ofEpochMilli(Math.max(0, sinceMs)).atZone(zone).toLocalDate();
            ArrayDeque<FleetEvent> newest = new ArrayDeque<>();
            for (LogSegment seg : segments) {
                if (seg.date.isBefore(first)) {
                    continue;
                }
                try {
                    // Each segment is loaded whole; memory per segment is bounded by the daily
                    // size cap, not by limit.
                    for (String line : Files.readAllLines(seg.path, StandardCharsets.UTF_8)) {
                        FleetEvent event = parse(line);
                        if (event == null || event.atMs() < sinceMs) {
                            continue;
                        }
                        // Keeps only the last limit matching events in a sliding window; since
                        // segments and lines are read oldest-first, the survivors are the newest.
                        if (newest.size() == limit) {
                            newest.removeFirst();
                        }
                        newest.addLast(event);
                    }
                } catch (IOException e) {
                    warn(e);
                }
            }
            return Collections.unmodifiableList(new ArrayList<>(newest));
        } finally {
            ioLock.unlock();
        }
    }

    @Override
    public void close() {
        running.set(false);
        synchronized (wakeLock) {
            wakeLock.notifyAll();
        }
        if (writerThread != null) {
            // Interrupt only while holding ioLock so it never lands mid-drain on the file channel.
            ioLock.lock();
            try {
                writerThread.interrupt();
            } finally {
                ioLock.unlock();
            }
            try {
                // Bounded join: if the writer does not stop within 1.5 s, close continues and
                // drains the remainder itself under ioLock.
                writerThread.join(1500);
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
            }
        }
        ioLock.lock();
        try {
            // Drain anything the writer didn't finish, then close.
            drainQueueLocked();
            closeQuietly();
        } finally {
            ioLock.unlock();
        }
    }

    // ─── Internal ──────────────────────────────────────────────────────────

    private void writerLoop() {
        // The loop continues after close while events remain, so a stop signal still lets queued
        // events be written.
        while (running.get() || !queue.isEmpty()) {
            if (queue.isEmpty()) {
                synchronized (wakeLock) {
                    // Rechecked under wakeLock so a notify between the outer check and wait is not
                    // missed; the timed wait bounds any remaining gap to 100 ms.
                    if (queue.isEmpty() && running.get()) {
                        try {
                            wakeLock.wait(100);
                        } catch (InterruptedException ie) {
                            // An interrupt while still running is ignored and the loop resumes.
                            if (!running.get()) {
                                return;
                            }
                        }
                    }
                }
            }
            if (queue.isEmpty()) {
                continue;
            }
            ioLock.lock();
            try {
                // A stop interrupt delivered while waiting for the lock must not reach the channel.
                Thread.interrupted();
                drainQueueLocked();
            } finally {
                ioLock.unlock();
            }
        }
    }

    /** Drains and writes all queued events. Caller must hold {@link #ioLock}. */
    private void drainQueueLocked() {
        if (queue == null || queue.isEmpty()) {
            return;
        }
        List<FleetEvent> batch = new ArrayList<>(queue.size());
        // drainTo takes a snapshot; events offered during the write wait for the next drain.
        queue.drainTo(batch);
        if (batch.isEmpty()) {
            return;
        }
        try {
            for (int i = 0; i < batch.size(); i++) {
                writeEventLocked(batch.get(i));
            }
            if (writer != null) {
                writer.flush();
            }
        } catch (IOException | RuntimeException e) {
            closeQuietly();
            warn(e);
        }
    }

    /** Passes the event to every listener; a failing listener is ignored. */
    private void notifyListeners(FleetEvent event) {
        for (Consumer<FleetEvent> listener : listeners) {
            try {
                listener.accept(event);
            } catch (RuntimeException ignore) {
                // a listener must not break recording
            }
        }
    }

    /** Writes one event, rolling the day file on date change and opening a
     * size-capped numeric segment when the daily cap would be exceeded. Caller must
     * hold {@link #ioLock}. */
    private void writeEventLocked(FleetEvent event) throws IOException {
        long now = clock.getAsLong();
        // Rotation triggers on first write, after any failure (writer nulled), and whenever the
        // clock leaves the current local day in either direction, so a clock stepped backwards
        // also reopens the matching day file.
        if (writer == null || now < dayStartMs || now >= dayEndMs) {
            rotate(now);
        }
        String line = toLine(event);
        // +1 for the newline appended below. JSONL is UTF-8 on disk, so size-cap
        // rollover must account for UTF-8 bytes rather than Java char count or
        // file.length(): a writer buffer can make length() lag behind, and variable
        // byte width can make the two differ.
        long lineBytes = utf8ByteLength(line) + 1;
        // Open a new numeric segment once the daily cap would be exceeded. A single
        // oversized line is still allowed (we roll only when the file already has data).
        if (currentFileBytes > 0 && currentFileBytes + lineBytes > maxDailyBytes) {
            rollSizeSegmentLocked();
        }
        writer.write(line);
        writer.write('\n');
        currentFileBytes += lineBytes;
    }

    /** UTF-8 byte count of {@code s} without allocating the encoded array. */
    private static long utf8ByteLength(String s) {
        long bytes = 0;
        int n = s.length();
        for (int i = 0; i < n; i++) {
            char c = s.charAt(i);
            if (c < 0x80) {
                bytes += 1;
            } else if (c < 0x800) {
                bytes += 2;
            } else if (Character.isHighSurrogate(c) && i + 1 < n && Character.isLowSurrogate(s.charAt(i + 1))) {
                bytes += 4;
                i++;
            } else {
                bytes += 3;
            }
        }
        return bytes;
    }

    private void rotate(long now) throws IOException {
        closeQuietly();
        LocalDate date = Instant.ofEpochMilli(now).atZone(zone).toLocalDate();
        currentDate = date;
        dayStartMs = date.atStartOfDay(zone).toInstant().toEpochMilli();
        dayEndMs = date.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli();
        Files.createDirectories(dir);
        setPosixPermissionsQuietly(dir, DIR_PERMS);
        Path target = dir.resolve(fileName(date));
        // Appending to an existing day file (e.g. after a restart) starts the size count from its
        // on-disk length so the cap holds across sessions.
        currentFileBytes = Files.exists(target) ? Files.size(target) : 0L;
        writer = new BufferedWriter(new OutputStreamWriter(
                Files.newOutputStream(target, StandardOpenOption.CREATE, StandardOpenOption.APPEND),
                StandardCharsets.UTF_8));
        setPosixPermissionsQuietly(target, FILE_PERMS);
        prune(date);
    }

    /**
     * Caller must hold {@link #ioLock}. Opens a new numeric segment
     * ({@code fleet-events-<date>.<i>.ndjson}) for {@code currentDate}, renaming any
     * existing unsuffixed active file so it remains readable oldest-first.
     */
    private void rollSizeSegmentLocked() throws IOException {
        if (currentDate == null) {
            return;
        }
        LocalDate date = currentDate;
        // Preserve the day window across flush/rename; it is restored below.
        long savedStart = dayStartMs;
        long savedEnd = dayEndMs;
        if (writer != null) {
            try {
                writer.flush();
                writer.close();
            } catch (IOException ignore) {
                // fall through
            }
            writer = null;
        }
        Path active = dir.resolve(fileName(date));
        int nextIdx = 1;
        // Probes upward from 1; a gap left by manual deletion is reused, which would place newer
        // data at a lower index.
        while (Files.exists(dir.resolve(rolledFileName(date, nextIdx)))) {
            nextIdx++;
        }
        Path rolled = dir.resolve(rolledFileName(date, nextIdx));
        if (Files.exists(active)) {
            // The active file always becomes the next free index, so later rolls get higher
            // indices and read order (rolled 1..n, then the unsuffixed file) stays chronological.
            Files.move(active, rolled, StandardCopyOption.REPLACE_EXISTING);
            setPosixPermissionsQuietly(rolled, FILE_PERMS);
        }
        // Reopen the (now fresh) active file for the current date.
        dayStartMs = savedStart;
        dayEndMs = savedEnd;
        currentDate = date;
        currentFileBytes = 0L;
        writer = new BufferedWriter(new OutputStreamWriter(
                Files.newOutputStream(active, StandardOpenOption.CREATE, StandardOpenOption.APPEND),
                StandardCharsets.UTF_8));
        setPosixPermissionsQuietly(active, FILE_PERMS);
    }

    private void prune(LocalDate today) {
        // With RETAIN_DAYS = 7 and today the 10th, oldestKept is the 4th; files dated the 3rd or
        // earlier are deleted, including their rolled segments.
        LocalDate oldestKept = today.minusDays(RETAIN_DAYS - 1L);
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir,
                PREFIX + "*" + SUFFIX)) {
            for (Path file : files) {
                LogSegment seg = LogSegment.tryParse(file);
                if (seg != null && seg.date.isBefore(oldestKept)) {
                    Files.deleteIfExists(file);
                }
            }
        } catch (IOException e) {
            warn(e);
        }
    }

    /** All persisted segments (incl. rolled ones), oldest-first by (date, rollIndex). */
    private List<LogSegment> listSegmentsLocked() {
        List<LogSegment> segments = new ArrayList<>();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, PREFIX + "*" + SUFFIX)) {
            for (Path file : files) {
                LogSegment seg = LogSegment.tryParse(file);
                if (seg != null) {
                    segments.add(seg);
                }
            }
        } catch (IOException e) {
            warn(e);
            return Collections.emptyList();
        }
        Collections.sort(segments);
        return segments;
    }

    private LocalDate today() {
        return Instant.ofEpochMilli(clock.getAsLong()).atZone(zone).toLocalDate();
    }

    private static void setPosixPermissionsQuietly(Path path, Set<PosixFilePermission> perms) {
        try {
            if (Files.exists(path) && Files.getFileStore(path)
                    .supportsFileAttributeView(PosixFileAttributeView.class)) {
                Files.setPosixFilePermissions(path, perms);
            }
        } catch (UnsupportedOperationException | IOException | SecurityException ignore) {
            // non-POSIX store — rely on the default ACLs.
        }
    }

    private void closeQuietly() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignore) {
                // best-effort
            }
            writer = null;
        }
        currentDate = null;
        currentFileBytes = 0L;
        dayStartMs = Long.MAX_VALUE;
        dayEndMs = Long.MIN_VALUE;
    }

    private void warn(Exception e) {
        // Only the first failure is reported, by exception type only, so event content never
        // reaches stderr.
        if (!warned) {
            warned = true;
            // Emit ONE line, then stay quiet for the rest of the session.
            System.err.println("fleet event log: " + e.getClass().getSimpleName()
                    + " (further errors not shown)");
        }
    }

    // ─── Serialization ──

    /**
     * Serializes one event to a JSON object using the shared {@link JsonLines} helper;
     * {@link #parse} reverses it.
     */
    public static String toLine(FleetEvent e) {
        JsonLines jl = new JsonLines()
                .number("v", e.schemaVersion())
                .string("eventId", e.eventId())
                .number("atMs", e.atMs())
                .string("traceId", e.traceId())
                .string("spanId", e.spanId())
                .string("parentSpanId", e.parentSpanId())
                .string("kind", e.kind().name())
                .string("name", e.name())
                .string("level", e.level())
                .string("outcome", e.outcome())
                .number("durationMs", e.durationMs())
                .number("slot", e.slot())
                .string("poolId", e.poolId())
                .string("groupId", e.groupId())
                .string("origin", e.origin().name())
                .string("reason", e.reason())
                .string("commandId", e.commandId())
                .string("summary", e.summary())
                .object("attrs", e.attrs());
        return jl.end();
    }

    /** Parses one NDJSON line back into a {@link FleetEvent}; {@code null} if malformed. */
    public static FleetEvent parse(String line) {
        if (line == null || line.isEmpty()) {
            return null;
        }
        try {
            JsonValue json = new JsonReader().parse(line);
            if (json == null) {
                return null;
            }
            // Accepts the older "schemaVersion" key when "v" is absent; 0 if neither exists.
            int v = json.getInt("v", json.getInt("schemaVersion", 0));
            String eventId = json.getString("eventId");
            // Required fields: a missing eventId, atMs, slot, kind or origin throws and the line
            // is skipped.
            long atMs = json.getLong("atMs");
            int slot = json.getInt("slot");
            FleetEvent.Kind kind = FleetEvent.Kind.valueOf(json.getString("kind"));
            CommandOrigin origin = CommandOrigin.valueOf(json.getString("origin"));
            String commandId = nullableString(json, "commandId");
            String summary = json.getString("summary", "");
            String traceId = nullableString(json, "traceId");
            String spanId = nullableString(json, "spanId");
            String parentSpanId = nullableString(json, "parentSpanId");
            String name = nullableString(json, "name");
            String level = nullableString(json, "level");
            String outcome = nullableString(json, "outcome");
            long durationMs = json.getLong("durationMs", 0L);
            String poolId = nullableString(json, "poolId");
            String groupId = nullableString(json, "groupId");
            String reason = nullableString(json, "reason");

            Map<String, Object> attrs = new LinkedHashMap<>();
            JsonValue attrsVal = json.get("attrs");
            if (attrsVal != null && attrsVal.isObject()) {
                for (JsonValue child = attrsVal.child; child != null; child = child.next) {
                    if (child.name == null || child.isNull()) {
                        continue;
                    }
                    if (child.isBoolean()) {
                        attrs.put(child.name, child.asBoolean());
                    } else if (child.isLong()) {
                        // Keep integer-valued attrs as int when they fit, for natural round-trips.
                        long lv = child.asLong();
                        if (lv >= Integer.MIN_VALUE && lv <= Integer.MAX_VALUE) {
                            attrs.put(child.name, (int) lv);
                        } else {
                            attrs.put(child.name, lv);
                        }
                    } else if (child.isDouble()) {
                        attrs.put(child.name, child.asDouble());
                    } else if (child.isString()) {
                        attrs.put(child.name, child.asString());
                    }
                }
            }
            return FleetEvent.builder()
                    .schemaVersion(v)
                    .eventId(eventId)
                    .atMs(atMs)
                    .traceId(traceId)
                    .spanId(spanId)
                    .parentSpanId(parentSpanId)
                    .kind(kind)
                    .name(name)
                    .level(level != null ? level : "INFO")
                    .outcome(outcome != null ? outcome : "OK")
                    .durationMs(durationMs)
                    .slot(slot)
                    .poolId(poolId)
                    .groupId(groupId)
                    .origin(origin)
                    .reason(reason)
                    .commandId(commandId)
                    .summary(summary)
                    .attrs(attrs)
                    .build();
        } catch (SerializationException | IllegalArgumentException | NullPointerException e) {
            return null; // truncated line from a crash, or unknown enum — skip it.
        }
    }

    private static String nullableString(JsonValue json, String key) {
        JsonValue v = json.get(key);
        return v == null || v.isNull() ? null : v.asString();
    }

    /**
     * One on-disk segment: the daily {@code fleet-events-<date>.ndjson} (rollIndex
     * {@link Integer#MAX_VALUE} so it sorts after all rolled ones) or a numeric
     * {@code fleet-events-<date>.<i>.ndjson} (rollIndex {@code i}). Ordering is
     * (date, rollIndex) which yields strict oldest-first across rolls.
     */
    static final class LogSegment implements Comparable<LogSegment> {
        final Path path;
        final LocalDate date;
        final int rollIndex;

        LogSegment(Path path, LocalDate date, int rollIndex) {
            this.path = path;
            this.date = date;
            this.rollIndex = rollIndex;
        }

        /** Parses {@code fleet-events-<date>[.<i>].ndjson}, or null if not an event file. */
        static LogSegment tryParse(Path file) {
            String name = file.getFileName().toString();
            if (!name.startsWith(PREFIX) || !name.endsWith(SUFFIX)) {
                return null;
            }
            String middle = name.substring(PREFIX.length(), name.length() - SUFFIX.length());
            int dot = middle.indexOf('.');
            try {
                if (dot < 0) {
                    LocalDate date = LocalDate.parse(middle);
                    // The unsuffixed daily file takes MAX_VALUE so it sorts after every numbered
                    // segment of the same date.
                    return new LogSegment(file, date, Integer.MAX_VALUE);
                }
                LocalDate date = LocalDate.parse(middle.substring(0, dot));
                int idx = Integer.parseInt(middle.substring(dot + 1));
                // Index 0 or negative is never produced by rolledFileName, so such files are
                // ignored entirely.
                if (idx <= 0) {
                    return null;
                }
                return new LogSegment(file, date, idx);
            } catch (DateTimeParseException | NumberFormatException e) {
                return null;
            }
        }

        @Override
        public int compareTo(LogSegment other) {
            int cmp = date.compareTo(other.date);
            if (cmp != 0) {
                return cmp;
            }
            return Integer.compare(rollIndex, other.rollIndex);
        }
    }
}
