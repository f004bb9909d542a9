package s2;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;

import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import s2.javax.microedition.midlet.MIDlet;
import s2.xyz.torravia.gdx.CanvasSizePolicy;
import s2.xyz.torravia.gdx.GdxHost;
import s2.xyz.torravia.gdx.InputChain;
import s2.xyz.torravia.gdx.MidpInputAdapter;
import s2.xyz.torravia.gdx.SafePoint;
import s2.xyz.torravia.ui.OverlayFlags;
import s2.xyz.torravia.ui.first.link.LinkPlatform;
import s2.xyz.torravia.ui.hud.HudAtlas;
import s2.xyz.torravia.ui.hud.HudPressAnimators;

import xyz.torravia.multi.Universes;
import xyz.torravia.multi.kernel.HostTextInput;

/**
 * LibGDX ApplicationAdapter hosting the game MIDlet.
 */
public final class NsoGdxApp extends ApplicationAdapter {

	/** Logical game canvas size. */
	public static final int LOGICAL_WIDTH = 640;
	public static final int LOGICAL_HEIGHT = 360;

	private MIDlet midlet;
	private Executor glExecutor;
	private SessionSleepHook sleepHook;
	private int realScreenWidth;
	private int realScreenHeight;

	/** Executor that runs work on the GL thread. */
	public void setGlExecutor(Executor glExecutor) {
		this.glExecutor = glExecutor;
	}

	/** Sleep-wake hook adapter. */
	public void setSleepHook(SessionSleepHook sleepHook) {
		this.sleepHook = sleepHook;
	}

	/** The wake signal a parked loop waits on; no-op without a hook. */
	public void wakeGameLoop() {
		SessionSleepHook h = sleepHook;
		if (h != null) h.wake();
	}

	/** Lifts this session's window; no-op unless installed. */
	private Runnable windowRaiser = () -> {};

	/**
	 * A null raiser becomes a no-op. create passes the value held at that moment to the bridge, so
	 * later calls do not reach it.
	 */
	public void setWindowRaiser(Runnable raiser) { this.windowRaiser = raiser != null ? raiser : () -> {}; }

	private int sessionCount = 1, sessionSlot = 1;

	/** How many sessions there are and which one this is. */
	public void setSession(int count, int slot) { sessionCount = count; sessionSlot = slot; }

	/** Host text input sink forwarded to the input adapter. */
	public void setHostTextInput(HostTextInput h) { input.setHostTextInput(h); }

	/** Real screen pixels used to pick the canvas size. */
	public void setScreenSize(int width, int height) {
		realScreenWidth = width;
		realScreenHeight = height;
	}

	/** The on-screen canvas size chosen at create. */
	private int canvasWidth = LOGICAL_WIDTH, canvasHeight = LOGICAL_HEIGHT;
	public int canvasWidth() { return canvasWidth; }
	public int canvasHeight() { return canvasHeight; }

	/** Mobile backends (Android/iOS). */
	private static boolean isMobileBackend() {
		Application.ApplicationType type = Gdx.app.getType();
		return type == Application.ApplicationType.Android || type == Application.ApplicationType.iOS;
	}

