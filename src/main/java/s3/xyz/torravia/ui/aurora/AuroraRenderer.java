package s3.xyz.torravia.ui.aurora;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.GLVersion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.Disposable;

import java.nio.IntBuffer;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.LongSupplier;

import s3.xyz.torravia.gdx.GdxHost;
import s3.xyz.torravia.ui.perf.PerfProbe;

/**
 * Draws the Aurora background: an animated edge band around the frame plus an intro that fades
 * out into it (the intro, the down-fade, then the loop).
 *
 * <p>Three passes, each into its own RGBA8888 render target or the backbuffer:
 * <ol>
 *   <li><b>intro</b> — drawn while the intro or its fade is on screen, into a downscaled target.</li>
 *   <li><b>edge</b> — the edge band, redrawn when invalidated or when the edge update interval has
 *       passed.</li>
 *   <li><b>finish</b> — composites the two over the opaque background color.</li>
 * </ol>
 *
 * <p>The renderer starts at the detected {@link Profile}; while the intro runs, a governor may step it
 * down to {@link Profile#LOW} or skip the rest of the intro when frames stay under 50 fps.
 */
public final class AuroraRenderer implements Disposable {

    /**
     * The shader-quality profile for the intro.
     *
     * <p>{@code layers} is the layer count the intro shader is compiled with, {@code divisor} the
     * downscale of the intro buffer relative to the window, and {@code maxPixels} the ceiling on the
     * intro buffer, applied after the divisor.
     */
    public enum Profile {
        HIGH(AuroraShaders.LAYERS_HIGH, 2, AuroraSizing.INTRO_MAX_PIXELS),
        LOW(AuroraShaders.LAYERS_LOW, 3, AuroraSizing.INTRO_LOW_MAX_PIXELS);

        final int layers;
        final int divisor;
        final int maxPixels;

        Profile(int layers, int divisor, int maxPixels) {
            this.layers = layers;
            this.divisor = divisor;
            this.maxPixels = maxPixels;
        }
    }

    /** The edge buffer is a quarter of the window's width and height. */
    private static final int EDGE_DIVISOR = 4;
    /** The edge refresh interval, on the same timeline the phases run on. */
    static final double EDGE_UPDATE_INTERVAL_S = 1.0 / 60.0;

    /** Height of the bottom edge strip, as a share of the window. */
    private static final float BOTTOM_BAND = 0.35F;
    /** Width of each side strip, as a share of the window. */
    private static final float SIDE_BAND = 0.12F;

    /** The solid surface color of the opaque Aurora backdrop. */
    private static final float BG_R = 11F / 255F;
    private static final float BG_G = 10F / 255F;
    private static final float BG_B = 16F / 255F;

    /** How many shaders this process has compiled and not yet disposed. */
    private static final AtomicInteger LIVE_SHADERS = new AtomicInteger();

    private final AuroraTimeline timeline;
    private final AuroraGovernor governor;
    private final LongSupplier clock;
    private final boolean reduceMotion;

    private Profile profile;

    private ShaderProgram introShader;
    private ShaderProgram edgeShader;
    private ShaderProgram finishShader;

    private GdxHost.ReloadableFrameBuffer introTarget;
    private GdxHost.ReloadableFrameBuffer edgeTarget;
    /** The color textures of the targets above, with linear filtering and clamped edges. */
    private Texture edgeTexture;
    private Texture introTexture;

    /** A full-screen quad in clip space, with uv from 0 to 1. */
    private Mesh fullQuad;
    /** The edge band: a bottom strip and a strip up each side. */
    private Mesh frameMesh;

    /**
     * The last internal-surface sizes computed, keyed by the backbuffer size (and, for the intro,
     * the profile) they came from, so {@link AuroraSizing#fit} only runs when those change.
     */
    private int[] introSize;
    private int introSizeW;
    private int introSizeH;
    private Profile introSizeProfile;
    private int[] edgeSize;
    private int edgeSizeW;
    private int edgeSizeH;

