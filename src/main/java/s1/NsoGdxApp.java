/*
 * Hosts the MIDlet-based game as a libGDX application. The setters store host settings that
 * create() reads, so they must run before it. create() sizes the canvas, installs SafePoint
 * probes, wires first-screen, overlay and HUD hooks into GdxHost, starts GameMidlet and builds the
 * input chain. The other lifecycle callbacks hand off to GdxHost, and pause() releases held keys
 * first. The inGameWorld check and OverlayGateProbe.allowed are the shared gates for game input
 * and overlay controls.
 */
package s1;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;

import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import s1.javax.microedition.midlet.MIDlet;
import s1.xyz.torravia.gdx.CanvasSizePolicy;
import s1.xyz.torravia.gdx.GdxHost;
import s1.xyz.torravia.gdx.InputChain;
import s1.xyz.torravia.gdx.MidpInputAdapter;
import s1.xyz.torravia.gdx.SafePoint;
import s1.xyz.torravia.ui.OverlayFlags;
import s1.xyz.torravia.ui.first.link.LinkPlatform;
import s1.xyz.torravia.ui.hud.HudAtlas;
import s1.xyz.torravia.ui.hud.HudPressAnimators;

import xyz.torravia.multi.Universes;
import xyz.torravia.multi.kernel.HostTextInput;

public final class NsoGdxApp extends ApplicationAdapter {
    public static final int LOGICAL_WIDTH = 640;
    public static final int LOGICAL_HEIGHT = 360;

    private MIDlet midlet;
    private Executor glExecutor;
    private SessionSleepHook sleepHook;
    private int realScreenWidth;
    private int realScreenHeight;

    /**
     * The executor is applied only in create(), and only when it is non-null.
     */
    public void setGlExecutor(Executor glExecutor) {
        this.glExecutor = glExecutor;
    }

    public void setSleepHook(SessionSleepHook hook) {
        this.sleepHook = hook;
    }

    /**
     * The hook is read once into a local, so a concurrent setSleepHook(null) cannot null it
     * between the check and the call.
     */
    public void wakeGameLoop() {
        SessionSleepHook h = sleepHook;
        if (h != null) {
            h.wake();
        }
    }

    /**
     * This field is never null, because a null argument becomes a no-op. create() passes its
     * current value to FirstScreenBridge, so later changes do not reach that bridge.
     */
    private Runnable windowRaiser = () -> {};

    public void setWindowRaiser(Runnable raiseToFront) {
        this.windowRaiser = raiseToFront == null ? () -> {} : raiseToFront;
    }

    private int sessionCount = 1;
    private int sessionSlot = 1;

    /**
     * These values are passed to GdxHost only in create().
     */
    public void setSession(int sessions, int slotOneBased) {
        this.sessionCount = sessions;
        this.sessionSlot = slotOneBased;
    }

    /**
     * This works even before create(), because input is initialized together with the object.
     */
    public void setHostTextInput(HostTextInput sink) {
        input.setHostTextInput(sink);
    }

    /**
     * Both values stay zero until set, and create() passes them to CanvasSizePolicy.
     */
    public void setScreenSize(int width, int height) {
        this.realScreenWidth = width;
        this.realScreenHeight = height;
    }

    private int canvasWidth = LOGICAL_WIDTH;
    private int canvasHeight = LOGICAL_HEIGHT;

    public int canvasWidth() {
        return canvasWidth;
    }

    public int canvasHeight() {
        return canvasHeight;
    }

    private static boolean isMobileBackend() {
        Application.ApplicationType type = Gdx.app.getType();
        return type == Application.ApplicationType.Android || type == Application.ApplicationType.iOS;
    }

