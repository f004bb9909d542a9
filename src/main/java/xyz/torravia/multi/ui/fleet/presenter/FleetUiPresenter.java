package xyz.torravia.multi.ui.fleet.presenter;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import java.util.function.LongSupplier;
import xyz.torravia.multi.control.AlertEvent;
import xyz.torravia.multi.fleet.AutoDefaults;
import xyz.torravia.multi.fleet.FleetControlPlane;
import xyz.torravia.multi.fleet.FleetGroup;
import xyz.torravia.multi.fleet.FleetPool;
import xyz.torravia.multi.fleet.TopologySnapshot;
import xyz.torravia.multi.kernel.StagedSessionHostKernel;
import xyz.torravia.multi.ui.fleet.model.AccountsModel;
import xyz.torravia.multi.ui.fleet.model.CatalogPickerKind;
import xyz.torravia.multi.ui.fleet.model.ConfigConflictModel;
import xyz.torravia.multi.ui.fleet.model.FieldSection;
import xyz.torravia.multi.ui.fleet.model.FilterChip;
import xyz.torravia.multi.ui.fleet.model.FleetRoute;
import xyz.torravia.multi.ui.fleet.model.FleetTone;
import xyz.torravia.multi.ui.fleet.model.FleetUiActions;
import xyz.torravia.multi.ui.fleet.model.FleetUiSnapshot;
import xyz.torravia.multi.ui.fleet.model.GroupSection;
import xyz.torravia.multi.ui.fleet.model.HandoverMode;
import xyz.torravia.multi.ui.fleet.model.Incident;
import xyz.torravia.multi.ui.fleet.model.Kpi;
import xyz.torravia.multi.ui.fleet.model.LinkSessionModel;
import xyz.torravia.multi.ui.fleet.model.NavGroup;
import xyz.torravia.multi.ui.fleet.model.NavPool;
import xyz.torravia.multi.ui.fleet.model.OnboardingModel;
import xyz.torravia.multi.ui.fleet.model.OverviewAnalyticsModel;
import xyz.torravia.multi.ui.fleet.model.OverviewModel;
import xyz.torravia.multi.ui.fleet.model.PoolCard;
import xyz.torravia.multi.ui.fleet.model.PoolScreenModel;
import xyz.torravia.multi.ui.fleet.model.PoolTemplate;
import xyz.torravia.multi.ui.fleet.model.ProfilesModel;
import xyz.torravia.multi.ui.fleet.model.RescueModel;
import xyz.torravia.multi.ui.fleet.model.RosterModel;
import xyz.torravia.multi.ui.fleet.model.ShellModel;
import xyz.torravia.multi.ui.fleet.model.SidebarMode;
import xyz.torravia.multi.ui.model.MainQuestStartModal;

/**
 * Derives presentation models from the fleet control plane and publishes complete immutable
 * snapshots to the sink.
 */
