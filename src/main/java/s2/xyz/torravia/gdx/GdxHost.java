package s2.xyz.torravia.gdx;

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

import s2.javax.microedition.lcdui.Canvas;
import s2.javax.microedition.lcdui.Graphics;
import s2.xyz.torravia.ui.HudMode;
import s2.xyz.torravia.ui.OverlayFlags;
import s2.xyz.torravia.ui.OverlayStage;
import s2.xyz.torravia.ui.first.FirstScreenMode;
import s2.xyz.torravia.ui.first.FirstScreenStage;
import s2.xyz.torravia.ui.first.FirstScreenState;
import s2.xyz.torravia.ui.first.LoginPort;
import s2.xyz.torravia.ui.hud.HudAtlas;
import s2.xyz.torravia.ui.perf.PerfProbe;

/**
 * The LibGDX render host of the game.
 *
 * <h2>Presentation</h2>
 * The engine paints into an offscreen {@link FrameBuffer} sized to the game resolution times an
 * integer pixel scale; each frame that buffer is presented with linear filtering into the
 * letterbox rect that fits the host window.
 *
 * <h2>Threading</h2>
 * All GL work runs on the GL thread; the game thread never touches GL state directly, it
 * marshals its paint through {@link #paintFromGameThread(Canvas)}.
 */
public final class GdxHost {

    /**
     * Created lazily by get() with no locking, so the first get() is expected to come from a
     * single thread.
     */
    private static GdxHost instance;

    // GL-thread-owned once built.
    private SpriteBatch batch;
    private Texture white;
    private Pixmap whitePixmap;
    // Separate projections: paint targets the FBO, present targets the window.
    private final Matrix4 paintProjection = new Matrix4();
    private final Matrix4 presentProjection = new Matrix4();
    private FormStage forms;
    private OverlayStage overlay;
    /** World-state supplier for the overlay; latched until the stage exists. */
    private volatile BooleanSupplier overlayInWorld;
    /** The HUD texture atlas; loaded across GL slices when the HUD mode is V1, null otherwise. */
    private HudAtlas hudAtlas;
    private HudAtlas.Loading hudLoading;
    private FirstScreenStage firstScreens;
    /**
     * True once every GL slice has been built. Construction is split into slices so the boot
     * thread can spread it across frames ({@link #prepareGlResources}); the frame path completes
     * whatever remains ({@link #ensureGlResources}).
     */
    private boolean glResources;
    private int firstScreenSessionCount = 1;
    private int firstScreenSlot = 1;
    private int glSlice;
    private boolean glBuilding;
    private final OverlayFlags overlayFlags;
    private final FirstScreenMode firstScreenMode;
    private volatile Supplier<FirstScreenState> firstScreenSource = () -> FirstScreenState.INITIAL;
    private volatile LoginPort firstScreenPort = LoginPort.NONE;
    private volatile Supplier<String> firstScreenVersion = () -> null;
    /**
     * Delegating input forwarders: each resolves its target stage at event time, so they can be
     * handed out before the GL slices have built the stages.
     */
    private final InputProcessor firstScreenInput = new DelegatingInputProcessor(
        () -> firstScreens == null ? null : firstScreens.input());
    private final InputProcessor formInput = new DelegatingInputProcessor(
        () -> forms == null ? null : forms.input());
    private final InputProcessor overlayInput = new DelegatingInputProcessor(
        () -> overlay == null ? null : overlay.input());
    /**
     * Installs the HUD painter. Run once on the GL thread after resources are built, or
     * immediately if it is set after that.
     */
    private volatile Runnable hudPainterInstaller;
    private boolean hudPainterInstalled;
    /** Frame-timing probe; null when not requested. Disposed by {@link #dispose}. */
    private final PerfProbe perf;
    /**
     * Runs paint work on the GL thread: {@link #paintFromGameThread} hands it the canvas paint
     * and waits for it. Defaults to {@code Gdx.app.postRunnable}.
     */
    private Executor glExecutor = runnable -> Gdx.app.postRunnable(runnable);
    /** False while the window is hidden; paints are then skipped. */
    private volatile boolean visible = true;
    private FrameBuffer canvasBuffer;
    private TextureRegion presentRegion;
    // Volatile: written and read from different threads.
    private volatile boolean drawEnabled = true;
    // The game resolution (== Canvas size). The paint FBO is this * the integer pixel scale.
    private int screenWidth;
    private int screenHeight;
    /** Window size seen by the last {@link #windowResized}. */
    private int windowWidth;
    private int windowHeight;
    /** Where the game is on the current window; the input read-back's only geometry. */
    private Letterbox letterbox;
    /** Integer paint-buffer scale from the last {@link #ensureBuffer}. */
    private int pixelScale = 1;

