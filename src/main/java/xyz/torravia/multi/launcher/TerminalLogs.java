/*
 * Keeps a bounded ring of fleet events, filled once from the last 24 hours and then by the event
 * log's listener. From that ring, the run log's tail and the telemetry file's tail it builds the
 * view states of the Terminal logs screen. Pausing freezes copies of the visible events and stdout
 * lines. Clearing hides everything up to the current event number and run-log line count without
 * dropping it. Hits change this state under the object's lock and then republish, while the
 * timer's refresh republishes only when a hash of what the view shows has changed. Export and push
 * run on the background executor and report through the footer, the clipboard and a UI event
 * recorded back into the log.
 */
package xyz.torravia.multi.launcher;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

import xyz.torravia.multi.control.CommandOrigin;
import xyz.torravia.multi.control.FleetEvent;
import xyz.torravia.multi.control.SessionTelemetrySnapshot;
import xyz.torravia.multi.fleet.FleetEventLog;
import xyz.torravia.multi.fleet.TopologySnapshot;
import xyz.torravia.multi.link.LinkHttp;
import xyz.torravia.multi.telemetry.CloudflareDiagnosticsPusher;
import xyz.torravia.multi.telemetry.CloudflareEdgeProbe;
import xyz.torravia.multi.telemetry.DiagnosticsBundleExporter;
import xyz.torravia.multi.telemetry.TraceContext;
import xyz.torravia.multi.ui.fleet.model.FleetTone;
import xyz.torravia.multi.ui.fleet.model.TerminalLogRow;
import xyz.torravia.multi.ui.fleet.model.TerminalLogsViewState;
import xyz.torravia.multi.ui.fleet.shell.SidebarRenderer;
import xyz.torravia.multi.ui.fleet.widgets.FleetCanvas;
import xyz.torravia.multi.ui.fleet.widgets.FleetHitKind;

/**
 * The Terminal logs screen's producer and hit handler. It keeps the newest fleet events in a ring
 * (fed by the event log), reads the process's own output from the {@link DesktopRunLog} and the
 * telemetry NDJSON tail, builds {@link TerminalLogsViewState}s from them, and answers the screen's
 * hits 190–200: export a diagnostics bundle, copy a trace id, filter, view mode, pause, clear,
 * select, copy raw, push to the web's diagnostics endpoint. Export and push run on the background
 * executor; everything else is quick and runs on the caller's (GL) thread.
 */
final class TerminalLogs {

    /**
     * Capacity of the event ring, and the most events read back when the object is built.
     */
    static final int BUFFER = 500;
    /**
     * The raw NDJSON view lists at most this many of the newest visible events.
     */
    static final int RAW_NDJSON_EVENTS = 200;
    /**
     * The telemetry tail reads at most the file's last 64 KiB and keeps at most its last 100 lines
     * of that.
     */
    static final int TELEMETRY_TAIL_LINES = 100;
    static final int TELEMETRY_TAIL_BYTES = 64 * 1024;
    /**
     * How long a footer message stays up, in milliseconds.
     */
    static final long FOOTER_MS = 10_000L;

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss.SSS", Locale.ROOT);
    /**
     * The inspector title shown while no row is selected.
     */
    private static final String IDLE_INSPECTOR = TerminalLogsViewState.EMPTY.inspectorTitle;

    /** One ring entry: the event and its arrival number, so a clear can hide older ones. */
    private static final class Entry {
        /**
         * Arrival number: starts at 1 and grows by one per event. Entries numbered at or below the
         * last clear are hidden.
         */
        final long seq;
        final FleetEvent event;

        Entry(long seq, FleetEvent event) {
            this.seq = seq;
            this.event = event;
        }
    }

