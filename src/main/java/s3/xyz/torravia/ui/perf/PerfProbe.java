package s3.xyz.torravia.ui.perf;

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
 * --perf-hud: times each pass of the frame, prints and draws a summary line once a
 * second, and writes the frames of the first {@code CSV_SECONDS} to a CSV. Three numbers
 * per pass:
 * <ul>
 *   <li><b>cpu</b> — the time spent submitting the pass;</li>
 *   <li><b>gpu</b> — GPU time from timer queries, attached to the frame that issued the
 *       query whenever it is collected, -1 where none was collected;</li>
 *   <li><b>sync</b> — a {@code glFinish}-bracketed upper bound, recorded only with
 *       {@code --perf-gpu}.</li>
 * </ul>
 * A pass counts as run in a frame when its cpu time is positive; the HUD and the summary
 * average over the frames in which it ran.
 */
public final class PerfProbe {
    private static final double CSV_SECONDS = 10.0;

    public enum Pass { INTRO, EDGE, PRESENT, STAGE }

    private static final int PASSES = Pass.values().length;

    // --- static install ---

    private static volatile PerfProbe active;

    /**
     * One frame's figures per pass. {@code gpuMs} is {@code -1} where no timer result
     * has been collected for that pass.
     */
    private static final class Frame {
        double tMs;
        double frameMs;
        final double[] cpuMs = new double[PASSES];
        final double[] syncMs = new double[PASSES];
        final double[] gpuMs = new double[PASSES];

        Frame() {
            // -1 marks "no GPU time collected"; 0 would look like a measurement.
            Arrays.fill(gpuMs, -1.0);
        }
    }

    private final long[] passStart = new long[PASSES];
    private final List<Frame> frames = new ArrayList<Frame>();
    /** Per-pass time and run count since the last report, so the HUD shows a per-run figure. */
    private final double[] reportMs = new double[PASSES];
    private final int[] reportRan = new int[PASSES];
    /** GPU time and timed runs collected since the last report, whichever frame issued them. */
    private final double[] reportGpuMs = new double[PASSES];
    private final int[] reportGpuRan = new int[PASSES];
    /** The frame being measured right now. */
    private Frame current = new Frame();
    private final GpuTimer gpuTimer;

    private final LongSupplier clock;
    private final Runnable glFinish;
    private final boolean finishBracket;
    private final Path outDir;
    private final PrintStream out;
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

    /**
     * @param clock monotonic nanoseconds; injectable so tests can drive time deterministically
     * @param finishBracket whether {@code glFinish} brackets each pass
     * @param outDir where the CSV is written
     * @param out the line sink for status and every-second HUD summaries
     */
    public PerfProbe(LongSupplier clock, Runnable glFinish, boolean finishBracket, Path outDir, PrintStream out) {
        // Without a timer backend the "gpu" column stays -1.
        this(clock, glFinish, finishBracket, null, outDir, out);
    }

    public PerfProbe(LongSupplier clock, Runnable glFinish, boolean finishBracket, GpuTimerBackend timer,
              Path outDir, PrintStream out) {
        this.clock = clock;
        this.glFinish = glFinish;
        this.finishBracket = finishBracket;
        this.gpuTimer = timer == null ? null : new GpuTimer(timer);
        this.outDir = outDir;
        this.out = out;
    }

    /** Installs the probe when {@code nso.perfHud} is set and none is active yet. */
    public static void installIfRequested() {
        // The property must parse as true; a second call while a probe is installed keeps the
        // existing one.
        if (!Boolean.getBoolean("nso.perfHud") || active != null) return;
        String dir = System.getProperty("nso.perf.dir");
        Path outDir = dir != null && !dir.isEmpty()
                ? Paths.get(dir)
                : Paths.get(System.getProperty("user.home"), ".torravia-native", "perf");
        boolean finish = Boolean.getBoolean("nso.perfGpu");
        GpuTimerBackend timer = LwjglGpuTimerBackend.createOrNull();
        active = new PerfProbe(System::nanoTime, () -> Gdx.gl.glFinish(), finish, timer, outDir, System.out);
        System.out.println("perf: --perf-hud on, "
                + (timer != null ? "GPU time from GL timer queries"
                                 : "no GL timer query on this driver, GPU time "
                                   + (finish ? "is the glFinish-bracketed upper bound (sync)"
                                             : "is not measured (add --perf-gpu for the glFinish upper bound)"))
                + (timer != null && finish ? ", plus the glFinish upper bound (sync)" : "")
                + "; CSV of the first " + (long) CSV_SECONDS + " s goes to " + outDir);
    }