    /**
     * Desired V-sync / foreground-FPS, recorded by {@link #requestDisplaySettings} and applied
     * from the frame loop via {@link #applyRequestedDisplaySettings()}.
     */
    private volatile int requestedForegroundFps = -1;
    private volatile boolean requestedVsync;

    /** Set by {@link #requestDisplaySettings}, cleared once {@link #applyRequestedDisplaySettings} applies it. */
    private volatile boolean displayRequestPending;

    // Paint ticket states: the GL thread paints only if it moves PENDING to PAINTING; the game
    // thread cancels a paint that has not started within PAINT_WAIT_MS.
    private static final int PENDING = 0;
    private static final int PAINTING = 1;
    private static final int CANCELLED = 2;
    private static final long PAINT_WAIT_MS = 500L;

    /**
     * Private: get() is the only way to build the host, so the system-property flags are read once
     * per instance.
     */
    private GdxHost() {
        overlayFlags = OverlayFlags.fromSystem();
        firstScreenMode = FirstScreenMode.fromSystem();
        PerfProbe.installIfRequested();
        perf = PerfProbe.active();
        // No GL work here: resources are built in slices by prepareGlResources / ensureGlResources.
    }

    /** Build all remaining GL slices at once, when visible and a GL context exists. */
    private void ensureGlResources() {
        // Hidden windows build nothing, so a GL slice never runs while the surface cannot present.
        if (glResources || !visible || Gdx.gl == null) return;
        while (!glResources && buildNextGlSlice()) {
            // drained without a time budget
        }
    }

    public boolean glReady() {
        return glResources;
    }

    /**
     * Build GL slices for up to {@code budgetNanos}; whatever remains past the budget is
     * completed by a later call or by {@link #ensureGlResources}. GL-thread only. No GL context
     * → reports not-ready.
     */
    public boolean prepareGlResources(long budgetNanos) {
        if (glResources) return true;
        if (Gdx.gl == null) return false;
        long deadline = System.nanoTime() + budgetNanos;
        // buildNextGlSlice is called before the deadline test, so at least one slice is built per
        // call even with a zero budget.
        while (buildNextGlSlice() && !glResources && System.nanoTime() < deadline) {
            // one slice per iteration until done or out of budget
        }
        return glResources;
    }