    private final Path dataDir;
    private final FleetEventLog eventLog;
    private final Supplier<TopologySnapshot> topology;
    private final Supplier<List<SessionTelemetrySnapshot>> openSnapshots;
    private final DesktopRunLog runLog;
    private final LinkHttp http;
    private final Supplier<String> webBase;
    private final Callable<String> bearer;
    private final Consumer<String> clipboard;
    private final Consumer<TerminalLogsViewState> publish;
    private final Executor background;
    private final LongSupplier clock;
    private final ZoneId zone;

    /**
     * Guarded by this, because the event log's listener adds to it while hits and refreshes read
     * it.
     */
    private final ArrayDeque<Entry> ring = new ArrayDeque<>();
    /**
     * Number of the newest entry, or 0 before any event; a clear copies it into clearedSeq.
     */
    private long eventSeq;
    private final AtomicLong revision = new AtomicLong();

    private boolean paused;
    /**
     * Non-null only while paused: the entries fixed at pause time, or an empty list after a clear
     * made while paused.
     */
    private List<Entry> frozen;
    private List<String> frozenStdout;
    private int viewMode = TerminalLogsViewState.VIEW_TRACE_STACK;
    private int filter = TerminalLogsViewState.FILTER_ALL;
    /**
     * Index into the filtered list the view currently shows, or -1 for no selection.
     */
    private int selected = -1;
    private long clearedSeq;
    /**
     * Run-log line count at the last clear; the stdout view shows only lines written after it.
     */
    private long clearedLines;
    private int pushStatus = TerminalLogsViewState.PUSH_IDLE;
    private String pushBanner = "";
    /**
     * Hash of the inputs of the last published state; refresh(false) does nothing while the hash
     * is unchanged.
     */
    private int lastSignature;

    /**
     * @param dataDir       the host data dir (bundle output, telemetry file)
     * @param eventLog      the fleet event log: read once for history, then listened to
     * @param topology      the topology to summarise in a bundle
     * @param openSnapshots the snapshots of the open slots, for the bundle manifest
     * @param runLog        the process's own output
     * @param http          the client the diagnostics push goes through
     * @param webBase       the web base the push and the edge probe go to
     * @param bearer        the fleet access token; may throw or answer null when the device is not linked
     * @param clipboard     where copied text goes
     * @param publish       receives every new view state
     * @param background    runs export and push
     */
    TerminalLogs(Path dataDir, FleetEventLog eventLog, Supplier<TopologySnapshot> topology,
                 Supplier<List<SessionTelemetrySnapshot>> openSnapshots, DesktopRunLog runLog,
                 LinkHttp http, Supplier<String> webBase, Callable<String> bearer,
                 Consumer<String> clipboard, Consumer<TerminalLogsViewState> publish,
                 Executor background, LongSupplier clock, ZoneId zone) {
        this.dataDir = dataDir;
        this.eventLog = eventLog;
        this.topology = topology;
        this.openSnapshots = openSnapshots;
        this.runLog = runLog;
        this.http = http;
        this.webBase = webBase;
        this.bearer = bearer;
        this.clipboard = clipboard;
        this.publish = publish;
        this.background = background;
        this.clock = clock;
        this.zone = zone;
        long now = clock.getAsLong();
        // Reads up to 500 events from the last 24 hours (24 × 3,600,000 ms) before the listener is
        // attached.
        for (FleetEvent e : eventLog.read(now - 24L * 3_600_000L, BUFFER)) add(e);
        eventLog.addListener(this::add);
    }

    private synchronized void add(FleetEvent event) {
        if (ring.size() == BUFFER) {
            Entry old = ring.removeFirst();
            // Dropping the oldest visible, matching entry shifts every live row up by one, so
            // selected moves with it: selected 4 becomes 3. If the dropped entry was itself row 0
            // and selected, the result is -1. While paused the frozen list does not move, so the
            // selection is left alone.
            if (frozen == null && selected >= 0 && old.seq > clearedSeq && matches(old.event, filter)) selected--;
        }
        ring.addLast(new Entry(++eventSeq, event));
    }

    // ---- hits ------------------------------------------------------------------------

