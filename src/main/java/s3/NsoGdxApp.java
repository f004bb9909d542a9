package s3;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;

import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import s3.javax.microedition.midlet.MIDlet;
import s3.xyz.torravia.gdx.CanvasSizePolicy;
import s3.xyz.torravia.gdx.GdxHost;
import s3.xyz.torravia.gdx.InputChain;
import s3.xyz.torravia.gdx.MidpInputAdapter;
import s3.xyz.torravia.gdx.SafePoint;
import s3.xyz.torravia.ui.OverlayFlags;
import s3.xyz.torravia.ui.first.link.LinkPlatform;
import s3.xyz.torravia.ui.hud.HudAtlas;
import s3.xyz.torravia.ui.hud.HudPressAnimators;

import xyz.torravia.multi.Universes;
import xyz.torravia.multi.kernel.HostTextInput;

/**
 * [NSO UI] - LibGDX application host: sizes the canvas from the real screen,
 * installs the session's probes and input chain, starts the MIDlet and
 * forwards the lifecycle events to GdxHost.
 */
public final class NsoGdxApp extends ApplicationAdapter {

    /** Default canvas size, used until the size policy runs in create(). */
    public static final int LOGICAL_WIDTH = 640;
    public static final int LOGICAL_HEIGHT = 360;

    /** Real window size, set by the launcher before create(). */
    private int realScreenWidth;
    private int realScreenHeight;

    private MIDlet midlet;

    /** Wake hook for the session's game loop; null when none is installed. */
    private SessionSleepHook sleepHook;

    public void setSleepHook(SessionSleepHook sleepHook) {
        this.sleepHook = sleepHook;
    }

    /** Wake the session's loop, if a wake hook is installed. */
    public void wakeGameLoop() {
        SessionSleepHook hook = sleepHook;
        if (hook != null) hook.wake();
    }

    private Runnable windowRaiser = () -> { };

    /** Set by the launcher before create; passed on to the first-screen bridge. */
    public void setWindowRaiser(Runnable r) {
        this.windowRaiser = (r != null) ? r : () -> { };
    }

    /** Multi launcher: session total (1 = single). Set before create(). */
    private int sessionCount = 1;
    /** Multi launcher: this session's slot. Set before create(). */
    private int sessionSlot = 1;

    /** Multi launcher: session total and this session's slot. Set before create(). */
    public void setSession(int total, int slot) {
        sessionCount = total;
        sessionSlot = slot;
    }

    /** Hand the account its host text-input target. */
    public void setHostTextInput(HostTextInput hostTextInput) {
        input.setHostTextInput(hostTextInput);
    }

    public void setScreenSize(int w, int h) {
        this.realScreenWidth = w;
        this.realScreenHeight = h;
    }

    private Executor glExecutor;

    public void setGlExecutor(Executor glExecutor) {
        this.glExecutor = glExecutor;
    }

    /** The canvas size chosen in create(). */
    public int canvasWidth() {
        return canvasWidth;
    }

    public int canvasHeight() {
        return canvasHeight;
    }

    private int canvasWidth = LOGICAL_WIDTH;

    private int canvasHeight = LOGICAL_HEIGHT;

    /** True on the Android and iOS backends. */
    private static boolean mobileBackend() {
        Application.ApplicationType t = Gdx.app.getType();
        return t == Application.ApplicationType.Android || t == Application.ApplicationType.iOS;
    }

