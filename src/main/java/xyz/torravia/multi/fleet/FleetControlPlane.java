package xyz.torravia.multi.fleet;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.LongSupplier;

import xyz.torravia.multi.NsoSession;
import xyz.torravia.multi.control.AlertCause;
import xyz.torravia.multi.control.AlertEvent;
import xyz.torravia.multi.control.AutoConfigState;
import xyz.torravia.multi.control.CommandOrigin;
import xyz.torravia.multi.control.ControlListener;
import xyz.torravia.multi.control.FleetEvent;
import xyz.torravia.multi.control.FleetModel;
import xyz.torravia.multi.control.HostCredentialVault;
import xyz.torravia.multi.control.LoginState;
import xyz.torravia.multi.control.SessionTelemetrySnapshot;
import xyz.torravia.multi.control.SlotIdentity;
import xyz.torravia.multi.kernel.InProcessControlTransport;
import xyz.torravia.multi.kernel.LoginPlan;
import xyz.torravia.multi.kernel.SessionLoginPort;
import xyz.torravia.multi.kernel.StagedSessionHostKernel;
import xyz.torravia.multi.kernel.StaggeredLoginCoordinator;
import xyz.torravia.multi.link.ConfigConflict;
import xyz.torravia.multi.link.ConfigSync;
import xyz.torravia.multi.link.DeviceAccountStatus;
import xyz.torravia.multi.link.DeviceAccountsClient;
import xyz.torravia.multi.link.DeviceAccountsStatus;
import xyz.torravia.multi.link.DeviceKey;
import xyz.torravia.multi.link.DeviceLinkClient;
import xyz.torravia.multi.link.DeviceLinkClientInfo;
import xyz.torravia.multi.link.FleetAccessToken;
import xyz.torravia.multi.link.FleetStatus;
import xyz.torravia.multi.link.FleetStatusClient;
import xyz.torravia.multi.link.LinkEndpoint;
import xyz.torravia.multi.link.LinkException;
import xyz.torravia.multi.link.LinkHttp;
import xyz.torravia.multi.link.LinkScheduler;
import xyz.torravia.multi.link.RemoteConfig;
import xyz.torravia.multi.link.StatusPoller;
import xyz.torravia.multi.link.TokenSource;
import xyz.torravia.multi.link.WebUserStatus;

/**
 * The fleet orchestrator the UI talks to. It owns the topology (saved under the data dir through
 * {@link FleetConfigCodec} and synced with the web), keeps the slot ↔ account ↔ character ↔
 * player-id maps, answers as the {@link FleetModel} and the {@link FleetSlots}, opens slots and
 * hands their logins to the {@link StaggeredLoginCoordinator}, ticks the {@link ScheduleRunner},
 * feeds the {@link ReactiveRuleEngine}, publishes leader positions on the {@link PartyBlackboard},
 * and builds the link services.
 *
 * <p>Vault layout (shared with the staging seed): {@code "<playerId>"} → the account's device
 * token, {@code "name:<account>"} → its player id; a slot keeps a token under
 * {@code "token:<account>"} while its player id is unknown.
 *
 * <p>Threads: kernel events arrive on the kernel's dispatch thread, the tick and link work on the
 * link scheduler, UI calls on the presenter's action thread; slot opening and closing go through
 * the GL executor. Shared maps are guarded by {@link #lock}.
 */
