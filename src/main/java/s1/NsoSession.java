package s1;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.nio.file.Path;

import s1.javax.microedition.midlet.MIDlet;
import s1.javax.microedition.rms.RecordStore;
import s1.xyz.torravia.gdx.GdxHost;
import s1.xyz.torravia.gdx.NativeReaper;
import s1.xyz.torravia.gdx.SafePoint;

import xyz.torravia.multi.DuplicateAccountGuard;
import xyz.torravia.multi.SessionContext;
import xyz.torravia.multi.SessionStatus;
import xyz.torravia.multi.Universes;
import xyz.torravia.multi.kernel.SessionControlPort;
import xyz.torravia.multi.kernel.SessionLoginPort;
import xyz.torravia.multi.kernel.SessionReconnectPort;
import xyz.torravia.multi.resources.SharedRecordRoutes;
import xyz.torravia.multi.resources.Tier130InstallCoordinators;
import xyz.torravia.multi.ui.fleet.avatar.AvatarPort;
import xyz.torravia.multi.vault.HostVaults;

/**
 * Hosts one game session in a slot of the multi-instance host and wires it to the
 * host's bridges and ports.
 */
public final class NsoSession implements xyz.torravia.multi.NsoSession {

    /**
     * One listener per session; every bridge below wakes this app's game loop rather than polling
     * it.
     */
    private final NsoGdxApp app = new NsoGdxApp();
    /**
     * The control bridge routes logout back through requestLogout so the duplicate-account claim
     * is always released at a safe point.
     */
    private final HostControlBridge control = new HostControlBridge(app::wakeGameLoop, this::requestLogout);
    private final HostAvatarBridge avatars = new HostAvatarBridge(app::wakeGameLoop);
    private final HostLoginBridge login = new HostLoginBridge(app::wakeGameLoop);
    private final HostReconnectBridge reconnect = new HostReconnectBridge();
    private final HostTier130InstallBridge tier130Install = new HostTier130InstallBridge(Tier130InstallCoordinators.shared());
    private SessionSleepHook sleepHook;
    /**
     * Defaults to true so a hook created in boot starts unhidden unless setVisible ran first;
     * volatile because the host may toggle it from another thread.
     */
    private volatile boolean visible = true;
    private SessionContext ctx;

    @Override
    public void boot(SessionContext ctx) {
        // Stored first: the session-ended hook and the logout task both read the slot from it
        // later.
        this.ctx = ctx;
        HostEndpointBridge.install();
        HostDiagnosticsBridge.install(ctx.slot(), ctx.diagFleetEvents());
        reconnect.bind(ctx.slot());
        tier130Install.install(Universes.count() > 1);
        Path rmsRoot = ctx.rmsRoot();
        if (rmsRoot != null) {
            // The record store root is configured before shared routes so routed records resolve
            // under this slot's root; with no root the store is left as configured.
            RecordStore.configureRoot(rmsRoot);
            // The login is read lazily through the supplier, so routes follow the account that is
            // logged in at access time.
            RecordStore.configureSharedRoutes(SharedRecordRoutes.forSlotRoot(
                    rmsRoot, () -> GameMidlet.serverLogin));
        }
        // Bind this slot's host credential store only when a vault backend exists on a
        // supported platform.
        if (HostVaults.current() != null && HostVaults.supportedPlatform()) {
            CredentialLogin.setStore(new HostCredentialStoreAdapter(ctx.slot()));
        }
        // Two-account duplicate guard: only when multi-account (N>1).
        if (Universes.count() > 1) {
            // The claim is keyed by slot and username, so a second slot logging into the same
            // account can be refused.
            LoginGate.hook = username -> DuplicateAccountGuard.claim(ctx.slot(), username);
        }
        // Multi-instance: wire this slot's pacing hook to the app and the engine loop, gated by
        // visibility. Single-instance keeps no hook.
        if (Universes.count() > 1) {
            sleepHook = new SessionSleepHook();
            // Seeds the hook from the current visibility, so a setVisible call made before boot is
            // not lost.
            sleepHook.setHidden(!visible);
            app.setSleepHook(sleepHook);
            MotherCanvas.sleepHook = sleepHook;
        }
        // Ending the session releases the duplicate-account claim before telling the host, so the
        // account is free again when the host reacts.
        MIDlet.sessionEndedHook = () -> {
            DuplicateAccountGuard.release(ctx.slot());
            ctx.sessionEnded();
        };
        app.setGlExecutor(ctx.glExecutor());
        // Feed the real screen size, which may differ from the bundle size.
        app.setScreenSize(ctx.realScreenWidth(), ctx.realScreenHeight());
        // Cross-instance window raiser.
        app.setWindowRaiser(ctx.windowRaiser());
        app.setSession(Universes.count(), ctx.slot());
        // Host text input for the engine's text fields.
        app.setHostTextInput(ctx.hostTextInput());
    }