	@Override
	public void create() {
		if (glExecutor != null) GdxHost.get().setGlExecutor(glExecutor);
		// System properties read by the MIDlet runtime.
		System.setProperty("microedition.platform", "TorraViaNative");
		System.setProperty("freej2me.keyboard", "qwerty");
		CanvasSizePolicy.Size canvasSize = CanvasSizePolicy.forScreen(realScreenWidth, realScreenHeight,
				isMobileBackend());
		canvasWidth = canvasSize.width;
		canvasHeight = canvasSize.height;
		GdxHost.get().resize(canvasWidth, canvasHeight);
		SafePoint.install(new FpsPolicy());
		SafePoint.install(new SkillBarProbe());
		SafePoint.install(new HudLayoutProbe());
		SafePoint.install(new InstanceStatusProbe());
		SafePoint.install(new FirstScreenGateProbe());
		CredentialLoginBridge.setPlatform(LinkPlatform.code(LinkPlatform.name(Gdx.app.getType(), System.getProperty("os.name"))));
		GdxHost.get().setFirstScreenSession(sessionCount, sessionSlot);
		// Quit goes through the MIDlet's notifyDestroyed rather than System.exit.
		GdxHost.get().setFirstScreenBridge(() -> FirstScreenGateProbe.snapshot, new FirstScreenBridge(
			() -> { if (midlet != null) midlet.notifyDestroyed(); },
			windowRaiser), () -> midlet == null ? null : midlet.getAppProperty("MIDlet-Version"));
		// In-world predicate: game screen, in game, no dialog, no auction sale, chat closed.
		BooleanSupplier inWorld = () ->
			GameCanvas.currentScreen instanceof GameScr && GameCanvas.inGame
				&& GameCanvas.currentDialog == null && !GameScr.isPaintAuctionSale
				&& !ChatTextField.gI().isShow;
		SafePoint.install(new OverlayGateProbe(inWorld));
		BooleanSupplier allowed = () -> OverlayGateProbe.allowed;
		GdxHost.get().setOverlayInWorld(allowed);
		input.setInGameWorld(inWorld);
		// Registered before the MIDlet starts, so the host can install the painter once the atlas
		// exists.
		GdxHost.get().setHudPainterInstaller(this::installHudPainter);
		midlet = new GameMidlet();
		midlet.nsoStart();
		// Routing order is first screen, then form, then overlay, then game input.
		InputMultiplexer mux = new InputMultiplexer(
			InputChain.assemble(GdxHost.get().firstScreenInput(), GdxHost.get().formInput(), GdxHost.get().overlayInput(), input));
		inputProcessor = sleepHook == null ? mux : sleepHook.wakeOnInput(mux);
		// Only a single session sets the input processor directly.
		if (Universes.count() <= 1) Gdx.input.setInputProcessor(inputProcessor);
	}

	/** Installs the HUD art painter and marks the procedural HUD paints it replaces. */
	private void installHudPainter() {
		HudAtlas atlas = GdxHost.get().hudAtlas();
		// Without an atlas, nothing is suppressed and the procedural HUD stays.
		if (atlas == null) return;
		HudPressAnimators anim = new HudPressAnimators(atlas.catalog);
		SafePoint.install(anim);
		boolean joy = OverlayFlags.fromSystem().joystick();
		HudSuppression.painter = new HudArtPainterBridge(atlas, anim, joy);
		boolean[] off = HudSuppression.off;
		// Slot 16 is always turned off. Slots 1 to 5 are turned off only when the joystick flag is
		// set.
		off[16] = true;
		if (joy) { off[4] = true; off[5] = true; off[1] = true; off[2] = true; off[3] = true; } // joystick replaces the d-pad
	}

	/**
	 * Built as a field, so setHostTextInput works before create.
	 */
	private final MidpInputAdapter input = new MidpInputAdapter();
	private InputProcessor inputProcessor;

	/** The installed routing chain. */
	public InputProcessor inputProcessor() { return inputProcessor; }

	/** Releases held keys and overlay presses. */
	public void releaseHeldKeys() { input.releaseAll(); GdxHost.get().releaseOverlay(); }

	/** Window focus hook. */
	public void windowFocusChanged(boolean focused) {
		GdxHost h = GdxHost.peek();
		if (h != null) h.setWindowFocused(focused);
	}

	@Override
	public void pause() {
		// Keys are released first so none stay held across the pause.
		releaseHeldKeys();
		GdxHost.get().pauseFirstScreens();
	}

	/**
	 * Sends a press and release of key code 111 to the current input processor,
	 * if one is set.
	 */
	public void handleBackKey() {
		// This targets whatever processor Gdx currently holds, which need not be this instance's
		// chain.
		InputProcessor p = Gdx.input.getInputProcessor();
		if (p == null) return;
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
		GdxHost.get().refreshPresentRegion();
		GdxHost.get().resumeFirstScreens();
	}

	@Override
	public void dispose() {
		GdxHost.get().dispose();
	}
}
