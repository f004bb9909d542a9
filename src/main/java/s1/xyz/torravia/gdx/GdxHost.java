package s1.xyz.torravia.gdx;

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

import s1.javax.microedition.lcdui.Canvas;
import s1.javax.microedition.lcdui.Graphics;
import s1.xyz.torravia.ui.HudMode;
import s1.xyz.torravia.ui.OverlayFlags;
import s1.xyz.torravia.ui.OverlayStage;
import s1.xyz.torravia.ui.first.FirstScreenMode;
import s1.xyz.torravia.ui.first.FirstScreenStage;
import s1.xyz.torravia.ui.first.FirstScreenState;
import s1.xyz.torravia.ui.first.LoginPort;
import s1.xyz.torravia.ui.hud.HudAtlas;
import s1.xyz.torravia.ui.perf.PerfProbe;

/**
 * The single owner of the client's libGDX display, input and GL resources.
 *
 * <ul>
 *   <li><b>Paint</b> - the game's Canvas paints into an offscreen {@link FrameBuffer} (via {@code
 *       Canvas.dispatchPaint} and the s1 Graphics bridge), then {@link #renderFrame()} presents
 *       that frame to the backbuffer through the Letterbox.
 *   <li><b>Input</b> - forms, overlay and first screens are reached through delegating input
 *       processors that stay valid before their stages exist.
 *   <li><b>Size</b> - {@link #resize(int, int)} / {@link #windowResized(int, int)} drive the
 *       Letterbox.
 * </ul>
 *
 * <p>GL resources are built lazily, one slice at a time, in {@link #ensureGlResources()} and
 * {@link #prepareGlResources(long)}.
 */
public final class GdxHost {

  /**
   * Created lazily by get() and never cleared; dispose() releases GL resources but keeps this
   * instance.
   */
  private static GdxHost instance;

  // Paint path (created on the GL thread).
  private SpriteBatch batch;
  private Texture white;
  /**
   * Kept so dispose() can free it; the texture data is built with disposePixmap false, so the
   * texture does not own it.
   */
  private Pixmap whitePixmap; // backs the 1x1 `white`
  private final Matrix4 paintProjection = new Matrix4();
  private final Matrix4 presentProjection = new Matrix4();

  /**
   * Built on slice 1 and then never null, so renderFrame() may call forms.render() without a check
   * once glResources is true.
   */
  private FormStage forms;
  private OverlayStage overlay;
  private volatile BooleanSupplier overlayInWorld;
  /**
   * The shared HUD.v1 atlas, once its loading slices finish. Null until then, and always null when
   * HUD v1 is off or failed to load.
   */
  private HudAtlas hudAtlas;

  /**
   * Non-null only while the HUD atlas is loading across slices; cleared on success or failure, and
   * freed by dispose() if still in progress.
   */
  private HudAtlas.Loading hudLoading;
  private FirstScreenStage firstScreens;
  /**
   * Set only by the last slice; once true, every slice has run and nothing is rebuilt.
   */
  private boolean glResources;
  /**
   * Default of one session, slot 1, passes the checks in setFirstScreenSession and is handed to
   * the first screens when they are built.
   */
  private int firstScreenSessionCount = 1;
  private int firstScreenSlot = 1;
  /**
   * Index of the next slice to build in buildNextGlSlice(); it only moves back to retry the HUD
   * atlas slice.
   */
  private int glSlice;
  /**
   * Guards against re-entry: a slice that calls back into ensureGlResources(), for example through
   * windowResized(), gets false instead of building the next slice inside this one.
   */
  private boolean glBuilding;
  private final OverlayFlags overlayFlags;

  private final FirstScreenMode firstScreenMode;

  /** Live feeds the first-screens stage samples. Swapped in by the host wiring. */
  private volatile Supplier<FirstScreenState> firstScreenSource = () -> FirstScreenState.INITIAL;

