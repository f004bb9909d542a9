package s3;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.nio.file.Path;

import s3.javax.microedition.midlet.MIDlet;
import s3.javax.microedition.rms.RecordStore;
import s3.xyz.torravia.gdx.GdxHost;
import s3.xyz.torravia.gdx.NativeReaper;
import s3.xyz.torravia.gdx.SafePoint;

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
 * A mounted game session for one slot: its app listener plus the control, avatar, login,
 * reconnect and install bridges the host talks to.
 */
public final class NsoSession implements xyz.torravia.multi.NsoSession {

    /**
     * One app per session; every bridge below that needs a wake hook is handed this app's game
     * loop.
     */
    private final NsoGdxApp app = new NsoGdxApp();  // the per-slot UI + lifecycle
    /**
     * Logout requests from the host route back through requestLogout so the account claim is
     * released on the game thread.
     */
    private final HostControlBridge control =
            new HostControlBridge(app::wakeGameLoop, this::requestLogout);
    private final HostAvatarBridge avatars = new HostAvatarBridge(app::wakeGameLoop);
    private final HostLoginBridge login = new HostLoginBridge(app::wakeGameLoop);
    private final HostReconnectBridge reconnect = new HostReconnectBridge();
    private final HostTier130InstallBridge tier130Install =
            new HostTier130InstallBridge(Tier130InstallCoordinators.shared());
    private SessionSleepHook sleepHook;
    /**
     * Volatile because setVisible may run on a host thread; boot reads it to seed the sleep hook,
     * so visibility set before boot still applies.
     */
    private volatile boolean visible = true;
    private SessionContext ctx;

    @Override
    public void boot(SessionContext ctx) {
        // Kept so the logout path can release this slot's account claim later.
        this.ctx = ctx;
        HostEndpointBridge.install();
        HostDiagnosticsBridge.install(ctx.slot(), ctx.diagFleetEvents());
        reconnect.bind(ctx.slot());
        // Passes whether more than one universe is running.
        tier130Install.install(Universes.count() > 1);
        // Per-session RMS root and shared record routes, only when the host mounted a root.
        Path rmsRoot = ctx.rmsRoot();
        if (rmsRoot != null) {
            // Points RecordStore at this session's root before any store is opened by the game.
            RecordStore.configureRoot(rmsRoot);
            // The login name is read lazily through the supplier, so routes follow whichever
            // account logs in later.
            RecordStore.configureSharedRoutes(
                    SharedRecordRoutes.forSlotRoot(rmsRoot, () -> GameMidlet.serverLogin));
        }
        // Vault-backed credential store only when a vault is present on a supported platform.
        if (HostVaults.current() != null && HostVaults.supportedPlatform()) {
            CredentialLogin.setStore(new HostCredentialStoreAdapter(ctx.slot()));
        }
        // With several sessions, an account may be logged in by only one of them at a time.
        if (Universes.count() > 1) {
            // Each login attempt must claim the account for this slot.
            LoginGate.hook =
                    u -> DuplicateAccountGuard.claim(ctx.slot(), u);
        }
        // Sleep pacing is per session and only installed when several sessions run.
        if (Universes.count() > 1) {
            sleepHook = new SessionSleepHook();
            // Applies any visibility set before boot, since setVisible skips the hook while it is
            // null.
            sleepHook.setHidden(!visible);
            app.setSleepHook(sleepHook);
            // The canvas and the app share one hook so hidden and paced states reach both.
            MotherCanvas.sleepHook = sleepHook;
        }
        // When the session ends, release this slot's account claim.
        MIDlet.sessionEndedHook = () -> {
            // Releasing first lets another slot claim the account before the host is told the
            // session ended.
            DuplicateAccountGuard.release(ctx.slot());
            ctx.sessionEnded();
        };
        app.setGlExecutor(ctx.glExecutor());
        app.setScreenSize(ctx.realScreenWidth(), ctx.realScreenHeight());
        app.setWindowRaiser(ctx.windowRaiser());
        // Session identity: how many sessions run and which slot this one is.
        app.setSession(Universes.count(), ctx.slot());
        app.setHostTextInput(ctx.hostTextInput());
    }

    @Override public ApplicationListener listener() { return app; }
    @Override public int canvasWidth() { return app.canvasWidth(); }
    @Override public int canvasHeight() { return app.canvasHeight(); }
    @Override public InputProcessor input() { return app.inputProcessor(); }

    @Override public TextureRegion frameRegion() { return GdxHost.get().frameRegion(); }
    @Override public void renderHeroOverlay(float x, float y, float w, float h) {
        GdxHost.get().renderHeroOverlay(x, y, w, h);
    }
    @Override public void releaseFrame() { GdxHost.get().releaseFrameBuffer(); }
    @Override public void setDrawEnabled(boolean on) { GdxHost.get().setDrawEnabled(on); }
    @Override public boolean glReady() { return GdxHost.get().glReady(); }
    @Override public boolean prepareGl(long budgetNanos) {
        return GdxHost.get().prepareGlResources(budgetNanos);
    }
    /**
     * Returns whatever the probe last recorded, which may be null before its first run.
     */
    @Override public SessionStatus status() { return InstanceStatusProbe.latest.get(); }
    @Override public void setVisible(boolean visible) {
        // The host is told first, then local state and the sleep hook follow, so the host sees the
        // change ahead of pacing.
        GdxHost.get().setVisible(visible);
        this.visible = visible;
        if (sleepHook != null) sleepHook.setHidden(!visible);
        // A session returning to the foreground is woken so it responds at once.
        if (visible) app.wakeGameLoop();
    }
    @Override public void setPaced(boolean paced) {
        // With a single session there is no sleep hook, so pacing and pulses do nothing.
        if (sleepHook != null) sleepHook.setPaced(paced);
    }
    @Override public void pulse() {
        if (sleepHook != null) sleepHook.pulse();
    }
    @Override public void drainReaper() { NativeReaper.drain(); }
    @Override public SessionControlPort controlPort() { return control; }
    @Override public AvatarPort avatarPort() { return avatars; }
    @Override public SessionLoginPort loginPort() { return login; }
    @Override public SessionReconnectPort reconnectPort() { return reconnect; }
    @Override public void requestLogout(Runnable afterLogout) {
        // Noted before the wake, so the loop sees the request on the frame it runs.
        control.noteLogoutRequested();
        // A parked session won't notice input without a frame.
        app.wakeGameLoop();
        // The exit runs on this session's own game thread.
        SafePoint.post(() -> {
            // Release happens before exit so the account is free even if exit or the callback
            // throws.
            DuplicateAccountGuard.release(ctx.slot());
            ExitActions.doExit();
            // The callback is optional and runs only after the exit actions complete.
            if (afterLogout != null) afterLogout.run();
        });
    }
    @Override public void releaseHeldKeys() { app.releaseHeldKeys(); }
    @Override public void windowFocusChanged(boolean focused) { app.windowFocusChanged(focused); }
    @Override public void handleBackKey() { app.handleBackKey(); }
    @Override public void keyboardHeightChanged(int px) { GdxHost.get().setKeyboardHeight(px); }
}
