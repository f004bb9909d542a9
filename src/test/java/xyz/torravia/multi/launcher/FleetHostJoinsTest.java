/*
 * Builds a working fleet host in a temporary directory and drives it end to end against scripted
 * Game sessions, one per slot, which the transport binding creates on first use. The host is an
 * event log, an in-process transport, a three-slot staged kernel, staggered logins, a control
 * plane whose link HTTP call always fails, and a UI presenter reached through tracing actions.
 * Setup order follows the dependencies: the kernel needs the transport, logins look up the
 * kernel's login ports, the control plane needs all three, and the presenter needs the control
 * plane. Each test logs accounts in through inGame, then polls with await, because ticks, logins
 * and the presenter run on their own executors.
 */
package xyz.torravia.multi.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;

import java.nio.file.Path;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xyz.torravia.multi.NsoSession;
import xyz.torravia.multi.SessionContext;
import xyz.torravia.multi.SessionStatus;
import xyz.torravia.multi.control.AutoCommandType;
import xyz.torravia.multi.control.CommandOrigin;
import xyz.torravia.multi.control.FleetEvent;
import xyz.torravia.multi.control.InventorySnapshot;
import xyz.torravia.multi.control.LoginState;
import xyz.torravia.multi.fleet.FleetControlPlane;
import xyz.torravia.multi.fleet.FleetEventLog;
import xyz.torravia.multi.fleet.FleetPool;
import xyz.torravia.multi.fleet.PartyRole;
import xyz.torravia.multi.fleet.PoolSlot;
import xyz.torravia.multi.fleet.Schedule;
import xyz.torravia.multi.kernel.InProcessControlTransport;
import xyz.torravia.multi.kernel.LoginScheduler;
import xyz.torravia.multi.kernel.SessionControlPort;
import xyz.torravia.multi.kernel.SessionLoginPort;
import xyz.torravia.multi.kernel.StagedSessionHostKernel;
import xyz.torravia.multi.kernel.StaggeredLoginCoordinator;
import xyz.torravia.multi.link.DeviceLinkClientInfo;
import xyz.torravia.multi.link.LinkEndpoint;
import xyz.torravia.multi.link.ThreadLinkScheduler;
import xyz.torravia.multi.telemetry.FleetObservationService;
import xyz.torravia.multi.telemetry.FleetTraceQuery;
import xyz.torravia.multi.telemetry.FleetTracer;
import xyz.torravia.multi.telemetry.GameReading;
import xyz.torravia.multi.telemetry.TelemetryEventSink;
import xyz.torravia.multi.ui.InstanceRowModel;
import xyz.torravia.multi.ui.fleet.model.BulkCommand;
import xyz.torravia.multi.ui.fleet.model.FleetUiActions;
import xyz.torravia.multi.ui.fleet.model.LinkSessionModel;
import xyz.torravia.multi.ui.fleet.presenter.DefaultLinkScreens;
import xyz.torravia.multi.ui.fleet.presenter.FleetUiPresenter;
import xyz.torravia.multi.ui.fleet.presenter.LinkHostActions;
import xyz.torravia.multi.ui.fleet.presenter.TracingFleetUiActions;

/**
 * The three joins of the launcher over the host graph it builds (event log, transport, kernel,
 * logins, control plane, presenter), with a scripted game session per slot.
 */
class FleetHostJoinsTest {

    /**
     * A fresh directory per test holds the event log files and each slot's directory.
     */
    @TempDir
    Path dir;

    /**
     * Filled by game() and guarded by its lock, since the transport binding and the test thread
     * both reach it.
     */
    private final Map<Integer, Game> games = new HashMap<>();
    /**
     * Runs every Game's 5 ms tick loop and the login scheduler's work on two shared threads.
     */
    private final ScheduledExecutorService threads = Executors.newScheduledThreadPool(2);
    private final ScheduledExecutorService presenterThread = Executors.newSingleThreadScheduledExecutor();
    /**
     * One-thread scheduler handed to the control plane; test one schedules its own latch on it.
     */
    private final ThreadLinkScheduler linkScheduler = new ThreadLinkScheduler(1);
    private FleetEventLog log;
    private StaggeredLoginCoordinator logins;
    private StagedSessionHostKernel kernel;
    private FleetControlPlane control;
    private FleetUiPresenter presenter;
    private FleetUiActions actions;