public final class FleetControlPlane implements FleetModel, FleetSlots, ReconnectRequests, TokenSource,
        LoginPlan.BatchAcknowledgement {

    /** The topology document under the data dir. */
    static final String CONFIG_FILE = "fleet-config.json";
    /**
     * These also live under the data dir: the device key, the config sync state, and the linking
     * owner's e-mail.
     */
    static final String DEVICE_KEY_FILE = "device-key.properties";
    static final String SYNC_STATE_FILE = "fleet-config-sync.properties";
    static final String LINK_FILE = "fleet-link.properties";
    /** How often snapshots are read, rules fed, leaders published and schedules ticked. */
    static final long TICK_MS = 1_000L;
    /** A leader position older than this no longer counts on the blackboard. */
    static final long LEADER_MAX_AGE_MS = 30_000L;

    private static final String NAME_PREFIX = "name:";
    private static final String TOKEN_PREFIX = "token:";

    /** Whether the link services could be built. */
    public static final class LinkStatus {
        /**
         * These are the only two instances; callers read available().
         */
        private static final LinkStatus AVAILABLE = new LinkStatus(true);
        private static final LinkStatus UNAVAILABLE = new LinkStatus(false);

        private final boolean available;

        private LinkStatus(boolean available) {
            this.available = available;
        }

        public boolean available() {
            return available;
        }
    }

    /** The web-facing services, built once over this device's key. */
    public static final class LinkServices {
        private final DeviceKey key;
        private final FleetAccessToken token;
        private final FleetStatusClient fleetStatus;
        private final StatusPoller statusPoller;
        private final DeviceLinkClient deviceLink;
        private final ConfigSync configSync;

        private LinkServices(DeviceKey key, FleetAccessToken token, FleetStatusClient fleetStatus,
                             StatusPoller statusPoller, DeviceLinkClient deviceLink, ConfigSync configSync) {
            this.key = key;
            this.token = token;
            this.fleetStatus = fleetStatus;
            this.statusPoller = statusPoller;
            this.deviceLink = deviceLink;
            this.configSync = configSync;
        }

        /** The fleet access token (the bearer of the diagnostics push). */
        public FleetAccessToken token() {
            return token;
        }

        public StatusPoller statusPoller() {
            return statusPoller;
        }

        public ConfigSync configSync() {
            return configSync;
        }
    }

    private final StagedSessionHostKernel kernel;
    private final InProcessControlTransport transport;
    private final StaggeredLoginCoordinator logins;
    private final FleetEventLog eventLog;
    private final Path dataDir;
    private final LinkEndpoint endpoint;
    private final LinkScheduler scheduler;
    private final HostCredentialVault vault;
    private final Executor glExecutor;
    private final LongSupplier clock;
    private final ZoneId zone;

    private final FleetTopology topology = new FleetTopology();
    private final HostAutoCharSettingsStore settings;
    private final PartyBlackboard blackboard = new PartyBlackboard(null, LEADER_MAX_AGE_MS);
    private final ScheduleRunner schedules;
    private final ReactiveRuleEngine rules;

    /**
     * lock guards the maps below and raisedDay. Kernel, link and UI threads all reach them.
     */
    private final Object lock = new Object();
    /**
     * The slot-to-account binding outlives the session. onSlotCleared keeps it, so the account
     * gets the same slot back; only closeLogin frees it.
     */
    private final Map<Integer, String> accountOfSlot = new HashMap<>();
    private final Map<Integer, String> characterOfSlot = new HashMap<>();
    private final Map<Integer, AutoConfigState> configStates = new HashMap<>();
    /**
     * playerOfAccount and accountOfPlayer are kept as inverses. Every put into one drops the stale
     * entry from the other.
     */
    private final Map<String, Integer> playerOfAccount = new HashMap<>();
    private final Map<Integer, String> accountOfPlayer = new HashMap<>();
    /**
     * The last snapshot read per open slot. tick compares by reference to find new ones.
     */
    private final Map<Integer, SessionTelemetrySnapshot> seen = new HashMap<>();
    private final Map<AlertCause, Integer> raisedToday = new EnumMap<>(AlertCause.class);
    private LocalDate raisedDay;

    /**
     * The views compare these counters to know when to rebuild.
     */
    private final AtomicLong modelVersion = new AtomicLong();
    private final AtomicLong identityVersion = new AtomicLong();
    /**
     * saveLock serialises the topology writes and the one-time start of the linked services.
     */
    private final Object saveLock = new Object();
    private long savedTopologyVersion = -1;

    private final LinkServices services;
    /**
     * This is the build failure that linkServices() rethrows while services is null.
     */
    private final LinkException servicesFailure;
    /**
     * These are read and written without the lock, hence volatile.
     */
    private volatile boolean linkedStarted;
    private volatile FleetStatus fleetStatus;
    private volatile String ownerEmail;
    private volatile DeviceLinkClient.Session linkSession;

    /**
     * Builds the control plane over what the launcher has made, loads the saved topology (seeding
     * the defaults into an empty one), registers with the kernel, builds the link services, and
     * starts its once-a-second tick on {@code scheduler}.
     *
     * @param kernel      the session kernel, built over {@code transport}
     * @param transport   the in-process control plane (read for the active alerts)
     * @param logins      the staggered login coordinator over the kernel's login ports
     * @param eventLog    the fleet event log
     * @param dataDir     the host data dir (topology, device key, sync state, link owner)
     * @param endpoint    the web and API addresses
     * @param http        the HTTP client of the link services
     * @param scheduler   runs the tick and all link work
     * @param clientInfo  platform and version sent when a link session opens
     * @param deviceLabel this device's label on the web
     * @param vault       the credential vault, or null when none is available
     * @param glExecutor  runs kernel slot opening and closing on the GL thread
     * @param clock       epoch millis
     * @param zone        the zone schedules and daily counters are read in
     */
    public FleetControlPlane(StagedSessionHostKernel kernel, InProcessControlTransport transport,
                             StaggeredLoginCoordinator logins, FleetEventLog eventLog, Path dataDir,
                             LinkEndpoint endpoint, LinkHttp http, LinkScheduler scheduler,
                             DeviceLinkClientInfo clientInfo, String deviceLabel,
                             HostCredentialVault vault, Executor glExecutor, LongSupplier clock,
                             ZoneId zone) {
        // vault and deviceLabel may be null; every other collaborator is required.
        if (kernel == null || transport == null || logins == null || eventLog == null || dataDir == null
                || endpoint == null || http == null || scheduler == null || clientInfo == null
                || glExecutor == null || clock == null || zone == null) {
            throw new IllegalArgumentException("control plane collaborators are required");
        }
        this.kernel = kernel;
        this.transport = transport;
        this.logins = logins;
        this.eventLog = eventLog;
        this.dataDir = dataDir;
        this.endpoint = endpoint;
        this.scheduler = scheduler;
        this.vault = vault;
        this.glExecutor = glExecutor;
        this.clock = clock;
        this.zone = zone;
        // These are handed the topology object itself. loadTopology below replaces its content,
        // not the object.
        this.settings = new HostAutoCharSettingsStore(topology, this, this, clock, zone);
        this.schedules = new ScheduleRunner(topology, settings, this, this, kernel, eventLog, zone);
        this.rules = new ReactiveRuleEngine(kernel, topology, this, eventLog, clock, this);

        // The load comes first, so the defaults are seeded only when no saved document filled the
        // topology.
        loadTopology();
        AutoDefaults.seedIfEmpty(topology);
        loadOwnerEmail();
        loadNamesFromVault();

        LinkServices built = null;
        LinkException failure = null;
        // A failed build is recorded, not thrown. The control plane runs without the web, and
        // linkServices() reports the failure later.
        try {
            built = buildLinkServices(http, clientInfo, deviceLabel);
        } catch (LinkException e) {
            failure = e;
            record(FleetEvent.Kind.LINK, "link.services.unavailable", "WARN", "FAILED",
                    "Không dựng được dịch vụ liên kết web (" + e.kind() + ")");
        }
        this.services = built;
        this.servicesFailure = failure;

        // This writes the loaded or seeded document once. linkedStarted is still false, so nothing
        // is pushed to the web here.
        saveTopology();
        // The listener is added after the first save, so each later topology change saves again.
        topology.addListener(this::saveTopology);
        kernel.addListener(new Events());
        kernel.addListener(rules);
        // This starts only when the device key is already bound to a web account; otherwise a link
        // confirm starts it.
        startLinkedServices();
        scheduleTick();
    }

    // ---- accessors ------------------------------------------------------------

    public FleetTopology topology() { return topology; }
    public FleetModel model() { return this; }
    public StagedSessionHostKernel kernel() { return kernel; }
    public HostAutoCharSettingsStore settings() { return settings; }
    public FleetEventLog eventLog() { return eventLog; }
    public PartyBlackboard blackboard() { return blackboard; }
    public FleetSlots slotAssignments() { return this; }

    /** The slot the account is bound to, or 0. */
    public int slotOfAccount(String accountId) {
        return slotOf(accountId);
    }

    public String characterKeyOfSlot(int slot) {
        return characterKeyOf(slot);
    }

    /** The local account of a web player id, or null. */
    public String accountOfPlayer(int playerId) {
        synchronized (lock) {
            return accountOfPlayer.get(playerId);
        }
    }

    /** The web player id of a local account, or 0. */
    public int playerIdOf(String accountId) {
        synchronized (lock) {
            Integer id = accountId == null ? null : playerOfAccount.get(accountId);
            return id == null ? 0 : id;
        }
    }

    /** How many times today an alert of this cause was raised (and handled without the user). */
    public int quietHandledCount(AlertCause cause) {
        synchronized (lock) {
            rollDay();
            Integer n = raisedToday.get(cause);
            return n == null ? 0 : n;
        }
    }

    /** Bumped whenever the player ↔ account map, the device key binding or the owner changes. */
    public long linkIdentityVersion() {
        return identityVersion.get();
    }

    public String fleetWebBase() {
        return endpoint.webBase();
    }

    /** The masked e-mail of the web account this device was last linked by, or null. */
    public String deviceOwnerEmail() {
        return ownerEmail;
    }

    public FleetStatus fleetStatus() {
        return fleetStatus;
    }

    // ---- FleetModel -----------------------------------------------------------

    @Override
    public int[] openSlots() {
        // Slots run from 1 to capacity. With capacity 4 and slots 1 and 3 open, the result is [1,
        // 3].
        int[] open = new int[kernel.capacity()];
        int n = 0;
        for (int slot = 1; slot <= kernel.capacity(); slot++) {
            if (kernel.isOpen(slot)) open[n++] = slot;
        }
        return Arrays.copyOf(open, n);
    }

    /** Never null: a slot without a session reads as an empty snapshot. */
    @Override
    public SessionTelemetrySnapshot snapshot(int slot) {
        return kernel.snapshot(slot);
    }

    @Override
    public List<AlertEvent> activeAlerts() {
        return transport.activeAlerts();
    }

    @Override
    public AutoConfigState configState(int slot) {
        synchronized (lock) {
            return configStates.get(slot);
        }
    }

    @Override
    public long version() {
        return modelVersion.get();
    }

    // ---- FleetSlots -----------------------------------------------------------

    @Override
    public int slotOf(String accountId) {
        if (accountId == null) return 0;
        synchronized (lock) {
            for (Map.Entry<Integer, String> e : accountOfSlot.entrySet()) {
                if (accountId.equals(e.getValue())) return e.getKey();
            }
            return 0;
        }
    }

    @Override
    public String accountOf(int slot) {
        synchronized (lock) {
            return accountOfSlot.get(slot);
        }
    }

    @Override
    public String characterKeyOf(int slot) {
        synchronized (lock) {
            return characterOfSlot.get(slot);
        }
    }

    // ---- TokenSource ----------------------------------------------------------

    /** The device token of every account the vault holds, read afresh. */
    @Override
    public List<PlayerToken> tokens() {
        // The vault is read again so that names stored since the last read get their tokens.
        loadNamesFromVault();
        List<PlayerToken> out = new ArrayList<>();
        if (vault == null) return out;
        List<Integer> ids;
        synchronized (lock) {
            ids = new ArrayList<>(accountOfPlayer.keySet());
        }
        // Sorting the ids keeps the token order the same from call to call.
        Collections.sort(ids);
        for (int id : ids) {
            String token = vault.load(Integer.toString(id));
            // Ids whose token entry is missing or empty are left out.
            if (token != null && !token.isEmpty()) out.add(new PlayerToken(id, token));
        }
        return out;
    }

    // ---- topology -------------------------------------------------------------

    /**
     * After a topology edit: saves the document (and hands it to the config sync) and moves the
     * model version so every view rebuilds.
     */
    public void refresh() {
        saveTopology();
        modelVersion.incrementAndGet();
    }

    private void loadTopology() {
        Path file = dataDir.resolve(CONFIG_FILE);
        // Without a file the topology stays empty, and the constructor seeds it.
        if (!Files.exists(file)) return;
        try {
            String doc = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
            topology.replaceAll(FleetConfigCodec.decode(doc));
        } catch (IOException | FleetConfigFormatException e) {
            // The unreadable document is set aside rather than overwritten by the defaults.
            try {
                // REPLACE_EXISTING means only the latest unreadable document is kept as .bad.
                Files.move(file, dataDir.resolve(CONFIG_FILE + ".bad"), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ignored) {
                // It stays where it is; the next save replaces it.
            }
            record(FleetEvent.Kind.TOPOLOGY, "topology.load.failed", "WARN", "FAILED",
                    "Không đọc được cấu hình đội đã lưu, dùng cấu hình mặc định");
        }
    }

    /** Writes the document when the topology moved since the last save. */
    private void saveTopology() {
        String doc;
        synchronized (saveLock) {
            long version = topology.version();
            // The version check sits inside saveLock, so two callers never write the same version
            // twice. An unchanged topology is neither written nor pushed.
            if (version == savedTopologyVersion) return;
            doc = FleetConfigCodec.encode(topology.snapshot());
            try {
                writeAtomically(dataDir.resolve(CONFIG_FILE), doc);
                // The saved version moves only after a successful write, so a failed write is
                // tried again on the next save.
                savedTopologyVersion = version;
            } catch (IOException e) {
                record(FleetEvent.Kind.TOPOLOGY, "topology.save.failed", "WARN", "FAILED",
                        "Không lưu được cấu hình đội (" + e.getClass().getSimpleName() + ")");
            }
        }
        // The push happens outside saveLock. It happens even when the disk write failed, because
        // doc is already built.
        if (linkedStarted) services.configSync.localChanged(doc);
    }

    /** The web's document replaces the local topology. */
    private void applyRemote(RemoteConfig remote) {
        try {
            // A document that fails to decode leaves the local topology as it was.
            topology.replaceAll(FleetConfigCodec.decode(remote.docJson()));
            record(FleetEvent.Kind.TOPOLOGY, "topology.remote.applied", "INFO", "OK",
                    "Đã nhận cấu hình đội từ web (bản " + remote.revision() + ")");
        } catch (FleetConfigFormatException e) {
            record(FleetEvent.Kind.TOPOLOGY, "topology.remote.rejected", "WARN", "FAILED",
                    "Cấu hình đội trên web không đọc được (bản " + remote.revision() + ")");
        }
    }

    // ---- tick -----------------------------------------------------------------

    private void scheduleTick() {
        // Each tick schedules the next in finally. A throwing tick does not end the chain, and
        // ticks never overlap.
        scheduler.schedule(TICK_MS, () -> {
            try {
                tick();
            } finally {
                scheduleTick();
            }
        });
    }

    /**
     * Reads every open slot's snapshot: a new one feeds the rule engine and, for a pool leader,
     * the blackboard. A slot that closed keeps its bindings for its session opened again. Then the
     * schedules advance.
     */
    void tick() {
        // A single now serves the rules, the blackboard and the schedules of this tick.
        long now = clock.getAsLong();
        boolean changed = false;
        Map<Integer, SessionTelemetrySnapshot> fresh = new HashMap<>();
        synchronized (lock) {
            for (int slot = 1; slot <= kernel.capacity(); slot++) {
                if (!kernel.isOpen(slot)) {
                    // A closed slot loses its snapshot, so the first snapshot of a reopened
                    // session counts as new.
                    if (seen.remove(slot) != null) changed = true;
                    continue;
                }
                SessionTelemetrySnapshot snapshot = kernel.snapshot(slot);
                // This is a reference comparison: only a different snapshot object counts as
                // fresh.
                if (seen.put(slot, snapshot) != snapshot) {
                    fresh.put(slot, snapshot);
                    changed = true;
                }
            }
        }
        // The rules are fed after the lock is released, since their actions call back into
        // reconnect, which takes it.
        for (SessionTelemetrySnapshot snapshot : fresh.values()) {
            rules.evaluate(snapshot);
        }
        publishLeaders(now, fresh);
        schedules.tick(now);
        // The model version moves only when a snapshot changed or a slot closed.
        if (changed) modelVersion.incrementAndGet();
    }

    /** Publishes, per pool, where its in-game leader stands, from a snapshot new this tick. */
    private void publishLeaders(long now, Map<Integer, SessionTelemetrySnapshot> fresh) {
        for (FleetPool pool : topology.snapshot().pools()) {
            for (PoolSlot seat : pool.slots()) {
                if (seat.role() != PartyRole.LEADER) continue;
                // An unbound account gives slot 0, which is never a key of fresh, so it publishes
                // nothing.
                SessionTelemetrySnapshot s = fresh.get(slotOf(seat.accountId()));
                // Only an in-game leader with a map id of 0 or more is published.
                if (s != null && s.loginState() == LoginState.IN_GAME && s.mapId() >= 0) {
                    blackboard.publish(pool.id(), new LeaderPosition(s.mapId(), s.zoneId(), s.x(), s.y(), now));
                }
            }
        }
    }

    /** Kernel control events, on the kernel's dispatch thread. */
    private final class Events implements ControlListener {
        @Override
        public void onConfigState(AutoConfigState state) {
            synchronized (lock) {
                configStates.put(state.slot(), state);
            }
            modelVersion.incrementAndGet();
        }

        @Override
        public void onSlotIdentity(SlotIdentity identity) {
            synchronized (lock) {
                // An account sits in one slot only: a stale binding elsewhere is dropped.
                accountOfSlot.values().remove(identity.accountId());
                // values().remove drops one matching binding, which is enough while each account
                // sits in one slot.
                accountOfSlot.put(identity.slot(), identity.accountId());
                characterOfSlot.put(identity.slot(), identity.characterKey());
            }
            modelVersion.incrementAndGet();
        }

        @Override
        public void onSlotCleared(int slot) {
            // The account binding stays, so the account's next login reuses this slot.
            synchronized (lock) {
                characterOfSlot.remove(slot);
                configStates.remove(slot);
            }
            modelVersion.incrementAndGet();
        }

        @Override
        public void onAlert(AlertEvent alert) {
            // Only raising events are counted. A clearing event just moves the version.
            if (alert.active()) {
                synchronized (lock) {
                    rollDay();
                    raisedToday.merge(alert.cause(), 1, Integer::sum);
                }
            }
            modelVersion.incrementAndGet();
        }
    }

    /** Guarded by {@link #lock}: the daily counters start over on a new day. */
    private void rollDay() {
        // The day is read in the configured zone, so the counts start over at local midnight.
        LocalDate today = Instant.ofEpochMilli(clock.getAsLong()).atZone(zone).toLocalDate();
        if (!today.equals(raisedDay)) {
            raisedDay = today;
            raisedToday.clear();
        }
    }

    // ---- logins ---------------------------------------------------------------

    /** Rules: log a dropped slot in again with its saved token. */
    @Override
    public void onReconnectRequested(int slot) {
        reconnect(slot, false);
    }

    /** The UI: log the slot in again now, in place of the login or reconnect it waits on. */
    public void requestReconnect(int slot) {
        reconnect(slot, true);
    }

    /**
     * Logs the slot in again with its saved token; a slot whose session is gone is opened again
     * for its account. A slot already logging in is left alone, unless {@code now} cancels that.
     */
    private void reconnect(int slot, boolean now) {
        if (slot < 1 || slot > kernel.capacity()) return;
        String account = accountOf(slot);
        if (!kernel.isOpen(slot)) {
            // A closed slot is reopened through loginPersistedAccounts, which reuses its binding.
            // A slot without an account is left alone.
            if (account != null) loginPersistedAccounts(new String[] {account});
            return;
        }
        // An immediate reconnect cancels the pending login first, so the coordinator does not
        // refuse the new one.
        if (now) logins.close(slot);
        else if (logins.pending(slot)) return;
        // The session is pointed at the account before the reconnect, so it logs in with that
        // account's saved token.
        prepare(slot, account);
        try {
            logins.reconnect(slot);
        } catch (IllegalStateException busy) {
            // A login for the slot got queued in between.
        }
    }

    /** Logs the given slots in with the tokens they saved. */
    public void loginSavedAccounts(int[] slots) {
        // The set drops duplicate slots and keeps the caller's order. Out-of-range slots and slots
        // already logging in are skipped.
        Set<Integer> chosen = new LinkedHashSet<>();
        for (int slot : slots) {
            if (slot >= 1 && slot <= kernel.capacity() && !logins.pending(slot)) chosen.add(slot);
        }
        if (chosen.isEmpty()) return;
        int[] planned = new int[chosen.size()];
        String[] accounts = new String[planned.length];
        boolean[] leaders = new boolean[planned.length];
        int i = 0;
        for (int slot : chosen) {
            planned[i] = slot;
            accounts[i] = accountOf(slot);
            leaders[i] = isLeader(accounts[i]);
            i++;
        }
        openAndSubmit(planned, accounts, LoginPlan.savedTokens(planned, leaders));
    }

    /**
     * Logs accounts in with their saved tokens: each keeps its slot, or gets the first free one.
     * Accounts already in game or logging in, and those no slot is left for, are skipped.
     */
    public void loginPersistedAccounts(String[] accounts) {
        List<Integer> planned = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // Duplicate accounts are dropped, and the first occurrence keeps its place in the order.
        for (String account : new LinkedHashSet<>(Arrays.asList(accounts))) {
            if (account == null || account.isEmpty()) continue;
            int slot = bindSlot(account);
            // Only "no free slot" (0) is recorded. A busy account or a "slot-N" name (-1) is
            // skipped silently.
            if (slot == 0) {
                record(FleetEvent.Kind.LOGIN, "login.no_slot", "WARN", "FAILED",
                        "Hết chỗ trống để đăng nhập " + account);
            }
            if (slot <= 0) continue;
            planned.add(slot);
            names.add(account);
        }
        if (planned.isEmpty()) return;
        int[] slots = new int[planned.size()];
        boolean[] leaders = new boolean[slots.length];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = planned.get(i);
            leaders[i] = isLeader(names.get(i));
        }
        openAndSubmit(slots, names.toArray(new String[0]), LoginPlan.savedTokens(slots, leaders));
    }

    /** Stops the slot's login and closes its session; the slot keeps its account and settings. */
    public void closeSession(int slot) {
        if (slot < 1 || slot > kernel.capacity()) return;
        logins.close(slot);
        // The login is stopped first; the session itself closes on the GL thread.
        glExecutor.execute(() -> kernel.close(slot));
    }

    /** Stops the slot's login, closes its session and frees the slot for another account. */
    public void closeLogin(int slot) {
        if (slot < 1 || slot > kernel.capacity()) return;
        // Unlike closeSession, this also drops the account binding, so bindSlot can hand the slot
        // to another account.
        closeSession(slot);
        synchronized (lock) {
            accountOfSlot.remove(slot);
            characterOfSlot.remove(slot);
            configStates.remove(slot);
        }
        modelVersion.incrementAndGet();
    }

    public void logoutAccount(String accountId) {
        int slot = slotOf(accountId);
        if (slot > 0) closeLogin(slot);
    }

    /**
     * Removes the account from this device: logs it out, drops its token and name from the vault,
     * its player id and its pool seat.
     */
    public void forgetAccount(String accountId) {
        if (accountId == null || accountId.isEmpty()) return;
        // Logging out first frees the slot before the player id and vault entries go.
        logoutAccount(accountId);
        Integer playerId;
        synchronized (lock) {
            playerId = playerOfAccount.remove(accountId);
            if (playerId != null) accountOfPlayer.remove(playerId);
        }
        if (vault != null) {
            vault.remove(NAME_PREFIX + accountId);
            if (playerId != null) vault.remove(Integer.toString(playerId));
        }
        FleetPool pool = topology.snapshot().poolOfAccount(accountId);
        if (pool != null) {
            List<PoolSlot> kept = new ArrayList<>();
            for (PoolSlot seat : pool.slots()) {
                // The pool is rebuilt without the account's seat. It stays even when no seat is
                // left.
                if (!seat.accountId().equals(accountId)) kept.add(seat);
            }
            topology.putPool(new FleetPool(pool.id(), pool.name(), kept, pool.profileId(),
                    pool.schedule(), pool.anchor()));
        }
        // The identity version moves even when the account had no player id.
        identityVersion.incrementAndGet();
        if (linkedStarted) services.statusPoller.refresh(StatusPoller.Reason.SCREEN_OPEN);
    }

    /** The accounts screen opened: ask the web how the accounts stand. */
    public void accountsOpened() {
        if (!linkedStarted) return;
        services.statusPoller.refresh(StatusPoller.Reason.SCREEN_OPEN);
        refreshFleetStatus();
    }

    /**
     * The account's slot: the one it is bound to, else the first free slot, which it is bound to
     * now. -1 when it is in game or logging in already, or is the fleet UI's "slot-N" for a slot
     * without an account, 0 when no slot is free.
     */
    private int bindSlot(String account) {
        if (account.startsWith("slot-")) return -1;
        synchronized (lock) {
            int slot = 0;
            // One match is expected, since onSlotIdentity keeps each account in a single slot.
            for (Map.Entry<Integer, String> e : accountOfSlot.entrySet()) {
                if (account.equals(e.getValue())) slot = e.getKey();
            }
            if (slot > 0) {
                // A bound slot counts as busy while a login is pending or it is in game. An open
                // slot that is not in game may log in again.
                boolean busy = logins.pending(slot) || (kernel.isOpen(slot)
                        && kernel.snapshot(slot).loginState() == LoginState.IN_GAME);
                return busy ? -1 : slot;
            }
            for (int s = 1; s <= kernel.capacity(); s++) {
                // A free slot has no bound account, no open session and no pending login. Binding
                // inside the lock keeps two calls from taking the same slot.
                if (!accountOfSlot.containsKey(s) && !kernel.isOpen(s) && !logins.pending(s)) {
                    accountOfSlot.put(s, account);
                    return s;
                }
            }
            return 0;
        }
    }

    private boolean isLeader(String account) {
        FleetPool pool = topology.snapshot().poolOfAccount(account);
        return pool != null && pool.roleOf(account) == PartyRole.LEADER;
    }

    /** Points the slot's session at the account before a saved-token login. */
    private void prepare(int slot, String account) {
        NsoSession session = kernel.session(slot);
        SessionLoginPort port = session == null ? null : session.loginPort();
        if (port != null && account != null) port.prepareSavedTokenLogin(account);
    }

    /**
     * Opens the slots on the GL thread, hands each new session the coordinator for its own
     * reconnects, prepares saved-token accounts, then queues the plan.
     */
    private void openAndSubmit(int[] slots, String[] accounts, LoginPlan plan) {
        // Opening and submitting both run on the GL thread. The plan is submitted after all opens,
        // so the sessions exist when it runs.
        glExecutor.execute(() -> {
            for (int i = 0; i < slots.length; i++) {
                try {
                    kernel.open(slots[i]);
                } catch (RuntimeException e) {
                    record(FleetEvent.Kind.LOGIN, "login.open.failed", "WARN", "FAILED",
                            "Không mở được phiên #" + slots[i] + " (" + e.getClass().getSimpleName() + ")");
                    continue;
                }
                NsoSession session = kernel.session(slots[i]);
                if (session != null && session.reconnectPort() != null) {
                    // The session's own reconnects then queue through the staggered coordinator.
                    session.reconnectPort().setCoordinator(logins);
                }
                // Ticket plans pass null accounts, so nothing is prepared for a saved-token login.
                if (accounts != null) prepare(slots[i], accounts[i]);
            }
            try {
                logins.submit(plan);
            } catch (IllegalStateException e) {
                record(FleetEvent.Kind.LOGIN, "login.submit.rejected", "WARN", "FAILED",
                        "Đăng nhập chưa xếp lượt được: một slot đang chờ đăng nhập");
            }
            modelVersion.incrementAndGet();
        });
    }

    // ---- link -----------------------------------------------------------------

    public LinkStatus linkStatus() {
        return services != null ? LinkStatus.AVAILABLE : LinkStatus.UNAVAILABLE;
    }

    /** @throws LinkException when the device key could not be loaded or created */
    public LinkServices linkServices() throws LinkException {
        // Every call rethrows the same recorded build failure.
        if (services == null) throw servicesFailure;
        return services;
    }

    public ConfigConflict configConflict() {
        return services == null ? null : services.configSync.conflict();
    }

    public void resolveConfigConflict(boolean keepMine) {
        if (services != null) services.configSync.resolve(keepMine);
    }

    /** True when the account's web user is the web account that linked this device. */
    public boolean belongsToDeviceOwner(DeviceAccountsStatus status, DeviceAccountStatus account) {
        String owner = ownerEmail;
        if (owner == null || status == null || account == null) return false;
        WebUserStatus user = status.webUser(account.webUserRef());
        // Both sides are masked e-mails, compared without regard to case.
        return user != null && owner.equalsIgnoreCase(user.emailMasked());
    }

    /**
     * Starts a batch link. The listener sees every callback; on the confirm the control plane
     * first records the accounts and player ids, then logs the tickets in through the coordinator,
     * which acks the batch once every login succeeded. An empty batch is acked at once.
     */
    public DeviceLinkClient.Session startLink(String deviceLabel, DeviceLinkClient.Listener listener)
            throws LinkException {
        LinkServices s = linkServices();
        // The empty anonymous class stands in for a null listener, relying on the Listener
        // defaults.
        DeviceLinkClient.Listener outer = listener == null ? new DeviceLinkClient.Listener() { } : listener;
        DeviceLinkClient.Session session = s.deviceLink.start(deviceLabel, new DeviceLinkClient.Listener() {
            @Override
            public void onCode(DeviceLinkClient.Code code) {
                outer.onCode(code);
            }

            @Override
            public void onConfirmed(DeviceLinkClient.Confirmation confirmation) {
                // Player ids and the owner are recorded before the services start and before any
                // login is planned.
                confirmed(confirmation);
                // The key id is bound by now: the link services start even if the logins fail.
                startLinkedServices();
                outer.onConfirmed(confirmation);
                loginTickets(confirmation);
            }

            @Override
            public void onAcked() {
                s.statusPoller.refresh(StatusPoller.Reason.AFTER_LINK);
                s.configSync.pull();
                refreshFleetStatus();
                outer.onAcked();
            }

            @Override
            public void onEnded(DeviceLinkClient.State state, LinkException failure) {
                outer.onEnded(state, failure);
            }
        });
        // Only the latest session is kept; acknowledge acks on it.
        linkSession = session;
        return session;
    }

    /** The ticket batch logged in: ack it on the link session that delivered it. */
    @Override
    public void acknowledge(int[] playerIds) {
        DeviceLinkClient.Session session = linkSession;
        if (session == null) return;
        // Example: with 3 tickets confirmed and one finding no slot, the plan acks 2 ids. 2 is not
        // 3, so the whole batch is acked.
        DeviceLinkClient.Confirmation confirmation = session.confirmation();
        // Tickets that found no slot were not part of the plan, but belong to the batch.
        if (confirmation != null && confirmation.count() == playerIds.length) {
            session.ack(playerIds);
        } else {
            session.ackAll();
        }
    }

    private void confirmed(DeviceLinkClient.Confirmation confirmation) {
        for (DeviceLinkClient.Ticket ticket : confirmation.tickets()) {
            bindPlayer(ticket.username(), ticket.playerId());
        }
        String owner = confirmation.webEmailMasked();
        // Only a changed, non-null owner is stored and written.
        if (owner != null && !owner.equals(ownerEmail)) {
            ownerEmail = owner;
            saveOwnerEmail(owner);
        }
        identityVersion.incrementAndGet();
    }

    private void loginTickets(DeviceLinkClient.Confirmation confirmation) {
        List<DeviceLinkClient.Ticket> planned = new ArrayList<>();
        List<Integer> slots = new ArrayList<>();
        for (DeviceLinkClient.Ticket ticket : confirmation.tickets()) {
            int slot = bindSlot(ticket.username());
            // Tickets whose account is busy or found no free slot are left out of the plan.
            if (slot <= 0) continue;
            planned.add(ticket);
            slots.add(slot);
        }
        DeviceLinkClient.Session session = linkSession;
        if (planned.isEmpty()) {
            // An empty plan is acked at once, but only while the session is still CONFIRMED.
            if (session != null && session.state() == DeviceLinkClient.State.CONFIRMED) session.ackAll();
            return;
        }
        int[] slotArray = new int[slots.size()];
        boolean[] leaders = new boolean[slotArray.length];
        for (int i = 0; i < slotArray.length; i++) {
            slotArray[i] = slots.get(i);
            leaders[i] = isLeader(planned.get(i).username());
        }
        // This class is the batch acknowledgement the coordinator calls once the logins succeed.
        openAndSubmit(slotArray, null, LoginPlan.tickets(planned, slotArray, leaders, this));
    }

    private void bindPlayer(String account, int playerId) {
        synchronized (lock) {
            Integer old = playerOfAccount.put(account, playerId);
            // old unboxes here, so the ids compare by value.
            if (old != null && old != playerId) accountOfPlayer.remove(old);
            accountOfPlayer.put(playerId, account);
        }
        if (vault == null) return;
        vault.store(NAME_PREFIX + account, Integer.toString(playerId));
        // A slot's own token, kept under its account while the player id was unknown, moves under it.
        String kept = vault.load(TOKEN_PREFIX + account);
        // A token already stored under the player id wins. The account-keyed token is removed
        // either way.
        if (kept == null) return;
        if (vault.load(Integer.toString(playerId)) == null) vault.store(Integer.toString(playerId), kept);
        vault.remove(TOKEN_PREFIX + account);
    }

    /** Reads the {@code name:} entries of the vault into the player map. */
    private void loadNamesFromVault() {
        if (vault == null) return;
        boolean changed = false;
        try {
            for (String key : vault.accountKeys()) {
                if (key == null || !key.startsWith(NAME_PREFIX)) continue;
                String account = key.substring(NAME_PREFIX.length());
                int id;
                try {
                    // String.valueOf turns a missing entry into "null", which fails to parse and
                    // is skipped.
                    id = Integer.parseInt(String.valueOf(vault.load(key)).trim());
                } catch (NumberFormatException notAnId) {
                    continue;
                }
                // Empty account names and player ids of zero or less are ignored.
                if (account.isEmpty() || id <= 0) continue;
                synchronized (lock) {
                    Integer old = playerOfAccount.put(account, id);
                    // The identity version moves only for a new or changed id.
                    if (old == null || old != id) {
                        if (old != null) accountOfPlayer.remove(old);
                        changed = true;
                    }
                    accountOfPlayer.put(id, account);
                }
            }
        } catch (RuntimeException e) {
            // Ids read before the vault failed stay in the maps.
            record(FleetEvent.Kind.LINK, "link.vault.unreadable", "WARN", "FAILED",
                    "Không đọc được kho khoá tài khoản (" + e.getClass().getSimpleName() + ")");
        }
        if (changed) identityVersion.incrementAndGet();
    }

    private LinkServices buildLinkServices(LinkHttp http, DeviceLinkClientInfo clientInfo, String deviceLabel)
            throws LinkException {
        // A key that cannot be loaded or created throws LinkException, which the constructor
        // catches.
        DeviceKey key = DeviceKey.loadOrCreate(dataDir.resolve(DEVICE_KEY_FILE));
        FleetAccessToken token = new FleetAccessToken(endpoint, http, key, clock);
        FleetStatusClient status = new FleetStatusClient(endpoint, http, token);
        StatusPoller poller = new StatusPoller(new DeviceAccountsClient(endpoint, http, token, clock), this,
                scheduler, new StatusPoller.Listener() {
                    @Override
                    public void onStatus(DeviceAccountsStatus accounts) {
                        refreshFleetStatus();
                    }

                    @Override
                    public void onFailure(LinkException failure) {
                        record(FleetEvent.Kind.LINK, "link.device_accounts.failed", "WARN", "FAILED",
                                "Không đọc được trạng thái tài khoản trên web (" + failure.kind() + ")");
                    }
                });
        DeviceLinkClient link = new DeviceLinkClient(endpoint, http, key, scheduler, eventLog, clientInfo);
        ConfigSync sync = new ConfigSync(endpoint, http, token, scheduler, dataDir.resolve(SYNC_STATE_FILE),
                deviceLabel, this::applyRemote);
        return new LinkServices(key, token, status, poller, link, sync);
    }

    /** Once the device key is bound to a web account: poll, pull the web's document, push ours. */
    private void startLinkedServices() {
        // saveLock makes the start run once, even when the constructor and a link confirm both
        // reach it.
        synchronized (saveLock) {
            // A null key id means the device key is not yet bound to a web account.
            if (linkedStarted || services == null || services.key.keyId() == null) return;
            linkedStarted = true;
        }
        services.statusPoller.start();
        // The web's document is pulled before the local one is offered.
        services.configSync.pull();
        services.configSync.localChanged(FleetConfigCodec.encode(topology.snapshot()));
        refreshFleetStatus();
    }

    private void refreshFleetStatus() {
        if (!linkedStarted) return;
        // The fetch runs on the scheduler. A failure keeps the last known status.
        scheduler.schedule(0, () -> {
            try {
                fleetStatus = services.fleetStatus.fetch();
                identityVersion.incrementAndGet();
            } catch (LinkException e) {
                // The last known standing stays on screen.
            }
        });
    }

    // ---- small files ----------------------------------------------------------

    private void loadOwnerEmail() {
        Path file = dataDir.resolve(LINK_FILE);
        if (!Files.exists(file)) return;
        try {
            Properties props = new Properties();
            // Reading through a Reader keeps the file UTF-8, where Properties.load on a stream
            // would read ISO-8859-1.
            props.load(new StringReader(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)));
            ownerEmail = props.getProperty("ownerEmail");
        } catch (IOException e) {
            // Unknown until the next link.
        }
    }

    private void saveOwnerEmail(String owner) {
        Properties props = new Properties();
        props.setProperty("ownerEmail", owner);
        StringWriter text = new StringWriter();
        try {
            props.store(text, null);
            writeAtomically(dataDir.resolve(LINK_FILE), text.toString());
        } catch (IOException e) {
            record(FleetEvent.Kind.LINK, "link.owner.save_failed", "WARN", "FAILED",
                    "Không lưu được tài khoản web của thiết bị");
        }
    }

    private static void writeAtomically(Path file, String text) throws IOException {
        Path dir = file.toAbsolutePath().getParent();
        Files.createDirectories(dir);
        // The temp file sits in the target's directory, so the move stays on the same file system.
        Path tmp = dir.resolve(file.getFileName() + ".tmp");
        Files.write(tmp, text.getBytes(StandardCharsets.UTF_8));
        try {
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            // Where an atomic move is not supported, a plain replace is used instead.
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private void record(FleetEvent.Kind kind, String name, String level, String outcome, String summary) {
        // Events from the control plane itself carry slot -1 and SYSTEM origin.
        eventLog.record(FleetEvent.builder().atMs(clock.getAsLong()).slot(-1).kind(kind).name(name)
                .level(level).outcome(outcome).origin(CommandOrigin.SYSTEM).summary(summary).build());
    }
}
