package s3.xyz.torravia.gdx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.GLFrameBuffer;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ScreenUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import s3.javax.microedition.lcdui.Canvas;
import s3.javax.microedition.lcdui.Graphics;
import s3.xyz.torravia.ui.HudMode;
import s3.xyz.torravia.ui.OverlayFlags;
import s3.xyz.torravia.ui.OverlayStage;
import s3.xyz.torravia.ui.first.FirstScreenMode;
import s3.xyz.torravia.ui.first.FirstScreenStage;
import s3.xyz.torravia.ui.first.FirstScreenState;
import s3.xyz.torravia.ui.first.LoginPort;
import s3.xyz.torravia.ui.hud.HudAtlas;
import s3.xyz.torravia.ui.perf.PerfProbe;

/**
 * Process-wide libGDX state, owned by the render thread.
 *
 * <p>Builds the GL resources in slices, paints the game canvas into a
 * framebuffer and presents it letterboxed in the window, under the
 * first-screen, overlay and form stages.
 */
public final class GdxHost {
    /**
     * Created lazily by get() without synchronisation, so get() must first be called from one
     * thread before others use peek().
     */
    private static GdxHost instance;

    private SpriteBatch batch;
    private Texture white;
    private Pixmap whitePixmap;
    private final Matrix4 paintProjection = new Matrix4();
    private final Matrix4 presentProjection = new Matrix4();
    private FormStage forms;
    private OverlayStage overlay;
    private volatile BooleanSupplier overlayInWorld;
    /** v1 hud assets; present iff mode==v1 and they loaded. Null means the legacy painter. */
    private HudAtlas hudAtlas;
    /** In-progress v1 load; advanced one slice at a time. */
    private HudAtlas.Loading hudLoading;
    private FirstScreenStage firstScreens;
    /** True once every GL slice has run. */
    private boolean glResources;
    /** First-screen session count, applied when the stage is built. */
    private int firstScreenSessionCount = 1;
    /** First-screen slot, applied when the stage is built. */
    private int firstScreenSlot = 1;
    /** Index of the next construction slice. */
    private int glSlice;
    /** True during a slice so building cannot reenter mid-slice. */
    private boolean glBuilding;
    private final OverlayFlags overlayFlags;
    private final FirstScreenMode firstScreenMode;
    // Written from other threads and read on the render thread, hence volatile.
    private volatile Supplier<FirstScreenState> firstScreenSource = () -> FirstScreenState.INITIAL;
    private volatile LoginPort firstScreenPort = LoginPort.NONE;
    private volatile Supplier<String> firstScreenVersion = () -> null;
    private final InputProcessor firstScreenInput = new DelegatingInputProcessor(
            () -> firstScreens == null ? null : firstScreens.input());
    private final InputProcessor formInput = new DelegatingInputProcessor(() -> forms == null ? null : forms.input());
    private final InputProcessor overlayInput = new DelegatingInputProcessor(
            () -> overlay == null ? null : overlay.input());
    private volatile Runnable hudPainterInstaller;
    private boolean hudPainterInstalled;
    private final PerfProbe perf;
    /** Paints run here (the GL thread by default); injectable for tests. */
    private Executor glExecutor = runnable -> Gdx.app.postRunnable(runnable);
    /** False while the window is hidden: paints only hit the safe point and GL building waits. */
    private volatile boolean visible = true;
    /** Current canvas FBO; recreated when the pixel backing size changes. */
    private FrameBuffer canvasBuffer;
    /** Y-flipped view of {@link #canvasBuffer}'s colour texture; rebuilt with the buffer. */
    private TextureRegion presentRegion;
    /**
     * False while canvas painting is disabled; {@link #paintToBuffer} then
     * skips the paint. Volatile because it is set from another thread.
     */
    private volatile boolean drawEnabled = true;
    /** Logical canvas size, set by {@link #resize}. */
    private int screenWidth;
    private int screenHeight;
    private int windowWidth;
    private int windowHeight;
    private Letterbox letterbox;
    /** Backing pixels per logical pixel; 1 = low-DPI, >1 on a retina window. */
    private int pixelScale = 1;
    // Requested from any thread; renderFrame() applies them on the render thread.
    private volatile int requestedForegroundFps = -1;
    private volatile boolean requestedVsync;
    private volatile boolean displayRequestPending;
    /**
     * States of one cross-thread paint: the GL side moves PENDING to PAINTING, the game thread
     * moves PENDING to CANCELLED; only one CAS can win.
     */
    private static final int PENDING = 0;
    private static final int PAINTING = 1;
    private static final int CANCELLED = 2;
    /**
     * How long the game thread waits for a paint before trying to cancel it.
     */
    private static final long PAINT_WAIT_MS = 500L;

