package xyz.torravia.multi.launcher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * The process's own output: everything written to {@code System.out} and {@code System.err} still
 * reaches the console, and is also kept as lines in a ring (the Terminal logs "raw stdout" view and
 * the run-log tail of a diagnostics push) and appended to {@code <dataDir>/logs/desktop-run-<date>.log}
 * (picked up by the diagnostics bundle).
 */
final class DesktopRunLog {

    /**
     * Once the ring holds this many lines, each new line drops the oldest. lineCount keeps
     * counting past this limit.
     */
    static final int MAX_LINES = 1000;

    private final ArrayDeque<String> ring = new ArrayDeque<>();
    private final Writer file;
    private long lines;

    DesktopRunLog(Writer file) {
        this.file = file;
    }

    /** Tees {@code System.out} and {@code System.err} into a new run log under {@code dataDir/logs}. */
    static DesktopRunLog install(Path dataDir) {
        Writer writer = null;
        try {
            Path dir = dataDir.resolve("logs");
            Files.createDirectories(dir);
            // The file is named by the date at install. A run that crosses midnight keeps writing
            // to the first day's file, and a second run on the same day appends to it.
            Path path = dir.resolve("desktop-run-" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + ".log");
            writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            // The ring still works; only the file copy is missing.
            System.err.println("[launcher] run log file not opened: " + e.getClass().getSimpleName());
        }
        DesktopRunLog log = new DesktopRunLog(writer);
        // The tees wrap the previous streams, so output still reaches the console as before.
        System.setOut(new PrintStream(log.tee(System.out, ""), true, StandardCharsets.UTF_8));
        System.setErr(new PrintStream(log.tee(System.err, "[stderr] "), true, StandardCharsets.UTF_8));
        return log;
    }

    /** The newest lines, oldest first, at most {@code max}. */
    synchronized List<String> tail(int max) {
        // The ring is copied under the lock, so a reader never sees it change part way through.
        List<String> all = new ArrayList<>(ring);
        return new ArrayList<>(all.subList(Math.max(0, all.size() - max), all.size()));
    }

    /** How many lines were written since the start; moves whenever the ring changes. */
    synchronized long lineCount() {
        return lines;
    }

    synchronized void add(String line) {
        if (ring.size() == MAX_LINES) ring.removeFirst();
        ring.addLast(line);
        lines++;
        if (file != null) {
            try {
                file.write(line);
                file.write('\n');
                // Flushed on every line, because the writer is never closed. The file is complete
                // up to the last line even if the process just ends.
                file.flush();
            } catch (IOException ignored) {
                // The console and the ring keep the line.
            }
        }
    }

    /** An output stream that passes bytes to {@code target} and hands every finished line to the ring. */
    private OutputStream tee(PrintStream target, String prefix) {
        return new OutputStream() {
            private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

            @Override
            public synchronized void write(int b) {
                target.write(b);
                // A line ends at '\n', and '\r' is dropped, so CRLF output gives the same lines. A
                // partial line stays pending until its newline arrives.
                if (b == '\n') {
                    line();
                } else if (b != '\r') {
                    pending.write(b);
                }
            }

            @Override
            public synchronized void write(byte[] b, int off, int len) {
                target.write(b, off, len);
                for (int i = off; i < off + len; i++) {
                    if (b[i] == '\n') line();
                    else if (b[i] != '\r') pending.write(b[i]);
                }
            }

            @Override
            public void flush() {
                target.flush();
            }

            private void line() {
                // Bytes are decoded only a whole line at a time, so a multi-byte UTF-8 character
                // split across writes stays intact.
                add(prefix + new String(pending.toByteArray(), StandardCharsets.UTF_8));
                pending.reset();
            }
        };
    }
}