    /**
     * Build the next slice of GL resources. Returns false only on re-entry. A slice that is still
     * loading (the HUD atlas) is retried on the next call. GL-thread only.
     */
    private boolean buildNextGlSlice() {
        // Re-entry is possible because the final slice runs the HUD installer, which may call back
        // into this host.
        if (glBuilding) return false; // re-entry guard
        glBuilding = true;
        // The counter is advanced before the slice runs, so a slice that throws is not retried;
        // the HUD slice undoes the advance itself.
        final int slice = glSlice++;
        try {
            switch (slice) {
                case 0 -> {
                    whitePixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
                    whitePixmap.setColor(Color.WHITE);
                    whitePixmap.fill();
                    white = new Texture(new PixmapTextureData(whitePixmap, null, false, false, true));
                    batch = new SpriteBatch();
                }
                // Needs the white texture from slice 0, so the slice order must stay as it is.
                case 1 -> forms = new FormStage(white);
                case 2 -> {
                    if (!hudAtlasSlice()) glSlice--; // still loading: same slice next call
                }
                case 3 -> {
                    // Built after the HUD atlas slice so the overlay sees the atlas, or null when
                    // V1 is off or loading failed.
                    overlay = overlayFlags.enabled() ? new OverlayStage(overlayFlags, hudAtlas) : null;
                    // Applies a world-state supplier that was set before this stage existed.
                    if (overlay != null && overlayInWorld != null) overlay.setInWorld(overlayInWorld);
                }
                case 4 -> {
                    firstScreens = firstScreenMode.enabled()
                        ? new FirstScreenStage(firstScreenMode, () -> firstScreenSource.get(),
                            () -> forms != null && forms.isShowing(), () -> firstScreenPort, () -> firstScreenVersion.get())
                        : null;
                    // Applies a session that setFirstScreenSession recorded before the stage
                    // existed.
                    if (firstScreens != null) firstScreens.setSession(firstScreenSessionCount, firstScreenSlot);
                }
                case 5 -> {
                    // Apply the sizes that arrived before the stages existed.
                    applyPendingSizes();
                }
                default -> {
                    // Set before the installer runs, so an installer that calls
                    // setHudPainterInstaller runs its own installer right away instead of being
                    // dropped.
                    glResources = true;
                    runHudPainterInstaller();
                }
            }
            return true;
        } finally {
            glBuilding = false;
        }
    }

    private void applyPendingSizes() {
        // Zero means resize has not been called yet; forms is never null here because slice 1 ran
        // first.
        if (screenWidth > 0 && screenHeight > 0) {
            forms.setWorldSize(screenWidth, screenHeight);
            if (overlay != null) overlay.setWorldSize(screenWidth, screenHeight);
        }
        if (windowWidth > 0 && windowHeight > 0) windowResized(windowWidth, windowHeight);
    }

    public void setFirstScreenBridge(Supplier<FirstScreenState> source, LoginPort port, Supplier<String> version) {
        firstScreenSource = source;
        firstScreenPort = port == null ? LoginPort.NONE : port;
        firstScreenVersion = version;
    }

    public void setFirstScreenSession(int sessionCount, int slot) {
        // Slots are 1-based: with 3 sessions, slots 1 to 3 are valid and 0 or 4 are rejected.
        if (sessionCount < 1 || slot < 1 || slot > sessionCount) {
            throw new IllegalArgumentException("slot " + slot + " of " + sessionCount + " sessions");
        }
        firstScreenSessionCount = sessionCount;
        firstScreenSlot = slot;
        if (firstScreens != null) firstScreens.setSession(sessionCount, slot);
    }

    int firstScreenSessionCount() {
        return firstScreenSessionCount;
    }

    int firstScreenSlot() {
        return firstScreenSlot;
    }

    public InputProcessor firstScreenInput() {
        // Null tells InputChain to leave this entry out of the chain.
        return firstScreenMode.enabled() ? firstScreenInput : null;
    }

    public void setWindowFocused(boolean focused) {
        if (firstScreens != null) firstScreens.setFocused(focused);
    }

    public void pauseFirstScreens() {
        if (firstScreens != null) firstScreens.pause();
    }

    public void resumeFirstScreens() {
        if (firstScreens != null) firstScreens.resume();
    }

