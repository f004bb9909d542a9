/*
 * Builds the host's parts in create() and drives them from libGDX's callbacks on the GL thread.
 * Parts built later take parts built earlier: the event log and telemetry feed the transport, the
 * transport and platform feed the kernel, the kernel and logins feed the control plane, and the
 * plane feeds the links, presenter, avatars and Terminal logs. Each frame the kernel advances, the
 * start route is picked once, the router and fleet stage update and draw, the hero session's
 * overlay is drawn over its screen rectangle, and the session manager draws last, on top.
 * Background work runs on two daemon single-thread schedulers and a two-thread link scheduler, and
 * its results reach the GL thread through postRunnable.
 */
package xyz.torravia.multi.launcher;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Graphics;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import java.net.InetAddress;
import java.nio.file.Path;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

import xyz.torravia.multi.NsoSession;
import xyz.torravia.multi.PlatformRequests;
import xyz.torravia.multi.RmsLayout;
import xyz.torravia.multi.SessionStatus;
import xyz.torravia.multi.Universes;
import xyz.torravia.multi.control.CommandOrigin;
import xyz.torravia.multi.control.FleetEvent;
import xyz.torravia.multi.control.HostCredentialVault;
import xyz.torravia.multi.control.SessionTelemetrySnapshot;
import xyz.torravia.multi.endpoint.HostEndpointSettings;
import xyz.torravia.multi.fleet.FleetControlPlane;
import xyz.torravia.multi.fleet.FleetEventLog;
import xyz.torravia.multi.kernel.InProcessControlTransport;
import xyz.torravia.multi.kernel.KernelPlatform;
import xyz.torravia.multi.kernel.LoginScheduler;
import xyz.torravia.multi.kernel.ProcessExit;
import xyz.torravia.multi.kernel.StagedSessionHostKernel;
import xyz.torravia.multi.kernel.StaggeredLoginCoordinator;
import xyz.torravia.multi.link.DeviceLinkClientInfo;
import xyz.torravia.multi.link.LinkEndpoint;
import xyz.torravia.multi.link.ThreadLinkScheduler;
import xyz.torravia.multi.link.UrlConnectionLinkHttp;
import xyz.torravia.multi.telemetry.DefaultFleetObservationService;
import xyz.torravia.multi.telemetry.DiagFleetEvents;
import xyz.torravia.multi.telemetry.FleetObservationService;
import xyz.torravia.multi.telemetry.FleetTracer;
import xyz.torravia.multi.telemetry.NdjsonTelemetrySink;
import xyz.torravia.multi.telemetry.RateSampler;
import xyz.torravia.multi.ui.InstanceFonts;
import xyz.torravia.multi.ui.InstanceManagerStage;
import xyz.torravia.multi.ui.ManagerHotkeys;
import xyz.torravia.multi.ui.fleet.FleetRootStage;
import xyz.torravia.multi.ui.fleet.avatar.AvatarCache;
import xyz.torravia.multi.ui.fleet.model.FleetRoute;
import xyz.torravia.multi.ui.fleet.model.FleetUiActions;
import xyz.torravia.multi.ui.fleet.model.FleetUiSnapshot;
import xyz.torravia.multi.ui.fleet.presenter.DefaultLinkScreens;
import xyz.torravia.multi.ui.fleet.presenter.FleetUiPresenter;
import xyz.torravia.multi.ui.fleet.presenter.LinkHostActions;
import xyz.torravia.multi.ui.fleet.presenter.TracingFleetUiActions;
import xyz.torravia.multi.ui.host.FleetHostPolicy;
import xyz.torravia.multi.ui.host.FleetInputRouter;
import xyz.torravia.multi.vault.HostVaults;
import xyz.torravia.multi.vault.StagingSeedVaultBootstrap;

/**
 * The host as one window: builds the event log, telemetry, the in-process control transport, the
 * session kernel over {@link Universes}, the staggered login coordinator, the fleet control plane,
 * the link screens, the presenter, the fleet stage and its input router, the Terminal logs, the
 * session manager overlay and the observation service for agents, and drives them from the render
 * loop. Closing logs every session out before the process ends.
 */
public final class FleetHostApp extends ApplicationAdapter {