  private volatile LoginPort firstScreenPort = LoginPort.NONE;
  private volatile Supplier<String> firstScreenVersion = () -> null;
  /**
   * These delegates exist from construction, so an input chain can hold them before the stages are
   * built; until then, events report unhandled.
   */
  private final InputProcessor firstScreenInput =
      new DelegatingInputProcessor(() -> firstScreens == null ? null : firstScreens.input());
  private final InputProcessor formInput =
      new DelegatingInputProcessor(() -> forms == null ? null : forms.input());
  private final InputProcessor overlayInput =
      new DelegatingInputProcessor(() -> overlay == null ? null : overlay.input());
  /** Runs once the GL resources exist: installs the HUD v1 painter. */
  private volatile Runnable hudPainterInstaller;

  /** Whether the HUD v1 painter installer has run, at most once per host. */
  private boolean hudPainterInstalled;
  private final PerfProbe perf;

  /** Where paintFromGameThread hands the paint dispatch; defaults to the GL thread. */
  private Executor glExecutor = runnable -> Gdx.app.postRunnable(runnable);

  /**
   * Volatile because it is set from the host and read on the game thread in paintFromGameThread().
   */
  private volatile boolean visible = true;
  private FrameBuffer canvasBuffer;
  private TextureRegion presentRegion;
  /** When false, the canvas is not painted into the offscreen buffer. */
  private volatile boolean drawEnabled = true;

  // Sizes mirrored by resize()/windowResized().
  private int screenWidth;
  private int screenHeight;
  private int windowWidth;
  private int windowHeight;
  /**
   * Null until the first windowResized() with a positive size; onCanvas, toCanvasX/Y and
   * ensureBuffer dereference it without a check.
   */
  private Letterbox letterbox;

  /**
   * Integer pixel scale of the canvas buffer over its points, so the offscreen raster is at least
   * backing resolution and the presentation does not downscale.
   */
  private int pixelScale = 1;

  /**
   * Private: get() is the only way to build the host.
   */
  private GdxHost() {
    this.overlayFlags = OverlayFlags.fromSystem();
    this.firstScreenMode = FirstScreenMode.fromSystem();
    // The probe is installed only when requested; otherwise perf stays null.
    PerfProbe.installIfRequested();
    this.perf = PerfProbe.active();
  }

  /** Builds any remaining GL resource slices, when visible and a GL context exists. */
  private void ensureGlResources() {
    // Returns at once when hidden or without a GL context; a later call resumes from the same
    // slice.
    if (glResources || !visible || Gdx.gl == null) {
      return;
    }
    // Builds every remaining slice in one call; it stops early only when a slice asks to be
    // retried (HUD atlas still loading) or re-entry is blocked.
    while (!glResources) {
      if (!buildNextGlSlice()) {
        return;
      }
    }
  }

  public boolean glReady() {
    return glResources;
  }

  /**
   * Builds slices until done or the time budget has passed, whichever comes first; true once all
   * exist. At least one slice runs even with a zero budget. Unlike ensureGlResources(), this
   * ignores visibility.
   */
  public boolean prepareGlResources(long budgetNanos) {
    if (glResources) {
      return true;
    }
    if (Gdx.gl == null) {
      return false;
    }
    long deadline = System.nanoTime() + budgetNanos;
    // The order matters: the deadline is checked only after a slice has been built, so a slow
    // slice can overrun the budget but is never cut short.
    while (buildNextGlSlice() && !glResources && System.nanoTime() < deadline) {}
    return glResources;
  }

