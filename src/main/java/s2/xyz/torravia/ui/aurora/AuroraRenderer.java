package s2.xyz.torravia.ui.aurora;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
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

import s2.xyz.torravia.gdx.GdxHost;
import s2.xyz.torravia.ui.perf.PerfProbe;

/**
 * The aurora backdrop renderer: owns the shaders, the two offscreen targets (intro and edge) and
 * the composite.
 * <p>
 * GL state is fixed at the start of every pass: blend, depth test, face culling and scissor are
 * off (see {@link #state()}).
 */
public final class AuroraRenderer implements Disposable {

    /** The two gears the aurora can run at, picked from the hardware profile. */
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

    /** The edge target is the backbuffer divided by this. */
    private static final int EDGE_DIVISOR = 4;

    /** Minimum timeline time between two edge passes while the loop moves. */
    static final double EDGE_UPDATE_INTERVAL_S = 1.0 / 60;

    /** The plain background colour (#0B0A10) — what shows if anything goes wrong. */
    private static final float BG_R = 0x0B / 255f;
    private static final float BG_G = 0x0A / 255f;
    private static final float BG_B = 0x10 / 255f;

    /**
     * Height of the frame's bottom band and width of its side bands, as fractions of the window.
     */
    private static final float BOTTOM_BAND = 0.35f;

    private static final float SIDE_BAND = 0.12f;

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
    private Texture edgeTexture;
    private Texture introTexture;

    /** Full-screen quad for the intro and finish passes. */
    private Mesh fullQuad;

    /** The frame-shaped mesh: the bottom band plus a band up each side. */
    private Mesh frameMesh;

    private int[] introSize;
    private int introSizeW;
    private int introSizeH;
    private Profile introSizeProfile;
    private int[] edgeSize;
    private int edgeSizeW;
    private int edgeSizeH;
    private boolean introBroken;
    private boolean basicBroken;

    /** Set when the targets must be redrawn with no time budget attached (resume, resize, downgrade). */
    private boolean dirty = true;

    /** Timeline elapsed at the last edge pass, for the update budget. */
    private double lastEdgeElapsed = -1.0;

    /** Last frame's duration, used to honour the update budget within a frame of jitter. */
    private double lastFrameSeconds;

    /** Nanosecond timestamp of the last frame, for the frame delta. */
    private long lastRenderNanos;

    /** Frame counter, passed to the finish pass as a 64-frame cycle. */
    private long frameCounter;

    private boolean disposed;

    public AuroraRenderer(boolean playIntro, boolean reduceMotion) {
        this(playIntro, reduceMotion, System::nanoTime, detectProfile());
    }

    /** Full constructor with an explicit clock and profile. */
    public AuroraRenderer(boolean playIntro, boolean reduceMotion, LongSupplier clock, Profile profile) {
        this.clock = clock;
        this.reduceMotion = reduceMotion;
        this.profile = profile;
        this.governor = new AuroraGovernor(profile == Profile.LOW);
        // Reduced motion cancels the intro and holds the loop at a fixed still phase.
        boolean introEnabled = playIntro && !reduceMotion;
        this.timeline = new AuroraTimeline(introEnabled, !reduceMotion, clock);
        logEnvironment();
    }

    public AuroraTimeline timeline() {
        return timeline;
    }

    public Profile profile() {
        return profile;
    }

    /** Live compiled shader programs — for tests and leak checks. */
    public static int liveShaderPrograms() {
        return LIVE_SHADERS.get();
    }

    public boolean introFinished() {
        return timeline.introFinished();
    }

    /** The edge pass's texture; null until the first edge pass. */
    public Texture edgeTexture() {
        return edgeTexture;
    }

    /**
     * Whether the backdrop pass itself is healthy. False after an unrecoverable pass failure —
     * the renderer then draws the plain background colour — or after {@link #dispose()}.
     */
    public boolean usable() {
        return !basicBroken && !disposed;
    }

    /** Freeze the timeline, which also pauses the offscreen passes and the governor. */
    public void setFrozen(boolean frozen) {
        timeline.setFrozen(frozen);
    }

