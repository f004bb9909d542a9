package xyz.torravia.multi.telemetry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermission;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.LongSupplier;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import xyz.torravia.multi.control.SessionTelemetrySnapshot;
import xyz.torravia.multi.endpoint.HostEndpointSettings;
import xyz.torravia.multi.fleet.FleetEventLog;
import xyz.torravia.multi.fleet.FleetGroup;
import xyz.torravia.multi.fleet.FleetPool;
import xyz.torravia.multi.fleet.TopologySnapshot;
import xyz.torravia.multi.link.LinkEndpoint;

/**
 * Diagnostics bundle exporter.
 *
 * <p>Builds a timestamped ZIP under {@code <dataDir>/diagnostics/} containing a
 * manifest, a fleet-topology summary, a Cloudflare edge trace, fleet event and
 * telemetry NDJSON tails, and recent log and crash-report tails.</p>
 *
 * <ul>
 *   <li>NDJSON / log entries pipe through {@link TelemetryRedactor} before
 *       touching the ZIP.</li>
 *   <li>Log and crash-report files whose name contains {@code vault},
 *       {@code secret}, {@code token}, {@code key}, {@code owner},
 *       {@code password}, or {@code credential} are skipped.</li>
 *   <li>Directory and output file modes are best-effort owner-only on POSIX
 *       hosts.</li>
 * </ul>
 */
public final class DiagnosticsBundleExporter {

    /**
     * Seconds resolution: two exports in the same second share a stamp, which the collision loop
     * in export resolves with a numeric suffix.
     */
    private static final DateTimeFormatter FILE_TS = DateTimeFormatter
        .ofPattern("yyyyMMdd-HHmmss", Locale.ROOT);

    /** Most-recent log files to include in the bundle. */
    private static final int MAX_LOG_FILES = 2;

    /** Hard ceiling on each log file's tail, in bytes. */
    private static final int MAX_LOG_TAIL_BYTES = 1024 * 1024;

    /** Hard ceiling on each telemetry NDJSON file's tail, in bytes. */
    private static final int MAX_TELEMETRY_TAIL_BYTES = 5 * 1024 * 1024;

    /**
     * rwx for the owner only; execute is needed to traverse the directory.
     */
    private static final Set<PosixFilePermission> DIR_PERMS = EnumSet.of(
        PosixFilePermission.OWNER_READ,
        PosixFilePermission.OWNER_WRITE,
        PosixFilePermission.OWNER_EXECUTE);

    private static final Set<PosixFilePermission> FILE_PERMS = EnumSet.of(
        PosixFilePermission.OWNER_READ,
        PosixFilePermission.OWNER_WRITE);

    private DiagnosticsBundleExporter() { }

    /**
     * Build a diagnostics ZIP without a supplied edge probe result; an offline
     * "NotProbed" result is embedded instead.
     *
     * @param dataDir   the agent runtime data directory.
     * @param eventLog  the fleet event log; flushed before reading.
     * @param topology  current topology snapshot.
     * @param openSlotSnapshots the per-slot snapshots captured for the
     *                  diagnostics manifest.
     * @param clockMs   wall-clock millis supplier.
     * @param zone      zone for the file suffix.
     * @return newly created ZIP path.
     */
    public static Path export(Path dataDir,
                              FleetEventLog eventLog,
                              TopologySnapshot topology,
                              List<SessionTelemetrySnapshot> openSlotSnapshots,
                              LongSupplier clockMs,
                              ZoneId zone) throws IOException {
        // Null probe result makes the full overload embed an offline "NotProbed" result.
        return export(dataDir, eventLog, topology, openSlotSnapshots, clockMs, zone, null);
    }