    /** Advance the HUD atlas load; false while it is still loading. A failed load falls back to no atlas. */
    private boolean hudAtlasSlice() {
        // Non-V1 modes skip loading and leave hudAtlas null.
        if (HudMode.fromSystem() != HudMode.V1) return true;
        try {
            if (hudLoading == null) hudLoading = HudAtlas.begin();
            // False keeps buildNextGlSlice on slice 2, so the load advances one step per call.
            if (!hudLoading.advance()) return false;
            hudAtlas = hudLoading.atlas();
            hudLoading = null;
            return true;
        } catch (RuntimeException e) {
            hudLoading = null;
            // The error is logged and not rethrown, so a failed load never stalls the slice
            // sequence.
            System.err.println("hud v1: failed to load hud/v1/, falling back to the legacy HUD: " + e);
            return true;
        }
    }

    public HudAtlas hudAtlas() {
        return hudAtlas;
    }

    public void setHudPainterInstaller(Runnable installer) {
        hudPainterInstaller = installer;
        if (glResources) runHudPainterInstaller();
    }

    private void runHudPainterInstaller() {
        Runnable installer = hudPainterInstaller;
        // Runs at most once, even if a different installer is set later.
        if (installer == null || hudPainterInstalled) return;
        hudPainterInstalled = true;
        installer.run();
    }

    public InputProcessor formInput() {
        return formInput;
    }

    public void setKeyboardHeight(int px) {
        if (forms != null) forms.setKeyboardHeight(px);
        if (firstScreens != null) firstScreens.setKeyboardHeight(px);
    }

    public InputProcessor overlayInput() {
        return overlayFlags.enabled() ? overlayInput : null;
    }

    public void setOverlayInWorld(BooleanSupplier inWorld) {
        overlayInWorld = inWorld;
        if (overlay != null) overlay.setInWorld(inWorld);
    }

    BooleanSupplier overlayInWorldSupplier() {
        return overlayInWorld;
    }

    public void releaseOverlay() {
        if (overlay != null) overlay.releaseAll();
    }

    public void setGlExecutor(Executor executor) {
        // Null restores the default executor.
        glExecutor = executor != null ? executor : runnable -> Gdx.app.postRunnable(runnable);
    }

    public static GdxHost peek() {
        return instance;
    }

    public static GdxHost get() {
        if (instance == null) instance = new GdxHost();
        return instance;
    }

