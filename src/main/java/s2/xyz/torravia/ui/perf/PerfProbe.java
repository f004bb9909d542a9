package s2.xyz.torravia.ui.perf;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;

import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.LongSupplier;

/**
 * Measures where one frame's milliseconds go, per pass, and shows them on a one-line on-screen HUD
 * refreshed once a second, plus writes a one-shot CSV of the first 10 s.
 *
 * <p>Per pass it records the CPU submit time, the GPU time from timer queries (GpuTimer) when the
 * driver supports them, and, with nso.perfGpu, a glFinish-bracketed upper bound (sync).
 *
 * <p>Off the nso.perfHud flag the probe is not installed: installIfRequested() leaves active() null.
 * The CSV goes to nso.perf.dir, or to ~/.torravia-native/perf by default.
 */
public final class PerfProbe {

    /** Measured passes. */
    public enum Pass { INTRO, EDGE, PRESENT, STAGE }

    /**
     * Frames whose timestamp is within this many seconds of the first frame go into the CSV; the
     * first frame past it triggers the write.
     */
    private static final double CSV_SECONDS = 10;

    private static final class Frame {
        double tMs;
        double frameMs;
        final double[] cpuMs = new double[PASSES];
        final double[] syncMs = new double[PASSES];
        /**
         * -1 marks no GPU result; GPU_SINK and best() rely on the sign to tell unmeasured from
         * zero.
         */
        final double[] gpuMs = new double[PASSES];

        Frame() {
            Arrays.fill(gpuMs, -1);
        }
    }

    /**
     * Declared after Frame but initialised before any Frame is created, since the instance field
     * below is built only at construction.
     */
    private static final int PASSES = Pass.values().length;

    // the one live probe for the whole run (set by installIfRequested); null = probe not installed
    private static volatile PerfProbe active;

    private final LongSupplier clock;
    private final Runnable glFinish;
    private final boolean finishBracket;  // true = bracket each pass with glFinish (sync column)
    private final GpuTimer gpuTimer;      // real GPU time; null when no timer backend was given
    private final Path outDir;
    private final PrintStream out;

    private final long[] passStart = new long[PASSES];
    private final List<Frame> frames = new ArrayList<>();
    private final double[] reportMs = new double[PASSES];
    private final int[] reportRan = new int[PASSES];
    private final double[] reportGpuMs = new double[PASSES]; // GPU results collected since the last report
    private final int[] reportGpuRan = new int[PASSES];

    private Frame current = new Frame();
    private long startNanos;
    private long lastFrameNanos;
    private long lastReportNanos;
    private int reportFrames;
    private double reportSumMs;
    private String hud = "";
    private boolean csvWritten;
    private SpriteBatch hudBatch;
    private BitmapFont hudFont;
    private final Matrix4 hudProjection = new Matrix4();

    public PerfProbe(LongSupplier clock, Runnable glFinish, boolean finishBracket, Path outDir, PrintStream out) {
        this(clock, glFinish, finishBracket, null, outDir, out);
    }

    public PerfProbe(LongSupplier clock, Runnable glFinish, boolean finishBracket,
                     GpuTimerBackend timer, Path outDir, PrintStream out) {
        this.clock = clock;
        this.glFinish = glFinish;
        this.finishBracket = finishBracket;
        this.gpuTimer = timer == null ? null : new GpuTimer(timer);
        this.outDir = outDir;
        this.out = out;
    }

    /** Install the probe when nso.perfHud is set; later calls do nothing while one is active. */
    public static void installIfRequested() {
        if (!Boolean.getBoolean("nso.perfHud")) return;
        if (active != null) return;
        String dir = System.getProperty("nso.perf.dir");
        Path outDir = dir != null && !dir.isEmpty()
                ? Paths.get(dir) : Paths.get(System.getProperty("user.home"), ".torravia-native", "perf");
        boolean finish = Boolean.getBoolean("nso.perfGpu");
        GpuTimerBackend timer = LwjglGpuTimerBackend.createOrNull();
        active = new PerfProbe(System::nanoTime, () -> Gdx.gl.glFinish(), finish, timer, outDir, System.out);
        System.out.println("perf: --perf-hud on, "
                + (timer != null ? "GPU time from GL timer queries"
                : "no GL timer query on this driver, GPU time "
                + (finish ? "is the glFinish-bracketed upper bound (sync)" : "is not measured (add --perf-gpu for the glFinish upper bound)"))
                + ((timer != null && finish) ? ", plus the glFinish upper bound (sync)" : "")
                + "; CSV of the first " + (long) CSV_SECONDS + " s goes to " + outDir);
    }

    /** The probe wired by installIfRequested, or null when the flag is off. */
    public static PerfProbe active() {
        return active;
    }

