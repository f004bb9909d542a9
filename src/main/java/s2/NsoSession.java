/*
 * Adapts one slot's SessionContext to the host's session interface: boot wires that context into
 * static game hooks (login gate, record-store roots, session-ended hook, sleep hook) and into the
 * NsoGdxApp, and most other methods pass straight through to the app or to GdxHost. boot must run
 * before requestLogout, because the posted logout task reads ctx. Visibility set before boot is
 * kept in a field and applied once the sleep hook exists.
 */
package s2;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.nio.file.Path;

import s2.javax.microedition.midlet.MIDlet;
import s2.javax.microedition.rms.RecordStore;
import s2.xyz.torravia.gdx.GdxHost;
import s2.xyz.torravia.gdx.NativeReaper;
import s2.xyz.torravia.gdx.SafePoint;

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

/** LibGDX implementation and presentation of one slot instance. */
public final class NsoSession implements xyz.torravia.multi.NsoSession {

  private final NsoGdxApp app = new NsoGdxApp();
  /**
   * The control bridge gets both the loop wake-up and this session's logout path, so control
   * requests end in requestLogout.
   */
  private final HostControlBridge control = new HostControlBridge(app::wakeGameLoop, this::requestLogout);
  private final HostAvatarBridge avatars = new HostAvatarBridge(app::wakeGameLoop);
  private final HostLoginBridge login = new HostLoginBridge(app::wakeGameLoop);
  private final HostReconnectBridge reconnect = new HostReconnectBridge();
  private final HostTier130InstallBridge tier130Install =
      new HostTier130InstallBridge(Tier130InstallCoordinators.shared());
  /**
   * Created only when Universes.count() > 1; otherwise it stays null and setVisible, setPaced and
   * pulse skip the hook.
   */
  private SessionSleepHook sleepHook;
  // Last visibility set by the host; applied to the sleep hook once it exists. Defaults to visible.
  private volatile boolean visible = true;
  private SessionContext ctx;

  @Override
  public void boot(SessionContext ctx) {
    // Stored first because requestLogout and the session-ended hook read ctx.slot() later.
    this.ctx = ctx;
    HostEndpointBridge.install();
    HostDiagnosticsBridge.install(ctx.slot(), ctx.diagFleetEvents());
    reconnect.bind(ctx.slot());
    tier130Install.install(Universes.count() > 1);
    Path rmsRoot = ctx.rmsRoot();
    // With a null root, RecordStore keeps its default setup. The shared routes read
    // GameMidlet.serverLogin through a supplier each time, so they follow the current login
    // instead of the value at boot.
    if (rmsRoot != null) {
      RecordStore.configureRoot(rmsRoot);
      RecordStore.configureSharedRoutes(
          SharedRecordRoutes.forSlotRoot(rmsRoot, () -> GameMidlet.serverLogin));
    }
    // A credential store is set only when a host vault exists and the platform is supported;
    // otherwise CredentialLogin keeps its current store.
    if (HostVaults.current() != null && HostVaults.supportedPlatform()) {
      CredentialLogin.setStore(new HostCredentialStoreAdapter(ctx.slot()));
    }
    // Same-account guard: with several instances, a login claims its username for this slot.
    // The claim is released through the session-ended hook below.
    if (Universes.count() > 1) {
      LoginGate.hook = username -> DuplicateAccountGuard.claim(ctx.slot(), username);
    }

    if (Universes.count() > 1) {
      sleepHook = new SessionSleepHook();
      // Applies any visibility the host set before boot, so an instance hidden early starts
      // hidden.
      sleepHook.setHidden(!visible);
      app.setSleepHook(sleepHook);
      MotherCanvas.sleepHook = sleepHook;
    }
    // Runs whenever the session ends: frees the account claim and tells the host.
    MIDlet.sessionEndedHook = () -> {
      DuplicateAccountGuard.release(ctx.slot());
      ctx.sessionEnded();
    };
    app.setGlExecutor(ctx.glExecutor());
    app.setScreenSize(ctx.realScreenWidth(), ctx.realScreenHeight());
    app.setWindowRaiser(ctx.windowRaiser());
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

  @Override public void setDrawEnabled(boolean enabled) { GdxHost.get().setDrawEnabled(enabled); }

  @Override public boolean glReady() { return GdxHost.get().glReady(); }

  @Override public boolean prepareGl(long budgetNanos) {
    return GdxHost.get().prepareGlResources(budgetNanos);
  }

  /**
   * Returns the probe's latest snapshot rather than computing status on this call.
   */
  @Override public SessionStatus status() { return InstanceStatusProbe.latest.get(); }

  @Override
  public void setVisible(boolean visible) {
    GdxHost.get().setVisible(visible);
    this.visible = visible;
    // The field is read once into a local, so the null check and the call use the same value.
    SessionSleepHook hook = sleepHook;
    if (hook != null) hook.setHidden(!visible);
    // Wake the loop so a newly shown instance updates promptly.
    if (visible) app.wakeGameLoop();
  }

  @Override
  public void setPaced(boolean paced) {
    SessionSleepHook hook = sleepHook;
    // No-op with a single universe, because sleepHook is never created then.
    if (hook != null) hook.setPaced(paced);
  }

  @Override
  public void pulse() {
    SessionSleepHook hook = sleepHook;
    if (hook != null) hook.pulse();
  }

  @Override public void drainReaper() { NativeReaper.drain(); }

  @Override public SessionControlPort controlPort() { return control; }

  @Override public AvatarPort avatarPort() { return avatars; }

  @Override public SessionLoginPort loginPort() { return login; }

  @Override public SessionReconnectPort reconnectPort() { return reconnect; }

  /**
   * Logs out through {@link ExitActions#doExit()}, deferred to a {@link SafePoint}, then runs
   * {@code afterLogout} if given. The game loop is woken so the request is handled promptly.
   */
  @Override
  public void requestLogout(Runnable afterLogout) {
    // The request is recorded on the control bridge first, then the loop is woken so the SafePoint
    // task runs soon.
    control.noteLogoutRequested();
    app.wakeGameLoop();
    // Release the duplicate-login claim right away on logout.
    SafePoint.post(
        () -> {
          // Inside the task, the claim is freed before doExit, so the username is free for another
          // slot before any afterLogout callback runs. A null afterLogout is skipped.
          DuplicateAccountGuard.release(ctx.slot());
          ExitActions.doExit();
          if (afterLogout != null) afterLogout.run();
        });
  }

  @Override public void releaseHeldKeys() { app.releaseHeldKeys(); }

  @Override public void windowFocusChanged(boolean focused) { app.windowFocusChanged(focused); }

  @Override public void handleBackKey() { app.handleBackKey(); }

  @Override
  public void keyboardHeightChanged(int px) {
    GdxHost.get().setKeyboardHeight(px);
  }
}