    private GdxHost() {
        overlayFlags = OverlayFlags.fromSystem();
        firstScreenMode = FirstScreenMode.fromSystem();
        PerfProbe.installIfRequested();
        perf = PerfProbe.active();
    }

    /**
     * Build every remaining GL slice now, if the window is visible and GL is
     * available. Stops early while a slice cannot run.
     */
    private void ensureGlResources() {
        if (glResources || !visible || Gdx.gl == null)
            return; // skip when GL work is not allowed
        while (!glResources) {
            if (!buildNextGlSlice())
                return;
        }
    }

    /** True once every GL slice has run. */
    public boolean glReady() {
        return glResources;
    }

    /**
     * Build GL slices until everything is built or the budget runs out.
     *
     * @param budgetNanos maximum wall time to spend in this call
     * @return true when all GL resources are built
     */
    public boolean prepareGlResources(long budgetNanos) {
        if (glResources)
            return true;
        if (Gdx.gl == null)
            return false;
        long deadline = System.nanoTime() + budgetNanos;
        while (buildNextGlSlice() && !glResources && System.nanoTime() < deadline) {
            // Loop until finished or the caller's deadline requests a yield.
        }
        return glResources;
    }

    /**
     * Run the next slice of the construction sequence. Returns false only
     * when a slice is already in progress.
     */
    private boolean buildNextGlSlice() {
        if (glBuilding)
            return false;
        glBuilding = true;
        // The index advances before the slice runs, so a slice that throws is not retried; case 2
        // steps it back to repeat itself.
        int slice = glSlice++;
        try {
            switch (slice) {
                // 1x1 white texture for solid fills, plus the shared batch.
                case 0 -> {
                    whitePixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
                    whitePixmap.setColor(Color.WHITE);
                    whitePixmap.fill();
                    // Passes the pixmap with disposal off, so whitePixmap stays owned here and is
                    // disposed separately in dispose().
                    white = new Texture(new PixmapTextureData(whitePixmap, null, false, false, true));
                    batch = new SpriteBatch();
                }
                case 1 -> forms = new FormStage(white);
                case 2 -> {
                    if (!hudAtlasSlice())
                        glSlice--; // v1 still loading; re-run
                }
                case 3 -> {
                    // Built after the atlas slice so the overlay receives the finished atlas, or
                    // null for the legacy HUD.
                    overlay = overlayFlags.enabled() ? new OverlayStage(overlayFlags, hudAtlas) : null;
                    if (overlay != null && overlayInWorld != null)
                        overlay.setInWorld(overlayInWorld);
                }
                case 4 -> {
                    // Suppliers read the volatile bridge fields on each call, so a bridge set
                    // after this slice still takes effect.
                    firstScreens = firstScreenMode.enabled()
                            ? new FirstScreenStage(firstScreenMode, () -> firstScreenSource.get(), () -> forms != null && forms.isShowing(),
                                    () -> firstScreenPort, () -> firstScreenVersion.get()) : null;
                    if (firstScreens != null)
                        firstScreens.setSession(firstScreenSessionCount, firstScreenSlot);
                }
                // A resize may have arrived while we built; apply it before the first present.
                case 5 -> applyPendingSizes();
                // All stages exist: mark ready and run the pending HUD painter installer.
                default -> {
                    glResources = true;
                    runHudPainterInstaller();
                }
            }
        } finally {
            glBuilding = false;
        }
        return true;
    }

    /**
     * Called from slice 5; forms is non-null here because slice 1 has already run.
     */
    private void applyPendingSizes() {
        // Zero sizes mean resize or windowResized has not arrived yet, so there is nothing to
        // apply.
        if (screenWidth > 0 && screenHeight > 0) {
            forms.setWorldSize(screenWidth, screenHeight);
            if (overlay != null)
                overlay.setWorldSize(screenWidth, screenHeight);
        }
        if (windowWidth > 0 && windowHeight > 0)
            windowResized(windowWidth, windowHeight);
    }

    /**
     * Wire the first-screen overlay&rsquo;s state source, login port and
     * version supplier. A null port means {@link LoginPort#NONE}.
     */
    public void setFirstScreenBridge(Supplier<FirstScreenState> source, LoginPort port,
            Supplier<String> version) {
        firstScreenSource = source;
        firstScreenPort = port == null ? LoginPort.NONE : port;
        firstScreenVersion = version;
    }