    /** How long closing waits for the sessions' logouts. */
    static final long CLOSE_TIMEOUT_MS = 5_000L;

    /**
     * Passed to the event log, the telemetry file, each slot's RMS root, the control plane, the
     * avatar cache and the Terminal logs.
     */
    private final Path dataDir;
    private final DesktopRunLog runLog;
    /**
     * One wall clock shared by the transport, the login scheduler, the control plane, event
     * timestamps and the Terminal logs.
     */
    private final LongSupplier clock = System::currentTimeMillis;
    private final ZoneId zone = ZoneId.systemDefault();

    private FleetEventLog eventLog;
    private NdjsonTelemetrySink telemetry;
    private StagedSessionHostKernel kernel;
    /**
     * Daemon single-thread scheduler that runs the staggered logins; shut down in dispose.
     */
    private ScheduledExecutorService loginThread;
    /**
     * Daemon single-thread scheduler for the Terminal logs' 500 ms refresh and for their export
     * and push work.
     */
    private ScheduledExecutorService logsThread;
    private ThreadLinkScheduler linkScheduler;
    private FleetControlPlane control;
    private InstanceFonts fonts;
    /**
     * A 1x1 opaque white texture, built in create and handed to both the fleet stage and the
     * session manager.
     */
    private Texture white;
    private FleetUiPresenter presenter;
    private AvatarCache avatars;
    private FleetRootStage stage;
    private FleetInputRouter router;
    private InstanceManagerStage manager;
    private FleetObservationService observation;
    private GdxAlertSound alertSound;
    private TerminalLogs terminalLogs;
    /**
     * Null until the last step of create; while it is null, closeRequested lets the window close
     * at once.
     */
    private ProcessExit exit;
    /**
     * Set on the first frame that has a snapshot, so the onboarding decision is made only once.
     */
    private boolean startRouteChosen;
    /**
     * Four floats that the stage fills with the hero screen's rectangle; passed in that order to
     * renderHeroOverlay and reused every frame.
     */
    private final float[] heroRect = new float[4];

    FleetHostApp(Path dataDir, DesktopRunLog runLog) {
        this.dataDir = dataDir;
        this.runLog = runLog;
    }

