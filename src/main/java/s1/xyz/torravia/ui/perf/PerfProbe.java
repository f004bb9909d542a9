package s1.xyz.torravia.ui.perf;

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
 * Opt-in on-screen and CSV timing of the main repeating draw passes (see {@link Pass}).
 * CPU submit time is measured around every pass; an optional upper-bound figure can be
 * added by bracketing each pass in {@code glFinish}, and where the driver reports GL timer
 * queries the GPU time is measured per pass as well, frame-pipelined so nothing is read
 * back inside the frame, see {@link GpuTimer}.
 *
 * Off by default: no probe is created unless {@code --perf-hud} was given. The probe writes
 * a CSV of the first ten seconds under {@code ~/.torravia-native/perf/} (or the
 * {@code nso.perf.dir} directory), prints a rolling average once a second and shows it on
 * screen. Add {@code --perf-gpu} for the glFinish-bracketed upper-bound figure.
 */
public final class PerfProbe {

    /** How long the trace keeps collecting before it is written out, in seconds. */
    private static final double CSV_SECONDS = 10.0;

    /** The passes measured each frame. */
    public enum Pass {
        INTRO,
        EDGE,
        PRESENT,
        STAGE
    }

    private static final int PASSES = Pass.values().length;

    /** The engaged probe, or null when --perf-hud was not given. Read by the render path. */
    private static volatile PerfProbe active;

    private final LongSupplier clock;
    private final Runnable glFinish;
    private final boolean finishBracket;
    private final GpuTimer gpuTimer;
    private final Path outDir;
    private final PrintStream out;

    /** One recorded frame's rolled-up pass times. GPU entries are -1 when unavailable. */
    private static final class Frame {
        double tMs;
        double frameMs;
        final double[] cpuMs = new double[PASSES];
        final double[] syncMs = new double[PASSES];
        final double[] gpuMs = new double[PASSES];

        Frame() {
            // -1 marks "no GPU figure"; the poll callback and best() both test the sign, so 0 ms
            // stays a real reading.
            Arrays.fill(gpuMs, -1);
        }
    }

    private final long[] passStart = new long[PASSES];
    private final List<Frame> frames = new ArrayList<>();
    // Rolling-average accumulators for the on-screen line, reset each emit.
    private final double[] reportMs = new double[PASSES];
    private final int[] reportRan = new int[PASSES];
    // GPU time and timed runs collected since the last emit, whichever frame issued them.
    private final double[] reportGpuMs = new double[PASSES];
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

    /** A probe without GPU timer queries. */
    public PerfProbe(LongSupplier clock, Runnable glFinish, boolean finishBracket,
            Path outDir, PrintStream out) {
        this(clock, glFinish, finishBracket, null, outDir, out);
    }

    /** @param timer the context's timer backend, null when GPU timing is off */
    public PerfProbe(LongSupplier clock, Runnable glFinish, boolean finishBracket,
            s1.xyz.torravia.ui.perf.GpuTimerBackend timer, Path outDir, PrintStream out) {
        this.clock = clock;
        this.glFinish = glFinish;
        this.finishBracket = finishBracket;
        this.gpuTimer = timer == null ? null : new s1.xyz.torravia.ui.perf.GpuTimer(timer);
        this.outDir = outDir;
        this.out = out;
    }

    /** Installs the probe if {@code --perf-hud} was set and no probe is engaged yet.
     * Call on the GL thread. No-op otherwise. */
    public static void installIfRequested() {
        if (!Boolean.getBoolean("nso.perfHud") || active != null) {
            return;
        }
        String dir = System.getProperty("nso.perf.dir");
        // The directory is only created at first write.
        Path outDir = dir != null && !dir.isEmpty()
                ? Paths.get(dir)
                : Paths.get(System.getProperty("user.home"), ".torravia-native", "perf");
        boolean finish = Boolean.getBoolean("nso.perfGpu");
        var timer = LwjglGpuTimerBackend.createOrNull();
        active = new PerfProbe(System::nanoTime, () -> Gdx.gl.glFinish(), finish, timer,
                outDir, System.out);
        System.out.println("perf: --perf-hud on, "
                + (timer != null ? "GPU time from GL timer queries"
                    : "no GL timer query on this driver, GPU time "
                        + (finish ? "is the glFinish-bracketed upper bound (sync)"
                            : "is not measured (add --perf-gpu for the glFinish upper bound)"))
                + (timer != null && finish ? ", plus the glFinish upper bound (sync)" : "")
                + "; CSV of the first " + (int) CSV_SECONDS + " s goes to " + outDir);
    }

