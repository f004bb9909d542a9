/*
 * Round-trips fleet events through FleetEventLog in a temporary directory, with a fixed clock and
 * UTC, and checks field by field what read returns and what lands in that day's file. The second
 * test appends half of a serialized line by hand, as a crash mid-write would leave it. It then
 * checks that read skips that line and keeps the whole event written before it.
 */
package xyz.torravia.multi.fleet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xyz.torravia.multi.control.CommandOrigin;
import xyz.torravia.multi.control.FleetEvent;

class FleetEventLogTest {

    private static final long NOW = 1_750_000_000_000L;
    /**
     * NOW is 15:06:40 UTC on the day passed to fileName here, so it is that day's file that both
     * tests open directly.
     */
    private static final String TODAY = FleetEventLog.fileName(LocalDate.of(2025, 6, 15));

    @Test
    void eventWrittenAndReadBack(@TempDir Path dir) throws Exception {
        // The clock always returns NOW, so every record falls into TODAY's file.
        // Try-with-resources closes the log before the temp dir goes away.
        try (FleetEventLog log = new FleetEventLog(dir, () -> NOW, ZoneOffset.UTC)) {
            // The summary carries quotes, a newline, a tab, a backslash and non-ASCII letters, and
            // all of them must come back unchanged.
            log.record(FleetEvent.builder()
                    .atMs(NOW).slot(3).kind(FleetEvent.Kind.LOGIN).name("login.slot.start")
                    .origin(CommandOrigin.USER).poolId("p1").commandId("c-1")
                    .summary("Đăng nhập \"slot\" 3\n\tthử\\lại")
                    .attr("leader", true).attr("attempt", 2).attr("loginKind", "TICKET")
                    .attr("password", "hunter2")
                    .build());
            // Built with no name and a slot of -1; it reads back named ui.action.
            log.record(FleetEvent.builder()
                    .atMs(NOW + 1).slot(-1).kind(FleetEvent.Kind.UI).origin(CommandOrigin.SYSTEM)
                    .build());

            // Events come back in the order they were written.
            List<FleetEvent> events = log.read(0L, 10);

            assertEquals(2, events.size());
            FleetEvent first = events.get(0);
            assertEquals(NOW, first.atMs());
            assertEquals(3, first.slot());
            assertEquals(FleetEvent.Kind.LOGIN, first.kind());
            assertEquals("login.slot.start", first.name());
            assertEquals(CommandOrigin.USER, first.origin());
            assertEquals("p1", first.poolId());
            assertNull(first.groupId());
            assertNull(first.reason());
            assertEquals("c-1", first.commandId());
            assertEquals("Đăng nhập \"slot\" 3\n\tthử\\lại", first.summary());
            assertEquals(true, first.attrs().get("leader"));
            assertEquals(2, first.attrs().get("attempt"));
            assertEquals("TICKET", first.attrs().get("loginKind"));
            // Not on the allowlist: dropped before it reached the disk.
            assertFalse(first.attrs().containsKey("password"));
            // No trace id was given, yet a 32-character one is present, so one is filled in when
            // it is missing.
            assertEquals(32, first.traceId().length());
            assertEquals("ui.action", events.get(1).name());

            // One event per line, the summary's line breaks escaped inside it.
            List<String> lines = Files.readAllLines(dir.resolve(TODAY), StandardCharsets.UTF_8);
            assertEquals(2, lines.size());
            // The raw line is checked as well as the parsed event, so the attribute is shown to be
            // absent from the file, not just from the event read back.
            assertFalse(lines.get(0).contains("hunter2"));
        }
    }

    @Test
    void truncatedLineIsSkipped(@TempDir Path dir) throws Exception {
        try (FleetEventLog log = new FleetEventLog(dir, () -> NOW, ZoneOffset.UTC)) {
            log.record(FleetEvent.builder().atMs(NOW).slot(1).kind(FleetEvent.Kind.ALERT).build());
            // toLine gives the serialized form of an event, so cutting it in half yields a partial
            // line.
            String line = FleetEventLog.toLine(
                    FleetEvent.builder().atMs(NOW + 5).slot(2).kind(FleetEvent.Kind.ALERT).build());
            // A crash in the middle of a write leaves half a line behind.
            Files.writeString(dir.resolve(TODAY), line.substring(0, line.length() / 2) + "\n",
                    StandardOpenOption.APPEND);

            // Read neither throws nor returns a partial event for the broken line; only the slot 1
            // event survives.
            List<FleetEvent> events = log.read(0L, 10);

            assertEquals(1, events.size());
            assertEquals(1, events.get(0).slot());
        }
    }
}