    /**
     * Full overload. Only dataDir is required; a null clock, zone, event log, topology, snapshot
     * list or probe result each falls back to a default or an empty section.
     */
    public static Path export(Path dataDir,
                              FleetEventLog eventLog,
                              TopologySnapshot topology,
                              List<SessionTelemetrySnapshot> openSlotSnapshots,
                              LongSupplier clockMs,
                              ZoneId zone,
                              CloudflareEdgeProbe.ProbeResult probeResult) throws IOException {
        if (dataDir == null) {
            throw new IllegalArgumentException("dataDir is required");
        }
        long now = clockMs != null ? clockMs.getAsLong() : System.currentTimeMillis();
        // Zone only shapes the file-name stamp; exportedAtMs in the manifest stays raw epoch
        // millis.
        ZoneId effectiveZone = zone != null ? zone : ZoneId.of("Asia/Saigon");
        // Flush pending events so the on-disk files are current.
        if (eventLog != null) {
            eventLog.flush();
        }
        CloudflareEdgeProbe.ProbeResult effectiveProbe = probeResult != null
            ? probeResult
            : CloudflareEdgeProbe.offline(now, "NotProbed");

        Path diagDir = dataDir.resolve("diagnostics");
        Files.createDirectories(diagDir);
        setPosixPermissionsSafe(diagDir, DIR_PERMS);

        // Negative clock values are clamped to the epoch so formatting never sees a pre-1970
        // instant from a bad supplier.
        String stamp = FILE_TS.format(Instant.ofEpochMilli(Math.max(0L, now)).atZone(effectiveZone));
        Path zipPath = diagDir.resolve("nso-diagnostics-" + stamp + ".zip");
        int idx = 1;
        // Never overwrites an earlier bundle: a taken name gets -1, -2, ... appended, e.g.
        // nso-diagnostics-20240101-120000-1.zip. The check and create are not atomic.
        while (Files.exists(zipPath)) {
            zipPath = diagDir.resolve("nso-diagnostics-" + stamp + "-" + (idx++) + ".zip");
        }

        // Entries are written in a fixed order; the manifest comes first so it is read before any
        // tail data.
        try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(zipPath), StandardCharsets.UTF_8)) {
            // 1. manifest.json
            writeEntry(zos, "manifest.json", buildManifestJson(now, eventLog, openSlotSnapshots));

            // 2. fleet-config-summary.json — counts keyed by redacted ids.
            writeEntry(zos, "fleet-config-summary.json", buildTopologySummaryJson(topology));

            // 3. cloudflare-edge-trace.json — redacted before writing.
            writeEntry(zos, "cloudflare-edge-trace.json", TelemetryRedactor.redactLogLine(effectiveProbe.toJson().trim()) + "\n");

            // 4. fleet-events/*.ndjson tails — all matching files.
            Path eventsDir = dataDir.resolve("fleet-events");
            // Files come back sorted by name, so event tails appear in name order. Each matching
            // file is capped separately, so total size grows with the number of files.
            if (Files.isDirectory(eventsDir)) {
                List<Path> eventFiles = listRegularFiles(eventsDir);
                for (Path f : eventFiles) {
                    String name = f.getFileName().toString();
                    if (!name.startsWith("fleet-events-") || !name.endsWith(".ndjson")) {
                        continue;
                    }
                    writeRedactedFileEntry(zos, "fleet-events/" + name, f, MAX_TELEMETRY_TAIL_BYTES);
                }
            }

            // 5. fleet-telemetry.ndjson tail.
            Path telemetry = dataDir.resolve("fleet-telemetry.ndjson");
            if (Files.isRegularFile(telemetry)) {
                writeRedactedFileEntry(zos, "fleet-telemetry.ndjson", telemetry, MAX_TELEMETRY_TAIL_BYTES);
            }

            // 6. logs/ tail (× MAX_LOG_FILES).
            copyRecentLogs(zos, dataDir.resolve("logs"), "logs/");

            // 7. crash-reports/ tail (× MAX_LOG_FILES) — only files that look like logs.
            copyRecentLogs(zos, dataDir.resolve("crash-reports"), "crash-reports/");
        }

        // Best-effort permission tightening on the ZIP itself.
        setPosixPermissionsSafe(zipPath, FILE_PERMS);
        // Returned only after the stream is closed, so the ZIP central directory is complete.
        return zipPath;
    }

    /**
     * Slot keys are "slot_" + slot number; a duplicate slot keeps its first position but takes the
     * last login state seen. Null snapshots are skipped and not counted.
     */
    private static String buildManifestJson(long exportedAt,
                                            FleetEventLog eventLog,
                                            List<SessionTelemetrySnapshot> snapshots) {
        long dropped = eventLog != null ? eventLog.droppedCount() : 0L;
        String lastTraceId = TraceContext.lastTraceId();
        Map<String, Object> slotsSummary = new LinkedHashMap<>();
        if (snapshots != null) {
            for (SessionTelemetrySnapshot snap : snapshots) {
                if (snap == null) {
                    continue;
                }
                slotsSummary.put("slot_" + snap.slot(), snap.loginState().name());
            }
        }
        return new JsonLines()
            .number("schemaVersion", 1L)
            .string("env", HostEndpointSettings.current().environment())
            .string("webBase", LinkEndpoint.production().webBase())
            .number("exportedAtMs", exportedAt)
            .number("droppedEvents", dropped)
            .string("lastTraceId", lastTraceId != null ? lastTraceId : "")
            .number("openSlotsCount", slotsSummary.size())
            .object("slotsLoginState", slotsSummary)
            .end() + "\n";
    }

    /**
     * A null topology still yields the four count fields as zero so the summary shape stays
     * stable. Ids are redacted before use as keys, so two ids that redact to the same text
     * collapse into one entry.
     */
    private static String buildTopologySummaryJson(TopologySnapshot topology) {
        if (topology == null) {
            return new JsonLines()
                .number("groupsCount", 0L)
                .number("poolsCount", 0L)
                .number("profilesCount", 0L)
                .number("filtersCount", 0L)
                .end() + "\n";
        }
        Map<String, Object> poolSlotMap = new LinkedHashMap<>();
        for (FleetPool pool : topology.pools()) {
            poolSlotMap.put(TelemetryRedactor.redactText(pool.id()), pool.slots().size());
        }
        Map<String, Object> groupPoolMap = new LinkedHashMap<>();
        for (FleetGroup group : topology.groups()) {
            groupPoolMap.put(TelemetryRedactor.redactText(group.id()), group.poolIds().size());
        }
        return new JsonLines()
            .number("groupsCount", topology.groups().size())
            .number("poolsCount", topology.pools().size())
            .number("profilesCount", topology.profiles().size())
            .number("filtersCount", topology.filters().size())
            .object("groupPoolCounts", groupPoolMap)
            .object("poolSeatCounts", poolSlotMap)
            .end() + "\n";
    }

    /**
     * Keeps at most MAX_LOG_FILES of the newest .log/.txt/.ndjson files, with the extension
     * matched case-insensitively; a missing directory contributes nothing.
     */
    private static void copyRecentLogs(ZipOutputStream zos, Path dir, String zipPrefix) throws IOException {
        if (!Files.isDirectory(dir)) {
            return;
        }
        List<Path> files = listRegularFiles(dir);
        List<Path> candidates = new ArrayList<>();
        for (Path f : files) {
            String lowered = f.getFileName().toString().toLowerCase(Locale.ROOT);
            if (!lowered.endsWith(".log") && !lowered.endsWith(".txt") && !lowered.endsWith(".ndjson")) {
                continue;
            }
            // Hard rule: never copy any file whose basename screams "secret".
            if (isForbiddenFileName(lowered)) {
                continue;
            }
            candidates.add(f);
        }
        // Newest first. Files whose timestamp cannot be read sort as 0 and so fall to the end.
        candidates.sort(Comparator.comparingLong(DiagnosticsBundleExporter::lastModifiedSafe).reversed());
        int take = Math.min(MAX_LOG_FILES, candidates.size());
        for (int i = 0; i < take; i++) {
            Path f = candidates.get(i);
            writeRedactedFileEntry(zos, zipPrefix + f.getFileName().toString(), f, MAX_LOG_TAIL_BYTES);
        }
    }

    /**
     * Plain substring match on the lower-cased name, so an unrelated name such as "monkey.log" is
     * skipped too.
     */
    private static boolean isForbiddenFileName(String lowered) {
        return lowered.contains("vault")
            || lowered.contains("secret")
            || lowered.contains("token")
            || lowered.contains("key")
            || lowered.contains("owner")
            || lowered.contains("password")
            || lowered.contains("credential");
    }

    /**
     * Reads the whole file into memory before trimming, so memory use follows the file size, not
     * the tail cap.
     */
    private static void writeRedactedFileEntry(ZipOutputStream zos, String entryName, Path sourceFile, int maxTailBytes) throws IOException {
        byte[] raw = Files.readAllBytes(sourceFile);
        // Example: a 6 MB file with a 5 MB cap starts at byte 1 MB; the trim loop then moves start
        // forward to the next line boundary.
        int start = Math.max(0, raw.length - maxTailBytes);
        if (start > 0) {
            // Trim forward to the next line boundary so partial JSON does not leak through.
            while (start < raw.length && raw[start - 1] != '\n') {
                start++;
            }
        }
        // The cut is at a '\n' byte, which never falls inside a UTF-8 multibyte sequence, so
        // decoding starts on a character boundary.
        String text = new String(raw, start, raw.length - start, StandardCharsets.UTF_8);
        StringBuilder out = new StringBuilder(text.length());
        try (BufferedReader reader = new BufferedReader(new StringReader(text))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line is redacted, and line endings are normalised to '\n'; a missing final
                // newline gains one.
                out.append(TelemetryRedactor.redactLogLine(line)).append('\n');
            }
        }
        writeEntry(zos, entryName, out.toString());
    }

    private static void writeEntry(ZipOutputStream zos, String entryName, String text) throws IOException {
        ZipEntry entry = new ZipEntry(entryName);
        zos.putNextEntry(entry);
        zos.write(text.getBytes(StandardCharsets.UTF_8));
        zos.closeEntry();
    }

    private static List<Path> listRegularFiles(Path dir) throws IOException {
        List<Path> out = new ArrayList<>();
        try (Stream<Path> stream = Files.list(dir)) {
            stream.filter(Files::isRegularFile)
                .sorted(Comparator.comparing(p -> p.getFileName().toString()))
                .forEach(out::add);
        }
        return out;
    }

    private static long lastModifiedSafe(Path p) {
        try {
            return Files.getLastModifiedTime(p).toMillis();
        } catch (IOException ex) {
            return 0L;
        }
    }

    /**
     * Failures are swallowed: missing POSIX support or permission errors leave the default mode in
     * place and never abort the export.
     */
    private static void setPosixPermissionsSafe(Path path, Set<PosixFilePermission> perms) {
        try {
            PosixFileAttributeView view = Files.getFileAttributeView(path, PosixFileAttributeView.class);
            if (view != null) {
                view.setPermissions(perms);
            }
        } catch (UnsupportedOperationException | IOException | SecurityException ignored) {
            // Windows / non-POSIX hosts: best-effort no-op.
        }
    }
}