    /** True while a GPU timer exists and has not failed. */
    public boolean hasGpuTimer() {
        return gpuTimer != null && !gpuTimer.broken();
    }

    /** Closes the previous frame's row and opens a new one; first call only arms the clock. */
    public void frameBegin() {
        long now = clock.getAsLong();
        // A clock value of 0 means not started; the first call only sets the baselines, so the
        // first frame row is never a bogus full-uptime duration.
        if (startNanos == 0) {
            startNanos = now;
            lastFrameNanos = now;
            lastReportNanos = now;
            return;
        }
        // Resolve the GPU queries that have completed so far, strictly in issue order.
        if (gpuTimer != null) gpuTimer.poll(GPU_SINK);
        Frame done = current;
        done.frameMs = (now - lastFrameNanos) / 1e6;
        done.tMs = (now - startNanos) / 1e6;
        lastFrameNanos = now;
        current = new Frame();
        // Frames after the window are never stored, so memory stays bounded to about 10 s of rows.
        if (done.tMs <= CSV_SECONDS * 1000) {
            frames.add(done);
        } else if (!csvWritten) {
            writeCsv();
        }
        reportFrames++;
        reportAllocFrames++;
        reportSumMs += done.frameMs;
        for (Pass p : Pass.values()) {
            // A pass counts as run only when its CPU time is positive; the HUD averages per run,
            // not per frame.
            if (done.cpuMs[p.ordinal()] > 0) {
                reportMs[p.ordinal()] += best(done, p.ordinal());
                reportRan[p.ordinal()]++;
            }
        }
        // Reports once at least a second has passed, e.g. 60 frames summing 1000 ms give 60 fps,
        // 16.67 ms.
        if (now - lastReportNanos >= 1_000_000_000L) {
            double meanMs = reportSumMs / reportFrames;
            StringBuilder sb = new StringBuilder(String.format(Locale.ROOT, "%.0f fps  %.2f ms |",
                    1000 / meanMs, meanMs));
            boolean gpu = hasGpuTimer();
            for (Pass p : Pass.values()) {
                int ran = gpu ? reportGpuRan[p.ordinal()] : reportRan[p.ordinal()];
                double sum = gpu ? reportGpuMs[p.ordinal()] : reportMs[p.ordinal()];
                sb.append(String.format(Locale.ROOT, " %s %.3f", p.name().toLowerCase(Locale.ROOT),
                        ran == 0 ? 0.0 : sum / ran));
            }
            sb.append(" (ms per run, ").append(figureName()).append(')');
            // Allocation is shown only when the per-thread counter resolved at class load.
            if (ALLOCATED != null) {
                sb.append(String.format(Locale.ROOT, " | stage alloc %.0f B/frame",
                        reportAllocFrames == 0 ? 0.0 : (double) reportAllocBytes / reportAllocFrames));
            }
            hud = sb.toString();
            out.println("perf: " + hud);
            reportFrames = 0;
            reportAllocBytes = 0;
            reportAllocFrames = 0;
            reportSumMs = 0;
            Arrays.fill(reportMs, 0);
            Arrays.fill(reportRan, 0);
            Arrays.fill(reportGpuMs, 0);
            Arrays.fill(reportGpuRan, 0);
            lastReportNanos = now;
        }
    }

    /** The figure shown on the HUD: real GPU time when the timer resolved a result for this pass,
     *  else the glFinish-bracketed upper bound (sync) when --perf-gpu was passed, else the CPU submit cost. */
    private double best(Frame f, int pass) {
        // A GPU result for this frame usually arrives a frame or more late, so the HUD falls back
        // to sync or CPU time for the frames it has not reached yet.
        if (f.gpuMs[pass] >= 0) return f.gpuMs[pass];
        if (finishBracket) return f.syncMs[pass];
        return f.cpuMs[pass];
    }

    private String figureName() {
        if (hasGpuTimer()) return "gpu timer";
        return finishBracket ? "glFinish upper bound" : "cpu submit";
    }

    // Per-thread allocation accounting (com.sun ThreadMXBean), resolved reflectively like LwjglGpuTimerBackend
    // so there is no compile dependency on the com.sun API: null when it is absent or fails to resolve.
    private static final Object BEAN = threadBean();
    private static final Method ALLOCATED = BEAN == null ? null : allocatedMethod();
    // The counter read itself allocates; calibrated once at class load so allocEnd can
    // subtract its own measurement cost.
    private static final long READ_COST = BEAN != null && ALLOCATED != null ? calibrate() : 0L;

    private static Object threadBean() {
        try {
            Object bean = Class.forName("java.lang.management.ManagementFactory")
                    .getMethod("getThreadMXBean").invoke(null);
            return Class.forName("com.sun.management.ThreadMXBean").isInstance(bean) ? bean : null;
        } catch (Throwable t) {
            return null;
        }
    }

