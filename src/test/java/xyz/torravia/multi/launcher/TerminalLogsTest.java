/*
 * Tests TerminalLogs by firing hit boxes at it the way the fleet canvas would, then reading back
 * what it publishes and copies. Each test builds a new FleetEventLog under the temp dir, with a
 * fixed clock and UTC, and records events straight into it. It then calls onHit with hit kinds for
 * export, filter, select, copy, pause and clear. Clipboard text and published view states are
 * collected in lists, and the assertions read the newest entry. The four-argument request function
 * given to TerminalLogs always throws IOException, so export runs as if the network were
 * unreachable.
 */
package xyz.torravia.multi.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xyz.torravia.multi.control.CommandOrigin;
import xyz.torravia.multi.control.FleetEvent;
import xyz.torravia.multi.fleet.FleetEventLog;
import xyz.torravia.multi.fleet.FleetTopology;
import xyz.torravia.multi.ui.fleet.model.TerminalLogsViewState;
import xyz.torravia.multi.ui.fleet.widgets.FleetCanvas;
import xyz.torravia.multi.ui.fleet.widgets.FleetHitKind;

class TerminalLogsTest {

    /**
     * One fixed clock value is given to both the event log and TerminalLogs, so every event time
     * and every time TerminalLogs reads are equal.
     */
    private static final long NOW = 1_709_539_200_000L;

    @TempDir
    Path dir;

    /**
     * Collects each string TerminalLogs passes to its clipboard callback, in order; the export
     * test reads the first entry and the other tests read the last.
     */
    private final List<String> clipboard = new ArrayList<>();
    /**
     * Every view state TerminalLogs publishes, oldest first; last() reads the newest.
     */
    private final List<TerminalLogsViewState> published = new ArrayList<>();
    /**
     * Set by logs() so that close() can shut it after each test.
     */
    private FleetEventLog log;

    @AfterEach
    void close() {
        // Still null when a test never called logs().
        if (log != null) log.close();
    }

    private TerminalLogs logs() {
        // Created before TerminalLogs and kept in the field, because event() records into this
        // same log that TerminalLogs reads.
        log = new FleetEventLog(dir.resolve("fleet-events"), () -> NOW, ZoneOffset.UTC);
        // Runnable::run runs any work TerminalLogs hands off at once on the test thread, so the
        // assertions that follow onHit or refresh already see its result.
        return new TerminalLogs(dir, log, () -> new FleetTopology().snapshot(), Collections::emptyList,
                new DesktopRunLog(null), (method, url, bearer, body) -> { throw new IOException("offline"); },
                () -> "http://127.0.0.1:1", () -> null, clipboard::add, published::add, Runnable::run,
                () -> NOW, ZoneOffset.UTC);
    }

    private void event(String name, String level, String stack) {
        // Every event is a LOGIN at slot 2 stamped NOW; level WARN gives outcome FAILED and any
        // other level gives OK.
        FleetEvent.Builder b = FleetEvent.builder().atMs(NOW).slot(2).kind(FleetEvent.Kind.LOGIN).name(name)
                .level(level).outcome("WARN".equals(level) ? "FAILED" : "OK").origin(CommandOrigin.SYSTEM)
                .summary(name);
        // The stackTrace attribute is added only when a stack is given; the filter test depends on
        // it to get stackLines.
        if (stack != null) b.attr("stackTrace", stack);
        log.record(b.build());
    }

    /**
     * Only kind and intArg are set, since those are the only fields the tests vary.
     */
    private static FleetCanvas.HitBox hit(int kind, int arg) {
        FleetCanvas.HitBox hb = new FleetCanvas.HitBox();
        hb.kind = kind;
        hb.intArg = arg;
        return hb;
    }

    private TerminalLogsViewState last() {
        return published.get(published.size() - 1);
    }