    /**
     * Force the next {@link #render} to redraw the offscreen targets regardless of the update
     * budget.
     */
    public void invalidate() {
        dirty = true;
    }

    /** Render one frame of the aurora into the current framebuffer. */
    public void render(int width, int height) {
        if (disposed || width <= 0 || height <= 0) {
            return;
        }
        long now = clock.getAsLong();
        // The first frame has no predecessor, so it reports 0 ms; the governor and the update
        // budget both skip a zero frame. Example: 25 ms gives 0.025 s, while a 400 ms stall is
        // capped to 0.1 s.
        double frameMs = lastRenderNanos == 0 ? 0 : (now - lastRenderNanos) / 1e6;
        lastFrameSeconds = Math.min(frameMs / 1000.0, AuroraTimeline.MAX_STEP_SECONDS);
        lastRenderNanos = now;

        // Tick before any timeline read so phase, alpha and elapsed all describe this frame.
        this.timeline.tick();
        frameCounter++;

        if (!basicBroken) {
            try {
                ensureBasics();
            } catch (RuntimeException e) {
                basicBroken = true;
                System.err.println("aurora: unusable, drawing the plain background (" + e + ")");
            }
        }
        if (basicBroken) {
            clearBackground(width, height);
            return;
        }

        PerfProbe perf = PerfProbe.active();
        // The frame-time governor watches only while the intro runs, until it has settled.
        if (!this.timeline.frozen() && !governor.settled() && !this.timeline.introFinished() && frameMs > 0) {
            applyVerdict(governor.observe(frameMs));
        }

        // Once the intro has failed it is never attempted again, even during the remaining fade.
        boolean introActive = !introBroken && this.timeline.phase() != AuroraTimeline.Phase.LOOP;
        // The intro shader compiles lazily and is released the moment the intro ends.
        if (!introActive && introShader != null) {
            releaseIntro();
        }

        // A frozen timeline redraws no offscreen pass unless dirty: the last frames are presented again.
        boolean drawPasses = !this.timeline.frozen() || dirty;
        if (introActive && drawPasses) {
            if (perf != null) perf.begin(PerfProbe.Pass.INTRO);
            try {
                drawIntro(width, height);
            } catch (RuntimeException e) {
                System.err.println("aurora: the intro failed, skipping it (" + e + ")");
                abandonIntro();
            }
            if (perf != null) perf.end(PerfProbe.Pass.INTRO);
        }

        if (drawPasses && edgeDue()) {
            if (perf != null) perf.begin(PerfProbe.Pass.EDGE);
            try {
                drawEdge(width, height);
            } catch (RuntimeException e) {
                // Nothing else remains to fall back to: draw nothing, i.e. the background colour.
                System.err.println("aurora: unusable, drawing the plain background (" + e + ")");
                basicBroken = true;
            }
            if (perf != null) perf.end(PerfProbe.Pass.EDGE);
            if (basicBroken) {
                clearBackground(width, height);
                return;
            }
        }
        // Reached only when the edge pass succeeded or was not due; present may set dirty again if
        // a target rebuilt its texture.
        dirty = false;

        if (perf != null) perf.begin(PerfProbe.Pass.PRESENT);
        present(width, height, introActive);
        if (perf != null) perf.end(PerfProbe.Pass.PRESENT);
    }