    /** Install the game resolution; builds any missing GL resources, then re-derives the placement. */
    public void resize(int width, int height) {
        // Recorded before the stages exist, so the game canvas learns its size during boot.
        Canvas.setBootSize(width, height);
        screenWidth = width;
        screenHeight = height;
        ensureGlResources();
        if (forms != null) forms.setWorldSize(width, height);
        if (overlay != null) overlay.setWorldSize(width, height);
        // The game size changed; re-derive the placement.
        if (Gdx.graphics != null) {
            // The letterbox depends on both the game size and the window size, so it is refit here
            // too.
            windowResized(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        }
    }

    /**
     * Install the window size: re-fits the letterbox and resizes the form, overlay and
     * first-screen layers. Non-positive sizes are ignored.
     */
    public void windowResized(int width, int height) {
        if (width <= 0 || height <= 0) return;
        windowWidth = width;
        windowHeight = height;
        // A window resize that arrives before resize() fits a 0×0 logical size; resize() refits it
        // once the game size is known.
        letterbox = Letterbox.fit(screenWidth, screenHeight, width, height);
        if (forms != null) forms.resize(width, height);
        if (overlay != null) overlay.resize(width, height);
        if (firstScreens != null) firstScreens.resize(width, height);
    }

    /**
     * Whether a window point lands on the game image; the pair with
     * {@link #toCanvasX}/{@link #toCanvasY}, all reading the current letterbox.
     */
    public boolean onCanvas(int windowX, int windowY) {
        // Throws until windowResized has built a letterbox.
        return letterbox.contains(windowX, windowY);
    }

    public int toCanvasX(int windowX) {
        return letterbox.toLogicalX(windowX);
    }

    public int toCanvasY(int windowY) {
        return letterbox.toLogicalY(windowY);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Render {@code canvas} into the offscreen FBO on the GL thread and wait for it.
     *
     * <p>If the GL thread has not started the paint within {@link #PAINT_WAIT_MS}, the paint is
     * cancelled and the game thread moves on; if it has already started, the game thread waits
     * for it to finish.
     */
    public void paintFromGameThread(Canvas canvas) {
        if (!visible) {
            // A hidden window cannot present; run the safe point and skip the paint.
            SafePoint.run();
            return;
        }
        final AtomicInteger state = new AtomicInteger(PENDING);
        final CountDownLatch done = new CountDownLatch(1);
        glExecutor.execute(() -> {
            try {
                // The CAS makes paint and cancel exclusive, so a late runnable cannot paint after
                // the game thread has moved on.
                if (state.compareAndSet(PENDING, PAINTING)) paintToBuffer(canvas);
            } finally {
                // Counted down even when the paint is skipped or throws, so the waiter is always
                // released.
                done.countDown();
            }
        });
        if (await(done, PAINT_WAIT_MS)) return;
        // If the CAS fails, the GL thread won the race and is painting, or has just finished, so
        // waiting cannot hang on an unstarted task.
        if (state.compareAndSet(PENDING, CANCELLED)) return; // GL thread stalled; skip this paint
        // Already painting: wait for it to finish.
        await(done, Long.MAX_VALUE);
    }

    /** Latch wait that survives interrupts, restoring the interrupt flag afterwards. */
    private static boolean await(CountDownLatch latch, long ms) {
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    // Each retry after an interrupt restarts the full timeout.
                    return latch.await(ms, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) Thread.currentThread().interrupt();
        }
    }

    /** Runs on the GL thread: paints the canvas into the offscreen buffer. */
    private void paintToBuffer(Canvas canvas) {
        SafePoint.run();
        // SafePoint still runs while drawing is disabled, so only the GL work is skipped.
        if (!drawEnabled) return;
        ensureGlResources();
        if (!glResources) return;
        ensureBuffer();
        canvasBuffer.begin();
        try {
            ScreenUtils.clear(0.06f, 0.06f, 0.08f, 1f);
            // Y-down ortho in game units, with (0,0) at the top left, matching the Canvas
            // coordinates.
            paintProjection.setToOrtho(0, screenWidth, screenHeight, 0, 0, 1);
            batch.setProjectionMatrix(paintProjection);
            batch.begin();
            try {
                // Graphics gets the logical size plus the pixel scale, so it can draw into a
                // buffer that is larger than the logical size.
                canvas.dispatchPaint(new Graphics(batch, white, screenWidth, screenHeight, pixelScale));
            } finally {
                batch.end();
            }
        } finally {
            // A scissor enabled during the paint persists across FBO binds; disable it so it
            // does not clip the window present.
            Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
            canvasBuffer.end();
        }
    }

    /**
     * (Re)size the offscreen buffer to the game size × the current integer pixel scale; the
     * scale is re-derived on every call from the letterbox and the backing scale.
     */
    private void ensureBuffer() {
        // Re-derived every paint, so a move to a display with a different backing scale resizes
        // the buffer on the next frame.
        pixelScale = letterbox.pixelScale(backingScale());
        // Example: 240×320 at scale 3 gives a 720×960 buffer.
        int w = screenWidth * pixelScale, h = screenHeight * pixelScale;
        if (canvasBuffer != null && canvasBuffer.getWidth() == w && canvasBuffer.getHeight() == h) return;
        var next = new ReloadableFrameBuffer(Pixmap.Format.RGBA8888, w, h);
        var old = canvasBuffer;
        // Swapped before the old buffer is disposed, so canvasBuffer never points at a disposed
        // buffer.
        canvasBuffer = next;
        if (old != null) old.dispose();
        refreshPresentRegion();
    }

    public TextureRegion frameRegion() {
        return presentRegion;
    }

    /** Dispose the paint buffer and drop the present region. */
    public void releaseFrameBuffer() {
        if (canvasBuffer == null) return;
        canvasBuffer.dispose();
        canvasBuffer = null;
        presentRegion = null;
    }

    public void setDrawEnabled(boolean drawEnabled) {
        this.drawEnabled = drawEnabled;
    }

    /** Reattach the present region to the buffer's current color texture. */
    public void refreshPresentRegion() {
        if (canvasBuffer == null) return;
        var tex = canvasBuffer.getColorBufferTexture();
        // Linear minification smooths the downscale into the letterbox; magnification stays
        // nearest.
        tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Nearest);
        presentRegion = new TextureRegion(tex);
        presentRegion.flip(false, true); // FBO color texture rows are bottom-up; flip to draw upright
    }

    /** Forwards every event to whatever the target supplier resolves to at event time. */
    private static final class DelegatingInputProcessor implements InputProcessor {
        private final Supplier<InputProcessor> target;

        DelegatingInputProcessor(Supplier<InputProcessor> target) {
            this.target = target;
        }

        @Override public boolean keyDown(int keycode) {
            var t = target.get();
            return t != null && t.keyDown(keycode);
        }

        @Override public boolean keyUp(int keycode) {
            var t = target.get();
            return t != null && t.keyUp(keycode);
        }

        @Override public boolean keyTyped(char character) {
            var t = target.get();
            return t != null && t.keyTyped(character);
        }

        @Override public boolean touchDown(int screenX, int screenY, int pointer, int button) {
            var t = target.get();
            return t != null && t.touchDown(screenX, screenY, pointer, button);
        }

        @Override public boolean touchUp(int screenX, int screenY, int pointer, int button) {
            var t = target.get();
            return t != null && t.touchUp(screenX, screenY, pointer, button);
        }

        @Override public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
            var t = target.get();
            return t != null && t.touchCancelled(screenX, screenY, pointer, button);
        }

        @Override public boolean touchDragged(int screenX, int screenY, int pointer) {
            var t = target.get();
            return t != null && t.touchDragged(screenX, screenY, pointer);
        }

        @Override public boolean mouseMoved(int screenX, int screenY) {
            var t = target.get();
            return t != null && t.mouseMoved(screenX, screenY);
        }

        @Override public boolean scrolled(float amountX, float amountY) {
            var t = target.get();
            return t != null && t.scrolled(amountX, amountY);
        }
    }