    @BeforeEach
    void host() {
        log = new FleetEventLog(dir.resolve("fleet-events"), System::currentTimeMillis, ZoneOffset.UTC);
        InProcessControlTransport transport = new InProcessControlTransport(System::currentTimeMillis, log,
                TelemetryEventSink.NONE);
        // Three slots, each session obtained through game(slot), each with its own directory under
        // the temp dir.
        kernel = new StagedSessionHostKernel(3, transport.binding(this::game), slot -> dir.resolve("slot-" + slot),
                transport, System::nanoTime, 16_600_000L);
        // The login port is looked up through the kernel at call time, so a reopened slot's
        // current session is the one used.
        logins = new StaggeredLoginCoordinator(slot -> kernel.session(slot).loginPort(),
                LoginScheduler.of(threads, System::currentTimeMillis), () -> 0, log, null);
        // The HTTP lambda throws on every request, so any link attempt fails; the last test waits
        // for that failure text.
        control = new FleetControlPlane(kernel, transport, logins, log, dir, LinkEndpoint.of("http://127.0.0.1:9"),
                (method, url, bearer, body) -> { throw new java.io.IOException("offline"); },
                linkScheduler, new DeviceLinkClientInfo("linux", "1.0.0"),
                "Máy test", null, Runnable::run, System::currentTimeMillis, ZoneOffset.UTC);
        LinkHostActions none = new LinkHostActions() {
            @Override public void openUrl(String url) { }
            @Override public void copyText(String text) { }
        };
        // Snapshots go to a no-op listener; the presenter's work runs on presenterThread.
        presenter = new FleetUiPresenter(control, new DefaultLinkScreens(control, none, () -> { }, "Máy test"),
                snapshot -> { }, null, System::currentTimeMillis, ZoneOffset.UTC, presenterThread, null, Runnable::run);
        // UI calls made through actions pass the tracing proxy, so they are recorded against the
        // same event log.
        actions = new TracingFleetUiActions(presenter, new FleetTracer(log)).asProxy();
        // Pool p1 seats alice and bob; the rescue test counts on bob having no session yet.
        control.topology().putPool(new FleetPool("p1", "Tổ 1", List.of(new PoolSlot("alice", PartyRole.LEADER),
                new PoolSlot("bob", PartyRole.QUAT)), null, Schedule.EMPTY));
    }

    @AfterEach
    void close() throws InterruptedException {
        // Presenter and logins stop first so they queue no new work on the executors shut down
        // after them.
        presenter.close();
        logins.close();
        threads.shutdownNow();
        presenterThread.shutdownNow();
        linkScheduler.shutdown();
        // A tick still running may write the host's files; the temp dir goes only after it ends.
        threads.awaitTermination(5, TimeUnit.SECONDS);
        presenterThread.awaitTermination(5, TimeUnit.SECONDS);
        log.close();
    }

    /**
     * computeIfAbsent builds a Game only once per slot, so each slot has one tick loop and keeps
     * its saved token across close and reopen.
     */
    private synchronized Game game(int slot) {
        return games.computeIfAbsent(slot, Game::new);
    }

    /**
     * Asks the control plane to log the account in, finds the slot it chose, and waits until its
     * login is no longer pending and its snapshot reads IN_GAME; the snapshot is null until the
     * host first publishes one.
     */
    private Game inGame(String account) {
        control.loginPersistedAccounts(new String[] {account});
        Game game = game(control.slotOfAccount(account));
        await(() -> !logins.pending(game.slot) && control.snapshot(game.slot) != null
                && control.snapshot(game.slot).loginState() == LoginState.IN_GAME, account + " in game");
        return game;
    }