    @Override
    public void create() {
        // The executor is handed to the host before any other host call in create().
        if (glExecutor != null) {
            GdxHost.get().setGlExecutor(glExecutor);
        }
        // Set before the MIDlet is created and started below.
        System.setProperty("microedition.platform", "TorraViaNative");
        System.setProperty("freej2me.keyboard", "qwerty");

        CanvasSizePolicy.Size canvas = CanvasSizePolicy.forScreen(
            realScreenWidth, realScreenHeight, mobileBackend());
        this.canvasWidth = canvas.width;
        this.canvasHeight = canvas.height;
        GdxHost.get().resize(canvasWidth, canvasHeight);

        SafePoint.install(new FpsPolicy());
        SafePoint.install(new SkillBarProbe());
        SafePoint.install(new HudLayoutProbe());
        SafePoint.install(new InstanceStatusProbe());
        SafePoint.install(new FirstScreenGateProbe());
        // [LOGIN] - derive the link platform code once.
        CredentialLoginBridge.setPlatform(LinkPlatform.code(
            LinkPlatform.name(Gdx.app.getType(), System.getProperty("os.name"))));

        // Publish the first-screen sources to this session's host.
        GdxHost.get().setFirstScreenSession(sessionCount, sessionSlot);
        GdxHost.get().setFirstScreenBridge(
            () -> FirstScreenGateProbe.snapshot,
            new FirstScreenBridge(() -> {
                // midlet is assigned later in create(), so these callbacks check it for null.
                if (midlet != null) midlet.notifyDestroyed();
            }, windowRaiser),
            // version from the MIDlet-Version attribute
            () -> midlet == null ? null : midlet.getAppProperty("MIDlet-Version"));

        // [NSO UX] - true only while the game world is shown with no dialog, auction or chat on top.
        BooleanSupplier inGameWorld = () -> GameCanvas.currentScreen instanceof GameScr
            && GameCanvas.gameActive
            && GameCanvas.currentDialog == null
            && !GameScr.isPaintAuctionSale
            && !ChatTextField.gI().isShow;
        SafePoint.install(new OverlayGateProbe(inGameWorld));
        // The host reads the probe's last published value rather than evaluating the predicate
        // itself.
        BooleanSupplier overlayAllowed = () -> OverlayGateProbe.allowed;
        GdxHost.get().setOverlayInWorld(overlayAllowed);
        input.setInGameWorld(inGameWorld);

        GdxHost.get().setHudPainterInstaller(this::installHudPainter);

        midlet = new GameMidlet();
        midlet.nsoStart();

        // [LOGIN] - first screen, form and overlay ahead of the MIDlet input.
        InputMultiplexer mux = new InputMultiplexer(InputChain.assemble(
            GdxHost.get().firstScreenInput(),
            GdxHost.get().formInput(),
            GdxHost.get().overlayInput(),
            input));
        // Without a sleep hook the multiplexer is used directly; otherwise input also wakes the
        // game loop.
        inputProcessor = sleepHook == null ? (InputProcessor) mux : sleepHook.wakeOnInput((InputProcessor) mux);
        // With several sessions the process-wide input processor is not taken here.
        if (Universes.count() <= 1) {
            Gdx.input.setInputProcessor(inputProcessor);
        }
    }

    /** Installs the HUD art painter once the HUD atlas is loaded. */
    private void installHudPainter() {
        HudAtlas atlas = GdxHost.get().hudAtlas();
        // Nothing is installed until the HUD atlas exists; the host may call this again later.
        if (atlas == null) {
            return;
        }
        HudPressAnimators presses = new HudPressAnimators(atlas.catalog);
        SafePoint.install(presses);
        boolean joystick = OverlayFlags.fromSystem().joystick();
        HudSuppression.painter = new HudArtPainterBridge(atlas, presses, joystick);
        // Slot 16 is always suppressed once the painter is installed.
        HudSuppression.off[16] = true;
        // The joystick overlay replaces the painted d-pad slots.
        if (joystick) {
            HudSuppression.off[4] = true;
            HudSuppression.off[5] = true;
            HudSuppression.off[1] = true;
            HudSuppression.off[2] = true;
            HudSuppression.off[3] = true;
        }
    }

    private final MidpInputAdapter input = new MidpInputAdapter();

    private InputProcessor inputProcessor;

    public InputProcessor inputProcessor() {
        return inputProcessor;
    }

    /** Releases every held MIDP key and overlay press. */
    public void releaseHeldKeys() {
        input.releaseAll();
        GdxHost.get().releaseOverlay();
    }

    /** Forwards a window focus change to this session's host, if it exists. */
    public void windowFocusChanged(boolean focused) {
        GdxHost h = GdxHost.peek();
        if (h != null) {
            h.setWindowFocused(focused);
        }
    }

    @Override
    public void pause() {
        // Drop held keys so none stays pressed after coming back from background.
        releaseHeldKeys();
        // Held keys are released before the first screens pause.
        GdxHost.get().pauseFirstScreens();
    }

    /** Injects an ESC press and release (key code 111) into the current input processor. */
    public void handleBackKey() {
        // Null when no processor is installed, for example while several sessions run.
        InputProcessor ip = Gdx.input.getInputProcessor();
        if (ip == null) {
            return;
        }
        // Press and release together, so the key is never left held.
        ip.keyDown(111);
        ip.keyUp(111);
    }


    @Override
    public void resize(int width, int height) {
        GdxHost.get().windowResized(width, height);
    }

    @Override
    public void render() {
        GdxHost.get().renderFrame();
    }

    @Override
    public void resume() {
        // The present region is refreshed before the first screens resume.
        GdxHost.get().refreshPresentRegion();
        GdxHost.get().resumeFirstScreens();
    }

    @Override
    public void dispose() {
        GdxHost.get().dispose();
    }
}