    /** Handles one hit of the screen or of the sidebar's diagnostics buttons, then republishes. */
    void onHit(FleetCanvas.HitBox hb) {
        switch (hb.kind) {
            case FleetHitKind.EXPORT_DIAGNOSTICS:
                background.execute(this::exportBundle);
                break;
            case FleetHitKind.COPY_TRACE_ID:
                copyTraceId();
                break;
            case FleetHitKind.LOG_FILTER_CHIP:
                synchronized (this) {
                    // intArg carries the chip's filter number. The selection resets because row
                    // indexes change with the filter.
                    filter = hb.intArg;
                    selected = -1;
                }
                break;
            case FleetHitKind.LOG_VIEW_MODE:
                synchronized (this) {
                    viewMode = hb.intArg;
                }
                break;
            case FleetHitKind.LOG_TOGGLE_PAUSE:
                togglePause();
                break;
            case FleetHitKind.LOG_CLEAR_VIEW:
                synchronized (this) {
                    // Hides events numbered up to eventSeq and run-log lines up to the current
                    // count. While paused, the frozen lists become empty rather than null, so the
                    // view stays paused and blank until resumed.
                    clearedSeq = eventSeq;
                    clearedLines = runLog.lineCount();
                    frozen = paused ? new ArrayList<>() : null;
                    frozenStdout = paused ? new ArrayList<>() : null;
                    selected = -1;
                }
                break;
            case FleetHitKind.LOG_SELECT_ROW:
                synchronized (this) {
                    // Clicking the row that is already selected clears the selection.
                    selected = selected == hb.intArg ? -1 : hb.intArg;
                }
                break;
            case FleetHitKind.LOG_COPY_RAW:
                copyRaw();
                break;
            case FleetHitKind.LOG_PUSH_CLOUDFLARE:
                startPush();
                break;
            default:
                // NAV_TERMINAL_LOGS and LOG_SCROLL_BOTTOM: the stage switches and scrolls itself.
                break;
        }
        // Reached by every hit, including ones that change nothing, so the screen always gets a
        // fresh state.
        refresh(true);
    }

    /**
     * Pausing copies the visible entries and stdout lines. Resuming finds the selected Entry among
     * the frozen filtered rows and looks the same object up in the live filtered list, so the
     * selection follows the event. If the event has left the ring or been cleared, indexOf gives
     * -1 and nothing is selected.
     */
    private synchronized void togglePause() {
        paused = !paused;
        if (paused) {
            frozen = visibleEntries();
            frozenStdout = visibleStdout();
        } else {
            List<Entry> rows = filtered(frozen);
            Entry sel = selected >= 0 && selected < rows.size() ? rows.get(selected) : null;
            frozen = null;
            frozenStdout = null;
            selected = sel == null ? -1 : filtered(visibleEntries()).indexOf(sel);
        }
    }

    private void copyTraceId() {
        String trace;
        synchronized (this) {
            List<Entry> rows = filtered(entries());
            trace = selected >= 0 && selected < rows.size() ? rows.get(selected).event.traceId() : null;
        }
        // Without a selected row, or when that row has no trace, it uses the last trace
        // TraceContext saw; with neither, only the footer reports.
        if (trace == null || trace.isEmpty()) trace = TraceContext.lastTraceId();
        if (trace == null || trace.isEmpty()) {
            footer("Chưa có trace nào để copy");
            return;
        }
        clipboard.accept(trace);
        footer("Đã copy trace " + trace);
    }