    @Override
    public ApplicationListener listener() {
        return app;
    }

    @Override
    public int canvasWidth() {
        return app.canvasWidth();
    }

    @Override
    public int canvasHeight() {
        return app.canvasHeight();
    }

    @Override
    public InputProcessor input() {
        return app.inputProcessor();
    }

    /** The per-slot frame region. */
    @Override
    public TextureRegion frameRegion() {
        return GdxHost.get().frameRegion();
    }

    /** Draw a sized hero overlay into the slot's off-screen frame. */
    @Override
    public void renderHeroOverlay(float x, float y, float w, float h) {
        GdxHost.get().renderHeroOverlay(x, y, w, h);
    }

    @Override
    public void releaseFrame() {
        GdxHost.get().releaseFrameBuffer();
    }

    @Override
    public void setDrawEnabled(boolean enabled) {
        GdxHost.get().setDrawEnabled(enabled);
    }

    @Override
    public boolean glReady() {
        return GdxHost.get().glReady();
    }

    @Override
    public boolean prepareGl(long budgetNanos) {
        return GdxHost.get().prepareGlResources(budgetNanos);
    }

    /** The latest status published by {@link InstanceStatusProbe}. */
    @Override
    public SessionStatus status() {
        // May return whatever the probe last stored, including null before its first publish.
        return InstanceStatusProbe.latest.get();
    }

    @Override
    public void setVisible(boolean visible) {
        // The visible field is written after the host call; the sleep hook is read once into a
        // local since it is null in single-instance mode.
        GdxHost.get().setVisible(visible);
        this.visible = visible;
        SessionSleepHook hook = sleepHook;
        if (hook != null) {
            hook.setHidden(!visible);
        }
        // Wake the (possibly paused) game loop so it re-enters the render path immediately.
        if (visible) {
            // Only becoming visible wakes the loop; hiding lets the hook slow it on its own.
            app.wakeGameLoop();
        }
    }

    @Override
    public void setPaced(boolean paced) {
        SessionSleepHook hook = sleepHook;
        if (hook != null) {
            hook.setPaced(paced);
        }
    }

    @Override
    public void pulse() {
        SessionSleepHook hook = sleepHook;
        if (hook != null) {
            hook.pulse();
        }
    }

    @Override
    public void drainReaper() {
        NativeReaper.drain();
    }

    @Override
    public SessionControlPort controlPort() {
        return control;
    }

    @Override
    public AvatarPort avatarPort() {
        return avatars;
    }

    @Override
    public SessionLoginPort loginPort() {
        return login;
    }

    @Override
    public SessionReconnectPort reconnectPort() {
        return reconnect;
    }

    @Override
    public void requestLogout(Runnable afterLogout) {
        // Marked and woken first so a paused loop reaches the safe point where the posted task
        // runs.
        control.noteLogoutRequested();
        app.wakeGameLoop();
        // At the next safe point: release the dup-guard claim, run the engine's own exit,
        // then the caller's afterLogout.
        SafePoint.post(() -> {
            DuplicateAccountGuard.release(ctx.slot());
            ExitActions.doExit();
            // A null afterLogout is allowed and simply skipped.
            if (afterLogout != null) {
                afterLogout.run();
            }
        });
    }

    @Override
    public void releaseHeldKeys() {
        app.releaseHeldKeys();
    }

    @Override
    public void windowFocusChanged(boolean focused) {
        app.windowFocusChanged(focused);
    }

    @Override
    public void handleBackKey() {
        app.handleBackKey();
    }

    @Override
    public void keyboardHeightChanged(int px) {
        GdxHost.get().setKeyboardHeight(px);
    }
}