    /**
     * A {@link FrameBuffer} whose {@code build()} clears the previous texture attachments before
     * rebuilding, so a rebuild does not accumulate stale attachments, and drops a duplicate
     * registration of itself from the managed buffer list.
     */
    public static final class ReloadableFrameBuffer extends FrameBuffer {
        public ReloadableFrameBuffer(com.badlogic.gdx.graphics.Pixmap.Format format, int width, int height) {
            super(format, width, height, false);
        }

        @Override
        protected void build() {
            // Without this, each rebuild after a context loss would add another colour attachment.
            textureAttachments.clear();
            super.build();
            // If this buffer is registered twice, remove the later entry.
            Array<GLFrameBuffer> managed = buffers.get(Gdx.app);
            if (managed == null) return;
            int last = managed.lastIndexOf(this, true);
            // Only an entry found twice is removed, and only the later one; the first registration
            // stays.
            if (last >= 0 && managed.indexOf(this, true) != last) managed.removeIndex(last);
        }
    }

    /** Record the desired V-sync / foreground-FPS for the frame loop to apply. */
    public void requestDisplaySettings(boolean vsync, int foregroundFps) {
        requestedVsync = vsync;
        requestedForegroundFps = foregroundFps;
        displayRequestPending = true;
    }

    /** Apply the last {@link #requestDisplaySettings} request, once. */
    private void applyRequestedDisplaySettings() {
        if (!displayRequestPending) return;
        // Cleared before the graphics check, so a request made before graphics exist is dropped,
        // not retried.
        displayRequestPending = false;
        if (Gdx.graphics == null) return;
        Gdx.graphics.setVSync(requestedVsync);
        Gdx.graphics.setForegroundFPS(requestedForegroundFps);
    }