    private void copyRaw() {
        List<String> lines = new ArrayList<>();
        synchronized (this) {
            // Copies what the current mode shows. In trace view it copies the selected event's
            // line plus up to 12 stack lines, or every filtered row when nothing is selected.
            // Lines are gathered under the lock and handed to the clipboard after it is released.
            if (viewMode == TerminalLogsViewState.VIEW_RAW_STDOUT) {
                lines.addAll(stdout());
            } else if (viewMode == TerminalLogsViewState.VIEW_RAW_NDJSON) {
                lines.addAll(rawNdjson());
            } else {
                List<Entry> rows = filtered(entries());
                if (selected >= 0 && selected < rows.size()) {
                    lines.add(FleetEventLog.toLine(rows.get(selected).event));
                    lines.addAll(stackOf(rows.get(selected).event));
                } else {
                    for (Entry e : rows) lines.add(FleetEventLog.toLine(e.event));
                }
            }
        }
        clipboard.accept(String.join("\n", lines));
        footer("Đã copy " + lines.size() + " dòng");
    }

    /** Writes a diagnostics bundle under {@code dataDir/diagnostics} and copies its path. */
    void exportBundle() {
        long now = clock.getAsLong();
        try {
            // Runs on the background executor. The web base is probed first, and its result is
            // passed to the exporter along with the topology and the open slots' snapshots.
            CloudflareEdgeProbe.ProbeResult probe = CloudflareEdgeProbe.probe(webBase.get(),
                    CloudflareEdgeProbe.DEFAULT_TIMEOUT_MS, now);
            Path zip = DiagnosticsBundleExporter.export(dataDir, eventLog, topology.get(), openSnapshots.get(),
                    clock, zone, probe);
            clipboard.accept(zip.toString());
            footer("ZIP: " + zip.getFileName() + " (đã copy đường dẫn)");
            record("diagnostics.exported", "INFO", "OK", "Đã xuất gói chẩn đoán " + zip,
                    "fileName", zip.getFileName().toString(), "bundleSizeBytes", Files.size(zip));
        } catch (IOException | RuntimeException e) {
            // Any I/O or runtime failure shows in the footer and is recorded as a WARN event
            // naming only the exception's class.
            footer("Xuất ZIP lỗi: " + e.getClass().getSimpleName());
            record("diagnostics.export_failed", "WARN", "FAILED", "Không xuất được gói chẩn đoán",
                    "errorClass", e.getClass().getSimpleName(), null, null);
        }
        refresh(true);
    }

    private void startPush() {
        List<FleetEvent> events = new ArrayList<>();
        synchronized (this) {
            // A push already being sent ignores further clicks, so only one runs at a time.
            if (pushStatus == TerminalLogsViewState.PUSH_SENDING) return;
            pushStatus = TerminalLogsViewState.PUSH_SENDING;
            pushBanner = "Đang đẩy nhật ký lên " + webBase.get() + " …";
            // Copies the events the view works on (frozen while paused, otherwise those after the
            // last clear) while still under the lock; the network work happens after it is
            // released.
            for (Entry e : entries()) events.add(e.event);
        }
        background.execute(() -> push(events));
    }

    private void push(List<FleetEvent> events) {
        long now = clock.getAsLong();
        String token;
        try {
            // Null when the bearer throws; the pusher then receives a null token.
            token = bearer.call();
        } catch (Exception notLinked) {
            token = null;
        }
        String base = webBase.get();
        CloudflareEdgeProbe.ProbeResult probe = CloudflareEdgeProbe.probe(base, CloudflareEdgeProbe.DEFAULT_TIMEOUT_MS, now);
        // The request carries the copied events, up to the pusher's limit of run-log lines, the
        // probe result and the last trace id.
        CloudflareDiagnosticsPusher.PushResult result = CloudflareDiagnosticsPusher.push(http, base, token, events,
                runLog.tail(CloudflareDiagnosticsPusher.MAX_RUN_LOG_LINES), probe, TraceContext.lastTraceId(), now);
        if (result.ok()) clipboard.accept(result.clipboardText());
        synchronized (this) {
            // A failure maps to ERROR; a success through the edge fallback maps to EDGE_202; any
            // other success maps to OK.
            pushStatus = !result.ok() ? TerminalLogsViewState.PUSH_ERROR
                    : result.edgeFallback() ? TerminalLogsViewState.PUSH_EDGE_202 : TerminalLogsViewState.PUSH_OK;
            pushBanner = result.summaryBanner();
        }
        record(result.ok() ? "diagnostics.pushed" : "diagnostics.push_failed", result.ok() ? "INFO" : "WARN",
                result.ok() ? "OK" : "FAILED", result.summaryBanner(),
                "reportId", result.reportId(), "httpStatus", result.httpStatus());
        refresh(true);
    }