    private void drawIntro(int width, int height) {
        int[] size = introSize(width, height);
        // The target is rebuilt whenever the fitted size changes, which covers both a resize and a
        // profile downgrade.
        if (introTarget == null || introTarget.getWidth() != size[0] || introTarget.getHeight() != size[1]) {
            if (introTarget != null) {
                introTarget.dispose();
            }
            introTarget = new GdxHost.ReloadableFrameBuffer(Pixmap.Format.RGBA8888, size[0], size[1]);
            introTexture = linear(introTarget.getColorBufferTexture());
        }
        if (introShader == null) {
            // The layer count is baked into the source as a define, so a profile change needs a
            // new program; applyVerdict releases the old one for that reason.
            introShader = compile("intro/" + profile.layers, AuroraShaders.intro(profile.layers));
            if (introShader == null) {
                abandonIntro();
                return;
            }
        }
        double t = this.timeline.introTime();
        // Example: at t = 1 s the ramp is 12.49. Uniforms are reduced modulo 2 pi in double
        // precision so the float sent to the shader stays small and keeps its precision.
        double ramp = t * 0.49 + 12.0;
        // Half the sum of two sines in [-2, 2], shifted by 0.5, so breath stays within 0 to 1.
        double breath = (-Math.sin(t * 0.735) + Math.sin(t * 0.49 + 1.0)) * 0.25 + 0.5;
        introTarget.begin();
        try {
            state();
            introShader.bind();
            introShader.setUniformf("uRes", size[0], size[1]);
            // uT12 is reduced on its own rather than derived from the reduced uT, because 1.2
            // times a wrapped angle would not be continuous at the wrap.
            introShader.setUniformf("uT", (float) (ramp % (2 * Math.PI)));
            introShader.setUniformf("uT12", (float) ((ramp * 1.2) % (2 * Math.PI)));
            introShader.setUniformf("uBreath", (float) breath);
            fullQuad.render(introShader, GL20.GL_TRIANGLES);
        } finally {
            introTarget.end();
        }
    }

    /**
     * Give up on the intro for the rest of this renderer's life, and release its shader, its
     * offscreen target and the texture reference.
     */
    private void abandonIntro() {
        introBroken = true;
        this.timeline.skipIntro();
        releaseIntro();
    }

    private int[] introSize(int width, int height) {
        if (introSize == null || introSizeW != width || introSizeH != height || introSizeProfile != profile) {
            // Recomputed only when the window size or profile changes, so the sizing math is not
            // redone on every frame.
            introSize = AuroraSizing.fit(width, height, profile.divisor, profile.maxPixels);
            introSizeW = width;
            introSizeH = height;
            introSizeProfile = profile;
        }
        return introSize;
    }

    private int[] edgeSize(int width, int height) {
        if (edgeSize == null || edgeSizeW != width || edgeSizeH != height) {
            edgeSize = AuroraSizing.fit(width, height, EDGE_DIVISOR, AuroraSizing.EDGE_MAX_PIXELS);
            edgeSizeW = width;
            edgeSizeH = height;
        }
        return edgeSize;
    }

    /**
     * True when the edge target must be redrawn: on demand, or while the loop moves, at most
     * once per {@link #EDGE_UPDATE_INTERVAL_S} of timeline time.
     */
    private boolean edgeDue() {
        if (dirty || edgeTarget == null || lastEdgeElapsed < 0) {
            return true;
        }
        // Only dirty, a missing target or the first pass trigger a redraw here; loopPhase is
        // constant in this mode.
        if (reduceMotion) {
            // The loop does not move: redraw on real changes only, never on a clock.
            return false;
        }
        return updateDue(this.timeline.elapsedSeconds(), lastEdgeElapsed, lastFrameSeconds);
    }

    /**
     * The pure decision behind {@link #edgeDue()}: refresh once the interval has elapsed, with
     * half of the previous frame as jitter tolerance. A timeline that moved backwards redraws
     * rather than freezing.
     */
    static boolean updateDue(double elapsed, double lastUpdate, double frameSeconds) {
        // Example: at 60 fps the previous frame is about 0.0167 s, so the threshold drops to about
        // 0.0083 s and each frame redraws, instead of skipping one when timing jitters just under
        // 1/60 s.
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
            // The frame mesh covers only part of the target, so the rest must be cleared to black
            // rather than left holding stale pixels.
            Gdx.gl.glClearColor(0, 0, 0, 1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            edgeShader.bind();
            edgeShader.setUniformf("uRes", size[0], size[1]);
            // loopPhase is in [0, 1), so uT stays in [0, 2 pi) and the loop wraps seamlessly.
            edgeShader.setUniformf("uT", (float) (2 * Math.PI * this.timeline.loopPhase()));
            frameMesh.render(edgeShader, GL20.GL_TRIANGLES);
        } finally {
            edgeTarget.end();
        }
        // Recorded after a successful pass only; a throwing pass leaves the previous value.
        lastEdgeElapsed = this.timeline.elapsedSeconds();
    }