    @Test
    void theManagerOpensShowsAndClosesSlotsAndItsKeysComeFirst() {
        FleetHostApp.ManagerHost host = new FleetHostApp.ManagerHost(control, actions, presenter::snapshot);
        Game alice = inGame("alice");
        Game bob = inGame("bob");
        // One-element array so the toggle lambda can count calls.
        int[] toggles = {0};
        FleetHostApp.ManagerKeys keys = new FleetHostApp.ManagerKeys(() -> toggles[0]++, host);
        // The real input is restored in finally so the mock does not outlive this block.
        Input before = Gdx.input;
        boolean[] ctrl = {false};
        // Reports only CONTROL_LEFT as held, and only while ctrl[0] is set.
        Gdx.input = new MockInput() {
            @Override public boolean isKeyPressed(int key) { return ctrl[0] && key == Input.Keys.CONTROL_LEFT; }
        };
        try {
            assertTrue(keys.keyDown(Input.Keys.F4));
            assertEquals(1, toggles[0]);
            // Without Ctrl held the keys decline the digit, leaving it for the game.
            assertFalse(keys.keyDown(Input.Keys.NUM_2), "a digit alone is the game's");
            ctrl[0] = true;
            assertTrue(keys.keyDown(Input.Keys.NUM_2));
            await(() -> host.isActive(bob.slot) && !host.isActive(alice.slot), "Ctrl+2 shows bob");
        } finally {
            Gdx.input = before;
        }

        // Closing logs the session out through its port and then marks the slot closed.
        host.close(bob.slot);
        await(() -> !bob.loggedIn && !host.isOpen(bob.slot), "bob logged out");
        // The control plane's once-a-second tick (on the same thread) goes over the closed slot.
        CountDownLatch ticked = new CountDownLatch(1);
        // The countdown fires a second later on the same one-thread scheduler, so the test goes on
        // only after that scheduler has run for a second with bob's slot closed.
        linkScheduler.schedule(1_000L, ticked::countDown);
        await(() -> ticked.getCount() == 0, "a tick");
        // A slot opened with no account answers no status until its session publishes one.
        host.open(3);
        assertTrue(host.isOpen(3));
        assertEquals(InstanceRowModel.State.DISCONNECTED,
                InstanceRowModel.of(3, true, host.isActive(3), host.statusOf(3)).state);
        // Shown, it is alone and takes the keys; its name in the fleet UI binds no other slot.
        host.switchTo(3);
        await(() -> host.isActive(3), "slot 3 shown");
        // Switching to slot 3 did not reopen bob's closed slot.
        assertFalse(host.isOpen(bob.slot));
        // Reopening reuses bob's Game, whose saved token is still set, so startTokenLogin runs
        // again and the count reaches 2.
        host.open(bob.slot);
        await(() -> bob.loggedIn, "bob's saved login again");
        assertEquals(2, bob.logins);
        await(() -> control.slotOfAccount("bob") == bob.slot && control.configState(bob.slot) != null,
                "bob in his slot again, with his settings");
    }

    @Test
    void rescueReconnectsTheDroppedAndLogsInTheMissingMembersOfEveryPool() {
        // A second pool with carol alone, so the rescue must cover more than one pool.
        control.topology().putPool(new FleetPool("p2", "Tổ 2", List.of(new PoolSlot("carol", PartyRole.LEADER)),
                null, Schedule.EMPTY));
        Game alice = inGame("alice");
        Game carol = inGame("carol");
        // drop clears loggedIn while readTelemetry keeps reconnectExpected true, which the host
        // shows as RECONNECTING.
        carol.drop();
        alice.drop();
        await(() -> control.snapshot(alice.slot).loginState() == LoginState.RECONNECTING
                && control.snapshot(carol.slot).loginState() == LoginState.RECONNECTING, "both dropped");

        // valueOf throws if the enum has no constant of that name.
        actions.bulkCommand(BulkCommand.valueOf("RECONNECT_ALL_FAILED"));

        await(() -> alice.loggedIn && carol.loggedIn, "the dropped back in game");
        // Two logins for alice: the first from inGame, the second from the rescue.
        assertEquals(2, alice.logins);
        // Bob never had a slot; the rescue must give him one (a number above 0) and log him in.
        await(() -> control.slotOfAccount("bob") > 0 && game(control.slotOfAccount("bob")).loggedIn,
                "bob, in the pool without a session, logged in");
    }