public final class FleetUiPresenter implements FleetUiActions, AutoCloseable {
    private static final long PERIOD_MS = 250L;
    private static final int MAX_REPORTED_FAILURES = 64;
    private static final String NOBODY_ACTIVE = "Chưa có nhân vật đang hoạt động";
    private static final String BY_SCHEDULE = "lịch hằng ngày";
    private static final long CLOSE_WAIT_MS = 500L;
    private static final List<String> CHAT_CHANNELS = Collections.unmodifiableList(Arrays.asList(new String[]{"Nhóm",
            "Khu", "Bang", "Riêng"}));
    private final FleetControlPlane control;
    private final StagedSessionHostKernel kernel;
    private final LinkScreens links;
    private final Consumer<FleetUiSnapshot> sink;
    private final AlertSound alertSound;
    private final LongSupplier clock;
    private final ZoneId zone;
    private final ScheduledExecutorService scheduler;
    private final ScheduledFuture<?> periodicRefresh;
    private final Executor actions;
    private final Executor glExecutor;
    private final boolean ownsScheduler;
    private final Set<String> selectedAccounts = new HashSet<>();
    private final Map<String, Object> edits = new LinkedHashMap<>();
    private final Set<Integer> selectedLoot = new LinkedHashSet<>();
    private final Set<Integer> draftLoot = new LinkedHashSet<>();
    private final Set<String> soundingAlerts = new HashSet<>();
    private final Set<String> dismissedAlerts = new HashSet<>();
    private final Map<String, Boolean> poolPaused = new HashMap<>();
    private final Set<String> pendingPoolLoginAccounts = Collections.synchronizedSet(new HashSet<>());
    private final Map<String, Map<String, String>> pendingMainQuestStartArgs = new ConcurrentHashMap<>();
    private final Set<String> lootToggledPools = new HashSet<>();
    private final Map<Integer, HandoverMode> slotHandover = new ConcurrentHashMap<>();
    private final Map<String, Object> reusableModels = new HashMap<>();
    private FleetRoute route = FleetRoute.OVERVIEW;
    private String selectedPoolId;
    private String selectedOverviewPoolId = "p1";
    private String activeOverviewChartMetric = "yen";
    private SidebarMode leftSidebarMode = SidebarMode.PINNED;
    private SidebarMode rightInspectorMode = SidebarMode.PINNED;
    private String selectedGroupId = "";
    private String draftGroupId;
    private String selectedProfileId;
    private String selectedFilterId = "all";
    private boolean theater;
    private int selectedChatChannel;
    private boolean addPoolOpen;
    private PoolTemplate addPoolTemplate = PoolTemplate.UP_YEN_3;
    private String addPoolGroupId = "";
    private int addPoolOffset;
    private final int[] addPoolSlotOffsets = new int[6];
    private boolean equipmentTab;
    private String selectedLootFilterId = "all";
    private boolean linkFillPools = true;
    private String memberSwapPoolId = "";
    private int memberSwapSeatIndex = -1;
    private FieldSection selectedSection = FieldSection.VITAL;
    private String editingScheduleId;
    private boolean ruleMenuOpen;
    private CatalogPickerKind activePickerKind;
    private String activePickerTargetKey = "";
    private String activePickerQuery = "";
    private int activeAnchorMapId = -1;
    private int activeAnchorZoneId = -1;
    private boolean poolProfilePickerOpen;
    private int selectedPoolSeatIndex = -1;
    private String activePoolSubGroup = "P1";
    private String pendingRiskKey;
    private long pendingRiskUntilMs;
    private String poolNoticeId;
    private String poolNoticeText;
    private long poolNoticeUntilMs;
    private String groupNoticeText;
    private long groupNoticeUntilMs;
    private static final long RISK_CONFIRM_WINDOW_MS = 30000L;
    private static final long NOTICE_MS = 8000L;
    private String activeBulkMenu = "";
    private MainQuestStartModal activeMainQuestModal;
    private long lastModelVersion = Long.MIN_VALUE;
    private long lastTopologyVersion = Long.MIN_VALUE;
    private long lastLinkVersion = Long.MIN_VALUE;
    /**
     * Half of Long.MIN_VALUE. Subtracting it from a non-negative millisecond clock reading stays
     * within long range, whereas Long.MIN_VALUE would overflow.
     */
    private long lastSoundMs = -4611686018427387904L;
    private long snapshotRevision;
    private volatile FleetUiSnapshot current;
    private volatile boolean closed;
    private final Set<String> reportedFailures = new HashSet<>();
    private final ReentrantLock refreshLock = new ReentrantLock();

    /**
     * Convenience constructor: actions run on the presenter's own daemon scheduler. Defaults to
     * {@link System#currentTimeMillis()} and the system default time zone.
     */
    public FleetUiPresenter(FleetControlPlane control, LinkScreens links,
            Consumer<FleetUiSnapshot> sink, AlertSound alertSound, Executor glExecutor) {
        this(control, links, sink, alertSound, System::currentTimeMillis,
                ZoneId.systemDefault(), daemonScheduler(), null, glExecutor, true);
    }

    /**
     * Full constructor with an injectable clock, zone and executors. The caller owns the scheduler;
     * a null action executor falls back to the scheduler.
     */
    public FleetUiPresenter(FleetControlPlane control, LinkScreens links,
            Consumer<FleetUiSnapshot> sink, AlertSound alertSound, LongSupplier clock,
            ZoneId zone, ScheduledExecutorService scheduler, Executor actions, Executor glExecutor) {
        this(control, links, sink, alertSound, clock, zone, scheduler, actions, glExecutor, false);
    }