    @Test
    void exportWritesABundleWithTheEventsAndCopiesItsPath() throws Exception {
        TerminalLogs logs = logs();
        event("login.open.failed", "WARN", null);

        // Export needs no argument; the path of the finished zip arrives as the first clipboard
        // entry.
        logs.onHit(hit(FleetHitKind.EXPORT_DIAGNOSTICS, 0));

        Path zip = Path.of(clipboard.get(0));
        // The bundle must exist as a regular file under dir/diagnostics; the path is the failure
        // message.
        assertTrue(zip.startsWith(dir.resolve("diagnostics")) && Files.isRegularFile(zip), zip.toString());
        List<String> entries = new ArrayList<>();
        String events = "";
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            // Records every entry name; the body of an entry under fleet-events/ is kept as UTF-8
            // text, and if there are several, the last one wins.
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                entries.add(e.getName());
                if (e.getName().startsWith("fleet-events/")) events = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        // The manifest must be the first entry in the zip.
        assertEquals("manifest.json", entries.get(0));
        // The edge-trace entry is still written even though every request in this setup throws.
        assertTrue(entries.contains("cloudflare-edge-trace.json"), entries.toString());
        assertTrue(events.contains("login.open.failed"), events);
        // The export itself is logged, and shows in the published rows.
        assertTrue(last().rows.stream().anyMatch(r -> r.mainLine.contains("diagnostics.exported")));
    }

    @Test
    void filteredSelectionCopiesItsRowAndPauseAndClearHoldTheView() {
        TerminalLogs logs = logs();
        event("login.ok", "INFO", null);
        event("login.crash", "WARN", "java.lang.IllegalStateException: boom\n\tat s1.Login.run(Login.java:1)");

        // The errors chip leaves only the WARN event, so row 0 of the filtered view is
        // login.crash.
        logs.onHit(hit(FleetHitKind.LOG_FILTER_CHIP, TerminalLogsViewState.FILTER_ERRORS));
        logs.onHit(hit(FleetHitKind.LOG_SELECT_ROW, 0));
        assertEquals(1, last().rows.size());
        // The two-line stack string shows as two stackLines.
        assertEquals(2, last().rows.get(0).stackLines.length);
        logs.onHit(hit(FleetHitKind.LOG_COPY_RAW, 0));
        String copied = clipboard.get(clipboard.size() - 1);
        // The raw copy holds the event as JSON with its name and ends with the last line of the
        // stack.
        assertTrue(copied.contains("\"name\":\"login.crash\"") && copied.endsWith("\tat s1.Login.run(Login.java:1)"), copied);

        logs.onHit(hit(FleetHitKind.LOG_FILTER_CHIP, TerminalLogsViewState.FILTER_ALL));
        // Pause freezes the rows: login.later is recorded and refresh(true) still shows 2 rows,
        // and unpausing brings the count to 3.
        logs.onHit(hit(FleetHitKind.LOG_TOGGLE_PAUSE, 0));
        event("login.later", "INFO", null);
        logs.refresh(true);
        assertTrue(last().paused);
        assertEquals(2, last().rows.size());
        logs.onHit(hit(FleetHitKind.LOG_TOGGLE_PAUSE, 0));
        assertEquals(3, last().rows.size());

        // Clear empties the view without touching the log; the one event recorded afterwards
        // appears after refresh.
        logs.onHit(hit(FleetHitKind.LOG_CLEAR_VIEW, 0));
        assertEquals(0, last().rows.size());
        event("login.after_clear", "INFO", null);
        logs.refresh(false);
        assertEquals(1, last().rows.size());
    }

    @Test
    void selectionStaysOnItsEventWhenTheRingEvictsTheOldest() {
        TerminalLogs logs = logs();
        // Fills the ring exactly, with events e0 to e(BUFFER-1), then selects row 10, which is
        // e10.
        for (int i = 0; i < TerminalLogs.BUFFER; i++) event("e" + i, "INFO", null);
        logs.onHit(hit(FleetHitKind.LOG_SELECT_ROW, 10));

        // One more event evicts e0; copying must still give e10, which shows that the selection
        // follows the event and not the row index.
        event("e" + TerminalLogs.BUFFER, "INFO", null);
        logs.onHit(hit(FleetHitKind.LOG_COPY_RAW, 0));

        String copied = clipboard.get(clipboard.size() - 1);
        assertTrue(copied.contains("\"name\":\"e10\""), copied);
    }
}
