package s1.xyz.torravia.ui.aurora;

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

import s1.xyz.torravia.gdx.GdxHost;
import s1.xyz.torravia.ui.perf.PerfProbe;

/**
 * Draws the aurora background in two offscreen passes and a
 * finishing pass.
 *
 *   - The INTRO renders into its own small FBO, sized by the
 *     profile, and is shown at full alpha during the intro, then
 *     faded out; once the loop is reached it is released.
 *   - The EDGE renders the bottom and side bands into a second
 *     small FBO, refreshed at most about sixty times a second.
 *
 * A finishing shader then draws the FBOs to the window: the edge
 * pass at full alpha, the intro blended over it with the
 * timeline's intro alpha.
 *
 * While the intro runs, a governor meters frame times and can
 * step the intro down to the low profile or skip the rest of it.
 * If the basic shaders cannot be used, only the plain background
 * color is drawn.
 */
public final class AuroraRenderer implements Disposable {

    /** The two aurora profiles. */
    public enum Profile {
        /**
         * Profile values: intro layer count, back-buffer divisor and pixel cap. They match
         * AuroraShaders.LAYERS_HIGH and LAYERS_LOW and the AuroraSizing intro caps, and are kept
         * in step by hand.
         */
        HIGH(84, 2, 518400),
        LOW(48, 3, 230400);

        final int layers;
        final int divisor;
        final int maxPixels;

        Profile(int layers, int divisor, int maxPixels) {
            this.layers = layers;
            this.divisor = divisor;
            this.maxPixels = maxPixels;
        }
    }

    /** Divisor of the edge pass, the same at every profile. */
    private static final int EDGE_DIVISOR = 4;

    /**
     * Package-visible so tests can exercise updateDue with the same interval.
     */
    static final double EDGE_UPDATE_INTERVAL_S = 1.0 / 60.0;

    /**
     * Band sizes as fractions of the window: the bottom band covers 35% of the height, each side
     * band 12% of the width.
     */
    private static final float BOTTOM_BAND = 0.35f;
    private static final float SIDE_BAND = 0.12f;

    private static final float BG_R = 0x0B / 255f;
    private static final float BG_G = 0x0A / 255f;
    private static final float BG_B = 0x10 / 255f;

    /**
     * Counts programs across all renderers: compile increments it on success, dispose decrements
     * it, so it returns to zero only if every renderer is disposed.
     */
    private static final AtomicInteger LIVE_SHADERS = new AtomicInteger();

    private final AuroraTimeline timeline;
    private final AuroraGovernor governor;
    private final LongSupplier clock;
    private final boolean reduceMotion;

    /**
     * Not final, because the governor can step it from HIGH down to LOW during the intro; it never
     * steps back up.
     */
    private Profile profile;

    private ShaderProgram introShader;
    private ShaderProgram edgeShader;
    private ShaderProgram finishShader;

    /** Small offscreen targets of the intro and edge passes. */
    private GdxHost.ReloadableFrameBuffer introTarget;
    private GdxHost.ReloadableFrameBuffer edgeTarget;
    private Texture edgeTexture;
    private Texture introTexture;

    private Mesh fullQuad;
    private Mesh frameMesh;

    /**
     * Cached fit results, keyed by the window size (and profile for the intro), so render does not
     * recompute or reallocate each frame.
     */
    private int[] introSize;
    private int introSizeW;
    private int introSizeH;
    private Profile introSizeProfile;
    private int[] edgeSize;
    private int edgeSizeW;
    private int edgeSizeH;

    private boolean introBroken;
    private boolean basicBroken;
    private boolean dirty = true;
    /**
     * A negative value means no edge pass has been drawn yet, which makes edgeDue return true.
     */
    private double lastEdgeElapsed = -1.0;
    private double lastFrameSeconds;
    private long lastRenderNanos;
    private long frameCounter;
    private boolean disposed;
    /** Bottom-left corner, in back-buffer pixels, of the area the current render draws into. */
    private int originX;
    private int originY;

    /**
     * Starts the whole sequence: playIntro plays the intro unless
     * reduceMotion is set; reduceMotion also holds the loop at a
     * still phase.
     */
    public AuroraRenderer(boolean playIntro, boolean reduceMotion) {
        // reduceMotion also suppresses the intro here, and the other constructor checks it again,
        // so either entry point keeps the rule.
        this(playIntro && !reduceMotion, reduceMotion, System::nanoTime, detectProfile());
    }