    private static Method allocatedMethod() {
        try {
            Method m = Class.forName("com.sun.management.ThreadMXBean")
                    .getMethod("getThreadAllocatedBytes", long.class);
            m.setAccessible(true);
            return m;
        } catch (Throwable t) {
            return null;
        }
    }

    private long allocMark;
    private long reportAllocBytes;
    private int reportAllocFrames;

    /** Bytes allocated by this thread so far, or -1 when the counter is unavailable. */
    private static long read() {
        try {
            return (long) ALLOCATED.invoke(BEAN, Thread.currentThread().getId());
        } catch (Throwable t) {
            return -1;
        }
    }

    private static long calibrate() {
        long cost = 0;
        for (int i = 0; i < 2000; i++) {
            long a = read();
            long b = read();
            // Only the last valid pair counts, after 2000 warm-up iterations have settled the
            // reflective call's own cost.
            if (a >= 0 && b >= 0) cost = b - a;  // last iteration's delta
        }
        return Math.max(0, cost);
    }

    private long allocatedNow() {
        return read();
    }

    /** Marks the start of a measured allocation window on this thread ("stage alloc B/frame" on the HUD).
     *  No-op when the counter is unavailable. */
    public void allocBegin() {
        if (ALLOCATED != null) allocMark = allocatedNow();
    }

    /** Closes the window opened by allocBegin, folding the bytes into the current report. */
    public void allocEnd() {
        if (ALLOCATED == null) return;
        // A failed begin read leaves -1, so a window with no valid start is skipped.
        if (allocMark < 0) return; // the begin read failed
        long now = allocatedNow();
        // Clamped at zero so calibration noise never subtracts from the report.
        if (now >= 0) reportAllocBytes += Math.max(0, now - allocMark - READ_COST);
    }

    public void begin(Pass pass) {
        int i = pass.ordinal();
        // glFinish first drains earlier GPU work, so the sync figure covers only this pass.
        if (finishBracket) glFinish.run();
        // The current Frame is the tag, so a late query result is written back to the frame that
        // issued it.
        if (gpuTimer != null) gpuTimer.begin(i, current);
        passStart[i] = clock.getAsLong();
    }

    public void end(Pass pass) {
        int i = pass.ordinal();
        long submitted = clock.getAsLong();
        // The submit timestamp is taken before ending the query so the CPU figure excludes the
        // timer's own call.
        if (gpuTimer != null) gpuTimer.end();
        if (finishBracket) {
            glFinish.run();
        }
        long done = clock.getAsLong();
        current.cpuMs[i] += (submitted - passStart[i]) / 1e6;
        if (finishBracket) {
            // Sync runs from the pass start to after glFinish, so it is an upper bound including
            // submit and GPU work.
            current.syncMs[i] += (done - passStart[i]) / 1e6;
        }
    }

    static String header() {
        StringBuilder sb = new StringBuilder("t_ms,frame_ms,fps");
        for (Pass p : Pass.values()) {
            String n = p.name().toLowerCase(Locale.ROOT);
            sb.append(',').append(n).append("_cpu_ms")
              .append(',').append(n).append("_gpu_ms")
              .append(',').append(n).append("_sync_ms");
        }
        return sb.toString();
    }

    private double[] row(Frame f) {
        // Three leading columns then cpu, gpu, sync per pass, matching header(); e.g. 4 passes
        // give 15 columns.
        double[] r = new double[3 + 3 * PASSES];
        r[0] = f.tMs;
        r[1] = f.frameMs;
        r[2] = f.frameMs > 0 ? 1000 / f.frameMs : 0;
        for (int p = 0; p < PASSES; p++) {
            r[3 + 3 * p] = f.cpuMs[p];
            r[4 + 3 * p] = f.gpuMs[p];
            // -1 when the sync column was not measured, so ranColumn() skips it.
            r[5 + 3 * p] = finishBracket ? f.syncMs[p] : -1;
        }
        return r;
    }