  /**
   * Builds one slice; false means nothing was built this time, because of re-entry or a HUD atlas
   * that is still loading.
   */
  private boolean buildNextGlSlice() {
    if (glBuilding) {
      return false;
    }
    glBuilding = true;
    try {
      // The slice order is a dependency order: forms need `white`, the overlay needs hudAtlas, the
      // first screens read forms, and sizes are applied once the stages exist.
      switch (glSlice++) {
        case 0:
          this.whitePixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
          whitePixmap.setColor(Color.WHITE);
          whitePixmap.fill();
          this.white = new Texture(new PixmapTextureData(whitePixmap, null, false, false, true));
          this.batch = new SpriteBatch();
          break;
        case 1:
          this.forms = new FormStage(white);
          break;
        case 2:
          if (!loadHudAtlasSlice()) {
            // Steps back so the next call runs this slice again; false tells both loops to stop
            // until the next frame.
            glSlice--;
            return false;
          }
          break;
        case 3:
          this.overlay = overlayFlags.enabled() ? new OverlayStage(overlayFlags, hudAtlas) : null;
          if (overlay != null && overlayInWorld != null) {
            overlay.setInWorld(overlayInWorld);
          }
          break;
        case 4:
          this.firstScreens =
              firstScreenMode.enabled()
                  ? new FirstScreenStage(
                      firstScreenMode,
                      () -> firstScreenSource.get(),
                      () -> forms != null && forms.isShowing(),
                      () -> firstScreenPort,
                      () -> firstScreenVersion.get())
                  : null;
          if (firstScreens != null) {
            firstScreens.setSession(firstScreenSessionCount, firstScreenSlot);
          }
          break;
        case 5:
          applyPendingSizes();
          break;
        default:
          // Set before the installer runs so that code in it which checks glReady() sees true.
          glResources = true;
          runHudPainterInstaller();
          break;
      }
      return true;
    } finally {
      glBuilding = false;
    }
  }

  /** The size callbacks may have run before the stacks existed; apply the mirrored sizes now. */
  private void applyPendingSizes() {
    if (screenWidth > 0 && screenHeight > 0) {
      // Only the first-screens stage is left out here; windowResized() below sizes it as well.
      forms.setWorldSize(screenWidth, screenHeight);
      if (overlay != null) {
        overlay.setWorldSize(screenWidth, screenHeight);
      }
    }
    if (windowWidth > 0 && windowHeight > 0) {
      windowResized(windowWidth, windowHeight);
    }
  }

  /**
   * Wire the first-screens stage to live state. The stage reads the volatile fields through
   * lambdas, so this may be called before or after the GL resources exist.
   */
  public void setFirstScreenBridge(
      Supplier<FirstScreenState> source, LoginPort port, Supplier<String> version) {
    this.firstScreenSource = source;
    this.firstScreenPort = port == null ? LoginPort.NONE : port;
    this.firstScreenVersion = version;
  }

  /**
   * Records which slot of how many sessions this process owns. Applied immediately if the first
   * screens already exist, otherwise picked up at their construction.
   */
  public void setFirstScreenSession(int sessionCount, int slot) {
    // Rejects, for example, slot 3 of 2 sessions and any value below 1.
    if (sessionCount < 1 || slot < 1 || slot > sessionCount) {
      throw new IllegalArgumentException("slot " + slot + " of " + sessionCount + " sessions");
    }
    this.firstScreenSessionCount = sessionCount;
    this.firstScreenSlot = slot;
    if (firstScreens != null) {
      firstScreens.setSession(sessionCount, slot);
    }
  }

  int firstScreenSessionCount() {
    return firstScreenSessionCount;
  }

  int firstScreenSlot() {
    return firstScreenSlot;
  }

  public InputProcessor firstScreenInput() {
    // Null when the first screens are off, so InputChain leaves them out of the chain.
    return firstScreenMode.enabled() ? firstScreenInput : null;
  }

  /** Forwards window focus to the first screens; no-op before they exist. */
  public void setWindowFocused(boolean focused) {
    if (firstScreens != null) {
      firstScreens.setFocused(focused);
    }
  }

  /** Pauses the first screens; no-op before they exist. */
  public void pauseFirstScreens() {
    if (firstScreens != null) {
      firstScreens.pause();
    }
  }

  /** Resumes after {@link #pauseFirstScreens()}; no-op before the first screens exist. */
  public void resumeFirstScreens() {
    if (firstScreens != null) {
      firstScreens.resume();
    }
  }

  /**
   * Returns true when this slice is done (loaded, off or failed) and false while the atlas still
   * needs more slices.
   */
  private boolean loadHudAtlasSlice() {
    if (HudMode.fromSystem() != HudMode.V1) {
      return true;
    }
    try {
      if (hudLoading == null) {
        hudLoading = HudAtlas.begin();
      }
      if (!hudLoading.advance()) {
        return false;
      }
      this.hudAtlas = hudLoading.atlas();
      hudLoading = null;
      return true;
    } catch (RuntimeException e) {
      hudLoading = null;
      System.err.println(
          "hud v1: failed to load hud/v1/, falling back to the legacy HUD: " + e);
      return true;
    }
  }