    @Override
    public void create() {
        if (glExecutor != null) {
            GdxHost.get().setGlExecutor(glExecutor);
        }
        // These properties are set before GameMidlet is created below.
        System.setProperty("microedition.platform", "TorraViaNative");
        System.setProperty("freej2me.keyboard", "qwerty");
        CanvasSizePolicy.Size canvas = CanvasSizePolicy.forScreen(realScreenWidth, realScreenHeight, isMobileBackend());
        canvasWidth = canvas.width;
        canvasHeight = canvas.height;
        GdxHost.get().resize(canvasWidth, canvasHeight);

        SafePoint.install(new FpsPolicy());

        SafePoint.install(new SkillBarProbe());

        SafePoint.install(new HudLayoutProbe());

        SafePoint.install(new InstanceStatusProbe());

        SafePoint.install(new FirstScreenGateProbe());

        CredentialLoginBridge.setPlatform(s1.xyz.torravia.ui.first.link.LinkPlatform.code(s1.xyz.torravia.ui.first.link.LinkPlatform.name(Gdx.app.getType(), System.getProperty("os.name"))));

        GdxHost.get().setFirstScreenSession(sessionCount, sessionSlot);

        // The lambdas read midlet only when called, so they work even though midlet is assigned
        // further down. The version supplier yields null until then.
        GdxHost.get().setFirstScreenBridge(() -> FirstScreenGateProbe.snapshot,
                new FirstScreenBridge(
                        () -> {
                            if (midlet != null) {
                                midlet.notifyDestroyed();
                            }
                        },
                        windowRaiser),
                () -> midlet == null ? null : midlet.getAppProperty("MIDlet-Version"));

        // This check is true only on GameScr once the world is ready, with no current dialog,
        // isPaintAuctionSale unset and the chat field not shown.
        BooleanSupplier inGameWorld = () -> GameCanvas.currentScreen instanceof GameScr
                && GameCanvas.worldReady
                && GameCanvas.currentDialog == null
                && !GameScr.isPaintAuctionSale
                && !ChatTextField.gI().isShow;

        SafePoint.install(new OverlayGateProbe(inGameWorld));

        // Overlay controls follow the value held in OverlayGateProbe.allowed, not a direct call to
        // inGameWorld.
        BooleanSupplier overlayControlsAllowed = () -> OverlayGateProbe.allowed;

        GdxHost.get().setOverlayInWorld(overlayControlsAllowed);

        input.setInGameWorld(inGameWorld);

        // HUD art is installed later, when GdxHost calls this reference.
        GdxHost.get().setHudPainterInstaller(this::installHudPainter);

        midlet = new GameMidlet();
        midlet.nsoStart();

        // Input passes through the first-screen, form and overlay processors and the game adapter,
        // assembled in that argument order by InputChain.
        InputMultiplexer processor = new InputMultiplexer(InputChain.assemble(
                GdxHost.get().firstScreenInput(),
                GdxHost.get().formInput(),
                GdxHost.get().overlayInput(),
                input));
        // When a sleep hook is set, the chain is wrapped by the hook's wakeOnInput.
        inputProcessor = sleepHook == null ? (InputProcessor) processor : sleepHook.wakeOnInput((InputProcessor) processor);
        // With more than one universe the processor is not made global, and callers obtain it from
        // inputProcessor().
        if (Universes.count() <= 1) {
            Gdx.input.setInputProcessor(inputProcessor);
        }
    }

    private void installHudPainter() {
        HudAtlas atlas = GdxHost.get().hudAtlas();
        // Without an atlas, no painter is installed and HudSuppression is left unchanged.
        if (atlas == null) {
            return;
        }
        HudPressAnimators presses = new HudPressAnimators(atlas.catalog);
        SafePoint.install(presses);
        boolean joystickOn = s1.xyz.torravia.ui.OverlayFlags.fromSystem().joystick();
        HudSuppression.painter = new HudArtPainterBridge(atlas, presses, joystickOn);
        // Slot 16 is turned off whenever the art painter is installed, and slots 1 to 5 only when
        // the joystick is on.
        HudSuppression.off[16] = true;
        if (joystickOn) {
            // The joystick takes over the d-pad keys.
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

    public void releaseHeldKeys() {
        input.releaseAll();
        GdxHost.get().releaseOverlay();
    }

    public void windowFocusChanged(boolean focused) {
        GdxHost host = GdxHost.peek();
        if (host == null) {
            return;
        }
        host.setWindowFocused(focused);
    }

    @Override
    public void pause() {
        releaseHeldKeys();
        GdxHost.get().pauseFirstScreens();
    }

    /**
     * Sends a press and release of key code 111, libGDX's Escape key, to the processor Gdx.input
     * currently holds. With several universes, that processor may differ from inputProcessor().
     */
    public void handleBackKey() {
        InputProcessor p = Gdx.input.getInputProcessor();
        if (p == null) {
            return;
        }
        p.keyDown(111);
        p.keyUp(111);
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