    /** Called from the GL thread every frame: draw the buffer into the backbuffer. */
    public void renderFrame() {
        ensureGlResources();
        // The native queue is drained even while resources are still building.
        if (!glResources) { NativeReaper.drain(); return; }
        applyRequestedDisplaySettings();
        if (perf != null) perf.frameBegin();
        NativeReaper.drain();
        // If the buffer's color texture changed, reattach the present region to it.
        if (presentRegion != null && canvasBuffer != null
            && presentRegion.getTexture() != canvasBuffer.getColorBufferTexture()) {
            refreshPresentRegion();
        }
        // Clear to black every frame; the FBO image occupies only the letterbox rect.
        Gdx.gl.glViewport(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());
        ScreenUtils.clear(0f, 0f, 0f, 1f);
        boolean coveredByFirstScreens = firstScreens != null && firstScreens.covering();
        if (presentRegion != null && !coveredByFirstScreens) {
            int winW = Gdx.graphics.getWidth(), winH = Gdx.graphics.getHeight();
            // Snap the letterbox origin to whole backbuffer pixels; draw in window points.
            float px = backingScale();
            // Example: letterbox.x 10.3 at a backing scale of 2 becomes 20.6, rounds to 21, and
            // gives 10.5 points.
            float x = Math.round(letterbox.x * px) / px;
            float top = Math.round(letterbox.y * px) / px;
            presentProjection.setToOrtho2D(0, 0, winW, winH);
            batch.setProjectionMatrix(presentProjection);
            batch.begin();
            batch.setColor(1f, 1f, 1f, 1f);
            // Letterbox y is measured from the top, but the projection is Y-up, so the bottom edge
            // is winH − top − height.
            batch.draw(presentRegion, x, winH - top - letterbox.height, letterbox.width, letterbox.height);
            batch.end();
        }
        if (firstScreens != null) firstScreens.render();
        if (overlay != null) overlay.render();
        // Unguarded, because forms always exists once glResources is true.
        forms.render();
        // Frame timing, drawn last so it sits over the game and the forms/overlay.
        if (perf != null) perf.drawHud(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    /**
     * Render the forms layer into the rect {@code (x, y, w, h)}, first re-syncing the layout if
     * the window size changed since the last {@link #windowResized}. GL-thread only.
     */
    public void renderHeroOverlay(float x, float y, float w, float h) {
        if (!glResources || forms == null || Gdx.graphics == null) return;
        int winW = Gdx.graphics.getWidth(), winH = Gdx.graphics.getHeight();
        // Resyncs the layout when a window resize arrived without a windowResized call.
        if (winW > 0 && winH > 0 && (winW != windowWidth || winH != windowHeight)) windowResized(winW, winH);
        forms.renderInRect(x, y, w, h);
    }

    /** Backbuffer pixels per logical window point, at least 1. */
    private static float backingScale() {
        int points = Gdx.graphics.getWidth();
        // The ratio is taken from widths only and is never below 1, so it cannot shrink the
        // buffer.
        return points <= 0 ? 1f : Math.max(1f, (float) Gdx.graphics.getBackBufferWidth() / points);
    }

    public void dispose() {
        if (firstScreens != null) firstScreens.dispose();
        if (perf != null) perf.dispose();
        if (overlay != null) overlay.dispose();
        if (forms != null) forms.dispose();
        if (batch != null) batch.dispose();
        if (white != null) white.dispose();
        if (whitePixmap != null) whitePixmap.dispose();
        if (hudLoading != null) hudLoading.dispose();
        if (hudAtlas != null) hudAtlas.dispose();
        // Does not clear the instance, so get() afterwards returns this disposed host.
        if (canvasBuffer != null) canvasBuffer.dispose();
    }
}