  /** The shared HUD.v1 atlas, or null when HUD v1 is off or the atlas has not loaded. */
  public HudAtlas hudAtlas() {
    return hudAtlas;
  }

  /**
   * Register the HUD v1 painter installer, run once after the GL resources exist. If they already
   * exist, installs immediately.
   */
  public void setHudPainterInstaller(Runnable installer) {
    // Replacing the installer after one has run does nothing: hudPainterInstalled stays set.
    this.hudPainterInstaller = installer;
    if (glResources) {
      runHudPainterInstaller();
    }
  }

  private void runHudPainterInstaller() {
    Runnable installer = hudPainterInstaller;
    if (installer == null || hudPainterInstalled) {
      return;
    }
    // Marked before running, so if the installer throws it is not run again.
    hudPainterInstalled = true;
    installer.run();
  }

  /** The input processor for the game forms. */
  public InputProcessor formInput() {
    return formInput;
  }

  /** Forwards the soft keyboard height, in px, to the forms and first screens. */
  public void setKeyboardHeight(int px) {
    if (forms != null) {
      forms.setKeyboardHeight(px);
    }
    if (firstScreens != null) {
      firstScreens.setKeyboardHeight(px);
    }
  }

  /** The overlay input processor, or null when the overlay is disabled. */
  public InputProcessor overlayInput() {
    return overlayFlags.enabled() ? overlayInput : null;
  }

  /**
   * The game-state predicate for the overlay. Forwarded to the overlay if it exists, and kept for
   * an overlay built later.
   */
  public void setOverlayInWorld(BooleanSupplier inWorld) {
    this.overlayInWorld = inWorld;
    if (overlay != null) {
      overlay.setInWorld(inWorld);
    }
  }

  /** The current predicate (may be null). */
  BooleanSupplier overlayInWorldSupplier() {
    return overlayInWorld;
  }

  /** Releases every active overlay touch; no-op when there is no overlay. */
  public void releaseOverlay() {
    if (overlay != null) {
      overlay.releaseAll();
    }
  }

  /**
   * Route {@link #paintFromGameThread} through {@code executor} instead of the libGDX GL thread. A
   * null executor restores the default.
   */
  public void setGlExecutor(Executor executor) {
    this.glExecutor = executor != null ? executor : runnable -> Gdx.app.postRunnable(runnable);
  }

  /** The instance, or null if none has been created yet. */
  public static GdxHost peek() {
    return instance;
  }

  /**
   * Not synchronized: the first call must happen on a single thread before any other thread uses
   * the host.
   */
  public static GdxHost get() {
    if (instance == null) {
      instance = new GdxHost();
    }
    return instance;
  }