    /** The basic passes failed; only the plain background is drawn from then on. */
    private boolean basicBroken;
    private boolean introBroken;
    private boolean dirty = true;
    /** When the edge was last redrawn, on the timeline's own clock; negative until the first draw. */
    private double lastEdgeElapsed = -1;
    /** Seconds the previous frame took, used as tolerance for the edge update cadence. */
    private double lastFrameSeconds;
    /** The clock reading at the previous render, used to measure the frame time. */
    private long lastRenderNanos;
    private long frameCounter;

    private boolean disposed;

    public AuroraRenderer(boolean playIntro, boolean reduceMotion) {
        // The intro is already cut here under Reduce Motion; the second constructor repeats the
        // check so a direct caller gets the same rule.
        this(playIntro && !reduceMotion, reduceMotion, System::nanoTime, detectProfile());
    }

    /** Takes an explicit clock and starting profile. */
    public AuroraRenderer(boolean playIntro, boolean reduceMotion, LongSupplier clock, Profile profile) {
        this.clock = clock;
        this.reduceMotion = reduceMotion;
        this.profile = profile;
        // A governor that starts on the low profile has nothing to step down to.
        this.governor = new AuroraGovernor(profile == Profile.LOW);
        boolean introOn = playIntro && !reduceMotion;
        this.timeline = new AuroraTimeline(introOn, !reduceMotion, clock);
        logEnvironment();
    }

    public AuroraTimeline timeline() {
        return timeline;
    }

    public Profile profile() {
        return profile;
    }

    public static int liveShaderPrograms() {
        return LIVE_SHADERS.get();
    }

    public boolean introFinished() {
        return timeline.introFinished();
    }

    /** The edge pass's output texture, or null before the first edge draw. */
    public Texture edgeTexture() {
        return edgeTexture;
    }

    public boolean usable() {
        return !basicBroken && !disposed;
    }

    public void setFrozen(boolean frozen) {
        timeline.setFrozen(frozen);
    }

    public void invalidate() {
        dirty = true;
    }

    /**
     * Draws one frame at the given backbuffer size. Resets the viewport, scissor and blend state it
     * needs.
     */
    public void render(int width, int height) {
        if (disposed || width <= 0 || height <= 0) {
            return;
        }
        long now = clock.getAsLong();
        // The first render has no previous reading, so it reports zero and the governor skips it.
        double frameMs = lastRenderNanos == 0 ? 0 : (now - lastRenderNanos) / 1_000_000.0;
        // Capped like the timeline's own step, so a stall does not widen the edge tolerance past
        // the interval.
        lastFrameSeconds = Math.min(frameMs / 1000.0, AuroraTimeline.MAX_STEP_SECONDS);
        lastRenderNanos = now;
        // The timeline ticks before any GL work, so phase and alpha below match this frame's time.
        timeline.tick();
        frameCounter++;

        if (!basicBroken) {
            try {
                // Builds the meshes and the edge and finish shaders once; a throw here leaves the
                // renderer on the plain background for good.
                ensureBasics();
            } catch (RuntimeException failure) {
                basicBroken = true;
                System.err.println("aurora: unusable, drawing the plain background (" + failure + ")");
            }
        }
        if (basicBroken) {
            clearBackground(width, height);
            return;
        }

        PerfProbe perf = PerfProbe.active();
        // Governor first, so a downgrade takes effect in this frame's intro pass. It only watches
        // the intro.
        if (!timeline.frozen() && !governor.settled() && !timeline.introFinished() && frameMs > 0) {
            applyVerdict(governor.observe(frameMs));
        }

        // A broken intro counts as inactive even in the intro or fade phase, so its fade is never
        // composited.
        boolean introActive = !introBroken && timeline.phase() != AuroraTimeline.Phase.LOOP;
        // Once the intro is over, its shader and buffer are no longer needed.
        if (!introActive && introShader != null) {
            releaseIntro();
        }
        // A frozen timeline with nothing invalidated skips the passes and presents the last results.
        boolean settledStill = timeline.frozen() && !dirty;

        if (introActive && !settledStill) {
            if (perf != null) {
                perf.begin(PerfProbe.Pass.INTRO);
            }
            try {
                drawIntro(width, height);
            } catch (RuntimeException failure) {
                // A failed intro pass skips straight to the rest of the timeline.
                System.err.println("aurora: the intro failed, skipping it (" + failure + ")");
                abandonIntro();
            }
            if (perf != null) {
                perf.end(PerfProbe.Pass.INTRO);
            }
        }

        if (!settledStill && edgeDue()) {
            if (perf != null) {
                perf.begin(PerfProbe.Pass.EDGE);
            }
            try {
                drawEdge(width, height);
            } catch (RuntimeException failure) {
                System.err.println("aurora: unusable, drawing the plain background (" + failure + ")");
                basicBroken = true;
            }
            if (perf != null) {
                perf.end(PerfProbe.Pass.EDGE);
            }
            if (basicBroken) {
                clearBackground(width, height);
                return;
            }
        }
        // Cleared after the passes but before present, which can set it again when a target swaps
        // its texture.
        dirty = false;

        if (perf != null) {
            perf.begin(PerfProbe.Pass.PRESENT);
        }
        present(width, height, introActive);
        if (perf != null) {
            perf.end(PerfProbe.Pass.PRESENT);
        }
    }