    /**
     * Runs once on the GL thread, before any render, resize, pause or resume call; those calls use
     * the fields filled here without null checks.
     */
    @Override
    public void create() {
        HostEndpointSettings settings = HostEndpointSettings.current();
        LinkEndpoint endpoint = LinkEndpoint.production();
        System.out.println("[launcher] data " + dataDir + " · web " + endpoint.webBase() + " · api " + endpoint.apiBase());

        // Opened asynchronously under fleet-events; every event recorded after this point also
        // reaches DiagFleetEvents through the listener.
        eventLog = FleetEventLog.openAsync(dataDir.resolve("fleet-events"));
        telemetry = new NdjsonTelemetrySink(dataDir.resolve("fleet-telemetry.ndjson"), clock, new RateSampler());
        DiagFleetEvents diag = new DiagFleetEvents(Universes.count());
        eventLog.addListener(diag::record);
        InProcessControlTransport transport = new InProcessControlTransport(clock, eventLog, telemetry);

        // The kernel's view of the host: where each slot keeps its RMS data, how to bring the
        // window forward, and what to record when a slot ends on its own.
        KernelPlatform platform = new KernelPlatform() {
            @Override
            public Path rmsRoot(int slot) {
                return RmsLayout.slotRoot(Universes.count(), slot, dataDir, Universes.edition());
            }

            @Override
            public Runnable windowRaiser() {
                // The raise is posted to the GL thread; restoreWindow un-minimises the window
                // first, then focusWindow brings it forward.
                return () -> Gdx.app.postRunnable(() -> {
                    ((Lwjgl3Graphics) Gdx.graphics).getWindow().restoreWindow();
                    ((Lwjgl3Graphics) Gdx.graphics).getWindow().focusWindow();
                });
            }

            @Override
            public void sessionEnded(int slot) {
                // Recorded as a SYSTEM-origin SESSION event, so the Terminal logs' kernel filter
                // shows it.
                eventLog.record(FleetEvent.builder().atMs(clock.getAsLong()).slot(slot).kind(FleetEvent.Kind.SESSION)
                        .name("kernel.slot.ended").level("INFO").outcome("OK").origin(CommandOrigin.SYSTEM)
                        .summary("Phiên #" + slot + " tự kết thúc").build());
            }
        };
        // One slot per universe; each slot's game is created through the transport's binding.
        // 16_600_000 ns is about 16.6 ms, one frame at the launcher's 60 fps, measured on
        // System::nanoTime.
        kernel = new StagedSessionHostKernel(Universes.count(), transport.binding(Universes::create), platform,
                transport, System::nanoTime, 16_600_000L);
        kernel.setEventSink(eventLog);
        kernel.setStageTelemetry(telemetry);
        kernel.setDiagFleetEvents(diag);

        loginThread = daemonScheduler("fleet-logins");
        // A slot's login port is looked up at call time and is null while the slot has no session.
        // nextInt(151) adds a random jitter from 0 to 150 inclusive, and an empty Listener keeps
        // the default callbacks.
        StaggeredLoginCoordinator logins = new StaggeredLoginCoordinator(
                slot -> kernel.session(slot) == null ? null : kernel.session(slot).loginPort(),
                LoginScheduler.of(loginThread, clock), () -> ThreadLocalRandom.current().nextInt(151),
                eventLog, new StaggeredLoginCoordinator.Listener() { });

        // Null when no vault can be opened; the control plane and the staging bootstrap receive it
        // as it is.
        HostCredentialVault vault = HostVaults.current();
        System.out.println("[launcher] credential vault: " + (vault != null ? "open" : "unavailable"));
        StagingSeedVaultBootstrap.syncIfStaging(settings, dataDir, vault);

        String deviceLabel = deviceLabel();
        UrlConnectionLinkHttp http = new UrlConnectionLinkHttp();
        linkScheduler = new ThreadLinkScheduler(2);
        // Callbacks to the UI go through Gdx.app::postRunnable, so the plane's results land on the
        // GL thread. nso.version defaults to 1.0.0 when it is not set.
        control = new FleetControlPlane(kernel, transport, logins, eventLog, dataDir, endpoint, http, linkScheduler,
                DeviceLinkClientInfo.desktop(System.getProperty("nso.version", "1.0.0")), deviceLabel, vault,
                Gdx.app::postRunnable, clock, zone);

        fonts = new InstanceFonts(2f);
        // The pixmap is filled white, uploaded as the shared texture, and freed right after the
        // upload.
        Pixmap px = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        px.setColor(1f, 1f, 1f, 1f);
        px.fill();
        white = new Texture(px);
        px.dispose();

        LinkHostActions hostActions = new LinkHostActions() {
            @Override
            public void openUrl(String url) {
                // When no browser can be opened, the URL is printed, so it still reaches the
                // console and the run log.
                if (!PlatformRequests.open(url)) System.out.println("[launcher] open in a browser: " + url);
            }

            @Override
            public void copyText(String text) {
                copyToClipboard(text);
            }
        };
        // The done callback reads presenter when it runs; presenter is assigned a few lines below,
        // before any link screen can call back.
        DefaultLinkScreens links = new DefaultLinkScreens(control, hostActions,
                () -> presenter.navigate(FleetRoute.ROSTER), deviceLabel);
        alertSound = new GdxAlertSound();
        // Snapshots go through this::publish, which drops any that arrive before the stage exists.
        presenter = new FleetUiPresenter(control, links, this::publish, alertSound, Gdx.app::postRunnable);
        // The stage and the manager receive the traced proxy, so their actions go through a
        // FleetTracer on the event log before reaching the presenter.
        TracingFleetUiActions traced = new TracingFleetUiActions(presenter, new FleetTracer(eventLog));
        avatars = new AvatarCache(dataDir, control.slotAssignments(),
                slot -> kernel.session(slot) == null ? null : kernel.session(slot).avatarPort());
        stage = new FleetRootStage(new ScreenViewport(), fonts, white, kernel.stageFrames(), avatars, traced.asProxy());
        // Any snapshot the presenter made before the stage existed was dropped by publish, so the
        // current one is pushed here.
        FleetUiSnapshot first = presenter.snapshot();
        if (first != null) stage.publish(first);
        // Characters the hero game cannot take go to the chat composer of the pool screen.
        kernel.setHostTextInput(c -> Gdx.app.postRunnable(() -> stage.typeIntoChat(c)));

        logsThread = daemonScheduler("fleet-terminal-logs");
        // The bearer call throws or answers null while the device is not linked; TerminalLogs
        // treats both cases as having no token.
        terminalLogs = new TerminalLogs(dataDir, eventLog, () -> control.topology().snapshot(), this::openSnapshots,
                runLog, http, control::fleetWebBase, () -> control.linkServices().token().accessToken(),
                this::copyToClipboard, stage::publishTerminalLogs, logsThread, clock, zone);
        stage.setTerminalLogsHitHandler(terminalLogs::onHit);
        // Runs every 500 ms, after a first 500 ms delay, and refreshes only while the screen is
        // shown. scheduleWithFixedDelay stops repeating once a task throws, so the catch keeps one
        // bad refresh from ending the schedule.
        logsThread.scheduleWithFixedDelay(() -> {
            try {
                if (stage.isTerminalLogsActive()) terminalLogs.refresh(false);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }, 500L, 500L, TimeUnit.MILLISECONDS);

        observation = observationOf(control);
        // Raw input goes to the kernel's input only when the RouterHost below allows it.
        router = new FleetInputRouter(stage, kernel.input(), new RouterHost());
        // The board reads the presenter's current snapshot each time it asks, not a copy made now.
        ManagerHost managerHost = new ManagerHost(control, traced.asProxy(), presenter::snapshot);
        manager = new InstanceManagerStage(managerHost, white);
        // The manager's keys come before the router, so they never reach the game.
        Gdx.input.setInputProcessor(
                new InputMultiplexer(new ManagerKeys(manager::toggle, managerHost), manager, router));
        // Assigned last; until this runs, closeRequested closes the window directly.
        exit = new ProcessExit(() -> Gdx.app.exit());
    }

    /**
     * What agents observe: the fleet event log ({@code queryEvents}, {@code subscribeEvents}), the
     * slots' telemetry snapshots, the active alerts, and the command rules they must keep. Null
     * until {@link #create()} ran.
     */
    public FleetObservationService observation() {
        return observation;
    }

    /**
     * Reads events, per-slot snapshots and active alerts from the plane each time it is queried,
     * through method references.
     */
    static FleetObservationService observationOf(FleetControlPlane control) {
        return new DefaultFleetObservationService(control.eventLog(), control::snapshot, control::activeAlerts);
    }

    /**
     * Reads the field once into a local; snapshots that arrive before the stage exists are
     * dropped.
     */
    private void publish(FleetUiSnapshot snapshot) {
        FleetRootStage s = stage;
        if (s != null) s.publish(snapshot);
    }

    /**
     * One telemetry snapshot per open slot, in the order openSlots gives, for the diagnostics
     * bundle.
     */
    private List<SessionTelemetrySnapshot> openSnapshots() {
        List<SessionTelemetrySnapshot> out = new ArrayList<>();
        for (int slot : control.openSlots()) out.add(control.snapshot(slot));
        return out;
    }

    /**
     * Callers include the Terminal logs' background export and push, so the clipboard is always
     * set from the GL thread.
     */
    private void copyToClipboard(String text) {
        Gdx.app.postRunnable(() -> Gdx.app.getClipboard().setContents(text));
    }

    @Override
    public void render() {
        // The kernel advances before anything is drawn.
        kernel.onFrame();
        chooseStartRoute();
        ScreenUtils.clear(0.06f, 0.06f, 0.07f, 1f);
        router.update();
        // The delta is capped at 0.1 s: after a 2 s stall the stage's actions still advance by
        // only 0.1 s.
        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 0.1f));
        stage.draw();
        // The hero's own layers (first screens, forms) over its screen on the stage, the rect the
        // input router hands the hero's input from.
        NsoSession hero = heroSession();
        // Skipped when there is no hero, while a modal is open, or when the stage reports no hero
        // rectangle.
        if (hero != null && !stage.isModalOpen() && stage.heroScreenRect(heroRect)) {
            hero.renderHeroOverlay(heroRect[0], heroRect[1], heroRect[2], heroRect[3]);
        }
        // Acted and drawn after the fleet stage and the hero overlay, so the board sits on top of
        // both.
        manager.act(Math.min(Gdx.graphics.getDeltaTime(), 0.1f));
        manager.draw();
    }

    /** Once the first snapshot is in: a device that has not finished linking opens on onboarding. */
    private void chooseStartRoute() {
        if (startRouteChosen) return;
        FleetUiSnapshot s = presenter.snapshot();
        // No snapshot yet; the check runs again on the next frame.
        if (s == null) return;
        startRouteChosen = true;
        if (FleetHostPolicy.startsOnOnboarding(s.onboarding)) presenter.navigate(FleetRoute.ONBOARDING);
    }

    @Override
    public void resize(int width, int height) {
        // The true flag centres the camera, so one world unit stays one window pixel.
        stage.getViewport().update(width, height, true);
        kernel.resize(width, height);
        // One world unit to a window pixel, as the fleet UI's own stage: the board shows whole.
        manager.setWorldSize(width, height);
    }

    @Override
    public void pause() {
        kernel.pause();
    }

    @Override
    public void resume() {
        kernel.resume();
    }

    /**
     * Called by the window listener, which can fire before create has built the kernel.
     */
    void focusChanged(boolean focused) {
        if (kernel != null) kernel.windowFocusChanged(focused);
    }

    /**
     * The window asked to close: the sessions log out on the GL thread (up to
     * {@link #CLOSE_TIMEOUT_MS}), then the application exits. Returns false so the window stays
     * until then.
     */
    boolean closeRequested() {
        // Before create has finished there are no sessions to log out, so the window may close
        // now.
        if (exit == null) return true;
        // closeAll runs on the GL thread with a 5 s limit; the callback gets whether every session
        // logged out in time, and ProcessExit then ends the app through Gdx.app.exit.
        exit.shutdownThenExit(Gdx.app::postRunnable, () -> kernel.closeAll(CLOSE_TIMEOUT_MS),
                all -> System.out.println("[launcher] sessions logged out: " + (all ? "all" : "not all (timeout)")));
        return false;
    }

    @Override
    public void dispose() {
        if (presenter != null) presenter.close();
        if (logsThread != null) logsThread.shutdownNow();
        if (kernel != null) kernel.dispose();
        if (stage != null) stage.dispose();
        if (manager != null) manager.dispose();
        if (avatars != null) avatars.close();
        if (alertSound != null) alertSound.dispose();
        if (fonts != null) fonts.dispose();
        if (white != null) white.dispose();
        if (linkScheduler != null) linkScheduler.shutdown();
        if (loginThread != null) loginThread.shutdownNow();
        if (telemetry != null) telemetry.close();
        if (eventLog != null) eventLog.close();
    }

    private NsoSession heroSession() {
        // A value of 0 or below means no focused slot; a focused slot can still lack a session, so
        // null covers both cases.
        int hero = kernel.focusedSlot();
        return hero > 0 ? kernel.session(hero) : null;
    }

    /** What the input router asks of the live application on every event. */
    private final class RouterHost implements FleetInputRouter.Host {
        @Override
        public boolean gameInputAllowed() {
            int hero = kernel.focusedSlot();
            // The policy decides from the shown snapshot, the focused slot and whether that slot
            // is open; with no hero (0) the slot counts as not open.
            return FleetHostPolicy.allowsGameInput(presenter.snapshot(), hero, hero > 0 && kernel.isOpen(hero));
        }

        @Override
        public boolean heroScreenRect(float[] out) {
            return stage.heroScreenRect(out);
        }

        @Override
        public boolean modalOpen() {
            return stage.isModalOpen();
        }

        @Override
        public boolean keyboardCaptured() {
            return stage.capturesKeyboard();
        }

        @Override
        public void gamePressed() {
            stage.blurChat();
        }

        @Override
        public void releaseGameInput() {
            NsoSession hero = heroSession();
            if (hero != null) hero.releaseHeldKeys();
        }

        @Override
        public int windowWidth() {
            return Gdx.graphics.getWidth();
        }

        @Override
        public int windowHeight() {
            return Gdx.graphics.getHeight();
        }

        @Override
        public int canvasWidth() {
            NsoSession hero = heroSession();
            // With no hero session the router maps input against a 640x360 canvas; canvasHeight
            // below does the same.
            return hero != null ? hero.canvasWidth() : 640;
        }

        @Override
        public int canvasHeight() {
            NsoSession hero = heroSession();
            return hero != null ? hero.canvasHeight() : 360;
        }
    }

    /**
     * The session manager's view of the slots: the kernel's, opened by logging the slot's saved
     * account in, shown through the fleet UI's actions and closed keeping the slot's account.
     */
    static final class ManagerHost implements InstanceManagerStage.Host {
        private final FleetControlPlane control;
        private final FleetUiActions actions;
        private final Supplier<FleetUiSnapshot> shown;

        ManagerHost(FleetControlPlane control, FleetUiActions actions, Supplier<FleetUiSnapshot> shown) {
            this.control = control;
            this.actions = actions;
            this.shown = shown;
        }

        @Override
        public int sessionCount() {
            // The kernel's capacity, meaning every slot whether it is open or not.
            return control.kernel().capacity();
        }

        @Override
        public boolean isOpen(int slot) {
            return control.kernel().isOpen(slot);
        }

        /** The slot the fleet UI shows and hands the keyboard and mouse to. */
        @Override
        public boolean isActive(int slot) {
            // Active only when the slot is focused and the policy would hand it game input, so a
            // focused slot hidden behind another screen is not active.
            return control.kernel().focusedSlot() == slot
                    && FleetHostPolicy.allowsGameInput(shown.get(), slot, isOpen(slot));
        }

        @Override
        public SessionStatus statusOf(int slot) {
            return control.kernel().statusOf(slot);
        }

        @Override
        public void open(int slot) {
            // Opens the slot by logging in its saved account, as a batch of one slot.
            control.loginSavedAccounts(new int[] {slot});
        }

        /**
         * Shows the slot's account where it plays (its pool, or alone); a slot without one alone,
         * under the fleet UI's name for it.
         */
        @Override
        public void switchTo(int slot) {
            String account = control.accountOf(slot);
            // A slot with no account is focused under a generated name, for example slot 3 becomes
            // slot-3.
            actions.focusAccount(account != null ? account : "slot-" + slot);
        }

        @Override
        public void close(int slot) {
            control.closeSession(slot);
        }
    }

    /** {@link ManagerHotkeys}: F4 toggles the board, Ctrl/Cmd+1..9 switch to an open slot. */
    static final class ManagerKeys extends InputAdapter {
        private final Runnable toggleBoard;
        private final InstanceManagerStage.Host host;

        ManagerKeys(Runnable toggleBoard, InstanceManagerStage.Host host) {
            this.toggleBoard = toggleBoard;
            this.host = host;
        }

        @Override
        public boolean keyDown(int keycode) {
            // F4 is checked first and consumed whatever modifiers are held.
            if (ManagerHotkeys.isBoardToggle(keycode)) {
                toggleBoard.run();
                return true;
            }
            // In libGDX, SYM is the Cmd key on macOS.
            boolean ctrlOrCmd = Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT)
                    || Gdx.input.isKeyPressed(Input.Keys.CONTROL_RIGHT) || Gdx.input.isKeyPressed(Input.Keys.SYM);
            int slot = ManagerHotkeys.slotFor(keycode, ctrlOrCmd, host.sessionCount());
            if (slot > 0 && host.isOpen(slot)) host.switchTo(slot);
            // The key is consumed whenever a slot number comes back, even for a closed slot, so
            // the manager and the router never see it.
            return slot > 0;
        }
    }

    private static ScheduledExecutorService daemonScheduler(String name) {
        // Daemon threads, so these schedulers never keep the process alive on their own.
        return Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
    }

    /** This machine's label on the web: its host name. */
    private static String deviceLabel() {
        try {
            // An exception or an empty host name falls through to the fixed label below.
            String name = InetAddress.getLocalHost().getHostName();
            if (name != null && !name.isEmpty()) return name;
        } catch (Exception ignored) {
            // Falls through to the generic label.
        }
        return "Máy tính";
    }
}