    /** The engaged probe, or null. */
    public static PerfProbe active() {
        return active;
    }

    /** True when this probe has a GPU timer that has not failed. */
    public boolean hasGpuTimer() {
        return gpuTimer != null && !gpuTimer.broken();
    }

    /** Call once at the very start of each frame. Closes the previous frame's record. */
    public void frameBegin() {
        long now = clock.getAsLong();
        // The first call only sets up the clocks; the frame it opens becomes the first recorded
        // frame. A clock that reads 0 would restart this setup.
        if (startNanos == 0L) {
            startNanos = now;
            lastFrameNanos = now;
            lastReportNanos = now;
            return;
        }
        // Deliver GPU-timer results: they trail the frames that recorded them, so this folds
        // whatever retired since last frame into the frame that issued it, summing when a
        // pass ran more than once.
        if (gpuTimer != null) {
            gpuTimer.poll((pass, tag, nanos) -> {
                double ms = nanos / 1_000_000.0;
                Frame f = (Frame) tag;
                // Results land in the Frame passed as the tag, which may already be in the list or
                // written out; late results still update that frame.
                if (f.gpuMs[pass] < 0) reportGpuRan[pass]++;
                reportGpuMs[pass] += ms;
                f.gpuMs[pass] = f.gpuMs[pass] < 0 ? ms : f.gpuMs[pass] + ms;
            });
        }
        Frame done = current;
        done.frameMs = (now - lastFrameNanos) / 1_000_000.0;
        done.tMs = (now - startNanos) / 1_000_000.0;
        lastFrameNanos = now;
        current = new Frame();

        // Frames after ten seconds are dropped; the first of them triggers the one-time CSV write.
        if (done.tMs <= CSV_SECONDS * 1000) {
            frames.add(done);
        } else if (!csvWritten) {
            writeCsv();
        }

        reportFrames++;
        // Every frame counts toward the allocation average, not only frames where allocBegin was
        // called.
        reportAllocFrames++;
        reportSumMs += done.frameMs;
        for (Pass p : Pass.values()) {
            // cpuMs above 0 is the test for "the pass ran", used both here and in ranColumn.
            if (done.cpuMs[p.ordinal()] > 0) {
                reportMs[p.ordinal()] += best(done, p.ordinal());
                reportRan[p.ordinal()]++;
            }
        }
        if (now - lastReportNanos >= 1_000_000_000L) {
            // reportFrames is at least 1 here because this frame was just counted.
            double meanMs = reportSumMs / reportFrames;
            StringBuilder sb = new StringBuilder(String.format(Locale.ROOT, "%.0f fps  %.2f ms |",
                    1000.0 / meanMs, meanMs));
            // Averaged over the frames the pass actually ran in, so the figure is a per-run
            // cost; a pass that did not run shows 0.
            // GPU figures trail by a few frames, so with a timer the line takes the GPU results
            // collected in this window rather than the sealed frames' fallbacks.
            boolean gpu = hasGpuTimer();
            for (Pass p : Pass.values()) {
                int ran = gpu ? reportGpuRan[p.ordinal()] : reportRan[p.ordinal()];
                double sum = gpu ? reportGpuMs[p.ordinal()] : reportMs[p.ordinal()];
                // For example, 3 runs totalling 1.5 ms show 0.500.
                sb.append(String.format(Locale.ROOT, " %s %.3f", p.name().toLowerCase(Locale.ROOT), ran == 0 ? 0.0 : sum / ran));
            }
            sb.append(" (ms per run, ").append(figureName()).append(')');
            if (ALLOCATED != null) {
                // Bytes the thread allocated inside the allocation window, averaged over every
                // frame since the last line.
                sb.append(String.format(Locale.ROOT, " | stage alloc %.0f B/frame",
                        reportAllocFrames == 0 ? 0 : (double) reportAllocBytes / reportAllocFrames));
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

    /** The figure a pass is credited with this frame: the GPU timer when it has one, else
     * the glFinish bracket, else plain submit time. */
    private double best(Frame f, int pass) {
        // Set per frame, so one frame can use the GPU figure while a neighbour that had not
        // retired yet falls back.
        if (f.gpuMs[pass] >= 0) {
            return f.gpuMs[pass];
        }
        return finishBracket ? f.syncMs[pass] : f.cpuMs[pass];
    }

    private String figureName() {
        if (hasGpuTimer()) {
            return "gpu timer";
        }
        return finishBracket ? "glFinish upper bound" : "cpu submit";
    }

    // Per-thread allocation read from com.sun.management.ThreadMXBean, reached by reflection
    // so this compiles where that API is absent; there ALLOCATED stays null and allocation is
    // not measured.
    private static final Object BEAN = threadBean();
    private static final Method ALLOCATED = BEAN == null ? null : allocatedMethod();
    // The cost of one read as seen by the next read, subtracted from each measured window.
    private static final long READ_COST = BEAN == null || ALLOCATED == null ? 0 : calibrate();
    private long allocMark;
    private long reportAllocBytes;
    private int reportAllocFrames;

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
            // setAccessible lets the call succeed where the bean's implementation class is not
            // exported.
            m.setAccessible(true);
            return m;
        } catch (Throwable t) {
            return null;
        }
    }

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
            if (a >= 0 && b >= 0) {
                // The last valid pair wins, not an average; a negative result is clamped to 0
                // below.
                cost = b - a;
            }
        }
        return Math.max(0, cost);
    }

    /** The current thread's cumulative allocation, or -1 when it cannot be read. */
    private long allocatedNow() {
        return read();
    }

    /** Opens an allocation window on the current thread; closed by {@link #allocEnd}. */
    public void allocBegin() {
        if (ALLOCATED != null) {
            allocMark = allocatedNow();
        }
    }

    /** Closes the window opened by {@link #allocBegin}. */
    public void allocEnd() {
        // A failed read at allocBegin leaves allocMark at -1, so that window is skipped.
        if (ALLOCATED != null && allocMark >= 0) {
            long now = allocatedNow();
            if (now >= 0) {
                // For example, 1200 B measured with a 48 B read cost adds 1152 B; a negative
                // figure adds 0.
                reportAllocBytes += Math.max(0, now - allocMark - READ_COST);
            }
        }
    }

    /** Opens a pass: with the finish bracket a glFinish drains earlier work first, the GPU
     * timer (when present) brackets the pass's GL commands, and the clock starts last. */
    public void begin(Pass pass) {
        int i = pass.ordinal();
        if (finishBracket) {
            // The glFinish keeps earlier queued GPU work out of this pass's sync figure.
            glFinish.run();
        }
        if (gpuTimer != null) {
            gpuTimer.begin(i, current);
        }
        // The clock starts after the query opens, so GPU-timer overhead stays out of the CPU
        // figure.
        passStart[i] = clock.getAsLong();
    }

    /** Closes a pass, same bracketing as {@link #begin}. */
    public void end(Pass pass) {
        int i = pass.ordinal();
        // Read before the GPU timer's end and the glFinish, so the CPU figure is submit time only.
        long submitted = clock.getAsLong();
        if (gpuTimer != null) {
            gpuTimer.end();
        }
        if (finishBracket) {
            glFinish.run();
        }
        long done = clock.getAsLong();
        // Accumulate so a pass run more than once in a frame reports its total.
        current.cpuMs[i] += (submitted - passStart[i]) / 1_000_000.0;
        if (finishBracket) {
            // The sync figure spans submit plus the drain, an upper bound on the pass's GPU time.
            current.syncMs[i] += (done - passStart[i]) / 1_000_000.0;
        }
    }

    /** CSV header: {@code t_ms,frame_ms,fps} then three columns per pass. */
    static String header() {
        StringBuilder sb = new StringBuilder("t_ms,frame_ms,fps");
        for (Pass p : Pass.values()) {
            String n = p.name().toLowerCase(Locale.ROOT);
            sb.append(',').append(n).append("_cpu_ms,").append(n)
                    .append("_gpu_ms,").append(n).append("_sync_ms");
        }
        return sb.toString();
    }

    private double[] row(Frame f) {
        // Three leading columns, then cpu, gpu and sync for each pass; with four passes there are
        // 15 columns.
        double[] r = new double[3 + 3 * PASSES];
        r[0] = f.tMs;
        r[1] = f.frameMs;
        r[2] = f.frameMs > 0 ? 1000.0 / f.frameMs : 0;
        for (int p = 0; p < PASSES; p++) {
            r[3 + 3 * p] = f.cpuMs[p];
            r[4 + 3 * p] = f.gpuMs[p];
            // -1 marks the sync column unmeasured; ranColumn drops negative values.
            r[5 + 3 * p] = finishBracket ? f.syncMs[p] : -1;
        }
        return r;
    }

    /** Formats one row to three decimals in fixed notation. */
    static String formatRow(double[] row) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < row.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(String.format(Locale.ROOT, "%.3f", row[i]));
        }
        return sb.toString();
    }

    /** Nearest-rank percentile over {@code values}; 0 for an empty array. */
    static double percentile(double[] values, double p) {
        if (values.length == 0) {
            return 0;
        }
        double[] sorted = values.clone();
        Arrays.sort(sorted);
        // Nearest rank: for p 0.95 over 20 values, ceil(19) - 1 = 18, the 19th smallest. The index
        // is clamped for p outside 0 to 1.
        int idx = (int) Math.ceil(p * sorted.length) - 1;
        return sorted[Math.max(0, Math.min(sorted.length - 1, idx))];
    }

    static double mean(double[] values) {
        if (values.length == 0) {
            return 0;
        }
        double s = 0;
        for (double v : values) {
            s += v;
        }
        return s / values.length;
    }

    /** The non-negative values of row column {@code index} over every retained frame in
     * which {@code pass} ran. */
    private double[] ranColumn(int pass, int index) {
        List<Double> v = new ArrayList<>();
        for (Frame f : frames) {
            if (f.cpuMs[pass] <= 0) {
                continue;
            }
            // Builds the whole row to pick one column, once for each frame, pass and column.
            double x = row(f)[index];
            if (x >= 0) {
                v.add(x);
            }
        }
        double[] a = new double[v.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = v.get(i);
        }
        return a;
    }

    /** Summary over the retained frames (mean + p95). A pass that did not run reports 0. */
    String summary() {
        StringBuilder sb = new StringBuilder();
        double[] frame = new double[frames.size()];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = frames.get(i).frameMs;
        }
        sb.append(String.format(Locale.ROOT,
                "frames=%d fps_mean=%.1f frame_ms_mean=%.2f frame_ms_p95=%.2f",
                frames.size(), 1000.0 / Math.max(1e-9, mean(frame)),
                mean(frame), percentile(frame, 0.95)));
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

    /** Writes the retained frames once per session and prints a summary line. First drains
     * any GPU-timer results that retired since the last frame. IO errors are reported, not
     * thrown. */
    private void writeCsv() {
        // Set first, so a failure below never leads to a second write.
        csvWritten = true;
        if (gpuTimer != null) {
            // Picks up late results for frames already stored, before they are written out;
            // results still in flight stay -1.
            gpuTimer.poll((pass, tag, nanos) -> {
                double ms = nanos / 1_000_000.0;
                Frame f = (Frame) tag;
                f.gpuMs[pass] = f.gpuMs[pass] < 0 ? ms : f.gpuMs[pass] + ms;
            });
        }
        out.println("perf: summary " + summary());
        StringBuilder csv = new StringBuilder(header()).append('\n');
        for (Frame f : frames) {
            csv.append(formatRow(row(f))).append('\n');
        }
        try {
            Files.createDirectories(outDir);
            Path file = outDir.resolve(
                    "perf-" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss"))
                            + ".csv");
            Files.write(file, csv.toString().getBytes(StandardCharsets.UTF_8));
            out.println("perf: wrote " + file);
        } catch (IOException e) {
            out.println("perf: cannot write the CSV: " + e);
        }
    }

    /** Draws the rolling-average line near the window's top-left. No-op until the first
     * report lands. Creates its batch and font lazily on first use. */
    public void drawHud(int windowWidth, int windowHeight) {
        if (hud.isEmpty()) {
            return;
        }
        // Created on first draw, on the GL thread, because the batch and font need a current
        // context.
        if (hudBatch == null) {
            hudBatch = new SpriteBatch();
            hudFont = new BitmapFont();
        }
        hudProjection.setToOrtho2D(0, 0, windowWidth, windowHeight);
        hudBatch.setProjectionMatrix(hudProjection);
        hudBatch.begin();
        hudFont.draw(hudBatch, hud, 8, windowHeight - 8);
        hudBatch.end();
    }

    public void dispose() {
        if (gpuTimer != null) {
            gpuTimer.dispose();
        }
        if (hudBatch != null) {
            hudBatch.dispose();
        }
        if (hudFont != null) {
            hudFont.dispose();
        }
        hudBatch = null;
        hudFont = null;
        // Only the engaged probe clears the static, so disposing another instance leaves it in
        // place.
        if (active == this) {
            active = null;
        }
    }
}