  /** Sets the logical canvas size and resizes the stages and letterbox to match. */
  public void resize(int width, int height) {
    // The mirrored sizes are stored before the slices are built, so slice 5 (applyPendingSizes)
    // finds them.
    Canvas.setBootSize(width, height);
    this.screenWidth = width;
    this.screenHeight = height;
    ensureGlResources();
    if (forms != null) {
      forms.setWorldSize(width, height);
    }
    if (overlay != null) {
      overlay.setWorldSize(width, height);
    }
    if (Gdx.graphics != null) {
      windowResized(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }
  }

  public void windowResized(int width, int height) {
    // Sizes that are zero or negative, as on a minimized window, are ignored and leave the last
    // letterbox in place.
    if (width <= 0 || height <= 0) {
      return;
    }
    this.windowWidth = width;
    this.windowHeight = height;
    // Uses the logical size stored last; if resize() has not run yet this fits a 0x0 canvas.
    this.letterbox = Letterbox.fit(screenWidth, screenHeight, width, height);
    if (forms != null) {
      forms.resize(width, height);
    }
    if (overlay != null) {
      overlay.resize(width, height);
    }
    if (firstScreens != null) {
      firstScreens.resize(width, height);
    }
  }

  /** Whether a window-space touch lands on the game canvas (vs the letterbox bars). */
  public boolean onCanvas(int windowX, int windowY) {
    return letterbox.contains(windowX, windowY);
  }

  public int toCanvasX(int windowX) {
    return letterbox.toLogicalX(windowX);
  }

  public int toCanvasY(int windowY) {
    return letterbox.toLogicalY(windowY);
  }

  /** While not visible, paint requests only run the safe point and skip painting. */
  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  /**
   * Paints the Canvas into the offscreen {@link FrameBuffer} on the GL executor, without presenting
   * it. {@link #renderFrame()} presents the buffer.
   */
  public void paintFromGameThread(s1.javax.microedition.lcdui.Canvas canvas) {
    // A hidden host never touches GL but still runs the safe point, so game-thread work keeps
    // moving.
    if (!visible) {
      SafePoint.run();
      return;
    }
    // Bounded wait; if the paint has not started by then it is cancelled. A paint already
    // running is always waited for, so the FrameBuffer is never left bound.
    AtomicInteger state = new AtomicInteger(PENDING);
    CountDownLatch done = new CountDownLatch(1);
    // The GL thread and this thread race on `state`: whichever changes it from PENDING first
    // decides whether the paint runs.
    glExecutor.execute(
        () -> {
          try {
            if (state.compareAndSet(PENDING, PAINTING)) {
              paintToBuffer(canvas);
            }
          } finally {
            done.countDown();
          }
        });
    if (await(done, PAINT_WAIT_MS)) {
      return;
    }
    if (state.compareAndSet(PENDING, CANCELLED)) {
      return; // GL thread drains the runnable but no-ops it; buffer untouched, stale frame shows
    }
    // Returns only once the paint finishes, so the game thread cannot run while canvasBuffer is
    // bound.
    await(done, Long.MAX_VALUE); // FB pass already running: must finish (unbind guarantee)
  }

  private static final int PENDING = 0;
  private static final int PAINTING = 1;
  private static final int CANCELLED = 2;
  /**
   * Example: a GL thread stalled for more than 500 ms means the game thread skips this frame's
   * paint.
   */
  private static final long PAINT_WAIT_MS = 500;

  /**
   * Waits without being interruptible; an interrupt is recorded and set again on return. True
   * means the latch reached zero in time.
   */
  private static boolean await(CountDownLatch latch, long ms) {
    boolean interrupted = false;
    try {
      for (; ; ) {
        try {
          return latch.await(ms, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ignored) {
          // keep waiting; the interrupt is restored once done.
          interrupted = true;
        }
      }
    } finally {
      if (interrupted) {
        Thread.currentThread().interrupt();
      }
    }
  }

  private void paintToBuffer(s1.javax.microedition.lcdui.Canvas canvas) {
    // The safe point runs even when drawing is off or GL is not ready.
    SafePoint.run();
    if (!drawEnabled) {
      return;
    }
    ensureGlResources();
    if (!glResources) {
      return;
    }
    ensureBuffer();
    canvasBuffer.begin();
    try {
      ScreenUtils.clear(0.06f, 0.06f, 0.08f, 1f);
      // paintProjection is reused across frames; it is fully rewritten every call, so no
      // stale state leaks, and reuse keeps the per-frame path GC-free.
      paintProjection.setToOrtho(0, screenWidth, screenHeight, 0, 0, 1);
      batch.setProjectionMatrix(paintProjection);
      batch.begin();
      try {
        // A new Graphics is built for each frame with the current size and pixelScale.
        canvas.dispatchPaint(new Graphics(batch, white, screenWidth, screenHeight, pixelScale));
      } finally {
        batch.end();
      }
    } finally {
      // Turned off before end() because canvas painting may leave scissoring on, which would clip
      // the next present and the stages drawn over it.
      Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
      canvasBuffer.end();
    }
  }

  /** Sizes the offscreen raster to the canvas size times {@code pixelScale}. */
  private void ensureBuffer() {
    // Example: a 2x window fit on a 2x backing scale gives pixelScale 4, so a 240x320 canvas gets
    // a 960x1280 buffer.
    pixelScale = letterbox.pixelScale(backingScale());
    int w = screenWidth * pixelScale;
    int h = screenHeight * pixelScale;
    if (canvasBuffer != null && canvasBuffer.getWidth() == w && canvasBuffer.getHeight() == h) {
      return;
    }
    // The new buffer is made before the old one is disposed; if construction throws, the old
    // buffer stays in use.
    FrameBuffer next = new ReloadableFrameBuffer(Pixmap.Format.RGBA8888, w, h);
    if (canvasBuffer != null) {
      canvasBuffer.dispose();
    }
    canvasBuffer = next;
    refreshPresentRegion();
  }

  /** Backbuffer pixels per window point, at least 1. */
  private static float backingScale() {
    int points = Gdx.graphics.getWidth();
    // Example: a 1280-point window with a 2560-pixel backbuffer gives 2; a zero width gives 1.
    return points <= 0 ? 1f : Math.max(1f, (float) Gdx.graphics.getBackBufferWidth() / points);
  }

  /** The region of the painted canvas frame, or null while no buffer exists. */
  public TextureRegion frameRegion() {
    return presentRegion;
  }

  /** Disposes the offscreen raster; the next paint re-creates it. */
  public void releaseFrameBuffer() {
    if (canvasBuffer == null) {
      return;
    }
    canvasBuffer.dispose();
    canvasBuffer = null;
    presentRegion = null;
  }

  /** Enables or disables painting the game canvas. */
  public void setDrawEnabled(boolean enabled) {
    this.drawEnabled = enabled;
  }

  /** Re-wraps the buffer's color attachment in a Y-flipped present region. */
  public void refreshPresentRegion() {
    if (canvasBuffer == null) {
      return;
    }
    Texture tex = canvasBuffer.getColorBufferTexture();
    // Linear minification smooths scaling down; nearest magnification keeps enlarged pixels sharp.
    tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Nearest);
    presentRegion = new TextureRegion(tex);
    // FrameBuffer textures are stored bottom-up, so flipping in V makes the region draw upright.
    presentRegion.flip(false, true);
  }

  /** Forwards every event to the current target, or reports it unhandled while there is none. */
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

  /**
   * libGDX {@code FrameBuffer} that can be rebuilt: texture attachments are cleared before each
   * build, and a duplicate entry of this buffer in the per-application managed list is dropped.
   */
  public static final class ReloadableFrameBuffer extends FrameBuffer {

    public ReloadableFrameBuffer(Pixmap.Format format, int width, int height) {
      super(format, width, height, false);
    }

    @Override
    protected void build() {
      // Without the clear, each rebuild would add another colour attachment next to the old ones.
      textureAttachments.clear();
      super.build();
      Array<GLFrameBuffer> managed = buffers.get(Gdx.app);
      if (managed == null) {
        return;
      }
      // Compared by identity (true), so only entries that are this same buffer count as
      // duplicates.
      int last = managed.lastIndexOf(this, true);
      if (last >= 0 && managed.indexOf(this, true) != last) {
        // A rebuild registered this buffer again; drop the duplicate entry.
        managed.removeIndex(last);
      }
    }
  }

  /** Records vsync/fps settings; they are applied on the next {@link #renderFrame()}. */
  public void requestDisplaySettings(boolean vsync, int foregroundFps) {
    // These are volatile so any thread may call this; the values take effect only on the GL thread
    // in renderFrame().
    this.requestedVsync = vsync;
    this.requestedForegroundFps = foregroundFps;
    this.displayRequestPending = true;
  }

  /** Applies the pending display settings, if any. */
  private void applyRequestedDisplaySettings() {
    if (!displayRequestPending) {
      return;
    }
    displayRequestPending = false;
    if (Gdx.graphics == null) {
      return;
    }
    Gdx.graphics.setVSync(requestedVsync);
    Gdx.graphics.setForegroundFPS(requestedForegroundFps);
  }

  /**
   * -1 only marks that no rate has been requested; it is used only after a request sets
   * displayRequestPending.
   */
  private volatile int requestedForegroundFps = -1;

  private volatile boolean requestedVsync;

  private volatile boolean displayRequestPending;

  /**
   * Runs on the GL thread every frame; the native reaper is drained even before the GL resources
   * are ready.
   */
  public void renderFrame() {
    ensureGlResources();
    if (!glResources) {
      NativeReaper.drain();
      return;
    }
    applyRequestedDisplaySettings();
    if (perf != null) {
      perf.frameBegin();
    }
    NativeReaper.drain();
    // The buffer's color texture may have been replaced; re-adopt the new one.
    if (presentRegion != null
        && canvasBuffer != null
        && presentRegion.getTexture() != canvasBuffer.getColorBufferTexture()) {
      refreshPresentRegion();
    }
    Gdx.gl.glViewport(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());
    ScreenUtils.clear(0f, 0f, 0f, 1f);
    // Blit the painted canvas frame into the letterbox, unless the first screens cover it.
    boolean coveredByFirstScreens = firstScreens != null && firstScreens.covering();
    if (presentRegion != null && !coveredByFirstScreens) {
      int winW = Gdx.graphics.getWidth();
      int winH = Gdx.graphics.getHeight();
      // The Letterbox frame is in points; snap its origin to whole backbuffer pixels.
      float px = backingScale();
      // Example: x 10.3 at scale 2 is 20.6 pixels, rounded to 21, so the frame starts at 10.5
      // points.
      float x = Math.round(letterbox.x * px) / px;
      float top = Math.round(letterbox.y * px) / px;
      // flip Y: the letterbox is y-down, the projection is y-up
      presentProjection.setToOrtho2D(0, 0, winW, winH);
      batch.setProjectionMatrix(presentProjection);
      batch.begin();
      batch.setColor(Color.WHITE);
      // Converts the y-down top edge to the y-up bottom: winH - top - height.
      batch.draw(presentRegion, x, winH - top - letterbox.height, letterbox.width, letterbox.height);
      batch.end();
    }
    // Layers render after the present so they draw over the game canvas.
    if (firstScreens != null) {
      firstScreens.render(); // beneath overlay and forms
    }
    if (overlay != null) {
      overlay.render();
    }
    // Forms are drawn last, so they appear above the overlay and first screens.
    forms.render();
    if (perf != null) {
      perf.drawHud(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }
  }

  /** Paint the first-screens and forms layers inside a sub-rectangle of the framebuffer. */
  public void renderHeroOverlay(float x, float y, float w, float h) {
    if (!glResources || forms == null || Gdx.graphics == null) {
      return;
    }
    // Re-sync the letterbox if the window size changed since the last resize.
    int winW = Gdx.graphics.getWidth();
    int winH = Gdx.graphics.getHeight();
    // A window size of zero, as when minimized, is skipped.
    if (winW > 0 && winH > 0 && (winW != windowWidth || winH != windowHeight)) {
      windowResized(winW, winH);
    }
    // Layered as in renderFrame: the first screens (drawn only while they cover) beneath the forms.
    // The rect stands for the canvas letterbox; the first screens lay out the whole window.
    if (firstScreens != null) {
      firstScreens.renderInRect(x, y, w, h, letterbox.width / windowWidth, letterbox.height / windowHeight);
    }
    forms.renderInRect(x, y, w, h);
  }

  /**
   * Frees every resource in place but leaves the fields set and glResources true, so the host must
   * not be used after this.
   */
  public void dispose() {
    if (firstScreens != null) {
      firstScreens.dispose();
    }
    if (perf != null) {
      perf.dispose();
    }
    if (overlay != null) {
      overlay.dispose();
    }
    if (forms != null) {
      forms.dispose();
    }
    if (batch != null) {
      batch.dispose();
    }
    if (white != null) {
      white.dispose();
    }
    if (whitePixmap != null) {
      whitePixmap.dispose();
    }
    if (hudLoading != null) {
      hudLoading.dispose();
    }
    if (hudAtlas != null) {
      hudAtlas.dispose();
    }
    if (canvasBuffer != null) {
      canvasBuffer.dispose();
    }
  }
}
