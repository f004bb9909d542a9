/*
 * Builds the whole host object graph in a temporary dir for fleet tests: an event log under
 * fleet-events, an in-process transport feeding it, a kernel whose slots are bound to scripted
 * Game sessions, a login coordinator on its own daemon thread, and a control plane over all of
 * them. Time comes from one AtomicLong that tests move with at, while link tasks wait in
 * ManualScheduler until runAll. loginInGame chains what a test needs before it can drive a slot:
 * request the login, wait for it, run the slot's tick hook so it publishes, then wait until the
 * control plane holds its config.
 */
package xyz.torravia.multi.fleet;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.InputProcessor;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import xyz.torravia.multi.NsoSession;
import xyz.torravia.multi.SessionContext;
import xyz.torravia.multi.SessionStatus;
import xyz.torravia.multi.control.AutoCommandType;
import xyz.torravia.multi.control.HostCredentialVault;
import xyz.torravia.multi.control.InventorySnapshot;
import xyz.torravia.multi.kernel.InProcessControlTransport;
import xyz.torravia.multi.kernel.LoginScheduler;
import xyz.torravia.multi.kernel.SessionControlPort;
import xyz.torravia.multi.kernel.SessionLoginPort;
import xyz.torravia.multi.kernel.StagedSessionHostKernel;
import xyz.torravia.multi.kernel.StaggeredLoginCoordinator;
import xyz.torravia.multi.link.DeviceLinkClientInfo;
import xyz.torravia.multi.link.LinkEndpoint;
import xyz.torravia.multi.link.LinkHttp;
import xyz.torravia.multi.link.LinkScheduler;
import xyz.torravia.multi.telemetry.GameReading;
import xyz.torravia.multi.telemetry.TelemetryEventSink;

/**
 * The host graph as the launcher joins it (event log, in-process transport, kernel, login
 * coordinator, control plane), over a scripted game session per slot, a hand-driven link
 * scheduler and a frozen clock. Slots open on the calling thread in place of the GL thread.
 */
final class FleetRig implements AutoCloseable {

    /**
     * All clocks and schedules in the rig read time in UTC.
     */
    static final ZoneId ZONE = ZoneOffset.UTC;