    // ---- passes -------------------------------------------------------------------------------

    private void drawIntro(int width, int height) {
        int[] size = introSize(width, height);
        // The target is rebuilt whenever the computed size changes, including on a profile change.
        if (introTarget == null || introTarget.getWidth() != size[0] || introTarget.getHeight() != size[1]) {
            if (introTarget != null) {
                introTarget.dispose();
            }
            introTarget = new GdxHost.ReloadableFrameBuffer(Pixmap.Format.RGBA8888, size[0], size[1]);
            introTexture = linear(introTarget.getColorBufferTexture());
        }
        if (introShader == null) {
            // The shader is compiled lazily, so after a downgrade the next intro frame compiles
            // the low layer count.
            introShader = compile("intro/" + profile.layers, AuroraShaders.intro(profile.layers));
            if (introShader == null) {
                abandonIntro();
                return;
            }
        }
        double t = timeline.introTime();
        // The angle grows at 0.49 rad/s from 12; it is wrapped to one turn before the float cast
        // so float precision holds. At t = 2.2 it is 13.078, sent as about 6.795.
        double g = 12.0 + t * 0.49;
        // Two sines, each scaled by 0.25 and centred on 0.5, keep breath within [0, 1].
        double breath = (-Math.sin(t * 0.735) + Math.sin(t * 0.49 + 1.0)) * 0.25 + 0.5;
        introTarget.begin();
        try {
            state();
            introShader.bind();
            introShader.setUniformf("uRes", size[0], size[1]);
            introShader.setUniformf("uT", (float) (g % (2 * Math.PI)));
            introShader.setUniformf("uT12", (float) ((g * 1.2) % (2 * Math.PI)));
            introShader.setUniformf("uBreath", (float) breath);
            fullQuad.render(introShader, GL20.GL_TRIANGLES);
        } finally {
            introTarget.end();
        }
    }

    /** Give up on the intro: the timeline moves on without it. */
    private void abandonIntro() {
        // Set before skipping, so the intro is never retried after a failure, even if the timeline
        // is seeked back.
        introBroken = true;
        timeline.skipIntro();
        releaseIntro();
    }

    /** The intro buffer's internal size for the current profile, computed once per size change. */
    private int[] introSize(int width, int height) {
        if (introSize == null || introSizeW != width || introSizeH != height
                || introSizeProfile != profile) {
            introSize = AuroraSizing.fit(width, height, profile.divisor, profile.maxPixels);
            introSizeW = width;
            introSizeH = height;
            introSizeProfile = profile;
        }
        return introSize;
    }

    /** The edge buffer's internal size, computed once per size change. */
    private int[] edgeSize(int width, int height) {
        if (edgeSize == null || edgeSizeW != width || edgeSizeH != height) {
            edgeSize = AuroraSizing.fit(width, height, EDGE_DIVISOR, AuroraSizing.EDGE_MAX_PIXELS);
            edgeSizeW = width;
            edgeSizeH = height;
        }
        return edgeSize;
    }