    /**
     * Slots are 1-based: slot must lie in 1..sessionCount, e.g. slot 2 of 2 is valid but slot 3 of
     * 2 or slot 0 throws.
     */
    public void setFirstScreenSession(int sessionCount, int slot) {
        if (sessionCount < 1 || slot < 1 || slot > sessionCount)
            throw new IllegalArgumentException("slot " + slot + " of " + sessionCount + " sessions");

        firstScreenSessionCount = sessionCount;
        firstScreenSlot = slot;
        // Before slice 4 the values are only stored; the slice applies them when it builds the
        // stage.
        if (firstScreens != null)
            firstScreens.setSession(sessionCount, slot);
    }

    int firstScreenSessionCount() {
        return firstScreenSessionCount;
    }

    int firstScreenSlot() {
        return firstScreenSlot;
    }

    public InputProcessor firstScreenInput() {
        return firstScreenMode.enabled() ? firstScreenInput : null;
    }

    public void setWindowFocused(boolean focused) {
        if (firstScreens != null)
            firstScreens.setFocused(focused);
    }

    public void pauseFirstScreens() {
        if (firstScreens != null)
            firstScreens.pause();
    }

    public void resumeFirstScreens() {
        if (firstScreens != null)
            firstScreens.resume();
    }

    /**
     * Advance the v1 atlas load by one slice; true iff done or not in v1
     * mode (a null atlas after a failed load means the legacy HUD is used).
     */
    private boolean hudAtlasSlice() {
        // Outside v1 the slice completes at once and hudAtlas stays null.
        if (HudMode.fromSystem() != HudMode.V1)
            return true;
        try {
            if (hudLoading == null)
                hudLoading = HudAtlas.begin();
            if (!hudLoading.advance())
                return false;
            hudAtlas = hudLoading.atlas();
            hudLoading = null;
        } catch (RuntimeException e) {
            hudLoading = null;
            System.err.println("hud v1: failed to load hud/v1/, falling back to the legacy HUD: " + e);
        }
        return true;
    }

    /** v1 hud textures, or null when not in v1 mode, the load failed, or it hasn't finished. */
    public HudAtlas hudAtlas() {
        return hudAtlas;
    }

    /**
     * Set the HUD painter installer; it runs once, after all GL stages
     * exist (immediately if they already do).
     */
    public void setHudPainterInstaller(Runnable installer) {
        hudPainterInstaller = installer;
        if (glResources)
            runHudPainterInstaller();
    }

    /**
     * Runs at most once: a second installer set after the first ran is stored but never run.
     */
    private void runHudPainterInstaller() {
        Runnable installer = hudPainterInstaller;
        if (installer == null || hudPainterInstalled)
            return;
        // Set before running so an installer that reenters setHudPainterInstaller cannot run
        // twice.
        hudPainterInstalled = true;
        installer.run();
    }

    /** Input processor forwarding to the add-on form stage; ignores input until the stage exists. */
    public InputProcessor formInput() {
        return formInput;
    }

    /** Pass the soft-keyboard height to the form and first-screen stages. */
    public void setKeyboardHeight(int px) {
        if (forms != null)
            forms.setKeyboardHeight(px);
        if (firstScreens != null)
            firstScreens.setKeyboardHeight(px);
    }

    /** Input processor for the overlay menu; null when the overlay is disabled. */
    public InputProcessor overlayInput() {
        return overlayFlags.enabled() ? overlayInput : null;
    }

    /**
     * In-world predicate for the overlay menu. Stored here so an overlay
     * built later receives it too.
     */
    public void setOverlayInWorld(BooleanSupplier inWorld) {
        overlayInWorld = inWorld;
        if (overlay != null)
            overlay.setInWorld(inWorld);
    }

    /** The current in-world predicate. */
    BooleanSupplier overlayInWorldSupplier() {
        return overlayInWorld;
    }

    /** Release everything the overlay holds, if an overlay exists. */
    public void releaseOverlay() {
        if (overlay != null)
            overlay.releaseAll();
    }

    /** Route paint executions; null restores posting to the GL thread. */
    public void setGlExecutor(Executor executor) {
        this.glExecutor = executor != null ? executor : (runnable -> Gdx.app.postRunnable(runnable));
    }

    public static GdxHost peek() {
        return instance;
    }

    public static GdxHost get() {
        if (instance == null)
            instance = new GdxHost();
        return instance;
    }