    @Test
    void thePoolsLiveLogShowsItsNewestEventsFirst() {
        Game alice = inGame("alice");
        // Stamped a minute ahead so these twelve sort newer than the login events already logged:
        // times later+1 to later+12.
        long later = System.currentTimeMillis() + 60_000L;
        for (int i = 1; i <= 12; i++) {
            log.record(new FleetEvent("e" + i, later + i, alice.slot, FleetEvent.Kind.RULE, CommandOrigin.RULE,
                    null, "việc " + i));
        }
        // The card keeps ten events newest first: e12 down to e3, so e1 and e2 fall off.
        await(() -> presenter.snapshot() != null && presenter.snapshot().overview.groups.stream()
                .flatMap(g -> g.pools.stream()).anyMatch(card -> card.id.equals("p1")
                        && card.recentEvents.size() == 10 && card.recentEvents.get(0).text.equals("việc 12")
                        && card.recentEvents.get(9).text.equals("việc 3")),
                "the newest ten on the pool's live log, newest first");
    }

    @Test
    void theObservationServiceReadsTheHostsLogSnapshotsAndAlerts() {
        FleetObservationService observation = FleetHostApp.observationOf(control);
        Game alice = inGame("alice");
        assertEquals(LoginState.IN_GAME, observation.snapshotOfSlot(alice.slot).loginState());
        // Exactly one login.slot.start event of kind LOGIN for alice's slot.
        assertEquals(1, observation.queryEvents(FleetTraceQuery.Filter.builder()
                .slot(alice.slot).kind(FleetEvent.Kind.LOGIN).namePrefix("login.slot.start").build()).size());
        alice.drop();
        // The drop makes the host raise an alert that the observation service reports.
        await(() -> !observation.activeAlerts().isEmpty(), "the drop's alert");
    }

    @Test
    void theAccountsScreenPagesTwelveRowsAndTheOpenLinkDialogStaysShownToACallerWithNoModel() {
        // Adds pools p2 and p3 of six seats each, acc20 to acc25 and acc30 to acc35, which with
        // alice and bob makes 14 accounts.
        for (int p = 2; p <= 3; p++) {
            List<PoolSlot> seats = new ArrayList<>();
            for (int i = 0; i < 6; i++) seats.add(new PoolSlot("acc" + p + i, i == 0 ? PartyRole.LEADER : PartyRole.QUAT));
            control.topology().putPool(new FleetPool("p" + p, "Tổ " + p, seats, null, Schedule.EMPTY));
        }
        List<String> copied = new ArrayList<>();
        DefaultLinkScreens screens = new DefaultLinkScreens(control, new LinkHostActions() {
            @Override public void openUrl(String url) { }
            @Override public void copyText(String text) { copied.add(text); }
        }, () -> { }, "Máy test");
        // Page one holds 12: alice, bob, all of p2 and acc30 to acc33, leaving acc34 and acc35 for
        // page two.
        assertEquals(12, screens.accounts(null).accounts.size(), "14 accounts, the first 12");
        screens.pageAccounts(1);
        assertEquals(List.of("acc34", "acc35"),
                screens.accounts(null).accounts.stream().map(row -> row.accountId).toList());
        // Paging forward from the last page stays at 2/2 instead of moving past it.
        screens.pageAccounts(1);
        assertEquals("2/2", screens.accounts(null).pageText);
        // One step back from there gives 1/2, showing the page index was held at the last page.
        screens.pageAccounts(-1);
        assertEquals("1/2", screens.accounts(null).pageText, "back from past the last page");

        // The link request hits the throwing HTTP lambda, so the session ends on its failure
        // status while the dialog model stays available.
        screens.startBatchLink();
        await(() -> {
            LinkSessionModel shown = screens.link(null);
            return shown != null && "Không thể hoàn tất liên kết".equals(shown.statusText);
        }, "the offline link's end");
        assertNotNull(screens.link(null), "the dialog is still open");
        // copyText receives the endpoint's start URL, which the list captures.
        screens.copyLinkUrl();
        assertEquals(List.of("http://127.0.0.1:9/bat-dau"), copied);
    }