    // ---- view state ------------------------------------------------------------------

    /**
     * Builds and publishes the view state when something it shows changed (or always, when
     * {@code force}); the launcher calls it on a timer while the screen is shown.
     */
    synchronized void refresh(boolean force) {
        // Covers what can change without a hit: new events, new run-log lines, the telemetry
        // file's size (only in the NDJSON view, the only view that reads it) and the last trace
        // id.
        int signature = Objects.hash(eventSeq, runLog.lineCount(), paused, viewMode, filter, selected,
                clearedSeq, pushStatus, pushBanner, viewMode == TerminalLogsViewState.VIEW_RAW_NDJSON
                        ? telemetrySize() : 0L, TraceContext.lastTraceId());
        if (!force && signature == lastSignature) return;
        lastSignature = signature;
        // Published under the lock, so a later state never lands before an earlier one.
        publish.accept(build());
    }

    /** Guarded by this. */
    private TerminalLogsViewState build() {
        // Chip counts run over all visible events, not the filtered ones, so every chip shows its
        // own total whichever filter is on.
        List<Entry> all = entries();
        List<Entry> shown = filtered(all);
        List<TerminalLogRow> rows = new ArrayList<>(shown.size());
        for (Entry e : shown) rows.add(row(e.event));
        // A selection beyond the current rows counts as none in this state, though the field keeps
        // its value.
        int sel = selected >= 0 && selected < rows.size() ? selected : -1;
        String title = IDLE_INSPECTOR;
        String[] inspector = new String[0];
        if (sel >= 0) {
            FleetEvent e = shown.get(sel).event;
            title = "EVENT " + e.eventId() + " · trace " + e.traceId() + " · span " + e.spanId();
            // The inspector shows the event's NDJSON line cut into 150-character pieces, followed
            // by up to 12 stack lines.
            List<String> lines = new ArrayList<>(wrap(FleetEventLog.toLine(e), 150));
            lines.addAll(stackOf(e));
            inspector = lines.toArray(new String[0]);
        }
        String[] chips = new String[5];
        // chips[f] pairs names[f] with the count matches gives for filter number f, so these
        // labels follow the filter numbering.
        String[] names = {"ALL", "EXCEPTIONS / WARN / ERR", "KERNEL / SAFEPOINT", "HTTP / CF-RAY", "LOGIN / SLOT"};
        for (int f = 0; f < 5; f++) {
            int n = 0;
            for (Entry e : all) if (matches(e.event, f)) n++;
            chips[f] = names[f] + " (" + n + ")";
        }
        String trace = TraceContext.lastTraceId();
        // For example: LIVE STREAM · buffer 500/500 · trace and the first 12 characters of the
        // last trace id, or — when there is none.
        String header = "tty://fleet36-diagnostics · " + (paused ? "PAUSED" : "LIVE STREAM") + " · buffer "
                + ring.size() + "/" + BUFFER + " · trace " + (trace == null ? "—" : shortId(trace));
        // Each raw listing is built only in its own view mode and is null otherwise.
        String[] stdout = viewMode == TerminalLogsViewState.VIEW_RAW_STDOUT ? stdout().toArray(new String[0]) : null;
        String[] ndjson = viewMode == TerminalLogsViewState.VIEW_RAW_NDJSON ? rawNdjson().toArray(new String[0]) : null;
        return new TerminalLogsViewState(revision.incrementAndGet(), paused, viewMode, filter, chips, header, rows,
                stdout, ndjson, sel, title, inspector, pushStatus, pushBanner);
    }