    final Path dir;
    /**
     * Frozen clock starting at 08:00 UTC, shared by the log, transport, login scheduler and
     * control plane. It moves only when a test calls at or sets it.
     */
    final AtomicLong now = new AtomicLong(Instant.parse("2024-03-04T08:00:00Z").toEpochMilli());
    final FleetEventLog log;
    final InProcessControlTransport transport;
    final StagedSessionHostKernel kernel;
    /**
     * Logins run on one daemon thread, so a stuck task cannot keep the JVM alive; close shuts the
     * thread down.
     */
    final ScheduledExecutorService loginThread = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "test-logins");
        t.setDaemon(true);
        return t;
    });
    final StaggeredLoginCoordinator logins;
    /**
     * Link work queues here and runs only when a test calls runAll.
     */
    final ManualScheduler linkScheduler = new ManualScheduler();
    /**
     * Scripted sessions by slot, created lazily by game.
     */
    final Map<Integer, Game> games = new HashMap<>();
    /**
     * Not final, so a test can swap in another plane built by open over the same kernel.
     */
    FleetControlPlane control;

    /**
     * Default rig: no credential vault, and an HTTP stub whose every call throws IOException, so
     * any link request fails as if offline.
     */
    FleetRig(Path dir) {
        this(dir, null, (method, url, bearer, body) -> {
            throw new IOException("offline");
        });
    }

    FleetRig(Path dir, HostCredentialVault vault, LinkHttp http) {
        this.dir = dir;
        // Events go under fleet-events in the rig dir and are stamped by the frozen clock.
        log = new FleetEventLog(dir.resolve("fleet-events"), now::get, ZONE);
        // The transport writes its events to the same log and sends telemetry nowhere.
        transport = new InProcessControlTransport(now::get, log, TelemetryEventSink.NONE);
        // Each kernel slot is backed by the rig's Game for that slot, with its own slot-N
        // directory.
        kernel = new StagedSessionHostKernel(3, transport.binding(slot -> game(slot)),
                slot -> dir.resolve("slot-" + slot), transport, System::nanoTime, 16_600_000L);
        kernel.setEventSink(log);
        // The coordinator fetches each slot's login port from the kernel and schedules on
        // loginThread against the frozen clock, with zero jitter and no listener.
        logins = new StaggeredLoginCoordinator(slot -> kernel.session(slot).loginPort(),
                LoginScheduler.of(loginThread, now::get), () -> 0, log, null);
        // Built last, because it takes the kernel, transport, coordinator and log made above.
        control = open(vault, http);
    }

    /** A control plane over this rig's kernel and data dir. */
    FleetControlPlane open(HostCredentialVault vault, LinkHttp http) {
        // Runnable::run makes the control plane's executor run work inline on the caller. The link
        // endpoint is only reached through the given http.
        return new FleetControlPlane(kernel, transport, logins, log, dir,
                LinkEndpoint.of("http://127.0.0.1:9"), http, linkScheduler,
                new DeviceLinkClientInfo("linux", "1.0.0"), "Máy test", vault, Runnable::run, now::get, ZONE);
    }

    /**
     * Synchronized because games is a plain HashMap reached both from the kernel's binding and
     * from test code. The first call for a slot creates its Game; later calls return the same one.
     */
    synchronized Game game(int slot) {
        return games.computeIfAbsent(slot, Game::new);
    }

    /**
     * Sets the frozen clock to the parsed instant; it can move backwards as well as forwards.
     */
    void at(String isoInstant) {
        now.set(Instant.parse(isoInstant).toEpochMilli());
    }

    /** Logs the account in through the control plane and waits until its config reached it. */
    Game loginInGame(String account) {
        // Login runs on loginThread, so the slot is looked up here and its Game is polled below.
        control.loginPersistedAccounts(new String[] {account});
        int slot = control.slotOfAccount(account);
        Game game = game(slot);
        await(() -> game.loggedIn, "login of " + account);
        // Runs only after loggedIn is seen, so the control plane receives a snapshot of a
        // logged-in slot.
        game.publish();
        // A config state and a character key must both exist before tests read or patch the slot's
        // settings.
        await(() -> control.configState(slot) != null && control.characterKeyOfSlot(slot) != null,
                "config of " + account);
        return game;
    }

    /**
     * Polls every 5 ms for at most 5 s of System.nanoTime, so the frozen clock never affects the
     * timeout. On interrupt it restores the flag and fails.
     */
    static void await(BooleanSupplier condition, String what) {
        long deadline = System.nanoTime() + 5_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > deadline) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    @Override
    public void close() {
        // The coordinator stops before its thread is shut down. The log closes last because the
        // coordinator, kernel and transport all write to it.
        logins.close();
        loginThread.shutdownNow();
        log.close();
    }

    /** Link scheduler driven by the test: tasks wait until {@link #runAll} and never run on their own. */
    static final class ManualScheduler implements LinkScheduler {
        /**
         * Guarded by the scheduler's monitor. schedule ignores delayMs, so the order in which
         * tasks were scheduled is the only order they run in.
         */
        private final List<Runnable> tasks = new ArrayList<>();

        @Override
        public synchronized Handle schedule(long delayMs, Runnable task) {
            tasks.add(task);
            // Cancelling removes the task only if runAll has not yet taken it; after that the call
            // has no effect.
            return () -> {
                synchronized (ManualScheduler.this) {
                    tasks.remove(task);
                }
            };
        }

        @Override
        public long nowMs() {
            // Wall-clock time, not the rig's frozen clock.
            return System.currentTimeMillis();
        }

        /** Runs what is queued now (tasks queued meanwhile wait for the next call). */
        void runAll() {
            List<Runnable> batch;
            synchronized (this) {
                // Tasks are copied and cleared under the lock, then run outside it. A task that
                // schedules another therefore neither deadlocks nor runs the new one in this pass.
                batch = new ArrayList<>(tasks);
                tasks.clear();
            }
            for (Runnable task : batch) task.run();
        }
    }

    /** One scripted game session: it logs in with a saved token, holds a config and obeys commands. */
    final class Game implements NsoSession {
        final int slot;
        /**
         * Volatile: written by the login thread and by tests, read by the kernel and the control
         * plane.
         */
        volatile boolean loggedIn;
        volatile String account;
        /**
         * Free bag slots reported in telemetry, out of a capacity of 30; tests lower it to trigger
         * bag rules.
         */
        volatile int bagFree = 20;
        /**
         * Starts with the first default profile's values and is wrapped in a synchronized map,
         * because patches and reads can arrive from different threads.
         */
        final Map<String, Object> config = Collections.synchronizedMap(
                new LinkedHashMap<>(AutoDefaults.defaultProfiles().get(0).values()));
        /**
         * Starts at 1 and goes up by one for each applied patch.
         */
        volatile int fingerprint = 1;
        /**
         * Thread-safe records of each command and patch the game received, in arrival order, for
         * assertions.
         */
        final List<AutoCommandType> executed = new CopyOnWriteArrayList<>();
        final List<Map<String, Object>> patches = new CopyOnWriteArrayList<>();
        /**
         * Set by the kernel through the control port and run by publish.
         */
        private volatile Runnable tickHook;
        /**
         * Account named by prepareSavedTokenLogin and used by startTokenLogin.
         */
        private volatile String prepared;

        Game(int slot) {
            this.slot = slot;
        }

        /** Runs the slot's control tick until it publishes a snapshot. */
        void publish() {
            // Runs the hook twelve times in a row. setTickHook must have been called first, or the
            // null hook throws.
            for (int i = 0; i < 12; i++) tickHook.run();
        }

        private final SessionControlPort port = new SessionControlPort() {
            // Work posted to the game runs at once, on the caller.
            @Override public void post(Runnable task) { task.run(); }
            @Override public void setTickHook(Runnable hook) { tickHook = hook; }
            // The character key is "char-" plus the account, e.g. "char-acc1", so settings keyed
            // that way reach this slot; it is null while logged out.
            @Override public String characterKey() { return loggedIn ? "char-" + account : null; }
            @Override public String accountId() { return loggedIn ? account : null; }
            @Override public Map<String, Object> readConfig() {
                synchronized (config) {
                    // Returns a copy taken under the map's lock, so a caller never sees a patch
                    // half applied.
                    return new LinkedHashMap<>(config);
                }
            }
            @Override public int configFingerprint() { return fingerprint; }
            // Records the patch, merges it into config and bumps the fingerprint; it always
            // returns null.
            @Override public String applyPatch(Map<String, Object> changes) {
                patches.add(changes);
                config.putAll(changes);
                fingerprint++;
                return null;
            }
            @Override public String execute(AutoCommandType type, Map<String, String> args) {
                executed.add(type);
                return null;
            }
            // Fixed reading: HP 900 of 1000 is 90 percent, and map 22, zone 3 at 140,260 matches
            // the anchor used by the settings tests. Free bag slots follow bagFree.
            @Override public boolean readTelemetry(GameReading r) {
                r.loggedIn = loggedIn;
                r.connected = loggedIn;
                r.accountName = loggedIn ? account : "";
                r.characterName = loggedIn ? "Nhân vật " + account : "";
                r.classId = 1;
                r.level = 35;
                r.hp = 900; r.maxHp = 1000; r.mp = 400; r.maxMp = 500;
                r.mapId = 22; r.zoneId = 3; r.x = 140; r.y = 260;
                r.mapName = "Làng Tone";
                r.bagFreeSlots = bagFree;
                r.bagCapacity = 30;
                return true;
            }
            @Override public InventorySnapshot readInventory(int slot, long minimumSequence) { return null; }
            @Override public void requestLogout() { loggedIn = false; }
        };

        private final SessionLoginPort login = new SessionLoginPort() {
            // Reports success once logged in and idle otherwise.
            @Override public int state() { return loggedIn ? STATE_SUCCESS : STATE_IDLE; }
            @Override public int lastResult() { return loggedIn ? 0 : RESULT_NONE; }
            @Override public void post(Runnable work) { work.run(); }
            @Override public void prepareSavedTokenLogin(String name) { prepared = name; }
            // A ticket login succeeds at once as the given username; the ticket and keep flag are
            // not used.
            @Override public boolean startTicketLogin(String ticket, String username, boolean keep) {
                account = username;
                loggedIn = true;
                return true;
            }
            @Override public boolean startTokenLogin() {
                // A token login fails when no name was prepared; otherwise it logs in as that
                // name.
                if (prepared == null) return false;
                account = prepared;
                loggedIn = true;
                return true;
            }
        };

        @Override public void boot(SessionContext context) { }
        @Override public ApplicationListener listener() { return new ApplicationAdapter() { }; }
        @Override public InputProcessor input() { return null; }
        @Override public SessionStatus status() {
            return new SessionStatus(loggedIn, loggedIn, account, "", "", 60);
        }
        @Override public void setVisible(boolean visible) { }
        @Override public void drainReaper() { }
        /**
         * Logs out, then runs the callback if one was given.
         */
        @Override public void requestLogout(Runnable afterSend) {
            loggedIn = false;
            if (afterSend != null) afterSend.run();
        }
        @Override public void releaseHeldKeys() { }
        @Override public void handleBackKey() { }
        @Override public SessionControlPort controlPort() { return port; }
        @Override public SessionLoginPort loginPort() { return login; }
    }
}