    /**
     * Whether the edge pass should redraw this frame, decided on the timeline's own clock. Under
     * Reduce Motion the edge is only redrawn when invalidated.
     */
    private boolean edgeDue() {
        // An invalidation, a missing target or a first draw always redraws, even under Reduce
        // Motion.
        if (dirty || edgeTarget == null || lastEdgeElapsed < 0) {
            return true;
        }
        if (reduceMotion) {
            return false;
        }
        return updateDue(timeline.elapsedSeconds(), lastEdgeElapsed, lastFrameSeconds);
    }

    /**
     * Redraw when a refresh interval has elapsed since the last update, less half the measured frame
     * time as tolerance. {@code elapsed < lastUpdate} means the clock went backwards and is always due.
     */
    static boolean updateDue(double elapsed, double lastUpdate, double frameSeconds) {
        // With a 16 ms frame the threshold is about 16.7 ms minus 8 ms, so a frame arriving
        // slightly early still redraws rather than skipping every other frame.
        return elapsed - lastUpdate >= EDGE_UPDATE_INTERVAL_S - 0.5 * frameSeconds
                || elapsed < lastUpdate;
    }

    private void drawEdge(int width, int height) {
        int[] size = edgeSize(width, height);
        if (edgeTarget == null || edgeTarget.getWidth() != size[0] || edgeTarget.getHeight() != size[1]) {
            if (edgeTarget != null) {
                edgeTarget.dispose();
            }
            edgeTarget = new GdxHost.ReloadableFrameBuffer(Pixmap.Format.RGBA8888, size[0], size[1]);
            edgeTexture = linear(edgeTarget.getColorBufferTexture());
        }
        edgeTarget.begin();
        try {
            state();
            // Opaque black, so texels outside the three strips stay black.
            Gdx.gl.glClearColor(0, 0, 0, 1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            edgeShader.bind();
            edgeShader.setUniformf("uRes", size[0], size[1]);
            edgeShader.setUniformf("uT", (float) (2 * Math.PI * timeline.loopPhase()));
            frameMesh.render(edgeShader, GL20.GL_TRIANGLES);
        } finally {
            edgeTarget.end();
        }
        // Stamped on the timeline clock, which stands still while frozen, so edgeDue agrees with
        // the frozen timeline.
        lastEdgeElapsed = timeline.elapsedSeconds();
    }

    private void present(int width, int height, boolean introActive) {
        // A target may have recreated its color texture; pick up the new one and redraw.
        if (edgeTarget != null && edgeTarget.getColorBufferTexture() != edgeTexture) {
            edgeTexture = linear(edgeTarget.getColorBufferTexture());
            dirty = true;
        }
        if (introTarget != null && introTarget.getColorBufferTexture() != introTexture) {
            introTexture = linear(introTarget.getColorBufferTexture());
            dirty = true;
        }
        clearBackground(width, height);
        state();
        finishShader.bind();
        finishShader.setUniformf("uBg", BG_R, BG_G, BG_B);
        // The counter is masked to 0..63, so the value stays small and exact as a float.
        finishShader.setUniformf("uFrame", frameCounter & 63);
        finishShader.setUniformi("uTex", 0);
        if (edgeTexture != null) {
            edgeTexture.bind(0);
            // The edge is drawn through the band mesh, so only the band area gets its texture.
            finishShader.setUniformf("uAlpha", 1f);
            frameMesh.render(finishShader, GL20.GL_TRIANGLES);
        }
        float alpha = timeline.introAlpha();
        // The intro pass needs its own blend; present otherwise leaves blending off after state().
        if (introActive && introTexture != null && alpha > 0f) {
            // Cross-fade the intro over the edge with ordinary alpha blending.
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            introTexture.bind(0);
            finishShader.setUniformf("uAlpha", alpha);
            fullQuad.render(finishShader, GL20.GL_TRIANGLES);
            // Blending is turned off again so the next frame's passes start from the state they
            // expect.
            Gdx.gl.glDisable(GL20.GL_BLEND);
        }
    }

    /**
     * Fills the backbuffer with the opaque background color, first resetting the viewport to the
     * full size and disabling the scissor test so the clear covers everything.
     */
    private void clearBackground(int width, int height) {
        Gdx.gl.glViewport(0, 0, width, height);
        Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
        Gdx.gl.glClearColor(BG_R, BG_G, BG_B, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    }

    /**
     * Reset before each pass because other drawing in the frame may leave these enabled.
     */
    private static void state() {
        Gdx.gl.glDisable(GL20.GL_BLEND);
        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
        Gdx.gl.glDisable(GL20.GL_CULL_FACE);
        Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
    }

    // ---- governor -----------------------------------------------------------------------------

    private void applyVerdict(AuroraGovernor.Verdict verdict) {
        switch (verdict) {
            case DOWNGRADE -> {
                // Only one step is possible; later downgrade verdicts on the low profile do
                // nothing.
                if (profile != Profile.LOW) {
                    System.out.println("aurora: under 50 fps, stepping the intro down to "
                            + Profile.LOW.layers + " layers");
                    profile = Profile.LOW;
                    // Dropping the shader and target makes the next intro pass rebuild them for
                    // the low profile.
                    releaseIntro();
                    dirty = true;
                }
            }
            case SKIP_INTRO -> {
                System.out.println("aurora: still under 50 fps, skipping the rest of the intro");
                // Only the intro is cut; the fade still plays.
                timeline.skipIntro();
            }
            default -> {
            }
        }
    }

    // ---- shader and geometry plumbing ---------------------------------------------------------

    private void ensureBasics() {
        // The band mesh is built last of the meshes, but the shaders follow it, so a failed
        // compile leaves this check true and ensureBasics is not retried; basicBroken covers that.
        if (frameMesh != null) {
            return;
        }
        fullQuad = mesh(new float[][] {
                {-1f, -1f, 1f, 1f}
        });
        // Clip space runs from -1 to 1, so a share of 0.35 is 0.7 of the span: the strip's top is
        // at -0.3. The sides are 0.24 wide.
        float top = -1f + 2f * BOTTOM_BAND;
        float side = 2f * SIDE_BAND;
        frameMesh = mesh(new float[][] {
                {-1f, -1f, 1f, top},
                {-1f, top, -1f + side, 1f},
                {1f - side, top, 1f, 1f},
        });
        edgeShader = compile("edge", AuroraShaders.edge());
        finishShader = compile("finish", AuroraShaders.finish());
        if (edgeShader == null || finishShader == null) {
            throw new IllegalStateException("aurora shaders did not compile");
        }
    }

    /** A mesh of two triangles per rect in clip space, with uv mapped from clip space to 0..1. */
    private static Mesh mesh(float[][] rects) {
        // Six vertices per rect, four floats each: x, y, u, v.
        float[] v = new float[rects.length * 6 * 4];
        int o = 0;
        for (float[] r : rects) {
            float[][] c = {
                    {r[0], r[1]}, {r[2], r[1]}, {r[2], r[3]},
                    {r[0], r[1]}, {r[2], r[3]}, {r[0], r[3]}
            };
            for (float[] p : c) {
                v[o++] = p[0];
                v[o++] = p[1];
                // Maps clip -1..1 onto uv 0..1, so a band strip samples the matching region of a
                // full-window texture.
                v[o++] = (p[0] + 1f) * 0.5f;
                v[o++] = (p[1] + 1f) * 0.5f;
            }
        }
        Mesh m = new Mesh(true, v.length / 4, 0,
                new VertexAttribute(VertexAttributes.Usage.Position, 2, "a_position"),
                new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoord0"));
        m.setVertices(v);
        return m;
    }

    private static ShaderProgram compile(String name, String fragment) {
        ShaderProgram p = new ShaderProgram(AuroraShaders.vertex(), fragment);
        // A failed program is disposed at once and never counted in the live total.
        if (!p.isCompiled()) {
            System.err.println("aurora: shader " + name + " failed to compile: " + p.getLog());
            p.dispose();
            return null;
        }
        System.out.println("aurora: shader " + name + " compiled (live=" + LIVE_SHADERS.incrementAndGet() + ")");
        return p;
    }

    private static void dispose(String name, ShaderProgram p) {
        if (p == null) {
            return;
        }
        p.dispose();
        // Decremented only for programs that compiled, matching the increment in compile.
        System.out.println("aurora: shader " + name + " disposed (live=" + LIVE_SHADERS.decrementAndGet() + ")");
    }

    private static Texture linear(Texture t) {
        t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        t.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
        return t;
    }

    private void releaseIntro() {
        dispose("intro", introShader);
        introShader = null;
        if (introTarget != null) {
            introTarget.dispose();
        }
        introTarget = null;
        introTexture = null;
    }

    @Override
    public void dispose() {
        // Repeat calls are no-ops.
        if (disposed) {
            return;
        }
        disposed = true;
        releaseIntro();
        dispose("edge", edgeShader);
        dispose("finish", finishShader);
        edgeShader = null;
        finishShader = null;
        if (edgeTarget != null) {
            edgeTarget.dispose();
        }
        edgeTarget = null;
        edgeTexture = null;
        if (fullQuad != null) {
            fullQuad.dispose();
        }
        if (frameMesh != null) {
            frameMesh.dispose();
        }
        fullQuad = null;
        frameMesh = null;
        System.out.println("aurora: disposed (live shaders=" + LIVE_SHADERS.get() + ")");
    }

    // ---- environment detection ----------------------------------------------------------------

    private static void logEnvironment() {
        try {
            System.out.println("aurora: GL " + Gdx.graphics.getGLVersion().getDebugVersionString()
                    + " | renderer " + Gdx.gl.glGetString(GL20.GL_RENDERER)
                    + " | type " + Gdx.graphics.getGLVersion().getType()
                    + " " + Gdx.graphics.getGLVersion().getMajorVersion()
                    + "." + Gdx.graphics.getGLVersion().getMinorVersion());
        } catch (RuntimeException failure) {
            System.out.println("aurora: GL version unavailable (" + failure + ")");
        }
    }

    /**
     * Chooses the starting profile. The low profile goes to:
     * <ul>
     *   <li>Android and iOS;</li>
     *   <li>GLES contexts below version 3;</li>
     *   <li>software renderers (llvmpipe, softpipe, swiftshader, the Windows basic renderer);</li>
     *   <li>GLES contexts without highp fragment precision;</li>
     *   <li>anything that throws while asking.</li>
     * </ul>
     * Everything else gets the high profile.
     */
    static Profile detectProfile() {
        try {
            Application.ApplicationType type = Gdx.app.getType();
            if (type == Application.ApplicationType.Android || type == Application.ApplicationType.iOS) {
                return Profile.LOW;
            }
            GLVersion gl = Gdx.graphics.getGLVersion();
            if (gl.getType() == GLVersion.Type.GLES && gl.getMajorVersion() < 3) {
                return Profile.LOW;
            }
            // String.valueOf turns a null renderer string into "null", so the lowercase check
            // cannot throw on it.
            String renderer = String.valueOf(Gdx.gl.glGetString(GL20.GL_RENDERER)).toLowerCase(Locale.ROOT);
            if (isSoftwareRenderer(renderer) || !fragmentHighpAvailable()) {
                return Profile.LOW;
            }
        } catch (RuntimeException ignored) {
            return Profile.LOW;
        }
        return Profile.HIGH;
    }

    /** Pure so the heuristic is testable without a GL context. */
    static boolean isSoftwareRenderer(String rendererLowerCase) {
        return rendererLowerCase.contains("llvmpipe")
                || rendererLowerCase.contains("softpipe")
                || rendererLowerCase.contains("swiftshader")
                || rendererLowerCase.contains("software")
                || rendererLowerCase.contains("microsoft basic render");
    }

    private static boolean fragmentHighpAvailable() {
        GLVersion gl = Gdx.graphics.getGLVersion();
        if (gl.getType() != GLVersion.Type.GLES) {
            return true;
        }
        IntBuffer range = BufferUtils.newIntBuffer(2);
        IntBuffer precision = BufferUtils.newIntBuffer(1);
        Gdx.gl.glGetShaderPrecisionFormat(GL20.GL_FRAGMENT_SHADER, GL30.GL_HIGH_FLOAT, range, precision);
        // A precision of zero means the fragment stage has no highp float.
        return precision.get(0) > 0;
    }
}