    public static PerfProbe active() {
        return active;
    }

    public boolean hasGpuTimer() {
        return gpuTimer != null && !gpuTimer.broken();
    }

    /**
     * Called at the top of each frame. Attaches collected GPU times to the frames that
     * issued them, seals the current frame and opens the next, and refreshes the HUD line
     * once a second.
     */
    public void frameBegin() {
        long now = clock.getAsLong();
        // The first call only starts the clocks; there is no previous frame to seal, so nothing is
        // recorded or reported.
        if (startNanos == 0L) {
            startNanos = now;
            lastFrameNanos = now;
            lastReportNanos = now;
            return;
        }
        if (gpuTimer != null) {
            // Results arrive tagged with the Frame that issued them, usually one already sealed
            // and possibly already in the CSV list, so they are written into that frame, not into
            // current.
            gpuTimer.poll((pass, tag, nanos) -> {
                double ms = nanos / 1_000_000.0;
                Frame f = (Frame) tag;
                // A pass can be timed more than once per frame; its GPU times are summed, and -1
                // is replaced rather than added to.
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
        // Only frames within the first CSV_SECONDS are kept; the first frame past that writes the
        // CSV once, and later frames are only reported.
        if (done.tMs <= CSV_SECONDS * 1000.0) {
            frames.add(done);
        } else if (!csvWritten) {
            writeCsv();
        }
        reportFrames++;
        reportAllocFrames++;
        reportSumMs += done.frameMs;
        for (Pass p : Pass.values()) {
            // A pass with zero cpu time did not run this frame and is left out of the per-run
            // average.
            if (done.cpuMs[p.ordinal()] > 0.0) {
                reportMs[p.ordinal()] += best(done, p.ordinal());
                reportRan[p.ordinal()]++;
            }
        }
        // Reports at most once per frame, so the window is at least one second and the mean covers
        // whatever frames fell in it.
        if (now - lastReportNanos >= 1_000_000_000L) {
            // The mean frame rate, then each pass's per-run figure and the stage's allocation rate.
            double meanMs = reportSumMs / reportFrames;
            StringBuilder sb = new StringBuilder(String.format(Locale.ROOT, "%.0f fps  %.2f ms |",
                    1000.0 / meanMs, meanMs));
            boolean gpu = hasGpuTimer();
            for (Pass p : Pass.values()) {
                int ran = gpu ? reportGpuRan[p.ordinal()] : reportRan[p.ordinal()];
                double sum = gpu ? reportGpuMs[p.ordinal()] : reportMs[p.ordinal()];
                sb.append(String.format(Locale.ROOT, " %s %.3f", p.name().toLowerCase(Locale.ROOT),
                        ran == 0 ? 0.0 : sum / ran));
            }
            sb.append(" (ms per run, ").append(figureName()).append(')');
            if (ALLOCATED != null) {
                sb.append(String.format(Locale.ROOT, " | stage alloc %.0f B/frame",
                        reportAllocFrames == 0 ? 0.0 : (double) reportAllocBytes / reportAllocFrames));
            }
            hud = sb.toString();
            out.println("perf: " + hud);
            reportFrames = 0;
            reportAllocBytes = 0;
            reportAllocFrames = 0;
            reportSumMs = 0.0;
            Arrays.fill(reportMs, 0.0);
            Arrays.fill(reportRan, 0);
            Arrays.fill(reportGpuMs, 0.0);
            Arrays.fill(reportGpuRan, 0);
            lastReportNanos = now;
        }
    }

    /** One pass's figure for a frame: GPU where collected, else the upper bound when bracketing, else CPU. */
    private double best(Frame f, int pass) {
        // A collected GPU time wins even with bracketing on; 0 is a valid GPU figure, only -1
        // means missing.
        if (f.gpuMs[pass] >= 0.0) return f.gpuMs[pass];
        if (finishBracket) return f.syncMs[pass];
        return f.cpuMs[pass];
    }

    private String figureName() {
        if (hasGpuTimer()) return "gpu timer";
        return finishBracket ? "glFinish upper bound" : "cpu submit";
    }

    // ---------------------------------------------------------------------
    // Allocations
    // ---------------------------------------------------------------------

    /**
     * Heap bytes allocated between {@link #allocBegin} and {@link #allocEnd}, read from the
     * HotSpot {@code ThreadMXBean} extension.
     *
     * Reflected rather than imported: {@code com.sun.management} is not guaranteed to be
     * present. Where it is absent the probe still reports timing and says nothing about
     * allocation.
     */
    private static final Object BEAN = threadBean();
    private static final Method ALLOCATED = BEAN == null ? null : allocatedMethod();

    /** The bytes one read of the counter itself accounts for, measured once at class load. */
    private static final long READ_COST = BEAN == null || ALLOCATED == null ? 0L : calibrate();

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
            // Needed because the bean's runtime class may not be public, and invoking through it
            // reflectively would otherwise fail.
            m.setAccessible(true);
            return m;
        } catch (Throwable t) {
            return null;
        }
    }

    /** One raw read, reflected so an absent extension is a degraded report, not a crash. */
    private static long read() {
        try {
            return (Long) ALLOCATED.invoke(BEAN, Thread.currentThread().getId());
        } catch (Throwable t) {
            // -1 signals a failed read; callers skip it rather than treat it as a byte count.
            return -1L;
        }
    }

    private static long calibrate() {
        long cost = 0;
        // Two thousand back-to-back pairs warm the reflective path; the final valid difference,
        // never negative, is taken as the per-read cost.
        for (int i = 0; i < 2000; i++) {
            long a = read();
            long b = read();
            // keeps the last valid pair's difference, once the loop has warmed the reflective path
            if (a >= 0 && b >= 0) cost = b - a;
        }
        return Math.max(0L, cost);
    }

    private long allocatedNow() {
        return read();
    }

    /** Marks the start of an allocation measurement; {@link #allocEnd} adds the bytes since. */
    public void allocBegin() {
        // A failed read stores -1 here, which makes the matching allocEnd do nothing.
        if (ALLOCATED != null) allocMark = allocatedNow();
    }

    public void allocEnd() {
        if (ALLOCATED == null || allocMark < 0) return;
        long now = allocatedNow();
        if (now >= 0) {
            // the read's own allocation is not charged to the measured code
            reportAllocBytes += Math.max(0L, now - allocMark - READ_COST);
        }
    }

    public void begin(Pass pass) {
        int i = pass.ordinal();
        // With bracketing, finishing first means earlier GL work is not billed to this pass.
        if (finishBracket) glFinish.run();
        // The current frame is the tag, so the result later lands in the frame that issued the
        // query, whenever it is collected.
        if (gpuTimer != null) gpuTimer.begin(i, current);
        // The start is taken after glFinish and the query begin, so neither is counted in cpu or
        // sync.
        passStart[i] = clock.getAsLong();
    }

    public void end(Pass pass) {
        int i = pass.ordinal();
        // Submission ends before the query end and glFinish, so cpu covers submitting the pass
        // only, while sync adds the wait for the GPU.
        long submitted = clock.getAsLong();
        if (gpuTimer != null) gpuTimer.end();
        if (finishBracket) {
            glFinish.run();
        }
        long done = clock.getAsLong();
        // Added, not assigned, so a pass run twice in a frame sums its times.
        current.cpuMs[i] += (submitted - passStart[i]) / 1_000_000.0;
        if (finishBracket) {
            current.syncMs[i] += (done - passStart[i]) / 1_000_000.0;
        }
    }

    // --- CSV ---

    static String header() {
        StringBuilder sb = new StringBuilder("t_ms,frame_ms,fps");
        for (Pass p : Pass.values()) {
            String n = p.name().toLowerCase(Locale.ROOT);
            sb.append(',').append(n).append("_cpu_ms,").append(n).append("_gpu_ms,")
              .append(n).append("_sync_ms");
        }
        return sb.toString();
    }

    private double[] row(Frame f) {
        double[] r = new double[3 + 3 * PASSES];
        r[0] = f.tMs;
        r[1] = f.frameMs;
        // A zero frame time gives 0 fps rather than infinity.
        r[2] = f.frameMs > 0 ? 1000.0 / f.frameMs : 0.0;
        for (int p = 0; p < PASSES; p++) {
            r[3 + 3 * p] = f.cpuMs[p];
            r[4 + 3 * p] = f.gpuMs[p];
            // Without bracketing sync is written as -1, so summaries skip it like a missing GPU
            // time.
            r[5 + 3 * p] = finishBracket ? f.syncMs[p] : -1.0;
        }
        return r;
    }

    /**
     * One line over the recorded frames. Per pass, the statistics cover only the frames
     * where the pass ran, and the gpu and sync ones skip the -1 entries, so their counts can
     * be lower than the cpu one.
     */
    String summary() {
        StringBuilder sb = new StringBuilder();
        double[] frame = new double[frames.size()];
        for (int i = 0; i < frame.length; i++) frame[i] = frames.get(i).frameMs;
        // The floor avoids dividing by zero when no frames were recorded; frame_ms_mean is then 0.
        sb.append(String.format(Locale.ROOT, "frames=%d fps_mean=%.1f frame_ms_mean=%.2f frame_ms_p95=%.2f",
                frames.size(), 1000.0 / Math.max(1e-9, mean(frame)), mean(frame), percentile(frame, 0.95)));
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

    /** Samples of one pass's column, over the frames that pass actually ran in. */
    private double[] ranColumn(int pass, int index) {
        List<Double> v = new ArrayList<Double>();
        for (Frame f : frames) {
            if (f.cpuMs[pass] > 0.0) {
                double x = row(f)[index];
                if (x >= 0.0) v.add(x); // -1 stands for "not measured", not a duration
            }
        }
        double[] a = new double[v.size()];
        for (int i = 0; i < a.length; i++) a[i] = v.get(i);
        return a;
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
        if (values.length == 0) return 0.0;
        double[] sorted = values.clone();
        Arrays.sort(sorted);
        // Nearest-rank: for 20 samples and p = 0.95, ceil(19) - 1 gives index 18, the 19th
        // smallest; the clamp covers p at 0 or above 1.
        int idx = (int) Math.ceil(p * sorted.length) - 1;
        return sorted[Math.max(0, Math.min(sorted.length - 1, idx))];
    }

    static double mean(double[] values) {
        if (values.length == 0) return 0.0;
        double s = 0;
        for (double v : values) s += v;
        return s / values.length;
    }

    /** Collects any finished GPU queries, prints the summary and writes the recorded frames as CSV. */
    private void writeCsv() {
        // Set first so a failure below still never writes a second time.
        csvWritten = true;
        if (gpuTimer != null) {
            // A last non-blocking collection before writing; queries still unfinished stay -1 in
            // the file.
            gpuTimer.poll((pass, tag, nanos) -> {
                Frame f = (Frame) tag;
                f.gpuMs[pass] = f.gpuMs[pass] < 0 ? nanos / 1_000_000.0
                        : f.gpuMs[pass] + nanos / 1_000_000.0;
            });
        }
        out.println("perf: summary " + summary());
        StringBuilder csv = new StringBuilder(header()).append('\n');
        for (Frame f : frames) csv.append(formatRow(row(f))).append('\n');
        try {
            Files.createDirectories(outDir);
            // The name has second resolution, so two runs in the same second write to the same
            // file.
            Path file = outDir.resolve("perf-" + LocalDateTime.now()
                    .format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss")) + ".csv");
            Files.write(file, csv.toString().getBytes(StandardCharsets.UTF_8));
            out.println("perf: wrote " + file);
        } catch (IOException e) {
            out.println("perf: cannot write the CSV: " + e);
        }
    }

    /** Draws the HUD line in the top-left corner; called after the frame's content. */
    public void drawHud(int windowWidth, int windowHeight) {
        // Nothing is drawn until the first one-second report has built a line.
        if (hud.isEmpty()) return;
        if (hudBatch == null) {
            // Created lazily on first draw, within the GL context that draws, and freed in
            // dispose.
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
        if (gpuTimer != null) gpuTimer.dispose();
        if (hudBatch != null) hudBatch.dispose();
        if (hudFont != null) hudFont.dispose();
        hudBatch = null;
        hudFont = null;
        // Only clear the slot if it still holds this instance.
        if (active == this) active = null;
    }
}