    private FleetUiPresenter(FleetControlPlane control, LinkScreens links,
            Consumer<FleetUiSnapshot> sink, AlertSound alertSound, LongSupplier clock,
            ZoneId zone, ScheduledExecutorService scheduler, Executor actions,
            Executor glExecutor, boolean ownsScheduler) {
        if (control == null || links == null || sink == null || clock == null
                || zone == null || scheduler == null || glExecutor == null) {
            throw new IllegalArgumentException("control, links, sink, clock, zone, "
                    + "scheduler and glExecutor are required");
        }
        this.control = control;
        this.kernel = control.kernel();
        this.links = links;
        this.sink = sink;
        // A null alert sound becomes a no-op, so later code never needs a null check.
        this.alertSound = alertSound == null ? tier -> { } : alertSound;
        this.clock = clock;
        this.zone = zone;
        this.scheduler = scheduler;
        // With no action executor, actions share the scheduler thread with the periodic refresh.
        this.actions = actions == null ? scheduler : actions;
        this.glExecutor = glExecutor;
        this.ownsScheduler = ownsScheduler;
        // Seeding happens before the first refresh is scheduled, so the first snapshot already
        // reflects the defaults.
        AutoDefaults.seedIfEmpty(control.topology());
        // The task is scheduled only after every field above is assigned, because with an initial
        // delay of 0 it may run before the constructor returns.
        this.periodicRefresh = scheduler.scheduleAtFixedRate(new Runnable() {
            @Override public void run() {
                // Catching everything keeps one failed tick from ending the fixed-rate schedule. A
                // ScheduledExecutorService suppresses later runs once a periodic task throws.
                try {
                    refresh(false);
                } catch (Throwable failure) {
                    report(failure);
                }
            }
        }, 0, PERIOD_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * Lock-free read of the last published snapshot, usable from any thread. It is null until the
     * first refresh has run.
     */
    public FleetUiSnapshot snapshot() {
        return current;
    }

    /**
     * Returns the live modal rather than the copy placed in snapshots. A modal that has been
     * closed reads as null.
     */
    public MainQuestStartModal activeMainQuestModal() {
        return activeMainQuestModal != null && activeMainQuestModal.isOpen()
                ? activeMainQuestModal : null;
    }

    public void refresh() {
        refresh(false);
    }

    /**
     * refreshLock serializes the periodic tick with direct refresh calls. All of the plain
     * collections and fields above are read and written only under it.
     */
    private void refresh(boolean forcePublish) {
        refreshLock.lock();
        try {
            refreshLocked(forcePublish);
        } finally {
            refreshLock.unlock();
        }
    }

    private void refreshLocked(boolean forcePublish) {
        // Checked under the lock, so once closed is seen no further snapshot reaches the sink.
        if (closed) {
            return;
        }
        long modelVersion = control.model().version();
        long topologyVersion = control.topology().version();
        long linkVersion = links.version();
        // A publish is skipped only when a snapshot already exists and none of the three version
        // counters moved since the last publish. The very first pass therefore always publishes.
        if (!forcePublish && current != null && modelVersion == lastModelVersion
                && topologyVersion == lastTopologyVersion && linkVersion == lastLinkVersion) {
            return;
        }
        TopologySnapshot topology = control.topology().snapshot();
        // Reconcile pending pool logins before deriving the models.
        reconcilePoolLoginsLocked(topology);

        // Each model is built in full on every pass that gets past the version check. Only the
        // result is deduplicated.
        ShellModel shell = reuse("shell", shell(topology));
        OverviewModel overview = reuse("overview", overview(topology));
        // The pool screen model exists only while a pool is selected. Storing null in the cache
        // makes the next selection compare against nothing.
        PoolScreenModel pool = selectedPoolId == null ? null : reuse("pool", pool(topology, selectedPoolId));
        ProfilesModel profiles = reuse("profiles", profiles(topology));
        RosterModel roster = reuse("roster", roster(topology));
        RescueModel rescue = reuse("rescue", rescue());
        // The previous model is passed in so LinkScreens can hand back the same instance when
        // nothing changed. A null onboarding aborts the whole refresh, and the periodic task then
        // reports the exception.
        OnboardingModel onboarding = links.onboarding(current == null ? null : current.onboarding);
        if (onboarding == null) {
            throw new IllegalStateException("LinkScreens must always supply onboarding");
        }
        AccountsModel accounts = links.accounts(current == null ? null : current.accounts);
        LinkSessionModel link = links.link(current == null ? null : current.link);
        ConfigConflictModel conflict = links.conflict(current == null ? null : current.configConflict);
        // The open modal is copied so the published snapshot does not share the mutable modal
        // object. Because it is a new copy each time, it is compared by content below rather than
        // by reference.
        MainQuestStartModal modal = activeMainQuestModal != null && activeMainQuestModal.isOpen()
                ? activeMainQuestModal.copy() : null;

        // Every sub-model is still the identical instance that reuse or LinkScreens handed back,
        // so the existing snapshot is re-sent without bumping snapshotRevision. The versions are
        // still recorded so the next tick takes the early return above.
        if (current != null
                && current.shell == shell && current.overview == overview && current.pool == pool
                && current.profiles == profiles && current.roster == roster && current.rescue == rescue
                && current.accounts == accounts && current.link == link && current.onboarding == onboarding
                && current.configConflict == conflict
                && sameContent(current.mainQuestModal, modal)) {
            lastModelVersion = modelVersion;
            lastTopologyVersion = topologyVersion;
            lastLinkVersion = linkVersion;
            // Alert sounds are checked on every pass that gets this far, even when the published
            // snapshot is unchanged.
            soundNewAlerts();
            sink.accept(current);
            return;
        }

        // The revision grows only when a new snapshot instance is created.
        snapshotRevision++;
        FleetUiSnapshot next = new FleetUiSnapshot(
                snapshotRevision, shell, overview, pool, profiles, roster, rescue,
                accounts, link, onboarding, conflict, modal);
        current = next;
        lastModelVersion = modelVersion;
        lastTopologyVersion = topologyVersion;
        lastLinkVersion = linkVersion;
        soundNewAlerts();
        sink.accept(next);
    }

    @SuppressWarnings("unchecked")
    private <T> T reuse(String name, T next) {
        // On a match the cached entry is left as it is, so repeated equal builds keep returning
        // the first instance. That identity is what lets the reference checks in refreshLocked
        // detect "nothing changed".
        Object previous = reusableModels.get(name);
        if (sameContent(previous, next)) {
            return (T) previous;
        }
        reusableModels.put(name, next);
        return next;
    }

    /**
     * Structural equality used to decide whether a freshly built model can be replaced by the
     * previous instance. Both sides must have the same runtime class, so an ArrayList never
     * matches another List implementation even with equal elements. Lists and arrays compare in
     * order, while maps compare by key regardless of iteration order.
     */
    private static boolean sameContent(Object left, Object right) {
        if (left == right) {
            return true;
        }
        if (left == null || right == null || left.getClass() != right.getClass()) {
            return false;
        }
        if (left instanceof List<?>) {
            List<?> leftList = (List<?>) left;
            List<?> rightList = (List<?>) right;
            if (leftList.size() != rightList.size()) {
                return false;
            }
            for (int index = 0; index < leftList.size(); index++) {
                if (!sameContent(leftList.get(index), rightList.get(index))) {
                    return false;
                }
            }
            return true;
        }
        if (left.getClass().isArray()) {
            int length = Array.getLength(left);
            if (length != Array.getLength(right)) {
                return false;
            }
            for (int index = 0; index < length; index++) {
                if (!sameContent(Array.get(left, index),
                        Array.get(right, index))) {
                    return false;
                }
            }
            return true;
        }
        if (left instanceof Map<?, ?>) {
            Map<?, ?> leftMap = (Map<?, ?>) left;
            Map<?, ?> rightMap = (Map<?, ?>) right;
            if (leftMap.size() != rightMap.size()) {
                return false;
            }
            for (Map.Entry<?, ?> entry : leftMap.entrySet()) {
                if (!rightMap.containsKey(entry.getKey())
                        || !sameContent(entry.getValue(), rightMap.get(entry.getKey()))) {
                    return false;
                }
            }
            return true;
        }
        if (left instanceof String || left instanceof Number || left instanceof Boolean
                || left instanceof Enum<?>) {
            return left.equals(right);
        }
        // Models are compared field by field over their public fields, ignoring the revision stamp.
        try {
            for (Field field : left.getClass().getFields()) {
                if ("revision".equals(field.getName())) {
                    continue;
                }
                if (!sameContent(field.get(left), field.get(right))) {
                    return false;
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("cannot compare fleet UI model", e);
        }
        return true;
    }

    /**
     * Pools that belong to no group are presented inside an automatic group so they stay reachable.
     */
    private List<FleetGroup> displayGroups(TopologySnapshot topology) {
        // Without orphan pools, the topology's own group list is returned unchanged.
        if (topology.orphanPools().isEmpty()) {
            return topology.groups();
        }
        return topology.withOrphanPoolsGrouped().groups();
    }

    private ShellModel shell(TopologySnapshot topology) {
        List<NavGroup> groups = new ArrayList<NavGroup>();
        for (FleetGroup group : displayGroups(topology)) {
            List<NavPool> pools = new ArrayList<NavPool>();
            long groupYen = 0L;
            // Pool ids with no matching pool in the topology are skipped without error and add
            // nothing to the group total.
            for (String id : group.poolIds()) {
                FleetPool pool = topology.pool(id);
                if (pool != null) {
                    long pYen = poolYen(pool);
                    groupYen += pYen;
                    pools.add(new NavPool(pool.id(), pool.name(), online(pool),
                            poolTone(pool), signedHour(pYen), spark(pYen)));
                }
            }
            groups.add(new NavGroup(group.id(), group.name(), signedHour(groupYen), pools));
        }
        // The shell badge counts only blocking rescue alerts.
        int rescue = blockingRescueCount();
        return new ShellModel(nextRevision(current == null ? null : current.shell, shellKey(topology)),
                route, selectedPoolId, rescue, groups,
                diagnostics(), theater, links.accountIssueCount(), leftSidebarMode, rightInspectorMode);
    }

    private OverviewModel overview(TopologySnapshot topology) {
        int open = control.model().openSlots().length;
        // The denominator never falls below either the assigned count or the held account count.
        // For example, 3 assigned and 5 held gives 5, so the KPI reads "2/5" with 2 open slots.
        int localAccounts = Math.max(assigned(topology), links.heldAccounts().size());
        List<Kpi> kpis = Arrays.asList(
                new Kpi("ONLINE", open + "/" + localAccounts),
                new Kpi("YÊN / GIỜ", signed(totalYen(topology))),
                new Kpi("NV NGÀY", quests(topology)));

        List<FilterChip> filters = filters(topology);
        List<FleetGroup> dispGroups = displayGroups(topology);
        List<GroupSection> groups = new ArrayList<GroupSection>();
        List<PoolCard> allPools = new ArrayList<PoolCard>();
        for (FleetGroup group : dispGroups) {
            List<PoolCard> pools = new ArrayList<PoolCard>();
            for (String id : group.poolIds()) {
                FleetPool pool = topology.pool(id);
                if (pool != null) {
                    PoolCard pc = poolCard(pool, topology);
                    pools.add(pc);
                    allPools.add(pc);
                }
            }
            // The subtitle reads, for example, "Alpha · 2 pool". It counts only pools that
            // resolved in the topology.
            groups.add(new GroupSection(group.id(), group.name(),
                    group.name() + " · " + pools.size() + " pool", pools));
        }

        // Clamp the selected overview pool to an id that still exists, else the first pool.
        String effectiveSelectedPoolId = null;
        // The stored selectedOverviewPoolId is left untouched. If the selected pool disappears and
        // later returns, it becomes selected again. With no pools at all, the effective selection
        // stays null.
        if (!allPools.isEmpty()) {
            for (PoolCard pc : allPools) {
                if (pc.id.equals(selectedOverviewPoolId)) {
                    effectiveSelectedPoolId = pc.id;
                    break;
                }
            }
            if (effectiveSelectedPoolId == null) {
                effectiveSelectedPoolId = allPools.get(0).id;
            }
        }

        OverviewAnalyticsModel analytics = buildOverviewAnalytics(topology, allPools, localAccounts);

        List<AlertEvent> alerts = activeRescueAlerts();
        // No incident is shown unless at least one rescue alert is active. Three alerts give "3 sự
        // cố cần chú ý".
        Incident incident = alerts.isEmpty() ? null : new Incident(
                alerts.size() + " sự cố cần chú ý", FleetTone.DANGER, "Mở Cứu");
        return new OverviewModel(nextRevision(current == null ? null : current.overview,
                overviewKey(topology)),
                "Tổng quan", dispGroups.size() + " group · " + topology.pools().size()
                        + " pool · " + localAccounts + " acc",
                kpis, incident, filters, groups,
                effectiveSelectedPoolId, activeOverviewChartMetric, analytics);
    }

}