    public AuroraRenderer(boolean playIntro, boolean reduceMotion, LongSupplier clock, Profile profile) {
        this.clock = clock;
        this.reduceMotion = reduceMotion;
        this.profile = profile;
        // A renderer that starts LOW tells the governor so, since there is no lower profile to
        // step down to.
        this.governor = new AuroraGovernor(profile == Profile.LOW);
        boolean introAllowed = playIntro && !reduceMotion;
        this.timeline = new AuroraTimeline(introAllowed, !reduceMotion, clock);
        logEnvironment();
    }

    public AuroraTimeline timeline() {
        return timeline;
    }

    public Profile profile() {
        return profile;
    }

    /** Compiled, undisposed shader programs. */
    public static int liveShaderPrograms() {
        return LIVE_SHADERS.get();
    }

    public boolean introFinished() {
        return timeline.introFinished();
    }

    public Texture edgeTexture() {
        return edgeTexture;
    }

    /** False once the basic passes failed or the renderer was disposed. */
    public boolean usable() {
        return !basicBroken && !disposed;
    }

    /** Freezes or resumes the clock. */
    public void setFrozen(boolean frozen) {
        timeline.setFrozen(frozen);
    }

    /**
     * Asks for fresh passes on the next frame, even while frozen.
     */
    public void invalidate() {
        dirty = true;
    }

    // ---------------- render ----------------

    public void render(int width, int height) {
        render(0, 0, width, height);
    }