    /**
     * Polls every 5 ms for up to 10 seconds (10_000_000_000 ns), then fails naming what it waited
     * for; an interrupt also fails the test.
     */
    private static void await(BooleanSupplier condition, String what) {
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > deadline) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A game session that logs in with the token it saved, publishes its state on every tick and can drop. */
    final class Game implements NsoSession {
        final int slot;
        /**
         * Volatile because the tick threads, the ports and the test thread all read and write it.
         */
        volatile boolean loggedIn;
        /**
         * Counts each successful startTokenLogin; reopen and rescue tests check it.
         */
        volatile int logins;
        /**
         * Set by prepareSavedTokenLogin; while null, startTokenLogin refuses and nothing logs in.
         */
        private volatile String saved;
        /**
         * Installed by the host through the control port and run by the 5 ms loop.
         */
        private volatile Runnable tickHook;

        Game(int slot) {
            this.slot = slot;
            // The hook is read once into a local so the null check and the call see the same value
            // if the host replaces it meanwhile.
            threads.scheduleWithFixedDelay(() -> {
                Runnable hook = tickHook;
                if (hook != null) hook.run();
            }, 5, 5, TimeUnit.MILLISECONDS);
        }

        /**
         * Only loggedIn is cleared; the saved token stays, so a later token login succeeds.
         */
        void drop() {
            loggedIn = false;
        }

        private final SessionControlPort control = new SessionControlPort() {
            // Posted work runs at once on the caller's thread.
            @Override public void post(Runnable task) { task.run(); }
            @Override public void setTickHook(Runnable hook) { tickHook = hook; }
            // Character key and account id are null while logged out, so the host sees no account
            // on a dropped slot.
            @Override public String characterKey() { return loggedIn ? "char-" + saved : null; }
            @Override public String accountId() { return loggedIn ? saved : null; }
            @Override public Map<String, Object> readConfig() { return new HashMap<>(); }
            @Override public int configFingerprint() { return 1; }
            @Override public String applyPatch(Map<String, Object> changes) { return null; }
            @Override public String execute(AutoCommandType type, Map<String, String> args) { return null; }
            // Connected mirrors loggedIn and a reconnect is always expected; the reading succeeds
            // every time with fixed level and full health.
            @Override public boolean readTelemetry(GameReading r) {
                r.loggedIn = loggedIn;
                r.connected = loggedIn;
                r.reconnectExpected = true;
                r.accountName = saved == null ? "" : saved;
                r.characterName = loggedIn ? "Nhân vật " + saved : "";
                r.level = 10;
                r.hp = 100; r.maxHp = 100;
                return true;
            }
            @Override public InventorySnapshot readInventory(int slot, long minimumSequence) { return null; }
            @Override public void requestLogout() { loggedIn = false; }
        };

        private final SessionLoginPort login = new SessionLoginPort() {
            // SUCCESS while logged in, IDLE otherwise; the result code follows the same split.
            @Override public int state() { return loggedIn ? STATE_SUCCESS : STATE_IDLE; }
            @Override public int lastResult() { return loggedIn ? 0 : RESULT_NONE; }
            @Override public void post(Runnable work) { work.run(); }
            @Override public void prepareSavedTokenLogin(String name) { saved = name; }
            // Ticket logins are always refused, so only the saved-token path can log a Game in.
            @Override public boolean startTicketLogin(String ticket, String username, boolean keep) { return false; }
            @Override public boolean startTokenLogin() {
                if (saved == null) return false;
                logins++;
                loggedIn = true;
                return true;
            }
        };

        @Override public void boot(SessionContext context) { }
        @Override public ApplicationListener listener() { return new ApplicationAdapter() { }; }
        @Override public InputProcessor input() { return null; }
        /** None until the session has logged in once, as a session whose probe has not run yet. */
        @Override public SessionStatus status() {
            return logins == 0 ? null : new SessionStatus(loggedIn, loggedIn, saved, "", "", 60);
        }
        @Override public void setVisible(boolean visible) { }
        @Override public void drainReaper() { }
        /**
         * Clears loggedIn and runs the callback at once, as if the logout had already been sent.
         */
        @Override public void requestLogout(Runnable afterSend) {
            loggedIn = false;
            if (afterSend != null) afterSend.run();
        }
        @Override public void releaseHeldKeys() { }
        @Override public void handleBackKey() { }
        @Override public SessionControlPort controlPort() { return control; }
        @Override public SessionLoginPort loginPort() { return login; }
    }
}