    static String formatRow(double[] row) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < row.length; i++) {
            if (i > 0) sb.append(',');
            sb.append(String.format(Locale.ROOT, "%.3f", row[i]));
        }
        return sb.toString();
    }

    static double percentile(double[] values, double p) {
        if (values.length == 0) return 0;
        double[] sorted = values.clone();
        Arrays.sort(sorted);
        // Nearest-rank percentile: for 20 values and p 0.95, ceil(19) - 1 gives index 18, the 19th
        // smallest.
        int idx = (int) Math.ceil(p * sorted.length) - 1;
        return sorted[Math.max(0, Math.min(sorted.length - 1, idx))];
    }

    static double mean(double[] values) {
        if (values.length == 0) return 0;
        double s = 0;
        for (double v : values) s += v;
        return s / values.length;
    }

    // One CSV column, taken only from frames where the pass ran; negative values (not measured) are skipped.
    private double[] ranColumn(int pass, int index) {
        List<Double> v = new ArrayList<>();
        for (Frame f : frames) {
            // Frames where the pass did not run are excluded so means are per run.
            if (f.cpuMs[pass] <= 0) continue;
            double x = row(f)[index];
            if (x >= 0) v.add(x);
        }
        double[] a = new double[v.size()];
        for (int i = 0; i < a.length; i++) a[i] = v.get(i);
        return a;
    }

    String summary() {
        StringBuilder sb = new StringBuilder();
        double[] frame = new double[frames.size()];
        for (int i = 0; i < frame.length; i++) frame[i] = frames.get(i).frameMs;
        sb.append(String.format(Locale.ROOT, "frames=%d fps_mean=%.1f frame_ms_mean=%.2f frame_ms_p95=%.2f",
                frames.size(), 1000 / Math.max(1e-9, mean(frame)), mean(frame), percentile(frame, 0.95)));
        for (Pass p : Pass.values()) {
            String n = p.name().toLowerCase(Locale.ROOT);
            double[] cpu = ranColumn(p.ordinal(), 3 + 3 * p.ordinal());
            double[] gpu = ranColumn(p.ordinal(), 4 + 3 * p.ordinal());
            double[] sync = ranColumn(p.ordinal(), 5 + 3 * p.ordinal());
            sb.append(String.format(Locale.ROOT, " %s_runs=%d %s_cpu_mean=%.3f",
                    n, cpu.length, n, mean(cpu)));
            if (gpu.length > 0) {
                sb.append(String.format(Locale.ROOT, " %s_gpu_mean=%.3f %s_gpu_p95=%.3f",
                        n, mean(gpu), n, percentile(gpu, 0.95)));
            }
            if (sync.length > 0) {
                sb.append(String.format(Locale.ROOT, " %s_sync_mean=%.3f %s_sync_p95=%.3f",
                        n, mean(sync), n, percentile(sync, 0.95)));
            }
        }
        return sb.toString();
    }

    private final GpuTimer.Sink GPU_SINK = new GpuTimer.Sink() {
        public void result(int pass, Object tag, long nanos) {
            if (((Frame) tag).gpuMs[pass] < 0) reportGpuRan[pass]++;
            reportGpuMs[pass] += nanos / 1e6;
            // A pass timed more than once inside one frame sums its results.
            ((Frame) tag).gpuMs[pass] = ((Frame) tag).gpuMs[pass] < 0 ? nanos / 1e6
                    : ((Frame) tag).gpuMs[pass] + nanos / 1e6;
        }
    };

    private void writeCsv() {
        // Set first so a failing write is not retried every frame.
        csvWritten = true;
        // A final poll picks up GPU results that completed since the last frame began before the
        // rows are written.
        if (gpuTimer != null) gpuTimer.poll(GPU_SINK); // results completed since the last poll
        out.println("perf: summary " + summary());
        StringBuilder csv = new StringBuilder(header()).append('\n');
        for (Frame f : frames) {
            csv.append(formatRow(row(f))).append('\n');
        }
        try {
            Files.createDirectories(outDir);
            // Second-resolution timestamp; two runs in the same second overwrite the same file.
            Path file = outDir.resolve("perf-" + LocalDateTime.now()
                    .format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss")) + ".csv");
            Files.write(file, csv.toString().getBytes(StandardCharsets.UTF_8));
            out.println("perf: wrote " + file);
        } catch (IOException e) {
            out.println("perf: cannot write the CSV: " + e);
        }
    }

    /** Draws the HUD line at the top left of the window. */
    public void drawHud(int windowWidth, int windowHeight) {
        if (hud.isEmpty()) return;
        // Created lazily on the first draw, which must be on the GL thread.
        if (hudBatch == null) {
            hudBatch = new SpriteBatch();
            hudFont = new BitmapFont();
        }
        hudProjection.setToOrtho2D(0, 0, windowWidth, windowHeight);
        hudBatch.setProjectionMatrix(hudProjection);
        hudBatch.begin();
        // The font draws from its top-left baseline position, so y near the window height places
        // the line at the top.
        hudFont.draw(hudBatch, hud, 8, windowHeight - 8);
        hudBatch.end();
    }

    public void dispose() {
        if (gpuTimer != null) gpuTimer.dispose();
        if (hudBatch != null) hudBatch.dispose();
        if (hudFont != null) hudFont.dispose();
        hudBatch = null;
        hudFont = null;
        // Clears the global only when it points at this probe, so disposing another instance
        // leaves the installed one in place.
        if (active == this) active = null;
    }
}