    /**
     * Draws into the back-buffer area {@code (x, y, width, height)}, origin bottom-left; the pixels
     * outside it are left as they are.
     */
    public void render(int x, int y, int width, int height) {
        if (disposed || width <= 0 || height <= 0) {
            return;
        }
        originX = x;
        originY = y;

        long now = clock.getAsLong();
        // The first frame reports 0 ms, so the governor skips it and the timeline step starts from
        // zero.
        double frameMs = lastRenderNanos == 0L ? 0.0 : (now - lastRenderNanos) / 1_000_000.0;
        // Clamped like the timeline's own step, so the half-frame slack in updateDue stays at most
        // 50 ms after a stall.
        lastFrameSeconds = Math.min(frameMs / 1000.0, AuroraTimeline.MAX_STEP_SECONDS);
        lastRenderNanos = now;
        // Ticks even when frozen; the timeline itself ignores the time while frozen.
        timeline.tick();
        frameCounter++;

        if (!basicBroken) {
            try {
                // Builds the meshes and basic shaders once. After any failure, basicBroken stays
                // set and every later frame only clears to the background color.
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

        // the governor meters whole frame times while the intro runs
        if (!timeline.frozen() && !governor.settled() && !timeline.introFinished() && frameMs > 0.0) {
            // Only metered while the intro can still change; once the governor settles or the loop
            // is reached, frame times are ignored.
            applyVerdict(governor.observe(frameMs));
        }

        // The intro also counts as active during the fade, so it keeps drawing while it blends
        // out.
        boolean introActive = !introBroken && timeline.phase() != AuroraTimeline.Phase.LOOP;
        if (!introActive && introShader != null) {
            // The intro FBO and shader are freed as soon as the loop is reached, and never rebuilt
            // unless the profile change releases them first.
            releaseIntro();
        }

        // A frozen timeline reuses the last FBO contents, unless something asked for fresh passes.
        boolean drawPasses = !timeline.frozen() || dirty;

        if (introActive && drawPasses) {
            if (perf != null) perf.begin(PerfProbe.Pass.INTRO);
            try {
                drawIntro(width, height);
            } catch (RuntimeException e) {
                System.err.println("aurora: the intro failed, skipping it (" + e + ")");
                // An intro failure only skips the intro; the edge and finish passes go on.
                abandonIntro();
            }
            if (perf != null) perf.end(PerfProbe.Pass.INTRO);
        }

        if (drawPasses && edgeDue()) {
            if (perf != null) perf.begin(PerfProbe.Pass.EDGE);
            try {
                drawEdge(width, height);
            } catch (RuntimeException e) {
                System.err.println("aurora: unusable, drawing the plain background (" + e + ")");
                basicBroken = true;
            }
            if (perf != null) perf.end(PerfProbe.Pass.EDGE);
            if (basicBroken) {
                clearBackground(width, height);
                return;
            }
        }

        // Cleared only after both passes had a chance to run, so a dirty frame redraws both of
        // them.
        dirty = false;
        if (perf != null) perf.begin(PerfProbe.Pass.PRESENT);
        present(width, height, introActive);
        if (perf != null) perf.end(PerfProbe.Pass.PRESENT);
    }

    private void drawIntro(int width, int height) {
        int[] size = introSize(width, height);
        // The target is rebuilt only when the snapped size changes, which is how the sixteen-pixel
        // snap limits reallocation during a resize.
        if (introTarget == null || introTarget.getWidth() != size[0] || introTarget.getHeight() != size[1]) {
            if (introTarget != null) {
                introTarget.dispose();
            }
            introTarget = new GdxHost.ReloadableFrameBuffer(Pixmap.Format.RGBA8888, size[0], size[1]);
            introTexture = linear(introTarget.getColorBufferTexture());
        }
        if (introShader == null) {
            // Compiled lazily, so a profile downgrade (which releases the shader) recompiles it
            // with the new layer count.
            introShader = compile("intro/" + profile.layers, AuroraShaders.intro(profile.layers));
            if (introShader == null) {
                abandonIntro(); // the intro shader did not compile: skip the intro
                return;
            }
        }

        double introTime = timeline.introTime();
        // The intro time is offset by 12 and scaled by 0.49. At introTime 0, uT is 12 mod 2π ≈
        // 5.717.
        double ramp = introTime * 0.49 + 12.0;
        // Ranges over 0..1: each sine is in -1..1, their sum in -2..2, times 0.25 plus 0.5.
        double breath = (-Math.sin(introTime * 0.735) + Math.sin(introTime * 0.49 + 1.0)) * 0.25 + 0.5;

        introTarget.begin();
        try {
            state();
            introShader.bind();
            introShader.setUniformf("uRes", size[0], size[1]);
            // Wrapped to one turn on the CPU in double precision, so the shader gets a small float
            // even on mediump GPUs.
            introShader.setUniformf("uT", (float) (ramp % (2.0 * Math.PI)));
            introShader.setUniformf("uT12", (float) ((ramp * 1.2) % (2.0 * Math.PI)));
            introShader.setUniformf("uBreath", (float) breath);
            fullQuad.render(introShader, GL20.GL_TRIANGLES);
        } finally {
            introTarget.end();
        }
    }

    private void abandonIntro() {
        introBroken = true;
        timeline.skipIntro();
        releaseIntro();
    }

    private int[] introSize(int width, int height) {
        if (introSize == null || introSizeW != width || introSizeH != height || introSizeProfile != profile) {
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

    private boolean edgeDue() {
        // Always due when something is stale: a pending invalidate, no target yet, or no pass so
        // far.
        if (dirty || edgeTarget == null || lastEdgeElapsed < 0.0) {
            return true;
        }
        if (reduceMotion) {
            return false; // the loop is still, one pass is enough
        }
        return updateDue(timeline.elapsedSeconds(), lastEdgeElapsed, lastFrameSeconds);
    }

    /**
     * An edge pass is due every sixtieth of a second; half a frame
     * of slack keeps a steady 60 fps from skipping alternate
     * frames, and a clock that went backwards forces an update.
     */
    static boolean updateDue(double elapsed, double lastUpdate, double frameSeconds) {
        // For example, at 60 fps the frame is about 0.0167 s, so a pass is due once 0.0083 s or
        // more has passed: every frame. At 120 fps it is due every other frame.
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
            // clear to opaque black before drawing the bands
            Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            edgeShader.bind();
            edgeShader.setUniformf("uRes", size[0], size[1]);
            // loopPhase is in 0..1, so uT covers one full turn, 0..2π.
            edgeShader.setUniformf("uT", (float) (2.0 * Math.PI * timeline.loopPhase()));
            frameMesh.render(edgeShader, GL20.GL_TRIANGLES);
        } finally {
            edgeTarget.end();
        }
        lastEdgeElapsed = timeline.elapsedSeconds();
    }

    private void present(int width, int height, boolean introActive) {
        // the FBO texture can be a different object after a restore
        if (edgeTarget != null && edgeTarget.getColorBufferTexture() != edgeTexture) {
            edgeTexture = linear(edgeTarget.getColorBufferTexture());
            dirty = true;
        }
        if (introTarget != null && introTarget.getColorBufferTexture() != introTexture) {
            introTexture = linear(introTarget.getColorBufferTexture());
            dirty = true;
        }

        // Also sets the viewport back to the window after the FBO passes.
        clearBackground(width, height);
        // reset the GL state the draws depend on
        state();
        finishShader.bind();
        finishShader.setUniformf("uBg", BG_R, BG_G, BG_B);
        // Wraps at 64 and goes to the shader as a float.
        finishShader.setUniformf("uFrame", frameCounter % 64L);
        finishShader.setUniformi("uTex", 0);

        // edge pass at full alpha, the intro fading over it
        if (edgeTexture != null) {
            edgeTexture.bind(0);
            finishShader.setUniformf("uAlpha", 1f);
            // Drawn with the frame mesh, so only the band areas get the edge texture; the middle
            // keeps the cleared background.
            frameMesh.render(finishShader, GL20.GL_TRIANGLES);
        }

        float alpha = timeline.introAlpha();
        // Skipped once alpha reaches 0, so the fully faded intro costs nothing in the finishing
        // pass.
        if (introActive && introTexture != null && alpha > 0f) {
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            introTexture.bind(0);
            finishShader.setUniformf("uAlpha", alpha);
            fullQuad.render(finishShader, GL20.GL_TRIANGLES);
            // Blend is turned off again, so the next frame's passes start from the state()
            // defaults.
            Gdx.gl.glDisable(GL20.GL_BLEND);
        }
    }

    private void clearBackground(int width, int height) {
        Gdx.gl.glViewport(originX, originY, width, height);
        // glClear ignores the viewport, so the scissor keeps it to the same area.
        Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
        Gdx.gl.glScissor(originX, originY, width, height);
        Gdx.gl.glClearColor(BG_R, BG_G, BG_B, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
    }

    /**
     * Disables blending, depth test, culling and scissor for the
     * full-screen passes.
     */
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
                    // Reached only once, because profile != LOW is checked first. The 50 fps
                    // threshold lives in the governor.
                    System.out.println("aurora: under 50 fps, stepping the intro down to "
                            + Profile.LOW.layers + " layers");
                    profile = Profile.LOW;
                    // Freeing the shader and FBO makes the next drawIntro build them again for the
                    // LOW profile.
                    releaseIntro();
                    dirty = true;
                }
            }
            case SKIP_INTRO -> {
                System.out.println("aurora: still under 50 fps, skipping the rest of the intro");
                timeline.skipIntro();
            }
            default -> {
            }
        }
    }