    /** The events the view works on: frozen while paused, else the ring after the last clear. */
    private List<Entry> entries() {
        return frozen != null ? frozen : visibleEntries();
    }

    private List<Entry> visibleEntries() {
        List<Entry> out = new ArrayList<>();
        for (Entry e : ring) if (e.seq > clearedSeq) out.add(e);
        return out;
    }

    private List<Entry> filtered(List<Entry> all) {
        // With no filter the same list comes back rather than a copy.
        if (filter == TerminalLogsViewState.FILTER_ALL) return all;
        List<Entry> out = new ArrayList<>();
        for (Entry e : all) if (matches(e.event, filter)) out.add(e);
        return out;
    }

    private List<String> stdout() {
        return frozenStdout != null ? frozenStdout : visibleStdout();
    }

    private List<String> visibleStdout() {
        // With 1,250 lines written and a clear made at 1,200, this asks for the last 50 lines. The
        // count is capped at the run log's 1,000-line ring, which also keeps the int cast in
        // range.
        long fresh = runLog.lineCount() - clearedLines;
        return runLog.tail((int) Math.max(0, Math.min(DesktopRunLog.MAX_LINES, fresh)));
    }

    private List<String> rawNdjson() {
        List<String> out = new ArrayList<>();
        List<Entry> all = entries();
        // The header counts the events listed, at most 200.
        out.add("# fleet-events (" + Math.min(all.size(), RAW_NDJSON_EVENTS) + " newest)");
        for (int i = Math.max(0, all.size() - RAW_NDJSON_EVENTS); i < all.size(); i++) {
            out.add(FleetEventLog.toLine(all.get(i).event));
        }
        List<String> telemetry = telemetryTail();
        out.add("# fleet-telemetry.ndjson (" + telemetry.size() + " newest lines)");
        out.addAll(telemetry);
        return out;
    }

    static boolean matches(FleetEvent e, int filter) {
        // A null name becomes empty, so no prefix test matches it.
        String name = e.name() == null ? "" : e.name();
        switch (filter) {
            case TerminalLogsViewState.FILTER_ERRORS:
                // Errors means WARN or ERROR level, a FAILED outcome, or any event that carries a
                // stack trace.
                return "WARN".equals(e.level()) || "ERROR".equals(e.level()) || "FAILED".equals(e.outcome())
                        || e.attrs().containsKey("stackTrace");
            case TerminalLogsViewState.FILTER_KERNEL:
                return e.kind() == FleetEvent.Kind.SESSION || name.startsWith("kernel.");
            case TerminalLogsViewState.FILTER_HTTP:
                return e.kind() == FleetEvent.Kind.LINK || name.startsWith("diagnostics.")
                        || e.attrs().containsKey("httpStatus") || e.attrs().containsKey("cfRay");
            case TerminalLogsViewState.FILTER_LOGIN:
                return e.kind() == FleetEvent.Kind.LOGIN || name.startsWith("login.");
            default:
                return true;
        }
    }

    private TerminalLogRow row(FleetEvent e) {
        String level = e.level() == null ? "INFO" : e.level();
        // ERROR or FAILED gives DANGER, WARN gives WARN, and anything else gives INFO; a null
        // level counts as INFO.
        FleetTone tone = "ERROR".equals(level) || "FAILED".equals(e.outcome()) ? FleetTone.DANGER
                : "WARN".equals(level) ? FleetTone.WARN : FleetTone.INFO;
        int slot = e.effectiveSlot();
        // Columns are padded to fixed widths, for example: 12:03:04.567 WARN  LINK     #2  name —
        // summary  [first 12 of trace]. A slot of 0 or below leaves three blanks.
        String main = TIME.format(Instant.ofEpochMilli(e.atMs()).atZone(zone)) + " " + pad(level, 5) + " "
                + pad(e.kind().name(), 8) + " " + (slot > 0 ? pad("#" + slot, 3) : "   ") + " " + e.name()
                + (e.summary() == null || e.summary().isEmpty() ? "" : " — " + e.summary())
                + (e.traceId() == null ? "" : "  [" + shortId(e.traceId()) + "]");
        return new TerminalLogRow(e.eventId(), e.traceId(), e.spanId(), e.parentSpanId(), level, e.kind().name(),
                slot, main, stackOf(e).toArray(new String[0]), FleetEventLog.toLine(e), tone);
    }