    private void present(int width, int height, boolean introActive) {
        // A target may have rebuilt its colour texture: re-fetch it and redraw the passes.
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
        // A 0 to 63 cycle keeps the float exact however long the app runs.
        finishShader.setUniformf("uFrame", frameCounter % 64);
        finishShader.setUniformi("uTex", 0);

        if (edgeTexture != null) {
            // The edge pass is drawn through the frame mesh, whose texture coordinates map the
            // frame regions onto the full edge target.
            edgeTexture.bind(0);
            finishShader.setUniformf("uAlpha", 1f);
            frameMesh.render(finishShader, GL20.GL_TRIANGLES);
        }
        float alpha = this.timeline.introAlpha();
        if (introActive && introTexture != null && alpha > 0f) {
            // The intro is blended over the edge pass with its fade alpha; once the loop runs,
            // alpha is 0 and the intro texture is not read.
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            introTexture.bind(0);
            finishShader.setUniformf("uAlpha", alpha);
            fullQuad.render(finishShader, GL20.GL_TRIANGLES);
            // Blend is turned off again so the next pass starts from the state that state()
            // promises.
            Gdx.gl.glDisable(GL20.GL_BLEND);
        }
    }

    private void clearBackground(int width, int height) {
        // The viewport is reset because the offscreen passes leave it sized to their targets.
        Gdx.gl.glViewport(0, 0, width, height);
        // A scissor left enabled would clip the clear to part of the window.
        Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
        Gdx.gl.glClearColor(BG_R, BG_G, BG_B, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    }

    /** Reset the GL state the aurora passes rely on. */
    private static void state() {
        Gdx.gl.glDisable(GL20.GL_BLEND);
        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
        Gdx.gl.glDisable(GL20.GL_CULL_FACE);
        Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
    }

    private void applyVerdict(AuroraGovernor.Verdict verdict) {
        switch (verdict) {
            case DOWNGRADE -> {
                if (profile != Profile.LOW) {
                    System.out.println("aurora: under 50 fps, stepping the intro down to "
                        + Profile.LOW.layers + " layers");
                    profile = Profile.LOW;
                    // The intro is released, not just marked stale: the next drawIntro recompiles
                    // with LOW's layers and resizes the target through introSize.
                    releaseIntro();
                    dirty = true;
                }
            }
            case SKIP_INTRO -> {
                System.out.println("aurora: still under 50 fps, skipping the rest of the intro");
                this.timeline.skipIntro();
            }
            default -> { }
        }
    }

    private void ensureBasics() {
        // frameMesh is assigned last among the meshes, so it serves as the initialisation flag; if
        // the shaders fail, the exception marks the renderer broken and this is not retried.
        if (frameMesh != null) {
            return;
        }
        fullQuad = mesh(new float[][] {{-1f, -1f, 1f, 1f}});
        // Example: a BOTTOM_BAND of 0.35 puts the top of the band at -1 + 0.7 = -0.3 in clip
        // space; the side bands are 0.24 clip units wide.
        float bottomTop = -1f + 2f * BOTTOM_BAND;
        float sideEdge = 2f * SIDE_BAND;
        // The frame: the bottom band across the window plus a band up each side above it.
        frameMesh = mesh(new float[][] {
            {-1f, -1f, 1f, bottomTop},
            {-1f, bottomTop, -1f + sideEdge, 1f},
            {1f - sideEdge, bottomTop, 1f, 1f},
        });
        edgeShader = compile("edge", AuroraShaders.edge());
        finishShader = compile("finish", AuroraShaders.finish());
        if (edgeShader == null || finishShader == null) {
            // Without the edge and finish passes there is nothing to show but the background.
            throw new IllegalStateException("aurora shaders did not compile");
        }
    }

    /** Triangle-list quad mesh, two triangles per rect, with (x, y, u, v) vertices in GL's v-up texture space. */
    private static Mesh mesh(float[][] rects) {
        // Six vertices of four floats each per rectangle.
        float[] v = new float[rects.length * 6 * 4];
        int o = 0;
        for (float[] r : rects) {
            float[][] corners = {
                {r[0], r[1]}, {r[2], r[1]}, {r[2], r[3]},
                {r[0], r[1]}, {r[2], r[3]}, {r[0], r[3]},
            };
            for (float[] c : corners) {
                v[o++] = c[0];
                v[o++] = c[1];
                // u and v are clip x and y remapped from [-1, 1] to [0, 1], so each region samples
                // the same part of a full-screen texture.
                v[o++] = (c[0] + 1f) * 0.5f;
                v[o++] = (c[1] + 1f) * 0.5f;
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
        if (!p.isCompiled()) {
            System.err.println("aurora: shader " + name + " failed to compile: " + p.getLog());
            p.dispose();
            return null;
        }
        // The count rises only for programs that compiled; failed ones are disposed without being
        // counted, matching dispose(name, p), which only decrements for non-null programs.
        System.out.println("aurora: shader " + name + " compiled (live=" + LIVE_SHADERS.incrementAndGet() + ")");
        return p;
    }

    private static void dispose(String name, ShaderProgram p) {
        if (p == null) {
            return;
        }
        p.dispose();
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
        // The colour texture goes with the frame buffer: drop the reference too.
        introTexture = null;
    }

    @Override
    public void dispose() {
        // Idempotent: a second call would otherwise decrement the live-shader count twice.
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

    /** The GL capabilities that decide the profile — logged once. */
    private static void logEnvironment() {
        try {
            System.out.println("aurora: GL " + Gdx.graphics.getGLVersion().getDebugVersionString()
                + " | renderer " + Gdx.gl.glGetString(GL20.GL_RENDERER)
                + " | type " + Gdx.graphics.getGLVersion().getType()
                + " " + Gdx.graphics.getGLVersion().getMajorVersion()
                + "." + Gdx.graphics.getGLVersion().getMinorVersion());
        } catch (RuntimeException e) {
            System.out.println("aurora: GL version unavailable (" + e + ")");
        }
    }

    /**
     * Pick the gear from the platform and GPU: mobile platforms, GLES below 3, software renderers
     * and GLES without highp fragment floats get LOW, as does any failure while probing.
     */
    static Profile detectProfile() {
        try {
            Application.ApplicationType type = Gdx.app.getType();
            if (type == Application.ApplicationType.Android || type == Application.ApplicationType.iOS) {
                return Profile.LOW;
            }
            GLVersion v = Gdx.graphics.getGLVersion();
            if (v.getType() == GLVersion.Type.GLES && v.getMajorVersion() < 3) {
                return Profile.LOW;
            }
            // String.valueOf turns a null renderer string into "null" rather than throwing.
            String renderer = String.valueOf(Gdx.gl.glGetString(GL20.GL_RENDERER))
                .toLowerCase(Locale.ROOT);
            if (isSoftwareRenderer(renderer) || !fragmentHighpAvailable()) {
                return Profile.LOW;
            }
        } catch (RuntimeException e) {
            return Profile.LOW;
        }
        return Profile.HIGH;
    }

    /**
     * Renderer-string match against software strings (mesa llvmpipe/softpipe, SwiftShader,
     * "Software", WARP).
     */
    static boolean isSoftwareRenderer(String rendererLowerCase) {
        return rendererLowerCase.contains("llvmpipe")
            || rendererLowerCase.contains("softpipe")
            || rendererLowerCase.contains("swiftshader")
            || rendererLowerCase.contains("software")
            || rendererLowerCase.contains("microsoft basic render");
    }

    /**
     * True if fragment shaders support highp floats. Desktop GL always has them, hence the type
     * guard.
     */
    private static boolean fragmentHighpAvailable() {
        GLVersion v = Gdx.graphics.getGLVersion();
        if (v.getType() != GLVersion.Type.GLES) {
            return true;
        }
        IntBuffer range = BufferUtils.newIntBuffer(2);
        IntBuffer precision = BufferUtils.newIntBuffer(1);
        Gdx.gl.glGetShaderPrecisionFormat(GL20.GL_FRAGMENT_SHADER, GL20.GL_HIGH_FLOAT, range, precision);
        // A precision of 0 means highp is not supported in fragment shaders.
        return precision.get(0) > 0;
    }
}