    /** Set the logical canvas size and refit everything to the current window. */
    public void resize(int width, int height) {
        Canvas.setBootSize(width, height);
        screenWidth = width;
        screenHeight = height;
        ensureGlResources();
        if (forms != null)
            forms.setWorldSize(width, height);
        if (overlay != null)
            overlay.setWorldSize(width, height);
        if (Gdx.graphics != null)
            windowResized(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    /** Fit the canvas letterboxed in a new platform window size; no-op for an empty window. */
    public void windowResized(int width, int height) {
        if (width <= 0 || height <= 0)
            return;
        windowWidth = width;
        windowHeight = height;
        letterbox = Letterbox.fit(screenWidth, screenHeight, width, height);
        if (forms != null)
            forms.resize(width, height);
        if (overlay != null)
            overlay.resize(width, height);
        if (firstScreens != null)
            firstScreens.resize(width, height);
    }

    /** Whether a window point lies inside the letterboxed canvas (the bars are dead space). */
    public boolean onCanvas(int windowX, int windowY) {
        // Until windowResized has run, letterbox is null and this throws.
        return letterbox.contains(windowX, windowY);
    }

    /** Window x to canvas x, clamped to the canvas. */
    public int toCanvasX(int windowX) {
        return letterbox.toLogicalX(windowX);
    }

    /** Window y to canvas y, clamped to the canvas. */
    public int toCanvasY(int windowY) {
        return letterbox.toLogicalY(windowY);
    }

    /** Platform visibility callbacks track this; a hidden window stops paint forwarding. */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Paint from the game thread: the paint runs on the GL executor and this
     * call waits up to {@link #PAINT_WAIT_MS} for it. A paint that has not
     * started by then is cancelled; one already painting is waited out.
     * While the window is hidden only the safe point runs.
     */
    public void paintFromGameThread(Canvas canvas) {
        if (!visible) {
            SafePoint.run();
            return;
        }
        AtomicInteger state = new AtomicInteger(PENDING);
        CountDownLatch done = new CountDownLatch(1);
        // The task may run after this method has returned, so the state CAS decides whether it
        // still paints.
        glExecutor.execute(() -> {
            try {
                if (state.compareAndSet(PENDING, PAINTING))
                    paintToBuffer(canvas);
            } finally {
                done.countDown();
            }
        });
        if (await(done, PAINT_WAIT_MS))
            return;
        // Cancel the paint if it has not started yet.
        if (state.compareAndSet(PENDING, CANCELLED))
            return;
        // Already painting: wait for it to finish.
        await(done, Long.MAX_VALUE);
    }

    /**
     * Await a latch, retrying when interrupted; the interrupt flag is
     * restored on return.
     */
    private static boolean await(CountDownLatch latch, long ms) {
        boolean interrupted = false;
        try {
            for (;;) {
                try {
                    // Each retry after an interrupt restarts the full timeout.
                    return latch.await(ms, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    // The flag is kept and restored in finally so callers still see the interrupt.
                    interrupted = true; // just woken; keep waiting
                }
            }
        } finally {
            if (interrupted)
                Thread.currentThread().interrupt();
        }
    }

    private void paintToBuffer(Canvas canvas) {
        // Safe point at the frame boundary, before any GL work.
        SafePoint.run();
        if (!drawEnabled)
            return;
        ensureGlResources();
        // Building stops when a slice is already running or the window is hidden, so this frame
        // may still find nothing built.
        if (!glResources)
            return; // not built yet; skip this frame, a later one paints
        ensureBuffer();
        canvasBuffer.begin();
        try {
            ScreenUtils.clear(0.06f, 0.06f, 0.08f, 1);
            // Y-down ortho over the logical size, so the game draws in canvas pixels whatever the
            // backing resolution is.
            paintProjection.setToOrtho(0, screenWidth, screenHeight, 0, 0, 1);
            batch.setProjectionMatrix(paintProjection);
            batch.begin();
            try {
                canvas.dispatchPaint(new Graphics(batch, white, screenWidth, screenHeight, pixelScale));
            } finally {
                batch.end();
            }
        } finally {
            // Leave no scissor test behind from clipping.
            Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
            canvasBuffer.end();
        }
    }

    /** (Re)create the FBO when the backing size changes (resize / first paint); old texture dies with it. */
    private void ensureBuffer() {
        // For example a canvas fitted at scale 1.5 on a backing scale of 2 gives ceil(2.99) = 3,
        // so a 240x320 canvas gets a 720x960 buffer.
        pixelScale = letterbox.pixelScale(backingScale());
        int w = screenWidth * pixelScale, h = screenHeight * pixelScale;
        if (canvasBuffer != null && canvasBuffer.getWidth() == w && canvasBuffer.getHeight() == h)
            return;
        // Built before disposing the old one so a failed creation keeps the previous buffer.
        FrameBuffer next = new ReloadableFrameBuffer(Pixmap.Format.RGBA8888, w, h);
        // Retire the old FBO after the replacement succeeds.
        if (canvasBuffer != null)
            canvasBuffer.dispose();
        canvasBuffer = next;
        refreshPresentRegion();
    }

    /** The Y-flipped canvas texture once the buffer exists, else null. */
    public TextureRegion frameRegion() {
        return presentRegion;
    }

    /** Dispose the canvas FBO; the next paint recreates it. */
    public void releaseFrameBuffer() {
        if (canvasBuffer == null)
            return;
        canvasBuffer.dispose();
        canvasBuffer = null;
        presentRegion = null;
    }

    /**
     * When disabled, paints are skipped and renderFrame() keeps presenting
     * the last painted frame.
     */
    public void setDrawEnabled(boolean enabled) {
        drawEnabled = enabled;
    }

    /** Re-wrap the FBO's texture after resize/reload so presentation does not sample a dead handle. */
    public void refreshPresentRegion() {
        if (canvasBuffer == null)
            return;
        Texture tex = canvasBuffer.getColorBufferTexture();
        // Linear when shrinking, nearest when enlarging, so upscaled canvas pixels stay sharp.
        tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Nearest);
        presentRegion = new TextureRegion(tex);
        // FBO textures are stored bottom-up; flipping V shows the y-down canvas upright.
        presentRegion.flip(false, true);
    }

    private static final class DelegatingInputProcessor implements InputProcessor {
        private final Supplier<InputProcessor> target;

        DelegatingInputProcessor(Supplier<InputProcessor> target) {
            this.target = target;
        }

        @Override
        public boolean keyDown(int keycode) {
            InputProcessor t = target.get();
            return t != null && t.keyDown(keycode);
        }

        @Override
        public boolean keyUp(int keycode) {
            InputProcessor t = target.get();
            return t != null && t.keyUp(keycode);
        }

        @Override
        public boolean keyTyped(char character) {
            InputProcessor t = target.get();
            return t != null && t.keyTyped(character);
        }

        @Override
        public boolean touchDown(int screenX, int screenY, int pointer, int button) {
            InputProcessor t = target.get();
            return t != null && t.touchDown(screenX, screenY, pointer, button);
        }

        @Override
        public boolean touchUp(int screenX, int screenY, int pointer, int button) {
            InputProcessor t = target.get();
            return t != null && t.touchUp(screenX, screenY, pointer, button);
        }

        @Override
        public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
            InputProcessor t = target.get();
            return t != null && t.touchCancelled(screenX, screenY, pointer, button);
        }

        @Override
        public boolean touchDragged(int screenX, int screenY, int pointer) {
            InputProcessor t = target.get();
            return t != null && t.touchDragged(screenX, screenY, pointer);
        }

        @Override
        public boolean mouseMoved(int screenX, int screenY) {
            InputProcessor t = target.get();
            return t != null && t.mouseMoved(screenX, screenY);
        }

        @Override
        public boolean scrolled(float amountX, float amountY) {
            InputProcessor t = target.get();
            return t != null && t.scrolled(amountX, amountY);
        }
    }

    public static final class ReloadableFrameBuffer extends FrameBuffer {
        public ReloadableFrameBuffer(Pixmap.Format format, int width, int height) {
            super(format, width, height, false);
        }

        @Override
        protected void build() {
            // A rebuild would otherwise add the attachments a second time;
            // start from an empty list.
            textureAttachments.clear();
            super.build();
            // Keep this FBO registered only once for the application.
            Array<GLFrameBuffer> managed = buffers.get(Gdx.app);
            if (managed == null)
                return;
            // Identity search; a rebuild can add this buffer to the managed list again, so any
            // later duplicate is dropped.
            int last = managed.lastIndexOf(this, true);
            if (last >= 0 && managed.indexOf(this, true) != last)
                managed.removeIndex(last);
        }
    }

    /** Record display settings; renderFrame() applies them on the render thread. */
    public void requestDisplaySettings(boolean vsync, int foregroundFps) {
        requestedVsync = vsync;
        requestedForegroundFps = foregroundFps;
        displayRequestPending = true;
    }

    private void applyRequestedDisplaySettings() {
        if (!displayRequestPending)
            return;
        // Cleared before the null check, so a request arriving before graphics exist is discarded,
        // not retried.
        displayRequestPending = false;
        if (Gdx.graphics == null)
            return;
        Gdx.graphics.setVSync(requestedVsync);
        Gdx.graphics.setForegroundFPS(requestedForegroundFps);
    }

    /**
     * One frame: present the canvas framebuffer letterboxed in the window
     * (unless first screens cover it), then the first-screen, overlay and
     * form stages, then the optional perf HUD.
     */
    public void renderFrame() {
        ensureGlResources();
        // Not built yet: still drain pending native releases.
        if (!glResources) {
            NativeReaper.drain();
            return;
        }
        applyRequestedDisplaySettings();
        if (perf != null)
            perf.frameBegin();
        NativeReaper.drain();
        // Re-wrap the FBO texture if it has been recreated, e.g. after a context reset.
        if (presentRegion != null && canvasBuffer != null
                && presentRegion.getTexture() != canvasBuffer.getColorBufferTexture())
            refreshPresentRegion();
        // Full back-buffer viewport, since the canvas FBO's end() may leave a different one set.
        Gdx.gl.glViewport(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());
        ScreenUtils.clear(0, 0, 0, 1);
        boolean coveredByFirstScreens = firstScreens != null && firstScreens.covering();
        if (presentRegion != null && !coveredByFirstScreens) {
            // Snap the letterbox origin to whole backing pixels and flip to libGDX's Y-up.
            int winW = Gdx.graphics.getWidth(), winH = Gdx.graphics.getHeight();
            float px = backingScale();
            // For example letterbox.x = 10.3 at backing scale 2 rounds to 21/2 = 10.5, a whole
            // backing pixel.
            float x = Math.round(letterbox.x * px) / px, top = Math.round(letterbox.y * px) / px;
            presentProjection.setToOrtho2D(0, 0, winW, winH);
            batch.setProjectionMatrix(presentProjection);
            batch.begin();
            batch.setColor(1, 1, 1, 1);
            // letterbox.y counts from the top of the window; subtracting from winH converts it to
            // the batch's y-up origin.
            batch.draw(presentRegion, x, winH - top - letterbox.height, letterbox.width, letterbox.height);
            batch.end();
        }
        // Stages in order: first screens, overlay, forms on top.
        if (firstScreens != null)
            firstScreens.render();
        if (overlay != null)
            overlay.render();
        // forms is always set once glResources is true, since slice 1 precedes the ready slice.
        forms.render();
        if (perf != null)
            perf.drawHud(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    /**
     * Paint the add-on form stage a second time, confined to one rectangle in
     * window top-left coordinates. A no-op until the stages exist.
     */
    public void renderHeroOverlay(float x, float y, float w, float h) {
        if (!glResources || forms == null || Gdx.graphics == null)
            return;
        // Adopt a window resize that renderFrame has not applied yet.
        int winW = Gdx.graphics.getWidth(), winH = Gdx.graphics.getHeight();
        // Only a real change refits, so repeated calls at the same size do no work.
        if (winW > 0 && winH > 0 && (winW != windowWidth || winH != windowHeight))
            windowResized(winW, winH);
        forms.renderInRect(x, y, w, h);
    }

    /** Backing pixels per window point (2 on a retina window, 1 elsewhere); never below 1. */
    private static float backingScale() {
        int points = Gdx.graphics.getWidth();
        // For example 2560 back-buffer pixels over 1280 points gives 2; a zero-width window
        // returns 1 to avoid dividing by zero.
        return points <= 0 ? 1 : Math.max(1f, (float) Gdx.graphics.getBackBufferWidth() / points);
    }

    /**
     * Resources are disposed but the fields are not cleared, so this object must not be used
     * afterwards.
     */
    public void dispose() {
        if (firstScreens != null)
            firstScreens.dispose();
        if (perf != null)
            perf.dispose();
        if (overlay != null)
            overlay.dispose();
        if (forms != null)
            forms.dispose();
        if (batch != null)
            batch.dispose();
        if (white != null)
            white.dispose();
        if (whitePixmap != null)
            whitePixmap.dispose();
        if (hudLoading != null)
            hudLoading.dispose();
        if (hudAtlas != null)
            hudAtlas.dispose();
        if (canvasBuffer != null)
            canvasBuffer.dispose();
    }
}