    private static List<String> stackOf(FleetEvent e) {
        Object stack = e.attrs().get("stackTrace");
        if (stack == null) return Collections.emptyList();
        // Splits on \n or \r\n and keeps at most the first 12 lines.
        List<String> lines = new ArrayList<>(Arrays.asList(stack.toString().split("\\r?\\n")));
        return lines.size() > 12 ? new ArrayList<>(lines.subList(0, 12)) : lines;
    }

    private long telemetrySize() {
        try {
            Path file = dataDir.resolve("fleet-telemetry.ndjson");
            // A missing or unreadable file counts as 0; the size serves only to detect change for
            // the signature.
            return Files.isRegularFile(file) ? Files.size(file) : 0L;
        } catch (IOException e) {
            return 0L;
        }
    }

    private List<String> telemetryTail() {
        Path file = dataDir.resolve("fleet-telemetry.ndjson");
        if (!Files.isRegularFile(file)) return Collections.emptyList();
        try (RandomAccessFile in = new RandomAccessFile(file.toFile(), "r")) {
            // A file of 100,000 bytes gives start 34,464, so the last 65,536 bytes are read; the
            // buffer never exceeds 64 KiB, so the int cast holds.
            long start = Math.max(0L, in.length() - TELEMETRY_TAIL_BYTES);
            byte[] bytes = new byte[(int) (in.length() - start)];
            in.seek(start);
            in.readFully(bytes);
            List<String> lines = new ArrayList<>(Arrays.asList(new String(bytes, StandardCharsets.UTF_8).split("\n")));
            // A cut tail starts inside a line: drop that partial line.
            if (start > 0 && !lines.isEmpty()) lines.remove(0);
            // Keeps at most the last 100 lines of what was read.
            return lines.size() > TELEMETRY_TAIL_LINES
                    ? new ArrayList<>(lines.subList(lines.size() - TELEMETRY_TAIL_LINES, lines.size())) : lines;
        } catch (IOException e) {
            return Collections.emptyList();
        }
    }

    private void record(String name, String level, String outcome, String summary,
                        String k1, Object v1, String k2, Object v2) {
        // Recorded with slot -1, kind UI and USER origin; each attribute pair is added only when
        // its key is non-null.
        FleetEvent.Builder b = FleetEvent.builder().atMs(clock.getAsLong()).slot(-1).kind(FleetEvent.Kind.UI)
                .name(name).level(level).outcome(outcome).origin(CommandOrigin.USER).summary(summary);
        if (k1 != null) b.attr(k1, v1);
        if (k2 != null) b.attr(k2, v2);
        eventLog.record(b.build());
    }

    private void footer(String line) {
        // Expires 10 s later by the system clock, not the injected one.
        SidebarRenderer.showFooterStatus(line, System.currentTimeMillis() + FOOTER_MS);
    }

    private static List<String> wrap(String text, int width) {
        List<String> out = new ArrayList<>();
        // Cuts into fixed pieces: 320 characters at width 150 give 150, 150 and 20; empty text
        // gives no lines.
        for (int i = 0; i < text.length(); i += width) out.add(text.substring(i, Math.min(text.length(), i + width)));
        return out;
    }

    private static String shortId(String id) {
        // Keeps the first 12 characters; shorter ids come back unchanged.
        return id.length() > 12 ? id.substring(0, 12) : id;
    }

    private static String pad(String s, int n) {
        // Pads on the right with spaces up to n; longer strings come back unchanged.
        StringBuilder sb = new StringBuilder(s);
        while (sb.length() < n) sb.append(' ');
        return sb.toString();
    }
}