    // ---------------- GL resources ----------------

    private void ensureBasics() {
        // frameMesh is built as the guard only after fullQuad, so a partial failure here is never
        // retried; basicBroken stops the retries.
        if (frameMesh != null) {
            return;
        }
        // one quad over the whole clip space
        fullQuad = mesh(new float[][] {
                {-1f, -1f, 1f, 1f},
        });
        // Converted to clip space (-1..1): the bottom band ends at -1 + 0.35·2 = -0.3, and each
        // side band is 0.24 wide.
        float bottomTop = -1f + BOTTOM_BAND * 2f;
        float sideEdge = SIDE_BAND * 2f;
        frameMesh = mesh(new float[][] {
                {-1f, -1f, 1f, bottomTop},                 // bottom
                {-1f, bottomTop, -1f + sideEdge, 1f},      // left
                {1f - sideEdge, bottomTop, 1f, 1f},        // right
        });

        edgeShader = compile("edge", AuroraShaders.edge());
        finishShader = compile("finish", AuroraShaders.finish());
        if (edgeShader == null || finishShader == null) {
            throw new IllegalStateException("aurora shaders did not compile");
        }
    }

    private static Mesh mesh(float[][] rects) {
        // Each rect is two triangles with 6 vertices, and each vertex has 4 floats: x, y, u, v.
        float[] verts = new float[rects.length * 6 * 4];
        int o = 0;
        for (float[] r : rects) {
            float[][] corners = {
                    {r[0], r[1]}, {r[2], r[1]}, {r[2], r[3]},
                    {r[0], r[1]}, {r[2], r[3]}, {r[0], r[3]},
            };
            for (float[] c : corners) {
                verts[o++] = c[0];
                verts[o++] = c[1];
                // The UV comes from clip space, so the band meshes sample the matching part of the
                // full-screen texture.
                verts[o++] = (c[0] + 1f) * 0.5f; // uv 0..1
                verts[o++] = (c[1] + 1f) * 0.5f;
            }
        }
        Mesh mesh = new Mesh(true, verts.length / 4, 0,
                new VertexAttribute(VertexAttributes.Usage.Position, 2, "a_position"),
                new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoord0"));
        mesh.setVertices(verts);
        return mesh;
    }

    private static ShaderProgram compile(String name, String fragment) {
        ShaderProgram program = new ShaderProgram(AuroraShaders.vertex(), fragment);
        if (!program.isCompiled()) {
            System.err.println("aurora: shader " + name + " failed to compile: " + program.getLog());
            program.dispose();
            // A failed program is disposed here and returns null, so LIVE_SHADERS counts only
            // programs that dispose(String, ShaderProgram) will later decrement.
            return null; // never counted as live
        }
        System.out.println("aurora: shader " + name + " compiled (live="
                + LIVE_SHADERS.incrementAndGet() + ")");
        return program;
    }

    private static void dispose(String name, ShaderProgram p) {
        if (p == null) {
            return;
        }
        p.dispose();
        System.out.println("aurora: shader " + name + " disposed (live="
                + LIVE_SHADERS.decrementAndGet() + ")");
    }

    private static Texture linear(Texture t) {
        t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        t.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
        return t;
    }

    private void releaseIntro() {
        // Safe to call repeatedly: null parts are skipped and fields are nulled afterwards.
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
        // Idempotent; a second call would otherwise decrement LIVE_SHADERS twice.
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

    // ---------------- environment ----------------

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
     * LOW on Android and iOS, on GLES below 3, under a software
     * renderer and without highp fragment floats; HIGH otherwise.
     */
    static Profile detectProfile() {
        try {
            Application.ApplicationType type = Gdx.app.getType();
            if (type == Application.ApplicationType.Android || type == Application.ApplicationType.iOS) {
                return Profile.LOW;
            }
            GLVersion version = Gdx.graphics.getGLVersion();
            if (version.getType() == GLVersion.Type.GLES && version.getMajorVersion() < 3) {
                return Profile.LOW;
            }
            String renderer = String.valueOf(Gdx.gl.glGetString(GL20.GL_RENDERER)).toLowerCase(Locale.ROOT);
            if (isSoftwareRenderer(renderer) || !fragmentHighpAvailable()) {
                return Profile.LOW;
            }
        } catch (RuntimeException e) {
            // A missing Gdx backend or GL call ends up here, which also makes detectProfile usable
            // before a context exists.
            return Profile.LOW; // when in doubt, the cheap profile
        }
        return Profile.HIGH;
    }

    static boolean isSoftwareRenderer(String rendererLowerCase) {
        return rendererLowerCase.contains("llvmpipe")
                || rendererLowerCase.contains("softpipe")
                || rendererLowerCase.contains("swiftshader")
                || rendererLowerCase.contains("software")
                || rendererLowerCase.contains("microsoft basic render");
    }

    private static boolean fragmentHighpAvailable() {
        GLVersion version = Gdx.graphics.getGLVersion();
        if (version.getType() != GLVersion.Type.GLES) {
            return true; // desktop floats are highp
        }
        IntBuffer range = BufferUtils.newIntBuffer(2);
        IntBuffer precision = BufferUtils.newIntBuffer(1);
        Gdx.gl.glGetShaderPrecisionFormat(GL20.GL_FRAGMENT_SHADER, GL20.GL_HIGH_FLOAT, range, precision);
        // A precision of 0 is how GLES reports that highp is not supported in fragment shaders.
        return precision.get(0) > 0;
    }
}
