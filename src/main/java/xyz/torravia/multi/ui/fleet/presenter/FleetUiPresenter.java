/*
 * Builds the fleet UI: a periodic task derives every screen model from the control plane's
 * telemetry, topology and link screens and publishes them together as one FleetUiSnapshot, while
 * each FleetUiActions method turns an operator gesture into presenter state, topology edits or
 * kernel commands. refresh compares the model, topology and link versions, rebuilds the shell,
 * overview, pool, profiles, roster and rescue models, keeps any previous instance whose public
 * content is unchanged, and bumps the snapshot revision only when a model identity or the main
 * quest modal differs. Actions are posted to the actions executor and, through enqueue, run under
 * refreshLock followed by a forced refresh. Stage and focus changes go through the GL executor and
 * hop back to actions to update route and handover. The selection, profile draft, picker, notice
 * and pending-login fields are shared by those tasks and the model builders, and close sets the
 * closed flag so later posts are dropped.
 */
package xyz.torravia.multi.ui.fleet.presenter;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import java.util.function.LongSupplier;
import xyz.torravia.multi.control.AlertCause;
import xyz.torravia.multi.control.AlertEvent;
import xyz.torravia.multi.control.AutoActivity;
import xyz.torravia.multi.control.AutoCommand;
import xyz.torravia.multi.control.AutoCommandType;
import xyz.torravia.multi.control.AutoConfigPatch;
import xyz.torravia.multi.control.AutoConfigState;
import xyz.torravia.multi.control.CommandOrigin;
import xyz.torravia.multi.control.FleetEvent;
import xyz.torravia.multi.control.LoginState;
import xyz.torravia.multi.control.ManualOverrideMode;
import xyz.torravia.multi.control.SessionTelemetrySnapshot;
import xyz.torravia.multi.fleet.AccountFilter;
import xyz.torravia.multi.fleet.AutoDefaults;
import xyz.torravia.multi.fleet.ConfigProfile;
import xyz.torravia.multi.fleet.ConfigValidator;
import xyz.torravia.multi.fleet.EffectiveValue;
import xyz.torravia.multi.fleet.FleetControlPlane;
import xyz.torravia.multi.fleet.FleetGroup;
import xyz.torravia.multi.fleet.FleetPool;
import xyz.torravia.multi.fleet.LeaderPosition;
import xyz.torravia.multi.fleet.OverrideEntry;
import xyz.torravia.multi.fleet.PartyRole;
import xyz.torravia.multi.fleet.PatchPlan;
import xyz.torravia.multi.fleet.PoolSlot;
import xyz.torravia.multi.fleet.ReactiveRule;
import xyz.torravia.multi.fleet.Schedule;
import xyz.torravia.multi.fleet.ScheduleBlock;
import xyz.torravia.multi.fleet.SlotConfig;
import xyz.torravia.multi.fleet.TopologySnapshot;
import xyz.torravia.multi.fleet.ValidationIssue;
import xyz.torravia.multi.kernel.StagedSessionHostKernel;
import xyz.torravia.multi.ui.fleet.model.AccountAction;
import xyz.torravia.multi.ui.fleet.model.AccountLoginAction;
import xyz.torravia.multi.ui.fleet.model.AccountsModel;
import xyz.torravia.multi.ui.fleet.model.ActivityCard;
import xyz.torravia.multi.ui.fleet.model.AddPoolModel;
import xyz.torravia.multi.ui.fleet.model.AddPoolSlot;
import xyz.torravia.multi.ui.fleet.model.AutoScopeTier;
import xyz.torravia.multi.ui.fleet.model.AvatarChip;
import xyz.torravia.multi.ui.fleet.model.BagRow;
import xyz.torravia.multi.ui.fleet.model.BulkCommand;
import xyz.torravia.multi.ui.fleet.model.CatalogPickerKind;
import xyz.torravia.multi.ui.fleet.model.CatalogPickerModel;
import xyz.torravia.multi.ui.fleet.model.ChatModel;
import xyz.torravia.multi.ui.fleet.model.ConfigConflictModel;
import xyz.torravia.multi.ui.fleet.model.FieldSection;
import xyz.torravia.multi.ui.fleet.model.FilterChip;
import xyz.torravia.multi.ui.fleet.model.FleetRoute;
import xyz.torravia.multi.ui.fleet.model.FleetTone;
import xyz.torravia.multi.ui.fleet.model.FleetUiActions;
import xyz.torravia.multi.ui.fleet.model.FleetUiSnapshot;
import xyz.torravia.multi.ui.fleet.model.GroupSection;
import xyz.torravia.multi.ui.fleet.model.GroupTab;
import xyz.torravia.multi.ui.fleet.model.HandoverMode;
import xyz.torravia.multi.ui.fleet.model.HeroPanel;
import xyz.torravia.multi.ui.fleet.model.Incident;
import xyz.torravia.multi.ui.fleet.model.IncidentRow;
import xyz.torravia.multi.ui.fleet.model.InventoryModel;
import xyz.torravia.multi.ui.fleet.model.Kpi;
import xyz.torravia.multi.ui.fleet.model.LibraryRow;
import xyz.torravia.multi.ui.fleet.model.LinkSessionModel;
import xyz.torravia.multi.ui.fleet.model.LogRow;
import xyz.torravia.multi.ui.fleet.model.LootCell;
import xyz.torravia.multi.ui.fleet.model.LootStatsModel;
import xyz.torravia.multi.ui.fleet.model.NavGroup;
import xyz.torravia.multi.ui.fleet.model.NavPool;
import xyz.torravia.multi.ui.fleet.model.OnboardingAction;
import xyz.torravia.multi.ui.fleet.model.OnboardingModel;
import xyz.torravia.multi.ui.fleet.model.OverviewAnalyticsModel;
import xyz.torravia.multi.ui.fleet.model.OverviewMemberCard;
import xyz.torravia.multi.ui.fleet.model.OverviewModel;
import xyz.torravia.multi.ui.fleet.model.OverviewQuotaBar;
import xyz.torravia.multi.ui.fleet.model.PoolCard;
import xyz.torravia.multi.ui.fleet.model.PoolCommand;
import xyz.torravia.multi.ui.fleet.model.PoolLoginAction;
import xyz.torravia.multi.ui.fleet.model.PoolScreenModel;
import xyz.torravia.multi.ui.fleet.model.PoolTemplate;
import xyz.torravia.multi.ui.fleet.model.ProfileCard;
import xyz.torravia.multi.ui.fleet.model.ProfileField;
import xyz.torravia.multi.ui.fleet.model.ProfilesModel;
import xyz.torravia.multi.ui.fleet.model.QuietRow;
import xyz.torravia.multi.ui.fleet.model.RescueModel;
import xyz.torravia.multi.ui.fleet.model.RosterGroupSection;
import xyz.torravia.multi.ui.fleet.model.RosterModel;
import xyz.torravia.multi.ui.fleet.model.RuleRow;
import xyz.torravia.multi.ui.fleet.model.RuleTemplate;
import xyz.torravia.multi.ui.fleet.model.ScheduleAction;
import xyz.torravia.multi.ui.fleet.model.ScheduleRow;
import xyz.torravia.multi.ui.fleet.model.ShellModel;
import xyz.torravia.multi.ui.fleet.model.SidebarMode;
import xyz.torravia.multi.ui.fleet.model.StageTile;
import xyz.torravia.multi.ui.fleet.model.TemplateChoice;
import xyz.torravia.multi.ui.fleet.model.TimelineBlock;
import xyz.torravia.multi.ui.model.MainQuestStartModal;

/**
 * Derives presentation models from the fleet control plane and publishes complete immutable
 * snapshots to the sink.
 */
public final class FleetUiPresenter implements FleetUiActions, AutoCloseable {
    /**
     * Interval of the fixed-rate refresh scheduled in the constructor. A tick is cheap when
     * nothing changed, because refreshLocked returns before building any model when all three
     * version counters match the last published ones.
     */
    private static final long PERIOD_MS = 250L;
    /**
     * Cap on distinct failure messages. report applies the same limit of 64, so an error that
     * repeats every tick prints once, and after 64 different keys nothing more is printed.
     */
    private static final int MAX_REPORTED_FAILURES = 64;
    private static final String NOBODY_ACTIVE = "Chưa có nhân vật đang hoạt động";
    private static final String BY_SCHEDULE = "lịch hằng ngày";
    private static final long CLOSE_WAIT_MS = 500L;
    /**
     * The four chat channel labels, in index order. sendChat accepts only indices 0 to 3 against
     * this list, and channelName maps the same indices to PARTY, ZONE, CLAN and PRIVATE, so the
     * two must stay aligned.
     */
    private static final List<String> CHAT_CHANNELS = Collections.unmodifiableList(Arrays.asList(new String[]{"Nhóm",
            "Khu", "Bang", "Riêng"}));
    /**
     * Source of the telemetry model, topology store, settings, event log, blackboard and slot
     * assignments. Nearly every model builder and action reads from it.
     */
    private final FleetControlPlane control;
    /**
     * Taken once from the control plane. Commands and config patches are submitted to it, and its
     * focused slot drives the pool screen hero; setStage and focus are only called from tasks
     * posted to glExecutor.
     */
    private final StagedSessionHostKernel kernel;
    /**
     * Supplies the onboarding, accounts, link and conflict models plus its own version counter;
     * login, linking and account actions are forwarded to it.
     */
    private final LinkScreens links;
    /**
     * Receives every published snapshot, on whichever thread runs refresh: the scheduler tick or
     * an action task.
     */
    private final Consumer<FleetUiSnapshot> sink;
    /**
     * Never null after construction, because a null argument is replaced by a lambda that ignores
     * the tier.
     */
    private final AlertSound alertSound;
    /**
     * Epoch milliseconds. It drives the schedule minute, notice expiry, the 30 s risk confirmation
     * window, the 5 s alert sound throttle and the 24 h event log window.
     */
    private final LongSupplier clock;
    private final ZoneId zone;
    /**
     * Runs the periodic refresh and, when no action executor is given, the actions too.
     */
    private final ScheduledExecutorService scheduler;
    /**
     * Handle of the fixed-rate refresh task; close cancels it without interrupting a run in
     * progress.
     */
    private final ScheduledFuture<?> periodicRefresh;
    /** Executor that runs presenter callbacks. */
    private final Executor actions;
    /**
     * Runs the kernel stage and focus calls; every task posted here posts its follow-up work back
     * to the actions executor.
     */
    private final Executor glExecutor;
    /**
     * True only for the convenience constructor. close shuts the scheduler down only when this is
     * set and otherwise just waits for refreshLock.
     */
    private final boolean ownsScheduler;
    /**
     * Roster multi-selection of account ids. Bulk commands, bulk profile and bulk role changes act
     * on it, and when it is empty bulkCommand falls back to every open slot plus every seated
     * account.
     */
    private final Set<String> selectedAccounts = new HashSet<>();
    /**
     * Unsaved profile field edits keyed by field key, in insertion order. groupDraft and
     * profileOnlyDraft lay them over the selected profile's values; resetDraft clears them, as
     * does a successful standalone apply.
     */
    private final Map<String, Object> edits = new LinkedHashMap<>();
    /**
     * Sell/drop item ids being edited. Every writer caps it at 64 entries, and its difference from
     * draftLoot is what makes the loot part of the draft dirty.
     */
    private final Set<Integer> selectedLoot = new LinkedHashSet<>();
    /**
     * Baseline copy of selectedLoot taken by loadLoot, so draftDirty can tell whether the operator
     * changed the loot list.
     */
    private final Set<Integer> draftLoot = new LinkedHashSet<>();
    /**
     * Alert ids that were active on the previous sound pass. An alert can sound only on the pass
     * where it first shows up in this set's absence.
     */
    private final Set<String> soundingAlerts = new HashSet<>();
    /** Alert ids the operator dismissed. */
    private final Set<String> dismissedAlerts = new HashSet<>();
    /** Per-pool host-side pause intent. */
    private final Map<String, Boolean> poolPaused = new HashMap<>();
    /** Pool accounts whose effective patch is applied once they are in game. */
    private final Set<String> pendingPoolLoginAccounts = Collections.synchronizedSet(new HashSet<>());
    /** Per-account args cho việc bắt đầu main quest. */
    private final Map<String, Map<String, String>> pendingMainQuestStartArgs = new ConcurrentHashMap<>();
    /**
     * Pools whose loot panel visibility is flipped from its default. buildLootStats XORs
     * membership with the default, so toggling twice restores it.
     */
    private final Set<String> lootToggledPools = new HashSet<>();
    // slot -> trạng thái handover hiện tại.
    private final Map<Integer, HandoverMode> slotHandover = new ConcurrentHashMap<>();
    /**
     * Last model instance built for each name. reuse hands back the old instance when the new one
     * has the same content, which keeps model identity stable so refreshLocked can detect that
     * nothing changed.
     */
    private final Map<String, Object> reusableModels = new HashMap<>();
    /**
     * Screen being shown; it starts on the overview and is changed by navigation and staging.
     */
    private FleetRoute route = FleetRoute.OVERVIEW;
    // Currently selected pool id.
    private String selectedPoolId;
    /**
     * Overview card that is highlighted. overview falls back to the first card when this id no
     * longer exists, without writing that fallback back here.
     */
    private String selectedOverviewPoolId = "p1";
    /**
     * Metric shown by the overview chart; only a non-empty value replaces it.
     */
    private String activeOverviewChartMetric = "yen";
    private SidebarMode leftSidebarMode = SidebarMode.PINNED;
    private SidebarMode rightInspectorMode = SidebarMode.PINNED;
    /**
     * Group tab chosen on the profiles screen. An empty or unknown id makes selectedGroup return
     * the first displayed group.
     */
    private String selectedGroupId = "";
    /**
     * Group the current draft (edits, selected profile, loot) was loaded for. ensureDraft resets
     * the draft whenever the selected group differs from this id.
     */
    private String draftGroupId;
    /**
     * Profile being edited; ensureDraft and resetDraft move it to a valid id when it disappears.
     */
    private String selectedProfileId;
    /**
     * Account filter chip; null arguments become "all", and the value is forwarded to the link
     * screens too.
     */
    private String selectedFilterId = "all";
    private boolean theater;
    /**
     * Index into CHAT_CHANNELS. It changes only after a sendChat call passes validation.
     */
    private int selectedChatChannel;
    /**
     * Whether the add-pool drawer is shown on the roster; buildAddPoolModel runs only while it is
     * set.
     */
    private boolean addPoolOpen;
    /**
     * Template the add-pool drawer and applyAutoPacker use to size and fill new pools.
     */
    private PoolTemplate addPoolTemplate = PoolTemplate.UP_YEN_3;
    /**
     * Group that new pools join. "new" asks for a fresh group, and empty or unknown ids are
     * replaced by the first displayed group when the drawer opens or renders.
     */
    private String addPoolGroupId = "";
    /**
     * Rotation applied to the candidate list when picking seats. It is reset whenever the drawer
     * opens or the template changes, and swapAddPoolSlot increments it.
     */
    private int addPoolOffset;
    /**
     * One swap counter per seat of a six-seat pool. pickTemplateSlots uses entry i to replace or
     * swap seat i; indices outside 0 to 5 are rejected by swapAddPoolSlot.
     */
    private final int[] addPoolSlotOffsets = new int[6];
    /**
     * Chooses between the equipment and bag titles of the inventory panel.
     */
    private boolean equipmentTab;
    /**
     * Loot filter chip; null arguments become "all".
     */
    private String selectedLootFilterId = "all";
    /**
     * When set, closing the link dialog runs the auto packer and leaves onboarding for the roster
     * instead of the accounts screen.
     */
    private boolean linkFillPools = true;
    // Drawer đổi pool của seat: poolId đang đổi + seatIndex (-1 = đóng).
    private String memberSwapPoolId = "";
    /**
     * Every move branch and a repeated openMemberSwap reset this to -1 and the pool id to empty;
     * openMemberSwap clamps it to at most 5.
     */
    private int memberSwapSeatIndex = -1;
    /**
     * Field section tab on the profiles screen; null is ignored.
     */
    private FieldSection selectedSection = FieldSection.VITAL;
    /**
     * Schedule block whose edit form is open; null means no form. Selecting the same id again, or
     * saving or removing that block, closes it.
     */
    private String editingScheduleId;
    /**
     * Whether the add-rule template menu is open; adding a rule closes it.
     */
    private boolean ruleMenuOpen;
    /**
     * Catalog picker being shown, or null when closed. The profiles screen renders any kind, while
     * the pool screen only renders ANCHOR_MAP and TARGET_MOB.
     */
    private CatalogPickerKind activePickerKind;
    /**
     * Field the picker writes to; openCatalogPicker fills a default from the picker kind when none
     * is given.
     */
    private String activePickerTargetKey = "";
    /**
     * Search text of the picker; reset to empty on open and close.
     */
    private String activePickerQuery = "";
    /**
     * Map chosen in the anchor picker, -1 when unset. The pool screen falls back to the pool's own
     * anchor while it is negative.
     */
    private int activeAnchorMapId = -1;
    /**
     * Zone that goes with activeAnchorMapId, -1 when unset.
     */
    private int activeAnchorZoneId = -1;
    /** UI-only: hiện picker chọn hồ sơ cho pool đang mở. */
    private boolean poolProfilePickerOpen;
    /**
     * Seat whose personal fields are shown in the pool auto panel, or -1 for pool-level fields.
     * selectPoolAutoSeat clamps it to at most 5, and the pool screen treats an index past the seat
     * count as -1.
     */
    private int selectedPoolSeatIndex = -1;
    /**
     * Tab tag of the pool auto panel. Tags starting with "P" are pool-level and need no seat, tags
     * starting with "A" are per-account and need one; both the setters and the pool model keep
     * this pairing.
     */
    private String activePoolSubGroup = "P1";
    /**
     * Paired with pendingRiskUntilMs: confirmRisk returns true only on a second call with the same
     * key before that deadline.
     */
    private String pendingRiskKey; // 防误触的二次确认键
    /**
     * Deadline, in clock milliseconds, of the pending risk confirmation.
     */
    private long pendingRiskUntilMs;
    private String poolNoticeId; // 池级限时提示
    /**
     * Text of the pool notice; clearing sets only this to null, and poolNotice treats null as no
     * notice.
     */
    private String poolNoticeText;
    /**
     * Deadline after which poolNotice stops returning the text even though it is still stored.
     */
    private long poolNoticeUntilMs;
    private String groupNoticeText; // 组级限时提示
    /**
     * Deadline of the group notice shown at the top of the profiles error list.
     */
    private long groupNoticeUntilMs;
    /**
     * Length of the confirmation window; confirmRisk and the risky notices use the same 30 000 ms.
     */
    private static final long RISK_CONFIRM_WINDOW_MS = 30000L;
    /**
     * Lifetime of the ordinary pool notices; the call sites pass 8000 ms.
     */
    private static final long NOTICE_MS = 8000L;
    /**
     * Which bulk menu is open on the roster: "", "profile" or "role". Only one can be open at a
     * time.
     */
    private String activeBulkMenu = "";
    // ── Modal thiết lập start main quest
    private MainQuestStartModal activeMainQuestModal;
    /**
     * Versions seen by the last publish. They start at Long.MIN_VALUE, but the first refresh
     * publishes anyway because current is still null.
     */
    private long lastModelVersion = Long.MIN_VALUE;
    private long lastTopologyVersion = Long.MIN_VALUE;
    private long lastLinkVersion = Long.MIN_VALUE;
    /**
     * Starts far enough in the past that clock minus this value reaches 5000 on the first alert,
     * even with a clock near zero, without overflowing the subtraction.
     */
    private long lastSoundMs = -4611686018427387904L;
    /**
     * Counter stamped on each new snapshot; it grows only when the published content changes.
     */
    private long snapshotRevision;
    /**
     * Last published snapshot, volatile so snapshot() on another thread sees the newest one. It is
     * null until the first refresh finishes.
     */
    private volatile FleetUiSnapshot current;
    /** Volatile because it is read both on the calling thread and inside posted tasks. */
    private volatile boolean closed;
    /**
     * Failure keys already printed; guarded by its own monitor because failures can come from any
     * executor thread.
     */
    private final Set<String> reportedFailures = new HashSet<>();
    /**
     * Serialises model building with action tasks. It is reentrant because enqueue tasks hold it
     * while calling refresh(true), which locks it again.
     */
    private final ReentrantLock refreshLock = new ReentrantLock();

    /**
     * Convenience constructor: actions run on the presenter's own daemon scheduler. Defaults to
     * {@link System#currentTimeMillis()} and the system default time zone.
     */
    public FleetUiPresenter(FleetControlPlane control, LinkScreens links,
            Consumer<FleetUiSnapshot> sink, AlertSound alertSound, Executor glExecutor) {
        // Passes ownsScheduler as true, so close will shut down and await the daemon scheduler
        // created here.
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
        // Passes ownsScheduler as false, so close leaves the caller's scheduler running and only
        // waits for an in-flight refresh.
        this(control, links, sink, alertSound, clock, zone, scheduler, actions, glExecutor, false);
    }

    /**
     * Shared by both public constructors; it checks arguments, stores collaborators, seeds
     * defaults and starts the periodic refresh, in that order.
     */
    private FleetUiPresenter(FleetControlPlane control, LinkScreens links,
            Consumer<FleetUiSnapshot> sink, AlertSound alertSound, LongSupplier clock,
            ZoneId zone, ScheduledExecutorService scheduler, Executor actions,
            Executor glExecutor, boolean ownsScheduler) {
        // Only alertSound and the action executor may be null; each has a fallback below.
        if (control == null || links == null || sink == null || clock == null
                || zone == null || scheduler == null || glExecutor == null) {
            throw new IllegalArgumentException("control, links, sink, clock, zone, "
                    + "scheduler and glExecutor are required");
        }
        this.control = control;
        this.kernel = control.kernel();
        this.links = links;
        this.sink = sink;
        this.alertSound = alertSound == null ? tier -> { } : alertSound;
        this.clock = clock;
        this.zone = zone;
        this.scheduler = scheduler;
        // With no action executor, actions and periodic refreshes share the scheduler's thread, so
        // they also run one at a time.
        this.actions = actions == null ? scheduler : actions;
        this.glExecutor = glExecutor;
        this.ownsScheduler = ownsScheduler;
        // Seeds default topology content before the periodic task is scheduled; the task starts
        // with zero delay, so the first refresh can already run right after this call.
        AutoDefaults.seedIfEmpty(control.topology());
        // Each tick catches every Throwable and reports it; an exception escaping a fixed-rate
        // task would cancel all later runs.
        this.periodicRefresh = scheduler.scheduleAtFixedRate(new Runnable() {
            @Override public void run() {
                try {
                    refresh(false);
                } catch (Throwable failure) {
                    report(failure);
                }
            }
        }, 0, PERIOD_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * Returns null until the first refresh has published.
     */
    public FleetUiSnapshot snapshot() {
        return current;
    }

    /**
     * Returns the live modal only while it is open; published snapshots carry a copy instead.
     */
    public MainQuestStartModal activeMainQuestModal() {
        return activeMainQuestModal != null && activeMainQuestModal.isOpen()
                ? activeMainQuestModal : null;
    }

    /**
     * Non-forced: it publishes only when a version changed or nothing has been published yet.
     */
    public void refresh() {
        refresh(false);
    }

    /**
     * All model building happens under refreshLock, so action tasks and the periodic tick never
     * build models at the same time.
     */
    private void refresh(boolean forcePublish) {
        refreshLock.lock();
        try {
            refreshLocked(forcePublish);
        } finally {
            refreshLock.unlock();
        }
    }

    /**
     * Checks versions, settles pending logins, builds and dedupes the models, then either re-sends
     * current or publishes a new revision. The versions are recorded only after a snapshot is
     * sent.
     */
    private void refreshLocked(boolean forcePublish) {
        // After close, no more snapshots reach the sink, even from a refresh already queued.
        if (closed) {
            return;
        }
        long modelVersion = control.model().version();
        long topologyVersion = control.topology().version();
        long linkVersion = links.version();
        // A forced refresh skips this check, because action tasks change presenter state that no
        // version counter tracks.
        if (!forcePublish && current != null && modelVersion == lastModelVersion
                && topologyVersion == lastTopologyVersion && linkVersion == lastLinkVersion) {
            return;
        }
        // One topology snapshot feeds every builder in this pass, so the models agree with each
        // other even if the topology changes meanwhile.
        TopologySnapshot topology = control.topology().snapshot();
        // Reconcile pending pool logins before deriving the models.
        reconcilePoolLoginsLocked(topology);

        // Each builder returns a fresh model; reuse swaps it for the previous instance when the
        // content is the same, so the identity checks further down see no change.
        ShellModel shell = reuse("shell", shell(topology));
        OverviewModel overview = reuse("overview", overview(topology));
        // No pool model is built while no pool or solo slot is selected.
        PoolScreenModel pool = selectedPoolId == null ? null : reuse("pool", pool(topology, selectedPoolId));
        ProfilesModel profiles = reuse("profiles", profiles(topology));
        RosterModel roster = reuse("roster", roster(topology));
        RescueModel rescue = reuse("rescue", rescue());
        // The link screens receive their previously published model, which lets them hand back the
        // same instance when nothing changed.
        OnboardingModel onboarding = links.onboarding(current == null ? null : current.onboarding);
        if (onboarding == null) {
            throw new IllegalStateException("LinkScreens must always supply onboarding");
        }
        AccountsModel accounts = links.accounts(current == null ? null : current.accounts);
        LinkSessionModel link = links.link(current == null ? null : current.link);
        ConfigConflictModel conflict = links.conflict(current == null ? null : current.configConflict);
        // The snapshot carries a copy of the open modal, so later changes to the live modal do not
        // alter an already published snapshot.
        MainQuestStartModal modal = activeMainQuestModal != null && activeMainQuestModal.isOpen()
                ? activeMainQuestModal.copy() : null;

        // Every model is identical and the modal has the same content: versions are recorded, new
        // alerts sound, and the existing snapshot is sent again without a new revision.
        if (current != null
                && current.shell == shell && current.overview == overview && current.pool == pool
                && current.profiles == profiles && current.roster == roster && current.rescue == rescue
                && current.accounts == accounts && current.link == link && current.onboarding == onboarding
                && current.configConflict == conflict
                && sameContent(current.mainQuestModal, modal)) {
            lastModelVersion = modelVersion;
            lastTopologyVersion = topologyVersion;
            lastLinkVersion = linkVersion;
            soundNewAlerts();
            sink.accept(current);
            return;
        }

        // A new revision is used only when at least one model or the modal changed.
        snapshotRevision++;
        FleetUiSnapshot next = new FleetUiSnapshot(
                snapshotRevision, shell, overview, pool, profiles, roster, rescue,
                accounts, link, onboarding, conflict, modal);
        current = next;
        lastModelVersion = modelVersion;
        lastTopologyVersion = topologyVersion;
        lastLinkVersion = linkVersion;
        // Alert sounds are decided before the sink sees the snapshot.
        soundNewAlerts();
        sink.accept(next);
    }

    /**
     * Keeps one cached instance per model name. Because nextRevision stamps every rebuild with a
     * higher revision and sameContent skips the field named revision, a rebuild with equal content
     * still matches and the older instance, with its older revision, is returned.
     */
    @SuppressWarnings("unchecked")
    private <T> T reuse(String name, T next) {
        Object previous = reusableModels.get(name);
        if (sameContent(previous, next)) {
            return (T) previous;
        }
        reusableModels.put(name, next);
        return next;
    }

    /**
     * Structural equality used for model dedupe. Classes must match exactly, so two list
     * implementations never compare equal. Lists compare by index, arrays element-wise through
     * reflection (int[] included), maps by key lookup, and strings, numbers, booleans and enums by
     * equals. Any other object compares its public fields recursively, skipping one named
     * revision; an object of such a class with no public fields equals any other instance of that
     * class.
     */
    private static boolean sameContent(Object left, Object right) {
        if (left == right) {
            return true;
        }
        if (left == null || right == null || left.getClass() != right.getClass()) {
            return false;
        }
        // Lists are compared element by element in order, so a reordered list is a change.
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
        // Arrays go through java.lang.reflect.Array, so primitive arrays such as int[] compare by
        // their elements too.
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
        // Equal size plus every left key present on the right with equal content; entry order does
        // not matter.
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
        // Leaf values fall back to equals.
        if (left instanceof String || left instanceof Number || left instanceof Boolean
                || left instanceof Enum<?>) {
            return left.equals(right);
        }
        // Models are compared field by field over their public fields, ignoring the revision stamp.
        try {
            // getFields returns public fields only, inherited ones included; private state in
            // model classes takes no part in the comparison.
            for (Field field : left.getClass().getFields()) {
                if ("revision".equals(field.getName())) {
                    continue;
                }
                if (!sameContent(field.get(left), field.get(right))) {
                    return false;
                }
            }
        } catch (IllegalAccessException e) {
            // Public fields are always accessible, so this path would mean a model class the
            // comparison cannot read.
            throw new IllegalStateException("cannot compare fleet UI model", e);
        }
        return true;
    }

    /**
     * Pools that belong to no group are presented inside an automatic group so they stay reachable.
     */
    private List<FleetGroup> displayGroups(TopologySnapshot topology) {
        // With no orphan pools the topology's own group list is returned; otherwise a copy with
        // the orphans grouped is used for display.
        if (topology.orphanPools().isEmpty()) {
            return topology.groups();
        }
        return topology.withOrphanPoolsGrouped().groups();
    }

    /**
     * One NavGroup per displayed group. A group's yen is the sum over its pools' seats, and pool
     * ids missing from the topology are skipped.
     */
    private ShellModel shell(TopologySnapshot topology) {
        List<NavGroup> groups = new ArrayList<NavGroup>();
        for (FleetGroup group : displayGroups(topology)) {
            List<NavPool> pools = new ArrayList<NavPool>();
            long groupYen = 0L;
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
        // The revision is one past the published shell's; the revision field is ignored when this
        // model is compared with the previous one.
        return new ShellModel(nextRevision(current == null ? null : current.shell, shellKey(topology)),
                route, selectedPoolId, rescue, groups,
                diagnostics(), theater, links.accountIssueCount(), leftSidebarMode, rightInspectorMode);
    }

    /**
     * Builds KPIs, filter chips, one section per displayed group with a card per pool, the clamped
     * chart selection, analytics and an incident banner when rescue alerts are active.
     */
    private OverviewModel overview(TopologySnapshot topology) {
        // Online count comes from open slots, while the account total is the larger of seated
        // accounts and held accounts. For example 4 open slots, 6 seated and 5 held reads "4/6".
        int open = control.model().openSlots().length;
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
            groups.add(new GroupSection(group.id(), group.name(),
                    group.name() + " · " + pools.size() + " pool", pools));
        }

        // Clamp the selected overview pool to an id that still exists, else the first pool.
        String effectiveSelectedPoolId = null;
        // With no pool cards the selection stays null; otherwise the stored id is kept if a card
        // has it, else the first card is used.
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

        // The analytics use the same account total as the KPI header so their ratios agree.
        OverviewAnalyticsModel analytics = buildOverviewAnalytics(topology, allPools, localAccounts);

        // Dismissed alerts are already filtered out here, so dismissing the last rescue alert
        // removes the incident banner.
        List<AlertEvent> alerts = activeRescueAlerts();
        Incident incident = alerts.isEmpty() ? null : new Incident(
                alerts.size() + " sự cố cần chú ý", FleetTone.DANGER, "Mở Cứu");
        return new OverviewModel(nextRevision(current == null ? null : current.overview,
                overviewKey(topology)),
                "Tổng quan", dispGroups.size() + " group · " + topology.pools().size()
                        + " pool · " + localAccounts + " acc",
                kpis, incident, filters, groups,
                effectiveSelectedPoolId, activeOverviewChartMetric, analytics);
    }

    /**
     * Builds the pool screen: one tile per seat, the hero (focused slot if it belongs to the
     * pool), profile card with pool-level and seat-level auto fields, log, chat, inventory, loot
     * stats, member swap drawer and anchor picker. Returns null when the pool no longer exists.
     */
    private PoolScreenModel pool(TopologySnapshot t, String poolId) {
        // Ids of the form "SOLO:<slot>" stand for a benched session that has no pool in the
        // topology.
        if (poolId != null && poolId.startsWith("SOLO:")) {
            return soloPool(t, poolId);
        }
        FleetPool p = t.pool(poolId);
        if (p == null) {
            return null;
        }
        FleetGroup g = t.groupOfPool(poolId);
        List<StageTile> tiles = new ArrayList<>();
        // A seat whose account has no slot (slot 0) gets a tile without telemetry.
        for (PoolSlot seat : p.slots()) {
            int slot = control.slotOfAccount(seat.accountId());
            SessionTelemetrySnapshot s = slot == 0 ? null : control.model().snapshot(slot);
            tiles.add(tile(seat, slot, s));
        }
        // The kernel focus becomes the hero only when it is one of this pool's tiles; otherwise
        // the hero is -1 and hero-only parts are left null.
        int hero = kernel.focusedSlot();
        if (hero <= 0 || !containsSlot(tiles, hero)) {
            hero = -1;
        }
        SessionTelemetrySnapshot hs = hero < 0 ? null : control.model().snapshot(hero);
        // With no hero the handover is shown as OBSERVE without looking at any stored override.
        HandoverMode handover = hero < 0 ? HandoverMode.OBSERVE : resolveHandover(hero, hs);
        ConfigProfile profile = profile(t, p, g);
        List<LogRow> log = logs(p);
        HeroPanel heroPanel = hero < 0 ? null : heroPanel(t, p, g, hero, hs, profile);
        String state = stateText(p);
        InventoryModel inv = hero < 0 ? null : buildInventory(hs);
        LootStatsModel loot = buildLootStats(p, g);
        // The swap drawer belongs to one pool; on any other pool it is closed (-1) and no
        // candidate list is built.
        int drawerSeat = p.id().equals(memberSwapPoolId) ? memberSwapSeatIndex : -1;
        List<AddPoolSlot> partyCandidates = drawerSeat >= 0 ? buildPartyCandidates(t, p) : Collections.emptyList();
        // Parsed once; element 0 is the map id and element 1 the zone id, and they feed both the
        // anchor summary and the picker default.
        int[] anchorParts = FleetUiAutoHelper.parseAnchorMapAndZone(p.anchor());
        int anchorMapId = anchorParts[0];
        int anchorZoneId = anchorParts[1];
        // The pool's own profile id wins; otherwise the id of the inherited group profile, or
        // empty when there is none.
        String selProfId = p.profileId() != null ? p.profileId() : profile == null ? "" : profile.id();
        List<LibraryRow> profOpts = buildLibraryList(t, selProfId);
        // Only the pool's anchor is passed to the picker as an override, so the picker highlights
        // the pool anchor rather than the profile's.
        Map<String, Object> poolAnchorOverride = new LinkedHashMap<>();
        if (p.anchor() != null && !p.anchor().isEmpty()) {
            poolAnchorOverride.put("volatile.anchor", p.anchor());
        }
        // Pool-level fields are filled from the effective values of the leader, or of the first
        // seat when there is no leader.
        Map<String, EffectiveValue> poolEff = firstEffectiveOfPool(p);
        List<ProfileField> poolFields = FleetUiAutoHelper.buildPoolTacticalFields(profile, poolEff, p.anchor());
        // An out-of-range seat selection falls back to seat 0 for the account fields.
        int effSeat = selectedPoolSeatIndex >= 0 && selectedPoolSeatIndex < p.slots().size() ? selectedPoolSeatIndex : 0;
        List<ProfileField> accountFields = Collections.emptyList();
        // Personal fields stay empty for a pool without seats.
        if (!p.slots().isEmpty() && effSeat < p.slots().size()) {
            PoolSlot seat = p.slots().get(effSeat);
            int seatSlot = resolveAccountSlot(seat.accountId());
            // The override key is the character key when the slot has one, else the account id,
            // matching how the edit paths write overrides.
            String charKey = seatSlot > 0 && control.characterKeyOfSlot(seatSlot) != null
                    ? control.characterKeyOfSlot(seatSlot) : seat.accountId();
            Map<String, EffectiveValue> seatEff = control.settings()
                    .explainAccount(seat.accountId(), charKey, clock.getAsLong());
            Map<String, Object> seatOverrides = new LinkedHashMap<>();
            // Account-level overrides go in first so the character-level ones applied next can
            // replace them.
            for (Map.Entry<String, OverrideEntry> e : t.overridesOf(seat.accountId()).entrySet()) {
                seatOverrides.put(e.getKey(), e.getValue().value());
            }
            // Override theo nhân vật đè lên override theo acc.
            if (charKey != null && !charKey.equals(seat.accountId())) {
                for (Map.Entry<String, OverrideEntry> e : t.overridesOf(charKey).entrySet()) {
                    seatOverrides.put(e.getKey(), e.getValue().value());
                }
            }
            accountFields = FleetUiAutoHelper.buildAccountPersonalFields(profile, seatEff, seatOverrides);
        }
        // A selection beyond the seat count is shown as no seat; negative values pass through
        // unchanged.
        int clampedSeat = selectedPoolSeatIndex >= p.slots().size() ? -1 : selectedPoolSeatIndex;
        String subGroup = activePoolSubGroup;
        // Keeps the shown tab consistent with the seat: no seat needs a "P" tab and a seat needs
        // an "A" tab, defaulting to P1 or A1.
        if (clampedSeat < 0 && (subGroup == null || !subGroup.startsWith("P"))) {
            subGroup = "P1";
        } else if (clampedSeat >= 0 && (subGroup == null || !subGroup.startsWith("A"))) {
            subGroup = "A1";
        }
        // Operator precedence makes this (not ANCHOR_MAP and not TARGET_MOB) or (route is not
        // POOL), so the pool screen shows only those two picker kinds and only while the pool
        // route is active. A stored anchor choice (map id at least 0) wins over the pool's parsed
        // anchor.
        CatalogPickerModel anchorPicker = activePickerKind != CatalogPickerKind.ANCHOR_MAP
                && activePickerKind != CatalogPickerKind.TARGET_MOB || route != FleetRoute.POOL ? null
                : FleetUiAutoHelper.buildPickerModel(activePickerKind, activePickerTargetKey, activePickerQuery,
                        profile, poolAnchorOverride, selectedLoot, activeAnchorMapId >= 0 ? activeAnchorMapId : anchorMapId,
                        activeAnchorMapId >= 0 ? activeAnchorZoneId : anchorZoneId);
        return new PoolScreenModel(nextRevision(current == null ? null : current.pool, poolKey(t, p)), p.id(),
                g == null ? "" : g.name() + " /", p.name(), state, poolTone(p), poolKpis(p), tiles, hero, handover,
                hero < 0 ? null : "bàn phím và chuột đang vào " + name(hs, hero),
                activity(p, g),
                new ProfileCard(selProfId, profile == null ? "Chưa chọn hồ sơ" : profile.name(),
                        p.profileId() == null ? "kế thừa từ group" : "hồ sơ riêng của pool",
                        overrideNote(p), FleetUiAutoHelper.formatAnchorSummary(anchorMapId, anchorZoneId), profOpts,
                        poolProfilePickerOpen, clampedSeat, subGroup, poolFields, accountFields),
                log, heroPanel,
                new ChatModel(CHAT_CHANNELS, selectedChatChannel,
                        hero < 0 ? "Chọn một nhân vật để trò chuyện"
                                : "Gõ tiếng Việt có dấu, Enter để gửi từ " + name(hs, hero),
                        hero >= 0 && hs != null && hs.loginState() == LoginState.IN_GAME),
                false, inv, loot, drawerSeat, partyCandidates, anchorPicker);
    }

    /**
     * Pool screen for a benched session: one tile, live KPIs, a suggested destination pool and no
     * loot stats. Slot 0 or an unparsable id gives a model with no telemetry.
     */
    private PoolScreenModel soloPool(TopologySnapshot t, String poolId) {
        int slot = parseSoloSlot(poolId);
        SessionTelemetrySnapshot s = slot <= 0 ? null : control.model().snapshot(slot);
        // The account label falls back to "slot-<n>", the same form resolveAccountSlot can parse
        // back.
        String account = s == null || s.accountName().isEmpty() ? "slot-" + slot : s.accountName();
        String charName = name(s, slot);
        PoolSlot soloSeat = new PoolSlot(account, PartyRole.LEADER);
        List<StageTile> tiles = Collections.singletonList(tile(soloSeat, slot, s));
        HandoverMode handover = resolveHandover(slot, s);
        FleetTone tone = s == null ? FleetTone.IDLE : tone(s);
        // The bag KPI assumes 42 slots: with 12 free slots it reads "30/42 ô", and a negative used
        // count is clamped to 0.
        List<Kpi> kpis = Arrays.asList(new Kpi("YÊN / GIỜ", signed(s == null ? 0L : s.yenEarnedThisHour())),
                new Kpi("HÀNH TRANG", s == null ? "0/42 ô" : Math.max(0, 42 - s.bagFreeSlots()) + "/42 ô"),
                new Kpi("TICK P99", (s == null ? 0 : s.tickP99Ms()) + " ms"));
        // nowPhrase is called twice with the same activity and its two parts are joined with '|',
        // as nowLine does for pools.
        String nowText = s == null || s.mapName().isEmpty() ? "Chưa có nhân vật đang hoạt động"
                : nowPhrase(s.autoActivity())[0] + "|" + nowPhrase(s.autoActivity())[1]
                        + " tại " + s.mapName() + " · Khu " + s.zoneId();
        ActivityCard activity = new ActivityCard(nowText, "Acc lẻ từ Hàng chờ",
                Collections.emptyList(), Schedule.minuteOfDay(clock.getAsLong(), zone));
        // Gợi ý pool đích: pool đầu tiên còn chỗ (< 6 slot), hoặc "Tạo pool mới".
        String assignLabel = "Tạo pool mới P" + (t.pools().size() + 1) + " · Up Yên";
        for (FleetPool cand : t.pools()) {
            if (cand.slots().size() < 6) {
                assignLabel = cand.name() + " · còn " + (6 - cand.slots().size()) + " chỗ";
                break;
            }
        }
        HeroPanel heroPanel = new HeroPanel(charName,
                (s == null ? "" : s.mapName() + " · ") + level(s) + " · Acc lẻ",
                "Đang mở trực tiếp · 60 FPS", "Acc lẻ", assignLabel, null);
        InventoryModel inv = buildInventory(s);
        boolean mainQuestActive = isSlotMainQuestActive(slot);
        // This key includes the whole model version, so any telemetry change builds a new
        // revision.
        String key = poolId + ':' + control.model().version() + ':' + equipmentTab
                + ':' + selectedChatChannel + ':' + handover + ':' + mainQuestActive;
        return new PoolScreenModel(nextRevision(current == null ? null : current.pool, key),
                poolId, "Hàng chờ /", charName, "Acc lẻ · chưa vào pool", tone, kpis, tiles, slot, handover,
                "bàn phím và chuột đang vào " + charName, activity,
                new ProfileCard("Chưa chọn hồ sơ", "Acc lẻ trong Hàng chờ",
                        mainQuestActive ? "Auto 1–20 đang tạm giữ các cài đặt này" : null),
                soloLogs(slot), heroPanel,
                new ChatModel(CHAT_CHANNELS, selectedChatChannel,
                        "Gõ tiếng Việt có dấu, Enter để gửi từ " + charName,
                        s != null && s.loginState() == LoginState.IN_GAME),
                true, inv, null);
    }

    /**
     * Builds the profiles screen for the selected group, or for a standalone profile when no group
     * exists. Validation, dirty state and field values are computed on a draft topology that
     * includes the unsaved edits.
     */
    private ProfilesModel profiles(TopologySnapshot t) {
        List<FleetGroup> dispGroups = displayGroups(t);
        FleetGroup group = selectedGroup(t);
        List<GroupTab> tabs = new ArrayList<>();
        for (FleetGroup g : dispGroups) tabs.add(new GroupTab(g.id(), g.name()));
        // The selected-group lookup already falls back to the first group, so this only fills in
        // when that lookup returned null for a non-empty list.
        if (group == null && !dispGroups.isEmpty()) group = dispGroups.get(0);
        // Model building can change presenter state here: ensureDraft may reset the draft or pick
        // a new selected profile before the fields are read.
        ensureDraft(t, group);
        String groupId = group == null ? "" : group.id();
        // The draft applies edits and loot to the selected profile, and with a group it also
        // points the group at that profile.
        TopologySnapshot draft = group == null
                ? profileOnlyDraft(t) : groupDraft(t, group);
        ConfigProfile profile = draft.profile(selectedProfileId);
        List<ValidationIssue> validation = group == null
                ? validateStandaloneProfile(draft) : validateDraft(draft, group.id());
        List<String> errors = new ArrayList<>();
        // An unexpired group notice, such as the risky confirmation prompt, is listed before the
        // validation messages.
        if (groupNotice() != null) errors.add(groupNotice());
        for (ValidationIssue issue : validation) {
            // Blocking issues are labelled "Lỗi" and the rest "Lưu ý".
            errors.add((issue.blocksApply() ? "Lỗi: " : "Lưu ý: ") + issue.message());
        }
        List<ScheduleBlock> blocks = group == null
                ? Collections.emptyList() : group.schedule().blocks();
        // The current minute of day in the presenter's zone marks which timeline blocks are
        // active.
        int minute = Schedule.minuteOfDay(clock.getAsLong(), zone);
        List<TimelineBlock> timeline = timeline(blocks, minute);
        List<ScheduleRow> rows = FleetUiAutoHelper.buildScheduleRows(blocks);
        List<RuleRow> rules = new ArrayList<>();
        // Rules are listed only with a group; a standalone profile has none.
        if (group != null) for (ReactiveRule r : group.rules()) {
            rules.add(new RuleRow(r.id(), r.name(), r.enabled(), r.locked()));
        }
        // Field values fall back to what the group's first live seat is actually running.
        Map<String, EffectiveValue> effective = firstEffective(group);
        List<ProfileField> fields = FleetUiAutoHelper.buildCatalogFields(profile, effective, edits, selectedLoot, draftLoot);
        List<LibraryRow> library = buildLibraryList(t, selectedProfileId);
        List<LootCell> loot = FleetUiAutoHelper.buildLootCells(selectedLoot);
        // Without a group only edits and loot count as changes; with one, a different selected
        // profile also does.
        boolean dirty = group != null ? draftDirty(group) : !edits.isEmpty() || !selectedLoot.equals(draftLoot);
        // The profiles screen shows any open picker kind, passing the draft edits as overrides.
        CatalogPickerModel picker = activePickerKind != null
                ? FleetUiAutoHelper.buildPickerModel(activePickerKind, activePickerTargetKey, activePickerQuery,
                        profile, edits, selectedLoot, activeAnchorMapId, activeAnchorZoneId) : null;
        return new ProfilesModel(nextRevision(current == null ? null : current.profiles,
                profilesKey(t)), tabs, groupId,
                "Áp dụng cho group", dirty, errors,
                timeline, minute, rows, rules,
                selectedProfileId == null ? "" : selectedProfileId,
                profile == null ? "Chưa chọn hồ sơ" : profile.name(),
                usage(t, selectedProfileId),
                profile != null && profile.builtin(), selectedSection, fields, library,
                overrideNote(group), loot, picker, ruleMenuOpen, editingScheduleId);
    }

    /**
     * Builds the roster: one section per displayed group, bench chips for accounts outside any
     * pool, the add-pool drawer when open, and the bulk menu flags.
     */
    private RosterModel roster(TopologySnapshot t) {
        List<FleetGroup> dispGroups = displayGroups(t);
        List<RosterGroupSection> groups = new ArrayList<>();
        for (FleetGroup g : dispGroups) {
            List<PoolCard> cards = new ArrayList<>();
            for (String poolId : g.poolIds()) {
                FleetPool p = t.pool(poolId);
                if (p == null) continue;
                cards.add(poolCard(p));
            }
            // The template also picks the add button label: six-person for UP_DO_6, three-person
            // otherwise.
            PoolTemplate defTemplate = defaultGroupTemplate(g, cards);
            String addLabel = defTemplate == PoolTemplate.UP_DO_6
                    ? "+ Thêm pool 6 người…" : "+ Thêm pool 3 người…";
            groups.add(new RosterGroupSection(g.id(), g.name(),
                    g.name() + " · " + cards.size() + " pool", cards, defTemplate, addLabel));
        }
        // Bench accounts are computed once and reused for chips, the account total and the
        // add-pool drawer.
        List<String> unpooled = unpooledAccounts(t);
        List<AvatarChip> bench = new ArrayList<>();
        for (String account : unpooled) {
            int slot = control.slotOfAccount(account);
            SessionTelemetrySnapshot s = slot > 0 ? control.model().snapshot(slot) : null;
            bench.add(new AvatarChip(account, s == null ? FleetTone.IDLE : tone(s), false));
        }
        // The total is the larger of seated plus bench accounts and the accounts held by the link
        // screens.
        int totalAccounts = Math.max(assigned(t) + bench.size(), links.heldAccounts().size());
        AddPoolModel drawer = addPoolOpen ? buildAddPoolModel(t, unpooled) : null;
        return new RosterModel(nextRevision(current == null ? null : current.roster, rosterKey(t)),
                "Đội hình",
                totalAccounts + " acc · " + dispGroups.size() + " group · "
                        + t.pools().size() + " pool ("
                        + assigned(t) + " trong pool · " + bench.size() + " hàng chờ)",
                bench.size() + " acc chưa vào pool · có thể vào game ngay hoặc ghép pool sau",
                bench, groups, drawer, buildLibraryList(t, null),
                "profile".equals(activeBulkMenu), "role".equals(activeBulkMenu));
    }

    /**
     * One row per visible rescue alert, plus fixed rows counting the quiet auto-handled causes.
     * Rows with tier 3 or more count as blocking in the header; tier 3 rows get the "open session"
     * action label.
     */
    private RescueModel rescue() {
        List<IncidentRow> rows = new ArrayList<>(); int blocking = 0;
        for (AlertEvent alert : activeRescueAlerts()) {
            if (alert.tier() >= 3) {
                blocking++;
            }
            SessionTelemetrySnapshot s = control.model().snapshot(alert.slot());
            // The pool is found through the session's account name; an alert without telemetry is
            // listed under the bench label.
            FleetPool pool = s == null ? null : control.topology().snapshot().poolOfAccount(s.accountName());
            String scope = (pool == null ? "Hàng chờ" : pool.name()) + " · " + name(s, alert.slot());
            rows.add(new IncidentRow(alert.alertId(), alert.tier(), tone(alert.tier()),
                    scope + " — " + title(alert), alert.detail(), time(alert.raisedAtMs()),
                    alert.tier() == 3 ? "Mở phiên" : "Xử lý", "Bỏ qua"));
        }
        // Each quiet row shows today's count of a cause the control plane handled on its own.
        List<QuietRow> quiet = Arrays.asList(
                new QuietRow("Hết thức ăn", "Tự về làng mua thức ăn rồi quay lại bãi", control.quietHandledCount(AlertCause.NO_FOOD) + " lần hôm nay"),
                new QuietRow("Hết bình HP / MP", "Tự mua theo ngưỡng trong Hồ sơ", control.quietHandledCount(AlertCause.NO_POTION) + " lần hôm nay"),
                new QuietRow("Mất kết nối ngắn < 90 giây", "Tự đăng nhập lại", control.quietHandledCount(AlertCause.RECONNECTING) + " lần hôm nay"),
                new QuietRow("Đổi khu theo đội trưởng", "Tự chuyển khu khi đội trưởng sang khu mới", control.quietHandledCount(AlertCause.LEADER_ZONE_MISMATCH) + " lần hôm nay"));
        // Non-blocking count never goes below zero.
        String meta = blocking + " sự cố chặn cứng · " + Math.max(0, rows.size() - blocking) + " cần chú ý";
        return new RescueModel(nextRevision(current == null ? null : current.rescue,
                "rescue:" + rows.toString() + ":" + quiet.toString()), meta, rows, quiet);
    }

    /**
     * Plays a sound for rescue alerts of tier 2 or more that were not active on the previous pass,
     * at most once every 5 s. An alert that appears inside the throttle window is still recorded
     * as active, so it never sounds on a later pass; only the first qualifying alert of a pass can
     * sound.
     */
    private void soundNewAlerts() {
        Set<String> active = new HashSet<>();
        for (AlertEvent alert : control.model().activeAlerts()) {
            active.add(alert.alertId());
            if (alert.cause().isRescueIncident() && alert.tier() >= 2 && !soundingAlerts.contains(alert.alertId())
                    && clock.getAsLong() - lastSoundMs >= 5000) {
                alertSound.play(alert.tier()); lastSoundMs = clock.getAsLong();
            }
        }
        // Replaced wholesale, so an alert that clears and comes back later counts as new again.
        soundingAlerts.clear(); soundingAlerts.addAll(active);
    }

    /**
     * Any Throwable from the task is reported instead of escaping to the executor.
     */
    private Runnable guarded(final Runnable task) {
        return new Runnable() { @Override public void run() { try { task.run(); } catch (Throwable failure) { report(failure); } } };
    }
    /**
     * Deduplicates by class name plus message; the first 64 distinct keys are printed with a stack
     * trace and later ones are dropped.
     */
    private void report(Throwable failure) {
        String key = failure.getClass().getName() + ": " + failure.getMessage();
        boolean first;
        synchronized (reportedFailures) {
            first = reportedFailures.size() < 64 && reportedFailures.add(key);
        }
        if (first) {
            System.err.println("[fleet-ui] " + key);
            failure.printStackTrace(System.err);
        }
    }

    /**
     * Rejection by an executor after close is ignored; before close it is rethrown as
     * IllegalStateException to the caller.
     */
    private void execute(Executor executor, Runnable task) {
        try { executor.execute(guarded(task)); }
        catch (RuntimeException e) { if (!closed) throw new IllegalStateException("fleet UI executor rejected a task", e); }
    }

    /**
     * Posts an action to the actions executor. The task holds refreshLock while it mutates
     * presenter state and during the forced refresh that follows, so model building never sees a
     * half-applied action. Nothing runs once closed.
     */
    private void enqueue(final Runnable task) {
        if (closed) return;
        execute(actions, new Runnable() { @Override public void run() {
            refreshLock.lock();
            try {
                if (closed) return;
                task.run();
                if (!closed) refresh(true);
            } finally {
                refreshLock.unlock();
            }
        } });
    }

    /**
     * Runs an action in three hops: actions, then glExecutor for the kernel operation, then
     * actions again for the follow-up and a forced refresh. Unlike enqueue, the follow-up runs
     * without refreshLock; only the refresh takes it.
     */
    private void enqueueGl(final Runnable glOperation, final Runnable completed) {
        if (closed) return;
        execute(actions, new Runnable() { @Override public void run() {
            if (closed) return;
            execute(glExecutor, new Runnable() { @Override public void run() {
                if (closed) return;
                glOperation.run();
                execute(actions, new Runnable() { @Override public void run() {
                    if (closed) return;
                    completed.run();
                    if (!closed) refresh(true);
                } });
            } });
        } });
    }

    /**
     * Leaving a pool screen for Profiles preselects the group that contains that pool and resets
     * the draft, which discards unsaved edits.
     */
    @Override public void navigate(final FleetRoute value) { if (value != null) enqueue(new Runnable() { @Override public void run() {
        // Từ màn hình bãi sang Hồ sơ: chọn sẵn nhóm chứa bãi đang mở.
        if (value == FleetRoute.PROFILES && route == FleetRoute.POOL && selectedPoolId != null) {
            // Orphan pools are grouped here too, so a pool outside every group still maps to the
            // group shown on screen.
            TopologySnapshot t = control.topology().snapshot();
            FleetGroup g = t.withOrphanPoolsGrouped().groupOfPool(selectedPoolId);
            if (g != null) { selectedGroupId = g.id(); resetDraft(t, g); }
        }
        route = value;
        if (value == FleetRoute.ACCOUNTS) links.accountsOpened();
    } }); }
    /**
     * Stages the pool with focus 0, which skips the focus call and the handover update.
     */
    @Override public void openPool(String poolId) { enqueuePoolStage(poolId, 0); }
    /**
     * Moves to the previous (negative direction) or next pool in topology order, wrapping around.
     * When the current pool is not found the start index is 0; with 3 pools, -1 from index 0 gives
     * index 2. Runs on actions without refreshLock; the staging step refreshes later.
     */
    @Override public void cyclePool(final int direction) { if (closed) return; execute(actions, new Runnable() { @Override public void run() {
        if (closed) return;
        List<FleetPool> pools = control.topology().snapshot().pools(); if (pools.isEmpty()) return;
        int at = 0; for (int i = 0; i < pools.size(); i++) if (pools.get(i).id().equals(selectedPoolId)) at = i;
        FleetPool next = pools.get((at + (direction < 0 ? pools.size() - 1 : 1)) % pools.size()); stagePoolOnGl(next.id(), 0);
    } }); }
    @Override public void openRescue() { navigate(FleetRoute.RESCUE); }
    /**
     * Clears every pending login first so no session resumes auto right after being paused, then
     * sends PAUSE_AUTO to each open slot; per-pool pause flags are left as they were.
     */
    @Override public void pauseAll() { enqueue(new Runnable() { @Override public void run() { pendingPoolLoginAccounts.clear(); for (int s : control.model().openSlots()) command(s, AutoCommandType.PAUSE_AUTO); } }); }

    /**
     * The pause flag is recorded before the commands so reconcilePoolLoginsLocked and
     * reconnectFailed already see it; pausing also drops the pool's pending logins.
     */
    @Override public void setPoolPaused(final String poolId, final boolean paused) { enqueue(new Runnable() { @Override public void run() { poolPaused.put(poolId, paused); if (paused) clearPendingPoolLogin(poolId); each(poolId, paused ? AutoCommandType.PAUSE_AUTO : AutoCommandType.RESUME_AUTO); } }); }

    /**
     * Applies the same pool pause logic to each pool id of the group; an unknown group does
     * nothing.
     */
    @Override public void setGroupPaused(final String groupId, final boolean paused) { enqueue(new Runnable() { @Override public void run() {
        FleetGroup g = control.topology().snapshot().group(groupId); if (g == null) return;
        for (String p : g.poolIds()) { poolPaused.put(p, paused); if (paused) clearPendingPoolLogin(p); each(p, paused ? AutoCommandType.PAUSE_AUTO : AutoCommandType.RESUME_AUTO); }
    } }); }

    @Override
    public void changeActivity(final String poolId) {
        // The route and selected pool are read on the calling thread without refreshLock. On the
        // open pool this toggles the loot panel; otherwise it opens that pool.
        if (poolId == null) return;
        if (route == FleetRoute.POOL && poolId.equals(selectedPoolId)) { enqueue(new Runnable() { @Override public void run() { if (!lootToggledPools.remove(poolId)) lootToggledPools.add(poolId); } }); }
        else openPool(poolId);
    }

    /**
     * A null command is dropped inside the task; commands with no case here do nothing.
     */
    @Override public void poolCommand(final String poolId, final PoolCommand command) { enqueue(new Runnable() { @Override public void run() { if (command == null) return; switch (command) {
        case GATHER_TO_LEADER_ZONE: gatherToLeader(poolId); break;
        case CHANGE_ZONE: changeZone(poolId); break;
        case GO_VILLAGE_SELL: eachVillageSell(poolId); break;
        case RECONNECT_FAILED: reconnectFailed(poolId); break;
        case INVITE_POOL_PARTY: syncPoolPartyRoster(poolId, true); break;
        default: break;
    } } }); }

    /**
     * Focuses the slot on the GL thread, then queues an offline session for login and sets the
     * tile to ASSISTED handover. Only a session already in game gets the manual override sent.
     */
    @Override public void focusTile(final int slot) {
        if (slot <= 0) return;
        enqueueGl(new Runnable() { @Override public void run() { kernel.focus(slot); } },
                new Runnable() { @Override public void run() {
                     // Read after the focus change, so it reflects the state when the GL hop
                     // finishes.
                     SessionTelemetrySnapshot snap = control.model().snapshot(slot);
                     if (snap != null && snap.loginState() == LoginState.OFFLINE) {
                         String acc = snap.accountName();
                         // An empty account name falls back to the slot assignment table.
                         if (acc == null || acc.isEmpty()) acc = control.slotAssignments().accountOf(slot);
                         if (acc != null && !acc.isEmpty()) {
                             pendingPoolLoginAccounts.add(acc);
                             links.accountLogin(acc, AccountLoginAction.LOGIN);
                         }
                     }
                     // Mở ô thì mặc định chuyển sang chế độ hỗ trợ vào tay.
                     slotHandover.put(slot, HandoverMode.ASSISTED);
                     // Ô đang trong game thì gửi ngay chế độ vào tay xuống client.
                     if (snap != null && snap.loginState() == LoginState.IN_GAME) {
                         // Sends "NONE", since sendManualOverride forwards only FULL_MANUAL by
                         // name.
                         sendManualOverride(slot, HandoverMode.ASSISTED);
                     } } }); }

    /**
     * Focus 0 returns the kernel to the grid.
     */
    @Override public void backToGrid() {
        enqueueGl(new Runnable() { @Override public void run() { kernel.focus(0); } },
                new Runnable() { @Override public void run() {
                     // Ô lẻ (SOLO:) không có bãi riêng để quay về: trở lại danh sách nhân vật.
                     if (selectedPoolId != null && selectedPoolId.startsWith("SOLO:")) {
                         // A solo slot has no pool screen to return to, so the route goes to the
                         // roster.
                         selectedPoolId = null;
                         route = FleetRoute.ROSTER;
                     }
                } }); }

    /**
     * Ignored when no slot is focused or the mode is null; otherwise the mode is stored for
     * display and sent to the client.
     */
    @Override
    public void setHandover(final HandoverMode mode) {
        enqueue(new Runnable() { @Override public void run() {
            final int slot = kernel.focusedSlot();
            if (slot <= 0 || mode == null) return;
            slotHandover.put(slot, mode);
            sendManualOverride(slot, mode);
        } });
    }

    @Override public void resumeAuto(final boolean atSavedPoint) {
        // Trả ô đang mở về chế độ quan sát rồi cho auto chạy lại.
        enqueue(new Runnable() { @Override public void run() {
            // The focused slot is read at run time, not when the button was pressed.
            final int slot = kernel.focusedSlot();
            if (slot <= 0) return;
            slotHandover.put(slot, HandoverMode.OBSERVE);
            // The flag chooses between resuming at the saved point and at the current position.
            command(slot, atSavedPoint ? AutoCommandType.RESUME_AUTO_AT_SAVED_POINT
                    : AutoCommandType.RESUME_AUTO_AT_CURRENT_POS);
        } });
    }

    /**
     * Sends a SET_MANUAL_OVERRIDE command whose only argument is the mode.
     */
    private void sendManualOverride(int slot, HandoverMode mode) {
        // ASSISTED and OBSERVE both send "NONE"; the distinction between them exists only in
        // slotHandover.
        java.util.Map<String, String> a = new java.util.HashMap<>();
        // Chỉ chế độ vào tay hoàn toàn được gửi đi; mọi chế độ khác gửi NONE.
        a.put("mode", mode == HandoverMode.FULL_MANUAL
                ? HandoverMode.FULL_MANUAL.name() : "NONE");
        command(slot, AutoCommandType.SET_MANUAL_OVERRIDE, a);
    }

    /**
     * A stored handover for the slot wins; with none, missing telemetry shows ASSISTED and
     * otherwise the session's reported manual override mode is mapped.
     */
    private HandoverMode resolveHandover(int slot, SessionTelemetrySnapshot s) {
        if (slot <= 0) return HandoverMode.OBSERVE;
        HandoverMode override = slotHandover.get(slot);
        if (override != null) return override;
        return s == null ? HandoverMode.ASSISTED : handover(s.manualOverride());
    }

    @Override
    public void clearAccountOverride(final int slot) {
        enqueue(new Runnable() { @Override public void run() {
            // A slot of 0 or less means no tile is chosen.
            if (slot <= 0) {
                // Không chọn ô: xoá khoá riêng của mọi nhân vật, giữ nguyên
                // cấu hình nhóm và gửi lại bản vá của nhóm đang chọn.
                TopologySnapshot t = control.topology().snapshot();
                // Every overridden character is cleared, then only the selected group's in-game
                // seats get their patches resubmitted.
                FleetGroup g = selectedGroup(t);
                for (String ch : new ArrayList<>(t.overriddenCharacters())) {
                    control.topology().clearAccountOverrides(ch);
                }
                if (g != null) submitGroupPatches(g);
                return;
            }
            String character = control.characterKeyOfSlot(slot);
            SessionTelemetrySnapshot s = control.model().snapshot(slot);
            String acc = s != null ? s.accountName() : null;
            // The non-short-circuit | makes both the character key and the account name get
            // cleared even when the first call already reported success.
            boolean cleared = (character != null && control.topology()
                    .clearAccountOverrides(character))
                    | (acc != null && control.topology().clearAccountOverrides(acc));
            // Nothing is submitted when neither key had overrides.
            if (!cleared) return;
            AutoConfigState state = control.model().configState(slot);
            // The patch is built from the session's current config state; a blocked plan or null
            // patch is not submitted.
            PatchPlan plan = control.settings().effectivePatch(slot, state);
            if (plan.patch() != null && !plan.blocked()) kernel.submit(plan.patch());
        } });
    }

    /**
     * Needs a focused slot, non-blank text and a channel index from 0 to 3; the text is trimmed
     * before sending.
     */
    @Override public void sendChat(final int channel, final String text) { enqueue(new Runnable() { @Override public void run() {
        int slot = kernel.focusedSlot(); if (slot <= 0 || text == null || text.trim().isEmpty() || channel < 0 || channel >= CHAT_CHANNELS.size()) return;
        selectedChatChannel = channel; Map<String, String> a = new HashMap<>(); a.put("channel", channelName(channel)); a.put("text", text.trim());
        command(slot, AutoCommandType.SEND_CHAT, a);
    } }); }

    /**
     * The same id goes to the link screens so both filters stay in step.
     */
    @Override public void selectFilter(final String filterId) { enqueue(new Runnable() { @Override public void run() { selectedFilterId = filterId == null ? "all" : filterId; links.selectAccountsFilter(selectedFilterId); } }); }
    /**
     * Saves a filter with a random id, the trimmed name and empty criteria; blank names are
     * ignored.
     */
    @Override public void saveCurrentFilter(final String name) { enqueue(new Runnable() { @Override public void run() { if (name != null && !name.trim().isEmpty()) control.topology().putFilter(new AccountFilter(UUID.randomUUID().toString(), name.trim(), Collections.emptyMap())); } }); }
    /**
     * Adds the id, or removes it when it was already present.
     */
    @Override public void toggleAccountSelected(final String accountId) { enqueue(new Runnable() { @Override public void run() { if (accountId == null) return; if (!selectedAccounts.add(accountId)) selectedAccounts.remove(accountId); } }); }
    /**
     * Clearing the selection also closes any open bulk menu.
     */
    @Override public void clearSelection() { enqueue(new Runnable() { @Override public void run() { selectedAccounts.clear(); activeBulkMenu = ""; } }); }

    /**
     * GATHER and RECONNECT work pool by pool; every other command is sent per slot to the selected
     * accounts, or, with no selection, to every open slot and every seated account with a slot.
     */
    @Override
    public void bulkCommand(final BulkCommand command) {
        enqueue(new Runnable() {
                @Override
                public void run() {
                    if (command == null) {
                        return;
                    }
                    TopologySnapshot t = control.topology().snapshot();
                    // With a selection, each distinct pool of the selected accounts is gathered
                    // once; accounts outside pools are skipped.
                    if (command == BulkCommand.GATHER_TO_LEADER_ZONE) {
                        if (!selectedAccounts.isEmpty()) {
                            Set<String> gatheredPools = new HashSet<String>();
                            for (String account : selectedAccounts) {
                                FleetPool pool = t.poolOfAccount(account);
                                if (pool != null && gatheredPools.add(pool.id())) {
                                    gatherToLeader(pool.id());
                                }
                            }
                        } else {
                            for (FleetPool pool : t.pools()) {
                                gatherToLeader(pool.id());
                            }
                        }
                        return;
                    }
                    // Reconnect ignores the selection and covers every pool.
                    if (command == BulkCommand.RECONNECT_ALL_FAILED) {
                        for (FleetPool pool : t.pools()) {
                            reconnectFailed(pool.id());
                        }
                        return;
                    }
                    // A set, so an account reached both as an open slot and as a seat gets one
                    // command.
                    Set<Integer> targetSlots = new HashSet<Integer>();
                    if (!selectedAccounts.isEmpty()) {
                        for (String account : selectedAccounts) {
                            int slot = control.slotOfAccount(account);
                            if (slot > 0) {
                                targetSlots.add(slot);
                            }
                        }
                    } else {
                        for (int slot : control.model().openSlots()) {
                            if (slot > 0) {
                                targetSlots.add(slot);
                            }
                        }
                        for (FleetPool pool : t.pools()) {
                            for (PoolSlot seat : pool.slots()) {
                                int slot = control.slotOfAccount(seat.accountId());
                                if (slot > 0) {
                                    targetSlots.add(slot);
                                }
                            }
                        }
                    }
                    for (int slot : targetSlots) {
                        // Village-sell sends two commands per slot in order: GO_VILLAGE, then
                        // SELL_TRASH_NOW.
                        if (command == BulkCommand.GO_VILLAGE_SELL) {
                            command(slot, AutoCommandType.GO_VILLAGE);
                            command(slot, AutoCommandType.SELL_TRASH_NOW);
                            continue;
                        }
                        // Any command other than PAUSE reaching here is sent as RESUME_AUTO.
                        command(slot, command == BulkCommand.PAUSE ? AutoCommandType.PAUSE_AUTO
                                : AutoCommandType.RESUME_AUTO);
                    }
                }
            });
    }

    /**
     * Copies the chosen profile's values into the override maps of the selected accounts'
     * characters, then replaces the topology only if its version is unchanged.
     */
    @Override
    public void bulkApplyProfile(final String profileId) {
        enqueue(new Runnable() {
                @Override
                public void run() {
                    // Overrides are keyed by character name, so each selected
                    // account is translated to its character key via the
                    // control plane before the overrides map is touched.
                    // The topology version is captured before the snapshot
                    // is read so a concurrent change makes the replace fail.
                    long version = control.topology().version();
                    // The snapshot is read after the version, so a concurrent write between the
                    // two makes replaceIfVersion refuse rather than overwrite it.
                    TopologySnapshot t = control.topology().snapshot();
                    ConfigProfile p = t.profile(profileId);
                    if (p == null) {
                        return;
                    }
                    // Risky profiles are never applied in bulk.
                    if (AutoDefaults.enablesRisky(p.values())) {
                        // The bulk menu stays open and nothing is applied.
                        return;
                    }
                    // Carry the existing global role presets + every
                    // character's existing override map forward unchanged;
                    // only the selected accounts' override maps get the
                    // bulk profile values.
                    Map<PartyRole, Map<String, Object>> roles
                        = new HashMap<PartyRole, Map<String, Object>>();
                    // Role presets are copied as they are, because the replacement snapshot needs
                    // them.
                    for (PartyRole role : PartyRole.values()) {
                        roles.put(role, t.rolePreset(role));
                    }
                    Map<String, Map<String, OverrideEntry>> overrides
                        = new LinkedHashMap<String, Map<String, OverrideEntry>>();
                    for (String character : t.overriddenCharacters()) {
                        overrides.put(character,
                            new LinkedHashMap<String, OverrideEntry>(t.overridesOf(character)));
                    }
                    boolean changed = false;
                    for (String a : selectedAccounts) {
                        int s = control.slotOfAccount(a);
                        // Accounts without a slot use their own id as the override key.
                        String c = s > 0 ? control.characterKeyOfSlot(s) : a;
                        if (c == null || c.isEmpty()) {
                            continue;
                        }
                        Map<String, OverrideEntry> existing = overrides.get(c);
                        Map<String, OverrideEntry> nextMap
                            = existing == null ? new LinkedHashMap<String, OverrideEntry>()
                                : new LinkedHashMap<String, OverrideEntry>(existing);
                        for (Map.Entry<String, Object> e : p.values().entrySet()) {
                            // Profile keys overwrite that character's existing entries with HOST
                            // origin; keys the profile lacks keep their old entries.
                            nextMap.put(e.getKey(), new OverrideEntry(e.getValue(), OverrideEntry.Origin.HOST));
                        }
                        overrides.put(c, nextMap);
                        changed = true;
                    }
                    if (changed) {
                        TopologySnapshot next = new TopologySnapshot(t.groups(), t.pools(),
                            t.profiles(), t.filters(), roles, overrides);
                        control.topology().replaceIfVersion(version, next);
                    }
                    activeBulkMenu = "";
                    // Pushes each selected account's effective patch.
                    applySelected();
                }
            });
    }

    @Override
    public void bulkChangeRole(final String role) {
        enqueue(new Runnable() {
                @Override
                public void run() {
                    activeBulkMenu = "";
                    // An unrecognised role label parses to null, and changeSelectedRoles then does
                    // nothing.
                    changeSelectedRoles(parseRole(role));
                }
            });
    }

    @Override
    public void moveAccount(final String accountId, final String poolId, final int index) {
        enqueue(new Runnable() {
                @Override
                public void run() {
                    // All seat logic lives in move, including dissolve and reorder.
                    move(accountId, poolId, index);
                }
            });
    }

    @Override
    public void assignFromBench(final String accountId, final String poolId, final int index) {
        enqueue(new Runnable() {
                @Override
                public void run() {
                    // Handles a drag from the bench: no destination, a solo id or "AUTO" places
                    // the account automatically; otherwise it goes to the given pool and index.
                    if (accountId == null || accountId.isEmpty()) {
                        return;
                    }
                    TopologySnapshot t = control.topology().snapshot();
                    if (poolId == null || poolId.isEmpty()
                        || poolId.startsWith("SOLO:") || "AUTO".equalsIgnoreCase(poolId)) {
                        // Used only when every existing pool is full.
                        int poolNum;
                        // No destination given: assign to first non-full pool, else create a new pool led by this account.
                        for (FleetPool p : t.pools()) {
                            // The first pool with fewer than six seats takes the account at its
                            // end, and that pool is staged with the account's slot focused.
                            if (p.slots().size() < 6) {
                                move(accountId, p.id(), p.slots().size());
                                stagePoolOnGl(p.id(), resolveAccountSlot(accountId));
                                return;
                            }
                        }
                        // New ids start at "p" plus one past the pool count and step up until
                        // unused; with p1 to p3 present and p4 taken, the new pool becomes p5.
                        poolNum = t.pools().size() + 1;
                        String pid = "p" + poolNum;
                        while (t.pool(pid) != null) {
                            pid = "p" + (++poolNum);
                        }
                        FleetPool created = new FleetPool(pid, templatePoolTitle(PoolTemplate.UP_YEN_3, poolNum),
                            Collections.singletonList(new PoolSlot(accountId, PartyRole.LEADER)),
                            null, Schedule.EMPTY);
                        // The new pool has the UP_YEN_3 title and this account as leader;
                        // healOrphanPools runs right after putting it.
                        control.topology().putPool(created);
                        control.topology().healOrphanPools();
                        reapplyPoolRolePatches(created);
                        // Syncs the roster without forming a party, then stages the new pool.
                        syncPoolPartyRoster(pid, false);
                        stagePoolOnGl(pid, resolveAccountSlot(accountId));
                        return;
                    }
                    // A drop without a position onto a pool that has room is
                    // appended, unless that pool is the one swapping members,
                    // where the given index is kept.
                    FleetPool target = t.pool(poolId);
                    // A drop at index 0 or below onto a pool with room appends; the pool in
                    // member-swap mode keeps the given index so move can reuse the swap seat.
                    int effectiveIdx = (target != null && target.slots().size() < 6
                            && index <= 0 && !poolId.equals(memberSwapPoolId))
                            ? target.slots().size() : index;
                    move(accountId, poolId, effectiveIdx);
                }
            });
    }

    @Override
    public void openLinkAccountsOnWeb() {
        enqueue(new Runnable() {
                @Override
                public void run() {
                    // Forwarded unchanged to the link screens, as are the other link and account
                    // actions below.
                    links.openLinkAccountsOnWeb();
                }
            });
    }

    @Override
    public void selectGroupTab(final String groupId) {
        enqueue(new Runnable() {
                @Override
                public void run() {
                    TopologySnapshot t = control.topology().snapshot();
                    FleetGroup group = t.group(groupId);
                    // An unknown group id is ignored; a valid one resets the draft, dropping
                    // unsaved edits.
                    if (group != null) {
                        selectedGroupId = groupId;
                        resetDraft(t, group);
                    }
                }
            });
    }

    /**
     * Stores a parsed value in the draft edits, only for catalog keys of the GLOBAL_40 tier; other
     * keys are ignored.
     */
    @Override
    public void editField(final String key, final String value) {
        enqueue(new Runnable() {
                @Override
                public void run() {
                    if (key == null || key.isEmpty()) {
                        return;
                    }
                    // Keys unknown to the catalog give a null spec and are dropped.
                    ProfileFieldCatalog.FieldSpec spec = ProfileFieldCatalog.spec(key);
                    if (spec != null && spec.tier == AutoScopeTier.GLOBAL_40) {
                        TopologySnapshot t = control.topology().snapshot();
                        FleetGroup g = selectedGroup(t);
                        // The value is parsed relative to its current one: the selected profile,
                        // or the group's profile when none is selected, then effective values,
                        // edits and loot.
                        ConfigProfile prof = t.profile((selectedProfileId != null) ? selectedProfileId : (g != null ? g.profileId() : null));
                        Object curVal = FleetUiAutoHelper.currentFieldValue(key, prof, firstEffective(g), edits, selectedLoot);
                        Object parsed = ProfileFieldCatalog.parseOrStep(key, value, curVal);
                        edits.put(key, parsed);
                        // Typed sell lists are copied into selectedLoot, keeping the first 64 ids
                        // in order.
                        if ("filter.sellDrop".equals(key) && parsed instanceof int[]) {
                            // Sync selectedLoot with typed value
                            selectedLoot.clear();
                            for (int id : (int[]) parsed) {
                                if (selectedLoot.size() < 64) {
                                    selectedLoot.add(id);
                                }
                            }
                        }
                    }
                }
            });
    }

    @Override
    public void toggleRule(final String ruleId, final boolean enabled) {
        enqueue(new Runnable() {
                @Override
                public void run() {
                    FleetGroup g = selectedGroup(control.topology().snapshot());
                    if (g != null) {
                        // Rules belong to the selected group; nothing happens without one.
                        control.topology().setRuleEnabled(g.id(), ruleId, enabled);
                    }
                }
            });
    }

    @Override
    public void toggleSellDropItem(final int templateId) {
        enqueue(new Runnable() {
                @Override
                public void run() {
                    // Boxed so that remove(Object) is called rather than remove by index.
                    Integer item = templateId;
                    // Present ids are removed; new ids are added only while fewer than 64 are
                    // selected.
                    if (selectedLoot.contains(item)) {
                        selectedLoot.remove(item);
                    } else if (selectedLoot.size() < 64) {
                        selectedLoot.add(item);
                    }
                    // Mirrors the loot set into the edits so groupDraft and the fields see one
                    // value.
                    edits.put("filter.sellDrop", FleetUiAutoHelper.toIntArray(selectedLoot));
                }
            });
    }

    @Override
    public void selectProfile(final String profileId) {
        enqueue(new Runnable() {
                @Override
                public void run() {
                    TopologySnapshot t = control.topology().snapshot();
                    // Unknown ids are ignored.
                    if (t.profile(profileId) == null) {
                        return;
                    }
                    selectedProfileId = profileId;
                    // Loading the profile's loot resets both the loot set and its baseline; other
                    // edits stay.
                    loadLoot(t.profile(profileId));
                }
            });
    }

    @Override
    public void applyGroupChanges() {
        enqueue(new Runnable() {
                @Override
                public void run() {
                    // applyDraft validates, may ask for risky confirmation, and commits with a
                    // version check.
                    applyDraft();
                }
            });
    }

    @Override
    public void discardGroupChanges() {
        enqueue(new Runnable() {
                @Override
                public void run() {
                    TopologySnapshot t = control.topology().snapshot();
                    // Reloads the draft from the selected group's saved profile.
                    resetDraft(t, selectedGroup(t));
                }
            });
    }

    @Override
    public void incidentAction(final String alertId, final boolean primary) {
        // Only the closed check happens here; the alert, slot and pool are
        // resolved inside the posted task.
        if (closed) {
            // Skips posting after close.
            return;
        }
        execute(actions, new Runnable() {
                @Override
                public void run() {
                    if (FleetUiPresenter.this.closed) {
                        return;
                    }
                    // Searches all active alerts except dismissed ones, not only rescue alerts; an
                    // id that is no longer active does nothing.
                    for (AlertEvent alert : FleetUiPresenter.this.activeAlerts()) {
                        if (alert.alertId().equals(alertId)) {
                            // The secondary button dismisses the alert until it stops being
                            // active.
                            if (!primary) {
                                FleetUiPresenter.this.dismissedAlerts.add(alertId);
                                FleetUiPresenter.this.refresh(true);
                                return;
                            }
                            // The primary button opens where the alert is: the pool containing the
                            // session's account with that slot focused, or the slot alone when it
                            // has no pool.
                            SessionTelemetrySnapshot snapshot = FleetUiPresenter.this.control.model().snapshot(alert.slot());
                            FleetPool pool = (snapshot == null) ? null : FleetUiPresenter.this.control.topology().snapshot().poolOfAccount(snapshot.accountName());
                            if (pool != null) {
                                FleetUiPresenter.this.stagePoolOnGl(pool.id(), alert.slot());
                            } else if (alert.slot() > 0) {
                                FleetUiPresenter.this.stageSoloOnGl(alert.slot());
                            }
                            return;
                        }
                    }
                }
            });
    }

    @Override
    public void setTheater(final boolean value) {
        enqueue(new Runnable() {
                @Override
                public void run() {
                    theater = value;
                }
            });
    }

    @Override
    public void cycleLeftSidebarMode() {
        enqueue(new Runnable() {
                @Override
                public void run() {
                    // Each press advances to the next sidebar mode.
                    leftSidebarMode = leftSidebarMode.next();
                }
            });
    }

    @Override
    public void cycleRightInspectorMode() {
        enqueue(new Runnable() {
                @Override
                public void run() {
                    // Each press advances to the next inspector mode.
                    rightInspectorMode = rightInspectorMode.next();
                }
            });
    }

    @Override
    public void selectOverviewPool(final String poolId) {
        enqueue(new Runnable() {
                @Override
                public void run() {
                    // Empty ids are ignored; overview still clamps unknown ids to the first card.
                    if (poolId != null && !poolId.isEmpty()) {
                        selectedOverviewPoolId = poolId;
                    }
                }
            });
    }

    @Override
    public void selectOverviewChartMetric(final String metric) {
        enqueue(new Runnable() {
                @Override
                public void run() {
                    // Empty metrics are ignored.
                    if (metric != null && !metric.isEmpty()) {
                        activeOverviewChartMetric = metric;
                    }
                }
            });
    }

    @Override
    public void loginAll() {
        enqueue(new Runnable() {
                @Override
                public void run() {
                    // After the login request, the open pool is restaged with the current focus so
                    // the stage slots are resolved again.
                    links.loginAll();
                    if (route == FleetRoute.POOL && selectedPoolId != null && !selectedPoolId.startsWith("SOLO:")) {
                        stagePoolOnGl(selectedPoolId, kernel.focusedSlot());
                    }
                }
            });
    }

    @Override
    public void poolLogin(final String poolId, final PoolLoginAction action) {
        enqueue(new Runnable() {
                @Override
                public void run() {
                    // Logout and stop drop the pool's pending logins before the link screens act.
                    if (poolId != null && (action == PoolLoginAction.LOGOUT || action == PoolLoginAction.STOP)) {
                        clearPendingPoolLogin(poolId);
                    }
                    links.poolLogin(poolId, action);
                    if (action == PoolLoginAction.LOGIN && poolId != null) {
                        // A login clears the pool's pause flag, so accounts that reach the game
                        // resume auto.
                        poolPaused.put(poolId, Boolean.FALSE);
                        FleetPool pool = control.topology().snapshot().pool(poolId);
                        if (pool != null) {
                            for (PoolSlot seat : pool.slots()) {
                                String acc = seat.accountId();
                                if (acc == null || acc.isEmpty()) {
                                    continue;
                                }
                                int slot = resolveAccountSlot(acc);
                                SessionTelemetrySnapshot snap = (slot > 0) ? control.model().snapshot(slot) : null;
                                // Seats already in game get their patch and resume at once; all
                                // others are queued for reconcilePoolLoginsLocked.
                                if (slot > 0 && snap != null && snap.loginState() == LoginState.IN_GAME) {
                                    pendingPoolLoginAccounts.remove(acc);
                                    applyEffectivePatchAndResumeAuto(slot);
                                } else {
                                    pendingPoolLoginAccounts.add(acc);
                                }
                            }
                        }
                        // Restages only when this pool is the one open.
                        if (route == FleetRoute.POOL && poolId.equals(selectedPoolId)) {
                            stagePoolOnGl(poolId, kernel.focusedSlot());
                        }
                    }
                }
            });
    }

    @Override
    public void accountAction(final String accountId, final AccountAction action) {
        enqueue(new Runnable() {
                @Override
                public void run() {
                    links.accountAction(accountId, action);
                }
            });
    }

    @Override
    public void openSlotsOnWeb() {
        enqueue(new Runnable() {
                @Override
                public void run() {
                    links.openSlotsOnWeb();
                }
            });
    }

    @Override
    public void openLinkHistory() {
        enqueue(new Runnable() {
                @Override
                public void run() {
                    links.openLinkHistory();
                }
            });
    }

    @Override
    public void startBatchLink() {
        enqueue(new Runnable() {
                @Override
                public void run() {
                    links.startBatchLink();
                }
            });
    }

    @Override
    public void openLinkOnThisDevice() {
        enqueue(new Runnable() {
                @Override
                public void run() {
                    links.openLinkOnThisDevice();
                }
            });
    }

    @Override
    public void copyLinkUrl() {
        enqueue(new Runnable() {
                @Override
                public void run() {
                    links.copyLinkUrl();
                }
            });
    }

    @Override
    public void setLinkFillPools(final boolean fillPools) {
        enqueue(new Runnable() {
                @Override
                public void run() {
                    linkFillPools = fillPools;
                    links.setLinkFillPools(fillPools);
                }
            });
    }

    @Override
    public void cancelBatchLink() {
        enqueue(new Runnable() {
                @Override
                public void run() {
                    links.cancelBatchLink();
                }
            });
    }

    @Override
    public void closeLinkDialog(final boolean keepRunning) {
        enqueue(new Runnable() {
                @Override
                public void run() {
                    // Measured before closing: a conflict model with no link model means only the
                    // conflict prompt is being dismissed, so pool filling and rerouting are
                    // skipped.
                    boolean dismissingConflictOnly = (links.conflict(null) != null)
                        && (links.link(null) == null);
                    links.closeLinkDialog(keepRunning);
                    // With fill-pools on, closing the dialog packs the whole bench.
                    if (!dismissingConflictOnly && linkFillPools) {
                        applyAutoPacker(true);
                    }
                    if (!dismissingConflictOnly && route == FleetRoute.ONBOARDING) {
                        // Onboarding moves to the roster when pools were filled, otherwise to the
                        // accounts screen.
                        route = linkFillPools ? FleetRoute.ROSTER : FleetRoute.ACCOUNTS;
                    }
                }
            });
    }

    @Override
    public void onboardingAction(final OnboardingAction action) {
        enqueue(new Runnable() {
                @Override
                public void run() {
                    links.onboardingAction(action);
                    // The link screens handle the action first; OPEN_ROSTER also switches the
                    // route.
                    if (action == OnboardingAction.OPEN_ROSTER) {
                        route = FleetRoute.ROSTER;
                    }
                }
            });
    }

    @Override
    public void resolveConfigConflict(final boolean keepMine) {
        enqueue(new Runnable() {
                @Override
                public void run() {
                    links.resolveConfigConflict(keepMine);
                }
            });
    }

    @Override
    public void focusAccount(String accountId) {
        // Acc chưa online → login trước, rồi stage pool của acc hoặc solo.
        if (!closed && accountId != null) {
            // Runs on actions without refreshLock. A missing or offline session is queued and
            // logged in, then the account's pool is staged, or its solo slot, or the accounts
            // screen is shown when no slot exists yet.
            execute(actions, () -> {
                if (closed) return;
                FleetPool pool = control.topology().snapshot().poolOfAccount(accountId);
                int slot = resolveAccountSlot(accountId);
                var snap = slot <= 0 ? null : control.model().snapshot(slot);
                if (slot <= 0 || snap == null || snap.loginState() == xyz.torravia.multi.control.LoginState.OFFLINE) {
                    pendingPoolLoginAccounts.add(accountId);
                    links.accountLogin(accountId, AccountLoginAction.LOGIN);
                    // Resolved again after the login request; it may still be 0, and then a pool
                    // is staged with no focus.
                    slot = resolveAccountSlot(accountId);
                }
                if (pool != null) stagePoolOnGl(pool.id(), slot);
                else if (slot > 0) stageSoloOnGl(slot);
                else { route = FleetRoute.ACCOUNTS; refresh(true); }
            });
        }
    }

    @Override
    public void accountLogin(String accountId, AccountLoginAction action) { enqueue(() -> {
        // Stop/logout xóa khỏi pendingPoolLoginAccounts và bỏ quest-start args của acc.
        // Login khi pool của acc đang mở → stage lại pool đó.
        if (accountId != null && (action == AccountLoginAction.LOGOUT || action == AccountLoginAction.STOP)) {
            // Logging out also drops any staged main quest start arguments for the account.
            pendingPoolLoginAccounts.remove(accountId);
            pendingMainQuestStartArgs.remove(accountId);
        }
        links.accountLogin(accountId, action);
        if (action == AccountLoginAction.LOGIN && accountId != null) {
            // A login queues the account for patch and resume, and restages its pool when that
            // pool is open.
            pendingPoolLoginAccounts.add(accountId);
            FleetPool pool = control.topology().snapshot().poolOfAccount(accountId);
            if (pool != null && route == FleetRoute.POOL && pool.id().equals(selectedPoolId)) {
                stagePoolOnGl(pool.id(), kernel.focusedSlot());
            }
        }
    }); }

    @Override
    public void pageAccounts(int direction) { enqueue(() -> links.pageAccounts(direction)); }

    @Override
    public void openAddPool(PoolTemplate template) {
        enqueue(() -> {
            // Opening the drawer switches to the roster, clears all offsets and keeps the old
            // template when none is given.
            route = FleetRoute.ROSTER;
            addPoolOpen = true;
            addPoolOffset = 0;
            java.util.Arrays.fill(addPoolSlotOffsets, 0);
            if (template != null) addPoolTemplate = template;
            var groups = displayGroups(control.topology().snapshot());
            // An empty or null id, or an existing-group id that is gone, is replaced; "new" is
            // kept. With no displayed groups the fallback is "new".
            if (addPoolGroupId == null || addPoolGroupId.isEmpty()
                    || ("new".equals(addPoolGroupId)
                    ? false : control.topology().snapshot().group(addPoolGroupId) == null)) {
                addPoolGroupId = groups.isEmpty() ? "new" : groups.get(0).id();
            }
        });
    }

    @Override
    public void setAddPoolTemplate(PoolTemplate template) {
        // A new template resets the offsets so picks start from the first candidates again.
        enqueue(() -> { if (template != null) { addPoolTemplate = template; addPoolOffset = 0; java.util.Arrays.fill(addPoolSlotOffsets, 0); } });
    }

    @Override
    public void swapAddPoolSlot(int slotIndex) {
        enqueue(() -> {
            if (slotIndex >= 0 && slotIndex < addPoolSlotOffsets.length) {
                // Both the seat counter and the overall offset grow, which also changes the
                // drawer's roster key.
                addPoolSlotOffsets[slotIndex]++;
                addPoolOffset++;
            }
        });
    }

    @Override
    public void setAddPoolGroup(String groupId) { enqueue(() -> { if (groupId != null) addPoolGroupId = groupId; }); }

    @Override
    public void createPool(boolean fillWholeBench) {
        enqueue(() -> {
            // Packs one pool, or as many full pools as the bench allows when fillWholeBench is
            // set, then closes the drawer.
            applyAutoPacker(fillWholeBench);
            addPoolOpen = false;
        });
    }

    @Override
    public void closeAddPool() { enqueue(() -> addPoolOpen = false); }

    @Override
    public void selectInventoryTab(boolean equipment) { enqueue(() -> equipmentTab = equipment); }

    @Override
    public void selectLootFilter(String filterId) { enqueue(() -> selectedLootFilterId = filterId == null ? "all" : filterId); }

    @Override
    public void promotePoolLeader(String poolId, String accountId) { if (closed || accountId == null || accountId.isEmpty()) return; enqueue(() -> promoteLeaderInternal(poolId, accountId)); }

    @Override
    public void moveToLeader(String poolId, String accountId) {
        // Sends FOLLOW_LEADER_ZONE with the leader's position to one member; it does nothing when
        // the member has no slot or is the leader.
        if (closed || accountId == null || accountId.isEmpty()) return;
        enqueue(() -> {
            var t = control.topology().snapshot();
            // With no pool id the account's own pool is used.
            FleetPool p = (poolId != null && !poolId.isEmpty()) ? t.pool(poolId) : t.poolOfAccount(accountId);
            if (p == null) return;
            String leaderAcc = leaderAccountOf(p);
            int leaderSlot = resolveAccountSlot(leaderAcc);
            int memberSlot = resolveAccountSlot(accountId);
            if (memberSlot <= 0 || memberSlot == leaderSlot) return;
            command(memberSlot, AutoCommandType.FOLLOW_LEADER_ZONE, buildLeaderGatherArgs(p));
        });
    }

    @Override
    public void openMemberSwap(String poolId, int seatIndex) {
        if (closed || poolId == null || poolId.isEmpty()) return;
        enqueue(() -> {
            // Opening the same seat again, or a negative index, closes the drawer.
            if (seatIndex < 0 || (poolId.equals(memberSwapPoolId) && seatIndex == memberSwapSeatIndex)) {
                memberSwapPoolId = "";
                memberSwapSeatIndex = -1;
            } else {
                memberSwapPoolId = poolId;
                // Seats past the sixth are clamped to index 5.
                memberSwapSeatIndex = Math.min(5, seatIndex);
                // Đồng bộ focus tới pool được mở.
                if (!poolId.equals(selectedPoolId) || route != FleetRoute.POOL) {
                    // Stages the pool when it is not the one shown, so the drawer appears over it.
                    stagePoolOnGl(poolId, 0);
                }
            }
        });
    }

    @Override
    public void selectFieldSection(FieldSection section) { enqueue(() -> { if (section != null) selectedSection = section; }); }

    @Override
    public void createProfile(String name, String baseProfileId) {
        // Creates a non-builtin profile from the given base, else the selected profile, else the
        // group's, and selects it with empty edits.
        enqueue(() -> {
            var t = control.topology().snapshot();
            FleetGroup g = selectedGroup(t);
            String refId = baseProfileId != null && !baseProfileId.isEmpty() ? baseProfileId
                    : (selectedProfileId != null ? selectedProfileId : (g == null ? null : g.profileId()));
            ConfigProfile base = t.profile(refId);
            // With no base the values of the first default profile are copied.
            Map<String,Object> baseValues = base == null ? new LinkedHashMap<>(AutoDefaults.defaultProfiles().get(0).values()) : new LinkedHashMap<>(base.values());
            // A blank name becomes "Hồ sơ mới" plus one past the profile count.
            String displayName = name == null || name.trim().isEmpty() ? "Hồ sơ mới " + (t.profiles().size() + 1) : name.trim();
            // The id is derived from the name and made unique among existing profiles.
            String newId = FleetUiAutoHelper.uniqueProfileId(t, displayName);
            ConfigProfile created = new ConfigProfile(newId, displayName, baseValues, false);
            control.topology().putProfile(created);
            selectedProfileId = newId;
            edits.clear();
            loadLoot(created);
        });
    }

    @Override
    public void duplicateProfile(String profileId) {
        enqueue(() -> {
            var t = control.topology().snapshot();
            // Copies the given profile, else the selected one, else the first profile; with no
            // profiles it does nothing.
            String srcId = profileId != null && !profileId.isEmpty() ? profileId : selectedProfileId;
            ConfigProfile src = t.profile(srcId);
            if (src == null && !t.profiles().isEmpty()) src = t.profiles().get(0);
            if (src == null) return;
            String displayName = src.name() + " (Bản sao)";
            String copyId = FleetUiAutoHelper.uniqueProfileId(t, displayName);
            // The copy's values are a new map, so later edits to the copy leave the source as it
            // is.
            ConfigProfile copy = new ConfigProfile(copyId, displayName, new LinkedHashMap<>(src.values()), false);
            control.topology().putProfile(copy);
            selectedProfileId = copyId;
            edits.clear();
            loadLoot(copy);
        });
    }

    @Override
    public void renameProfile(String profileId, String newName) {
        enqueue(() -> {
            if (newName == null || newName.trim().isEmpty()) return;
            var t = control.topology().snapshot();
            String targetId = profileId != null && !profileId.isEmpty() ? profileId : selectedProfileId;
            ConfigProfile target = t.profile(targetId);
            // Builtin profiles keep their names; values and builtin flag carry over.
            if (target != null && !target.builtin()) {
                control.topology().putProfile(new ConfigProfile(target.id(), newName.trim(), target.values(), target.builtin()));
            }
        });
    }

    @Override
    public void deleteProfile(String profileId) {
        // Refuses builtin profiles and any profile a group uses; pools using it go back to
        // inheriting, and the selection moves to the fallback.
        enqueue(() -> {
            String targetId = profileId != null && !profileId.isEmpty() ? profileId : selectedProfileId;
            if (targetId == null || targetId.isEmpty()) return;
            // Captured before the snapshot so the replace fails if the topology changed in
            // between.
            long version = control.topology().version();
            var t = control.topology().snapshot();
            ConfigProfile target = t.profile(targetId);
            if (target == null || target.builtin()) return;
            for (FleetGroup g : t.groups()) if (targetId.equals(g.profileId())) return;
            List<ConfigProfile> nextProfiles = new ArrayList<>();
            for (ConfigProfile p : t.profiles()) if (!p.id().equals(targetId)) nextProfiles.add(p);
            // Fallback is "up-yen" when it still exists, else the first remaining profile, else
            // null.
            String fallbackId = nextProfiles.isEmpty() ? null : nextProfiles.get(0).id();
            for (ConfigProfile p : nextProfiles) {
                if ("up-yen".equals(p.id())) { fallbackId = p.id(); break; }
            }
            // Group đang ghim hồ sơ bị xoá được gán fallbackId; pool thì về kế thừa (null).
            List<FleetGroup> nextGroups = new ArrayList<>(t.groups().size());
            // Groups and pools are rebuilt in full because the replacement snapshot needs complete
            // lists.
            for (FleetGroup g : t.groups()) {
                String gProf = targetId.equals(g.profileId()) ? fallbackId : g.profileId();
                nextGroups.add(new FleetGroup(g.id(), g.name(), g.poolIds(), gProf, g.schedule(), g.rules()));
            }
            List<FleetPool> nextPools = new ArrayList<>(t.pools().size());
            for (FleetPool p : t.pools()) {
                String pProf = targetId.equals(p.profileId()) ? null : p.profileId();
                nextPools.add(new FleetPool(p.id(), p.name(), p.slots(), pProf, p.schedule(), p.anchor()));
            }
            Map<PartyRole, Map<String, Object>> roles = new java.util.HashMap<>();
            for (PartyRole role : PartyRole.values()) roles.put(role, t.rolePreset(role));
            Map<String, Map<String, OverrideEntry>> overrides = new LinkedHashMap<>();
            for (String c : t.overriddenCharacters()) overrides.put(c, t.overridesOf(c));
            TopologySnapshot next = new TopologySnapshot(nextGroups, nextPools, nextProfiles, t.filters(), roles, overrides);
            // The selection moves only when the replace succeeded and the deleted profile was
            // selected.
            if (control.topology().replaceIfVersion(version, next) && targetId.equals(selectedProfileId)) {
                selectedProfileId = fallbackId;
                edits.clear();
                loadLoot(fallbackId == null ? null : control.topology().snapshot().profile(fallbackId));
            }
        });
    }

    @Override
    public void assignPoolProfile(String poolId, String profileId) {
        enqueue(() -> {
            // The special value only opens or closes the picker; every other call closes it before
            // acting.
            if ("TOGGLE_PICKER".equalsIgnoreCase(profileId)) {
                poolProfilePickerOpen = !poolProfilePickerOpen;
                return;
            } else {
                poolProfilePickerOpen = false;
            }
            String pid = poolId != null && !poolId.isEmpty() ? poolId : selectedPoolId;
            if (pid == null || pid.startsWith("SOLO:")) return;
            var t = control.topology().snapshot();
            FleetPool p = t.pool(pid);
            if (p == null) return;
            // null/"INHERIT" → kế thừa hồ sơ nhóm.
            String nextProf = (profileId == null || profileId.isEmpty() || "INHERIT".equalsIgnoreCase(profileId)) ? null : profileId;
            if (nextProf != null && t.profile(nextProf) == null) return;
            // Hồ sơ risky cần chọn lại lần nữa để xác nhận.
            ConfigProfile chosen = nextProf == null ? null : t.profile(nextProf);
            // A risky profile must be picked twice within 30 s; the first pick leaves a 30 s
            // warning notice and changes nothing.
            if (chosen != null && AutoDefaults.enablesRisky(chosen.values()) && !confirmRisk("pool:" + pid + ":" + nextProf)) {
                poolProfilePickerOpen = false;
                setPoolNotice(pid, "Cảnh báo: «" + chosen.name() + "» bật PK âm, acc có thể bị PK, mất đồ. Chọn lại trong 30 giây để xác nhận.", 30_000L);
                return;
            }
            FleetPool updated = new FleetPool(p.id(), p.name(), p.slots(), nextProf, p.schedule(), p.anchor());
            // The whole group is validated with the pool already changed; a blocking issue becomes
            // an 8 s notice and the change is dropped.
            var issue = firstBlockingIssue(withPool(t, updated), pid);
            if (issue != null) {
                setPoolNotice(pid, "Chưa đổi hồ sơ: " + issue.message(), 8000L);
                return;
            }
            clearPoolNotice(pid);
            // The pool is written, the control plane refreshed, and then in-game seats receive
            // their new effective patches.
            control.topology().putPool(updated);
            control.refresh();
            reapplyPoolRolePatches(updated);
        });
    }

    @Override
    public void setPoolAnchor(String poolId, int mapId, int zoneId) { enqueue(() -> setPoolAnchorInternal(poolId, mapId, zoneId)); }

    @Override
    public void upsertScheduleBlock(String blockId, String start, String end, ScheduleAction action, String profileId) {
        // Creates or replaces a schedule block of the selected group, identified by blockId.
        enqueue(() -> {
            var t = control.topology().snapshot();
            FleetGroup g = selectedGroup(t);
            if (g == null) return;
            // The default profile for the block is the selected profile, else the group's own.
            ScheduleBlock block = FleetUiAutoHelper.createScheduleBlock(blockId, start, end, action, profileId, t, selectedProfileId != null ? selectedProfileId : g.profileId());
            List<ScheduleBlock> blocks = new ArrayList<>(g.schedule().blocks());
            int index = -1;
            if (blockId != null && !blockId.isEmpty()) {
                // An unknown or empty id appends a new block instead of replacing one.
                for (int i = 0; i < blocks.size(); i++) if (blockId.equals(blocks.get(i).id())) { index = i; break; }
            }
            if (index >= 0) blocks.set(index, block);
            else blocks.add(block);
            FleetGroup updated = new FleetGroup(g.id(), g.name(), g.poolIds(), g.profileId(), new Schedule(blocks), g.rules());
            control.topology().putGroup(updated);
            // Creating or editing closes the schedule edit form.
            editingScheduleId = null;
            // The new schedule may change effective values right now, so in-game seats get fresh
            // patches.
            submitGroupPatches(updated);
        });
    }

    @Override
    public void removeScheduleBlock(String id) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                if (id == null || id.isEmpty()) {
                    return;
                }
                // Rebuild the selected group's schedule without the block, then submit its patches.
                TopologySnapshot t = control.topology().snapshot();
                // No selected group or no matching block leaves the topology untouched.
                FleetGroup g = selectedGroup(t);
                if (g == null) {
                    return;
                }
                List<ScheduleBlock> blocks = new ArrayList<>();
                boolean removed = false;
                for (ScheduleBlock b : g.schedule().blocks()) {
                    if (id.equals(b.id())) {
                        removed = true;
                        continue;
                    }
                    blocks.add(b);
                }
                if (!removed) {
                    return;
                }
                FleetGroup updated = new FleetGroup(
                        g.id(), g.name(), g.poolIds(), g.profileId(),
                        new Schedule(blocks), g.rules());
                control.topology().putGroup(updated);
                // Closes the edit form only when it showed the removed block.
                if (id.equals(editingScheduleId)) {
                    editingScheduleId = null;
                }
                submitGroupPatches(updated);
            }
        });
    }

    @Override
    public void editScheduleBlock(String id) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                // Choosing the block already being edited, or an empty id, closes the form.
                if (id == null || id.isEmpty() || id.equals(editingScheduleId)) {
                    editingScheduleId = null;
                } else {
                    editingScheduleId = id;
                }
            }
        });
    }

    @Override
    public void toggleRuleMenu(boolean open) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                ruleMenuOpen = open;
            }
        });
    }

    @Override
    public void addRuleFromTemplate(RuleTemplate tpl) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                if (tpl == null) {
                    return;
                }
                TopologySnapshot t = control.topology().snapshot();
                FleetGroup g = selectedGroup(t);
                if (g == null) {
                    return;
                }
                // An unknown template yields null and nothing is added.
                ReactiveRule added = AutoDefaults.ruleFromTemplate(tpl);
                if (added == null) {
                    return;
                }
                List<ReactiveRule> nextRules = new ArrayList<>(g.rules());
                // Replace-by-id (cung template) hoac append.
                boolean replaced = false;
                // A rule with the same id is replaced in place, so adding the same template twice
                // does not duplicate it.
                for (int i = 0; i < nextRules.size(); i++) {
                    if (nextRules.get(i).id().equals(added.id())) {
                        nextRules.set(i, added);
                        replaced = true;
                        break;
                    }
                }
                if (!replaced) {
                    nextRules.add(added);
                }
                FleetGroup updated = new FleetGroup(
                        g.id(), g.name(), g.poolIds(), g.profileId(), g.schedule(), nextRules);
                control.topology().putGroup(updated);
                // The menu closes only after a rule was stored.
                ruleMenuOpen = false;
            }
        });
    }

    @Override
    public void removeRule(String ruleId) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                if (ruleId == null || ruleId.isEmpty()) {
                    return;
                }
                TopologySnapshot t = control.topology().snapshot();
                FleetGroup g = selectedGroup(t);
                if (g == null) {
                    return;
                }
                List<ReactiveRule> nextRules = new ArrayList<>(g.rules().size());
                boolean changed = false;
                for (ReactiveRule r : g.rules()) {
                    // Locked rules are kept even when their id matches.
                    if (r.id().equals(ruleId) && !r.locked()) {
                        changed = true;
                        continue;
                    }
                    nextRules.add(r);
                }
                if (changed) {
                    FleetGroup updated = new FleetGroup(
                            g.id(), g.name(), g.poolIds(), g.profileId(), g.schedule(), nextRules);
                    control.topology().putGroup(updated);
                }
            }
        });
    }

    @Override
    public void openCatalogPicker(CatalogPickerKind kind, String targetKey) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                // Opening resets the query; a null target key is replaced by the kind's default.
                activePickerKind = kind;
                activePickerTargetKey = targetKey == null
                        ? FleetUiAutoHelper.defaultTargetKey(kind) : targetKey;
                activePickerQuery = "";

                // The anchor picker starts on the current anchor: the open pool's when on a pool
                // screen, otherwise the draft edit or the profile value.
                if (kind == CatalogPickerKind.ANCHOR_MAP) {
                    TopologySnapshot t = control.topology().snapshot();
                    String anchor = null;
                    if (route == FleetRoute.POOL && selectedPoolId != null && !selectedPoolId.startsWith("SOLO:")) {
                        FleetPool p = t.pool(selectedPoolId);
                        if (p != null) {
                            anchor = p.anchor();
                        }
                    } else {
                        FleetGroup g = selectedGroup(t);
                        ConfigProfile prof = t.profile(
                                selectedProfileId != null ? selectedProfileId
                                        : (g != null ? g.profileId() : null));
                        Object raw = edits.containsKey("volatile.anchor")
                                ? edits.get("volatile.anchor")
                                : (prof != null ? prof.values().get("volatile.anchor") : null);
                        if (raw != null) {
                            anchor = String.valueOf(raw);
                        }
                    }
                    // The parse gives map and zone ids; the anchor picker starts from those.
                    int[] parts = FleetUiAutoHelper.parseAnchorMapAndZone(anchor);
                    activeAnchorMapId = parts[0];
                    activeAnchorZoneId = parts[1];
                }
            }
        });
    }

    @Override
    public void searchCatalogPicker(String query) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                // Null becomes empty.
                activePickerQuery = query == null ? "" : query;
            }
        });
    }

    @Override
    public void selectCatalogPickerOption(int optionId, int zoneId) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                // Ignored while no picker is open.
                if (activePickerKind == null) {
                    return;
                }
                TopologySnapshot t = control.topology().snapshot();
                FleetGroup g = selectedGroup(t);
                // The selected profile, else the group's profile, supplies current values.
                ConfigProfile prof = t.profile(selectedProfileId != null
                        ? selectedProfileId : (g != null ? g.profileId() : null));

                switch (activePickerKind) {
                    case TARGET_MOB -> {
                        // Pool tab writes the pool field directly; otherwise the value goes into edits.
                        if (route == FleetRoute.POOL && selectedPoolId != null
                                && !selectedPoolId.startsWith("SOLO:")) {
                            // On a pool screen the target goes straight to the pool's profile and
                            // the picker closes; elsewhere it becomes a draft edit and the picker
                            // stays open.
                            editPoolFieldInternal(selectedPoolId, "hunt.targetTemplateId", String.valueOf(optionId));
                            activePickerKind = null;
                        } else {
                            edits.put("hunt.targetTemplateId", optionId);
                        }
                    }
                    case LOOT_ITEMS -> {
                        String key = "loot.templateIds";
                        // Toggles the id in the loot list built from the profile and edits.
                        Set<Integer> cur = FleetUiAutoHelper.resolveTemplateSet(key, prof, edits, null);
                        int[] next = FleetUiAutoHelper.toggleInTemplateArray(
                                FleetUiAutoHelper.toIntArray(cur), optionId);
                        edits.put(key, next);
                    }
                    case DROP_TRASH_ITEMS, SELL_DROP_ITEMS -> {
                        Integer item = optionId;
                        // Drop and sell pickers share selectedLoot: a present id is removed, a new
                        // one added only below 64 ids.
                        if (!selectedLoot.remove(item)) {
                            if (selectedLoot.size() < 64) {
                                selectedLoot.add(item); // cap 64.
                            }
                        }
                        edits.put("filter.sellDrop", FleetUiAutoHelper.toIntArray(selectedLoot));
                    }
                    case ANCHOR_MAP -> {

                        // Stored first so the picker highlights the choice in both branches; the
                        // picker stays open.
                        activeAnchorMapId = optionId;
                        activeAnchorZoneId = zoneId;

                        if (route == FleetRoute.POOL && selectedPoolId != null
                                && !selectedPoolId.startsWith("SOLO:")) {
                            setPoolAnchorInternal(selectedPoolId, optionId, zoneId);
                        } else {
                            // Draft anchors use the form map:zone:-1:-1 with the zone clamped to
                            // -1..29, so option 12 with zone 40 gives "12:29:-1:-1"; a negative
                            // option stores "" to clear.
                            String anchor = optionId < 0
                                    ? "" : optionId + ":" + Math.max(-1, Math.min(29, zoneId)) + ":-1:-1";
                            edits.put("volatile.anchor", anchor);
                        }
                    }
                    default -> {
                    }
                }
            }
        });
    }

    @Override
    public void closeCatalogPicker() {
        enqueue(new Runnable() {
            @Override
            public void run() {
                // Anchor ids are kept; openCatalogPicker sets them again for ANCHOR_MAP.
                activePickerKind = null;
                activePickerTargetKey = "";
                activePickerQuery = "";
            }
        });
    }

    @Override
    public void toggleBulkMenu(boolean profileMenu, boolean roleMenu) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                // Toggle the requested menu; only one bulk menu is open at a time.
                if (profileMenu) {
                    // Pressing the open menu's button closes it; the other button switches menus.
                    activeBulkMenu = "profile".equals(activeBulkMenu) ? "" : "profile";
                } else if (roleMenu) {
                    activeBulkMenu = "role".equals(activeBulkMenu) ? "" : "role";
                } else {
                    activeBulkMenu = "";
                }
            }
        });
    }

    @Override
    public void selectPoolAutoSeat(int slot) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                // Negative values mean no seat; others are capped at 5.
                selectedPoolSeatIndex = slot < 0 ? -1 : Math.min(5, slot);
                // Sub-group follows the seat: "P" tabs without a seat, "A" tabs with one.
                if (selectedPoolSeatIndex < 0
                        && (activePoolSubGroup == null || !activePoolSubGroup.startsWith("P"))) {
                    activePoolSubGroup = "P1";
                } else if (selectedPoolSeatIndex >= 0
                        && (activePoolSubGroup == null || !activePoolSubGroup.startsWith("A"))) {
                    activePoolSubGroup = "A1";
                }
            }
        });
    }

    @Override
    public void selectPoolAutoSubGroup(String tag) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                // Empty tags are ignored; a "P" tag clears the seat and an "A" tag with no seat
                // selects seat 0.
                if (tag == null || tag.isEmpty()) {
                    return;
                }
                activePoolSubGroup = tag;
                if (tag.startsWith("P")) {
                    selectedPoolSeatIndex = -1; // chon tab P -> khong seat.
                } else if (tag.startsWith("A") && selectedPoolSeatIndex < 0) {
                    selectedPoolSeatIndex = 0; // tab A can mot seat -> neo seat 0.
                }
            }
        });
    }

    // ---- pool-scope auto edit -----------------------------------------

    /** Edits a pool-tier auto field of the pool's dedicated profile. No-op for SOLO/stale/non-pool key. */
    @Override
    public void editPoolField(String poolId, String fieldKey, String proposedValue) {
        // Runs the pool edit inside the enqueue lock and forced refresh.
        enqueue(new Runnable() {
            @Override
            public void run() {
                editPoolFieldInternal(poolId, fieldKey, proposedValue);
            }
        });
    }

    /** Account-scope auto field: delegate to the account edit path. */
    @Override
    public void editAccountField(String poolId, int accountSlot, String fieldKey, String proposedValue) {
        // Runs the account edit inside the enqueue lock and forced refresh.
        enqueue(new Runnable() {
            @Override
            public void run() {
                editAccountFieldInternal(poolId, accountSlot, fieldKey, proposedValue);
            }
        });
    }

    /**
     * Writes one POOL_11 field into the pool's dedicated "pool-auto-<id>" profile, which starts as
     * a copy of the pool's effective profile, then repoints the pool to it. Anchor edits go to the
     * pool itself, and Tà Thú edits are split into per-seat overrides.
     */
    private void editPoolFieldInternal(String poolId, String fieldKey, String proposedValue) {
        if (fieldKey == null || fieldKey.isEmpty()) {
            return;
        }
        // Gate: only pool-tier (POOL_11) catalog keys may be written at pool scope.
        ProfileFieldCatalog.FieldSpec spec = ProfileFieldCatalog.spec(fieldKey);
        if (spec == null || spec.tier != AutoScopeTier.POOL_11) {
            return;
        }
        // A missing pool id falls back to the open pool.
        String pid = (poolId != null && !poolId.isEmpty()) ? poolId : selectedPoolId;
        if (pid == null || pid.startsWith("SOLO:")) {
            return; // SOLO/stale: no pool to mutate.
        }
        TopologySnapshot t = control.topology().snapshot();
        FleetPool p = t.pool(pid);
        if (p == null) {
            return;
        }
        FleetGroup g = t.groupOfPool(pid);
        // The pool's own profile, else the group's; the first edit thus forks the inherited
        // values.
        ConfigProfile base = profile(t, p, g);

        Map<String, Object> nextValues = base != null
                ? new LinkedHashMap<>(base.values())
                : new LinkedHashMap<>(AutoDefaults.defaultProfiles().get(0).values());

        Map<String, EffectiveValue> poolEff = firstEffectiveOfPool(p);
        // Current value for stepping: the profile's, else the leader's effective value, else the
        // catalog default.
        Object curVal = nextValues.containsKey(fieldKey)
                ? nextValues.get(fieldKey)
                : (poolEff.get(fieldKey) != null ? poolEff.get(fieldKey).value() : spec.defaultValue);
        // The pool anchor wins over the profile value for anchor edits.
        if ("volatile.anchor".equals(fieldKey) && p.anchor() != null && !p.anchor().isEmpty()) {
            curVal = p.anchor();
        }

        // Tà Thú uses the leader's effective value, which includes per-seat overrides.
        if ("job.taThu".equals(fieldKey) && poolEff.get(fieldKey) != null
                && poolEff.get(fieldKey).value() != null) {
            curVal = poolEff.get(fieldKey).value();
        }
        Object parsed = ProfileFieldCatalog.parseOrStep(fieldKey, proposedValue, curVal);

        if ("volatile.anchor".equals(fieldKey)) {
            // Anchor edits never touch the profile; the parsed map and zone go through
            // setPoolAnchorInternal with no coordinates.
            int[] parts = FleetUiAutoHelper.parseAnchorMapAndZone(String.valueOf(parsed));
            setPoolAnchorInternal(pid, parts[0], parts[1]);
            return;
        }

        String dedicatedId = "pool-auto-" + p.id();
        // The name is kept when the pool already uses its dedicated profile; otherwise it becomes
        // "Auto " plus the pool name.
        String profName = (p.profileId() != null && p.profileId().equals(dedicatedId) && base != null)
                ? base.name() : "Auto " + p.name();

        // The profile keeps job.taThu off and stores the on/off state in the follow flag; each
        // seat then gets overrides under both its character key and account id. The leader gets
        // job.taThu on, others get the follow flag, and any seat running the main quest gets both
        // off. With three seats and the leader not on main quest, turning on gives leader
        // job.taThu and members follow.
        if ("job.taThu".equals(fieldKey) || "volatile.taThuFollow".equals(fieldKey)) {
            boolean turnOn = Boolean.TRUE.equals(parsed);

            nextValues.put("job.taThu", false);
            nextValues.put("volatile.taThuFollow", turnOn);
            ConfigProfile nextProf =
                    new ConfigProfile(dedicatedId, profName, nextValues, false);
            control.topology().putProfile(nextProf);
            FleetPool updatedPool = new FleetPool(p.id(), p.name(), p.slots(), dedicatedId, p.schedule(), p.anchor());
            control.topology().putPool(updatedPool);

            String leaderAcc = leaderAccountOf(updatedPool);
            for (PoolSlot seat : updatedPool.slots()) {
                int s = resolveAccountSlot(seat.accountId());
                String charKey = s > 0 && control.characterKeyOfSlot(s) != null
                        ? control.characterKeyOfSlot(s) : seat.accountId();

                Map<String, EffectiveValue> seatEff = control.settings()
                        .explainAccount(seat.accountId(), charKey, clock.getAsLong());
                EffectiveValue mq = seatEff.get("volatile.mainQuest");
                boolean mainQuestOn = mq != null && Boolean.TRUE.equals(mq.value());
                boolean isLead = seat.accountId().equals(leaderAcc);

                boolean taThuLead = turnOn && isLead && !mainQuestOn;
                boolean taThuFol = turnOn && !isLead && !mainQuestOn;
                control.settings().setCharacterOverride(charKey, "job.taThu", taThuLead);
                control.settings().setCharacterOverride(charKey, "volatile.taThuFollow", taThuFol);

                if (!seat.accountId().equals(charKey)) {
                    control.settings().setCharacterOverride(seat.accountId(), "job.taThu", taThuLead);
                    control.settings().setCharacterOverride(seat.accountId(), "volatile.taThuFollow", taThuFol);
                }
            }
            // No validation runs on this path before writing.
            clearPoolNotice(pid);
            control.refresh();
            reapplyPoolRolePatches(updatedPool); // re-apply role patches with the new per-seat taThu overrides
            return;
        }

        nextValues.put(fieldKey, parsed);

        // Turning cave or daily quest on resumes auto on the pool's in-game seats after the write.
        boolean resumeImmediately = Boolean.TRUE.equals(parsed)
                && ("cave.enabled".equals(fieldKey) || "job.dailyQuest".equals(fieldKey));

        // Enabling cave from off also clears its scheduled start time.
        boolean clearCaveSchedule = resumeImmediately
                && "cave.enabled".equals(fieldKey) && !Boolean.TRUE.equals(curVal);
        if (clearCaveSchedule) {
            nextValues.put("cave.at", "");
        }
        ConfigProfile nextProf =
                new ConfigProfile(dedicatedId, profName, nextValues, false);

        FleetPool updatedPool = new FleetPool(p.id(), p.name(), p.slots(), dedicatedId, p.schedule(), p.anchor());
        // Validation covers every seat with the new profile in place; a blocking issue becomes an
        // 8 s notice and nothing is written.
        List<ValidationIssue> issues = validatePoolDraft(t, updatedPool, nextProf, null, null, null);
        for (ValidationIssue issue : issues) {
            if (issue.blocksApply()) {
                setPoolNotice(pid, "Lỗi: " + issue.message(), 8000L);
                return;
            }
        }
        // The first non-blocking issue is shown for 8 s; with none, any old notice for this pool
        // is cleared.
        String warnText = null;
        for (ValidationIssue issue : issues) {
            if (!issue.blocksApply()) {
                warnText = "Lưu ý: " + issue.message();
                break;
            }
        }
        if (warnText != null) {
            setPoolNotice(pid, warnText, 8000L);
        } else {
            clearPoolNotice(pid);
        }

        // Profile first, then pool, so the pool never points at a profile that is not stored yet.
        control.topology().putProfile(nextProf);
        control.topology().putPool(updatedPool);
        control.refresh();
        reapplyPoolRolePatches(updatedPool);
        if (resumeImmediately) {
            resumePoolAfterManualEnable(updatedPool);
        }
    }

    /**
     * Writes one ACCOUNT_15 field (or the food level) as overrides for one seat, under its
     * character key and account id. It opens the main quest modal instead of writing when the main
     * quest is turned on, and "__CLEAR_SEAT__" removes all of the seat's overrides.
     */
    private void editAccountFieldInternal(String poolId, int seatIndex, String key, String value) {
        if (key == null || key.isEmpty()) {
            return;
        }

        String pid = poolId != null && !poolId.isEmpty() ? poolId : selectedPoolId;
        if (pid == null || pid.startsWith("SOLO:")) {
            return;
        }

        TopologySnapshot t = control.topology().snapshot();
        FleetPool p = t.pool(pid);
        if (p == null || p.slots().isEmpty()) {
            return;
        }

        // A negative seat index falls back to the selected seat or 0; an index past the seat count
        // becomes 0.
        int idx = seatIndex >= 0 ? seatIndex : Math.max(0, selectedPoolSeatIndex);
        if (idx >= p.slots().size()) {
            idx = 0;
        }

        PoolSlot seat = p.slots().get(idx);
        int slot = resolveAccountSlot(seat.accountId());
        String charKey = slot > 0 && control.characterKeyOfSlot(slot) != null
                ? control.characterKeyOfSlot(slot)
                : seat.accountId();

        // ── CLEAR SEAT: remove all overrides of the seat's account and character ──
        if ("__CLEAR_SEAT__".equals(key)) {
            // Clears both keys and reapplies patches to all in-game seats, then pushes the focused
            // seat's patch again.
            control.topology().clearAccountOverrides(seat.accountId());
            if (charKey != null && !charKey.equals(seat.accountId())) {
                control.topology().clearAccountOverrides(charKey);
            }
            reapplyPoolRolePatches(p);
            clearPoolNotice(pid);
            control.refresh();
            // Send patch to kernel for online slot
            if (slot > 0) {
                SessionTelemetrySnapshot snap = control.model().snapshot(slot);
                if (snap != null && snap.loginState() == LoginState.IN_GAME) {
                    PatchPlan plan = control.settings().effectivePatch(slot,
                            control.model().configState(slot));
                    if (plan.patch() != null && !plan.blocked()) {
                        kernel.submit(plan.patch());
                    }
                }
            }
            return;
        }

        ProfileFieldCatalog.FieldSpec spec = ProfileFieldCatalog.spec(key);
        // vital.food.level is accepted even though it is outside the account tier.
        if (spec == null || (spec.tier != AutoScopeTier.ACCOUNT_15 && !"vital.food.level".equals(key))) {
            return;
        }

        Map<String, EffectiveValue> eff = control.settings()
                .explainAccount(seat.accountId(), charKey, clock.getAsLong());
        // The current value comes from the seat's effective values, else the catalog default.
        Object curVal = eff.get(key) != null ? eff.get(key).value()
                : spec.defaultValue;
        Object parsed = ProfileFieldCatalog.parseOrStep(key, value, curVal);

        Map<String, Object> candidateOverrides = new LinkedHashMap<>();
        candidateOverrides.put(key, parsed);

        // Turning main quest on writes nothing here; the modal's confirm step writes the
        // overrides. Turning it off closes an open modal when it belongs to this account.
        if ("volatile.mainQuest".equals(key)) {
            if (Boolean.TRUE.equals(parsed)) {
                SessionTelemetrySnapshot snap = slot > 0
                        ? control.model().snapshot(slot)
                        : null;
                String charName = snap != null && !snap.characterName().isEmpty()
                        ? snap.characterName()
                        : resolveCharacterName(seat.accountId());
                int classId = snap != null ? snap.classId() : 0;

                MainQuestStartModal.TargetAccount target = new MainQuestStartModal.TargetAccount(
                        slot,
                        seat.accountId(),
                        charName,
                        classId,
                        pid,
                        idx);
                // The modal targets this seat only, with its slot, pool and seat index.
                activeMainQuestModal = new MainQuestStartModal(java.util.Collections.singletonList(target));
                return;
            } else if (activeMainQuestModal != null && activeMainQuestModal.isOpen()
                    && seat.accountId().equals(activeMainQuestModal.accountId)) {
                activeMainQuestModal.closeAll();
            }
        }

        FleetGroup g = t.groupOfPool(pid);
        ConfigProfile prof = profile(t, p, g);

        // The candidate override is validated together with the rest of the pool; a blocking issue
        // leaves an 8 s notice and writes nothing.
        List<ValidationIssue> issues = validatePoolDraft(
                t,
                p,
                prof,
                seat.accountId(),
                charKey,
                candidateOverrides);

        for (ValidationIssue issue : issues) {
            if (issue.blocksApply()) {
                setPoolNotice(pid, "Chưa lưu: " + issue.message(), 8000L);
                return;
            }
        }

        // Enabling negative PK needs a second press within 30 s; the confirmation is keyed by
        // character and field.
        if ("pvp.autoPkAm".equals(key) && Boolean.TRUE.equals(parsed)
                && !confirmRisk("acc:" + charKey + ":" + key)) {
            setPoolNotice(pid,
                    "Cảnh báo: Bật PK âm có thể mất EXP/đồ. Bấm lần nữa trong 30 giây để xác nhận.",
                    30000L);
            return;
        }

        String warnText = null;
        for (ValidationIssue issue : issues) {
            if (!issue.blocksApply()) {
                warnText = "Lưu ý: " + issue.message();
                break;
            }
        }
        if (warnText != null) {
            setPoolNotice(pid, warnText, 8000L);
        } else {
            clearPoolNotice(pid);
        }

        // Both keys get the value so it applies whether the character or the account is resolved
        // later.
        for (Map.Entry<String, Object> entry : candidateOverrides.entrySet()) {
            control.settings().setCharacterOverride(charKey, entry.getKey(), entry.getValue());
            if (!seat.accountId().equals(charKey)) {
                control.settings().setCharacterOverride(seat.accountId(), entry.getKey(), entry.getValue());
            }
        }

        control.refresh();

        // An in-game seat receives its effective patch; when no patch can be sent and main quest
        // was turned off, a direct patch disables it.
        if (slot > 0) {
            SessionTelemetrySnapshot snap = control.model().snapshot(slot);
            if (snap != null && snap.loginState() == LoginState.IN_GAME) {
                PatchPlan plan = control.settings().effectivePatch(slot,
                        control.model().configState(slot));
                if (plan.patch() != null && !plan.blocked()) {
                    kernel.submit(plan.patch());
                } else if ("volatile.mainQuest".equals(key) && Boolean.FALSE.equals(parsed)) {
                    disableMainQuestOnSlot(slot);
                }
            } else if ("volatile.mainQuest".equals(key) && Boolean.FALSE.equals(parsed)) {
                disableMainQuestOnSlot(slot);
            }
        }
    }

    // ── Per-pool Main Quest toggle ────────────────────────────────────────────

    @Override
    public void toggleMainQuestAuto(String poolId, boolean enable) {
        // Disabling closes the modal and turns the main quest off for the pool's seats; enabling
        // opens a modal over the targets from buildMainQuestTargets.
        enqueue(new Runnable() {
            @Override
            public void run() {
                String pid = poolId != null && !poolId.isEmpty() ? poolId : selectedPoolId;
                if (!enable) {
                    if (activeMainQuestModal != null)
                        activeMainQuestModal.closeAll();
                    disableMainQuestForPool(pid);
                    return;
                }
                List<MainQuestStartModal.TargetAccount> entries = buildMainQuestTargets(pid);
                activeMainQuestModal = new MainQuestStartModal(entries);
            }
        });
    }

    @Override
    public void selectMainQuestClass(int classId) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                // Each modal step is ignored while the modal is missing or closed.
                if (activeMainQuestModal != null && activeMainQuestModal.isOpen())
                    activeMainQuestModal.selectClass(classId);
            }
        });
    }

    @Override
    public void selectMainQuestModalClass(byte classId) {
        // Widens the byte to int and reuses the int path.
        selectMainQuestClass(classId);
    }

    @Override
    public void proceedMainQuestModal() {
        enqueue(new Runnable() {
            @Override
            public void run() {
                if (activeMainQuestModal != null && activeMainQuestModal.isOpen())
                    activeMainQuestModal.proceedNext();
            }
        });
    }

    @Override
    public void backMainQuestModal() {
        enqueue(new Runnable() {
            @Override
            public void run() {
                if (activeMainQuestModal != null && activeMainQuestModal.isOpen())
                    activeMainQuestModal.backPrevious();
            }
        });
    }

    @Override
    public void selectMainQuestAllocMode(int allocMode) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                if (activeMainQuestModal != null && activeMainQuestModal.isOpen())
                    activeMainQuestModal.selectAllocMode(allocMode);
            }
        });
    }

    @Override
    public void adjustMainQuestCustomPct(int statIndex, int delta) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                if (activeMainQuestModal != null && activeMainQuestModal.isOpen())
                    activeMainQuestModal.adjustCustomPct(statIndex, delta);
            }
        });
    }

    @Override
    public void toggleMainQuestBooster(int boosterIndex) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                if (activeMainQuestModal != null && activeMainQuestModal.isOpen())
                    activeMainQuestModal.toggleBooster(boosterIndex);
            }
        });
    }

    @Override
    public void confirmMainQuestModal() {
        enqueue(new Runnable() {
            @Override
            public void run() {
                if (activeMainQuestModal == null || !activeMainQuestModal.isOpen())
                    return;
                // Null means the modal has nothing to confirm for the current target.
                MainQuestStartModal.ConfirmedCommand confirmed = activeMainQuestModal.confirmCurrent();
                if (confirmed == null)
                    return;
                // Writes the overrides and starts or stages the main quest for the confirmed
                // account.
                applyConfirmedMainQuestStart(confirmed);
            }
        });
    }

    @Override
    public void cancelMainQuestModal() {
        enqueue(new Runnable() {
            @Override
            public void run() {
                if (activeMainQuestModal == null || !activeMainQuestModal.isOpen())
                    return;
                activeMainQuestModal.skipOrCancelCurrent();
            }
        });
    }

    /**
     * Writes main quest overrides that switch off daily quest, cave and Tà Thú, caps the food
     * level to the character's level, pushes the patch when in game, then sends START_MAIN_QUEST
     * or stages the arguments until the account reaches the game.
     */
    private void applyConfirmedMainQuestStart(MainQuestStartModal.ConfirmedCommand confirmed) {
        if (confirmed == null)
            return;

        String accId = confirmed.accountId;
        // A slot of 0 in the confirmation is resolved from the account id.
        int slot = confirmed.slot > 0 ? confirmed.slot : resolveAccountSlot(accId);
        if (accId != null && !accId.isEmpty()) {
            String charKey = slot > 0 && control.characterKeyOfSlot(slot) != null
                    ? control.characterKeyOfSlot(slot)
                    : accId;

            Map<String, EffectiveValue> eff = control.settings().explainAccount(accId, charKey, clock.getAsLong());
            Map<String, Object> overrides = new LinkedHashMap<>();
            overrides.put("volatile.mainQuest", Boolean.TRUE);
            overrides.put("job.dailyQuest", Boolean.FALSE);
            overrides.put("cave.enabled", Boolean.FALSE);
            overrides.put("job.taThu", Boolean.FALSE);
            overrides.put("volatile.taThuFollow", Boolean.FALSE);

            SessionTelemetrySnapshot snap = slot > 0 ? control.model().snapshot(slot) : null;
            int charLv = snap != null ? snap.level() : 0;
            // A missing or non-numeric food level counts as 50.
            Object curFood = eff.get("vital.food.level") != null ? eff.get("vital.food.level").value() : Integer.valueOf(50);
            int foodLv = curFood instanceof Number ? ((Number) curFood).intValue() : 50;
            // Food above the character's level is lowered to the best allowed bracket; for a level
            // 37 character with food 50 it becomes 30. Level 0 means unknown and skips this.
            if (charLv > 0 && foodLv > charLv) {
                overrides.put("vital.food.level", bestFoodLevelFor(charLv));
            }

            for (Map.Entry<String, Object> entry : overrides.entrySet()) {
                control.settings().setCharacterOverride(charKey, entry.getKey(), entry.getValue());
                if (!accId.equals(charKey)) {
                    control.settings().setCharacterOverride(accId, entry.getKey(), entry.getValue());
                }
            }

            if (confirmed.poolId != null && !confirmed.poolId.isEmpty()) {
                clearPoolNotice(confirmed.poolId);
            }

            control.refresh();

            // The patch uses the snapshot taken before the overrides; offline sessions get it
            // through applyEffectivePatchAndResumeAuto later.
            if (slot > 0 && snap != null && snap.loginState() == LoginState.IN_GAME) {
                PatchPlan plan = control.settings().effectivePatch(slot, control.model().configState(slot));
                if (plan.patch() != null && !plan.blocked()) {
                    kernel.submit(plan.patch());
                }
            }
        }

        // Start arguments come from the confirmed modal choices.
        Map<String, String> startArgs = confirmed.toCommandArgs();
        if (slot > 0) {
            // The slot is set to observe so the UI no longer shows manual control.
            slotHandover.put(slot, HandoverMode.OBSERVE);

            SessionTelemetrySnapshot s = control.model().snapshot(slot);
            // Offline sessions stage the arguments and queue the login; in-game ones get the
            // command now and any staged arguments are dropped.
            if (s != null && s.loginState() != LoginState.IN_GAME) {
                if (accId != null && !accId.isEmpty()) {
                    pendingMainQuestStartArgs.put(accId, startArgs);
                    pendingPoolLoginAccounts.add(accId);
                }
            } else {
                if (accId != null && !accId.isEmpty()) {
                    pendingMainQuestStartArgs.remove(accId);
                }
                command(slot, AutoCommandType.START_MAIN_QUEST, startArgs);
            }
        } else if (accId != null && !accId.isEmpty()) {
            pendingMainQuestStartArgs.put(accId, startArgs);
            pendingPoolLoginAccounts.add(accId);
        }
    }

    /**
     * Picks main quest targets: a solo slot, else the selected seat, else the pool seat that is
     * focused, else every seat. If that yields nothing, the focused slot or a placeholder with
     * slot 0 is used.
     */
    private List<MainQuestStartModal.TargetAccount> buildMainQuestTargets(String poolId) {
        List<MainQuestStartModal.TargetAccount> entries = new java.util.ArrayList<>();

        // SOLO pool: target the slot encoded in the pool id
        if (poolId != null && poolId.startsWith("SOLO:")) {
            // The account id is the "slot-<n>" form for solo targets.
            int slot = parseSoloSlot(poolId);
            entries.add(buildMainQuestTargetForSlot(slot, "slot-" + slot, poolId, 0));
            return entries;
        }

        TopologySnapshot t = control.topology().snapshot();
        FleetPool p = poolId == null ? null : t.pool(poolId);
        if (p != null) {
            if (selectedPoolSeatIndex >= 0 && selectedPoolSeatIndex < p.slots().size()) {
                PoolSlot seat = p.slots().get(selectedPoolSeatIndex);
                entries.add(buildMainQuestTargetForAccount(seat.accountId(), p.id(), selectedPoolSeatIndex));
                return entries;
            }

            // The focused slot counts only when one of the pool's seats resolves to it.
            int focused = kernel.focusedSlot();
            if (focused > 0) {
                for (int i = 0; i < p.slots().size(); i++) {
                    PoolSlot seat = p.slots().get(i);
                    if (resolveAccountSlot(seat.accountId()) == focused) {
                        entries.add(buildMainQuestTargetForAccount(seat.accountId(), p.id(), i));
                        return entries;
                    }
                }
            }

            for (int i = 0; i < p.slots().size(); i++) {
                PoolSlot seat = p.slots().get(i);
                entries.add(buildMainQuestTargetForAccount(seat.accountId(), p.id(), i));
            }
        }

        if (entries.isEmpty()) {
            int focused = kernel.focusedSlot();
            if (focused > 0) {
                entries.add(buildMainQuestTargetForSlot(focused, "slot-" + focused, "", 0));
            } else {
                entries.add(new MainQuestStartModal.TargetAccount(0, "", "Nhân vật", 0));
            }
        }

        return entries;
    }

    private MainQuestStartModal.TargetAccount buildMainQuestTargetForAccount(
            String accountId, String poolId, int seatIndex) {
        int slot = resolveAccountSlot(accountId);
        return buildMainQuestTargetForSlot(slot, accountId, poolId, seatIndex);
    }

    private MainQuestStartModal.TargetAccount buildMainQuestTargetForSlot(
            int slot, String fallbackAccountId, String poolId, int seatIndex) {
        // Live telemetry supplies account, character name and class; otherwise names are resolved
        // from the account id or "Slot <n>".
        SessionTelemetrySnapshot snap = slot > 0 ? control.model().snapshot(slot) : null;
        String accId = snap != null && !snap.accountName().isEmpty() ? snap.accountName() : fallbackAccountId;
        String charName = snap != null && !snap.characterName().isEmpty()
                ? snap.characterName()
                : resolveCharacterName(accId != null && !accId.isEmpty() ? accId : "Slot " + slot);
        int classId = snap != null ? snap.classId() : 0;
        return new MainQuestStartModal.TargetAccount(slot, accId, charName, classId, poolId, seatIndex);
    }

    /**
     * Clears the main quest flag: for the focused slot when no pool is given, for the solo slot,
     * or for every seat of the pool with overrides under both keys. A direct patch is sent per
     * seat.
     */
    private void disableMainQuestForPool(String poolId) {
        if (poolId == null || poolId.isEmpty()) {
            int focused = kernel.focusedSlot();
            if (focused > 0)
                disableMainQuestOnSlot(focused);
            return;
        }
        if (poolId.startsWith("SOLO:")) {
            disableMainQuestOnSlot(parseSoloSlot(poolId));
            return;
        }
        FleetPool p = control.topology().snapshot().pool(poolId);
        if (p == null)
            return;
        for (PoolSlot seat : p.slots()) {
            int slot = resolveAccountSlot(seat.accountId());
            // Seats without a slot use the account id, and disableMainQuestOnSlot ignores slot 0.
            String charKey = slot > 0 && control.characterKeyOfSlot(slot) != null ? control.characterKeyOfSlot(slot)
                    : seat.accountId();
            control.settings().setCharacterOverride(charKey, "volatile.mainQuest", Boolean.FALSE);
            if (!seat.accountId().equals(charKey)) {
                control.settings().setCharacterOverride(seat.accountId(), "volatile.mainQuest", Boolean.FALSE);
            }
            disableMainQuestOnSlot(slot);
        }
        control.refresh();
    }

    /**
     * Sends a single-key patch with the session's current config revision, or 0 when it has no
     * config state.
     */
    private void disableMainQuestOnSlot(int slot) {
        if (slot <= 0)
            return;
        AutoConfigState cfg = control.model().configState(slot);
        long rev = cfg != null ? cfg.revision() : 0L;
        Map<String, Object> patchValues = Collections.singletonMap("volatile.mainQuest", Boolean.FALSE);
        kernel.submit(new AutoConfigPatch(
                UUID.randomUUID().toString(), slot, rev, patchValues, CommandOrigin.USER, null));
    }

    /**
     * A seat is active when its live slot is; otherwise a character override, when one exists,
     * decides even if false, and then the account override.
     */
    private boolean isSeatMainQuestActive(PoolSlot seat) {
        if (seat == null)
            return false;
        int s = resolveAccountSlot(seat.accountId());
        if (s > 0 && isSlotMainQuestActive(s))
            return true;
        TopologySnapshot t = control.topology().snapshot();
        String charKey = s > 0 ? control.characterKeyOfSlot(s) : null;
        if (charKey != null && !charKey.equals(seat.accountId())) {
            xyz.torravia.multi.fleet.OverrideEntry charOv = t.overridesOf(charKey).get("volatile.mainQuest");
            if (charOv != null)
                return Boolean.TRUE.equals(charOv.value());
        }
        xyz.torravia.multi.fleet.OverrideEntry accOv = t.overridesOf(seat.accountId()).get("volatile.mainQuest");
        return accOv != null && Boolean.TRUE.equals(accOv.value());
    }

    /**
     * With a seat selected only that seat counts; otherwise any active seat makes the pool active.
     */
    private boolean isPoolOrSelectedSeatMainQuestActive(FleetPool p) {
        if (p == null || p.slots().isEmpty())
            return false;
        if (selectedPoolSeatIndex >= 0 && selectedPoolSeatIndex < p.slots().size()) {
            return isSeatMainQuestActive(p.slots().get(selectedPoolSeatIndex));
        }
        for (PoolSlot seat : p.slots()) {
            if (isSeatMainQuestActive(seat))
                return true;
        }
        return false;
    }

    /**
     * Active when the session reports the MAIN_QUEST activity or its config has the flag set.
     */
    private boolean isSlotMainQuestActive(int slot) {
        if (slot <= 0)
            return false;
        SessionTelemetrySnapshot snap = control.model().snapshot(slot);
        if (snap != null && snap.autoActivity() == AutoActivity.MAIN_QUEST)
            return true;
        AutoConfigState cfg = control.model().configState(slot);
        return cfg != null && Boolean.TRUE.equals(cfg.values().get("volatile.mainQuest"));
    }

    /**
     * Largest bracket not above the level: 37 gives 30, 70 and above give 70, and level 0 or less
     * gives 1.
     */
    private static int bestFoodLevelFor(int charLevel) {
        int[] brackets = { 70, 60, 50, 40, 30, 20, 10, 1 };
        for (int b : brackets)
            if (charLevel >= b)
                return b;
        return 1;
    }

    /** Validates the pool's seats with the draft layers and the target's overrides applied. */
    private List<ValidationIssue> validatePoolDraft(TopologySnapshot t, FleetPool pool, ConfigProfile poolProfile,
                                                    String targetAccount, String targetCharKey, Map<String, Object> targetOverrides) {
        // Builds one SlotConfig per seat from live config plus the inheritance layers and
        // overrides, then validates the pool as one unit. The optional profile replaces the pool's
        // stored one, and the target overrides apply only to the matching seat.
        FleetGroup group = t.groupOfPool(pool.id());
        int minute = Schedule.minuteOfDay(clock.getAsLong(), zone);
        List<SlotConfig> candidates = new ArrayList<>();
        // Offline seats get distinct negative ids -1, -2 and so on, so the validator can tell them
        // apart.
        int offlineSlot = -1;
        for (PoolSlot seat : pool.slots()) {
            int slot = resolveAccountSlot(seat.accountId());
            int candidateSlot = slot > 0 ? slot : offlineSlot--;
            Map<String, Object> values = new LinkedHashMap<>();
            AutoConfigState state = slot > 0 ? control.model().configState(slot) : null;
            if (state != null) {
                values.putAll(state.values());
            }
            // Layer order: group profile, pool profile, role preset, group schedule, pool schedule, anchor.
            if (group != null) {
                // Each layer overwrites the keys before it; a missing profile id adds nothing.
                layer(values, profileValues(t, group.profileId()));
            }
            if (poolProfile != null) {
                layer(values, poolProfile.values());
            } else {
                layer(values, profileValues(t, pool.profileId()));
            }
            // The role preset comes after the profiles, so role values win over profile values.
            layer(values, t.rolePreset(seat.role()));
            if (group != null) {
                layer(values, scheduleValues(t, group.schedule(), minute));
            }
            // The pool schedule layer comes after the group schedule so pool blocks win.
            layer(values, scheduleValues(t, pool.schedule(), minute));
            if (pool.anchor() != null) {
                values.put("volatile.anchor", pool.anchor());
            }
            // Seat overrides: account key first, then character key, then the target's draft.
            String charKey = slot > 0 && control.characterKeyOfSlot(slot) != null ? control.characterKeyOfSlot(slot) : seat.accountId();
            Map<String, Object> seatOverrides = new LinkedHashMap<>();
            for (Map.Entry<String, OverrideEntry> e : t.overridesOf(seat.accountId()).entrySet()) {
                seatOverrides.put(e.getKey(), e.getValue().value());
            }
            if (charKey != null && !charKey.equals(seat.accountId())) {
                for (Map.Entry<String, OverrideEntry> e : t.overridesOf(charKey).entrySet()) {
                    seatOverrides.put(e.getKey(), e.getValue().value());
                }
            }
            // The draft overrides apply to the seat matching either the target account or the
            // target character key.
            if (targetOverrides != null && (seat.accountId().equals(targetAccount)
                    || (charKey != null && charKey.equals(targetCharKey)))) {
                seatOverrides.putAll(targetOverrides);
            }
            // Overrides go last, so they win over every layer.
            values.putAll(seatOverrides);
            if (Boolean.TRUE.equals(seatOverrides.get("volatile.mainQuest"))) {
                // Main quest switches these off unless the seat overrides them explicitly.
                for (String sKey : new String[]{"job.dailyQuest", "cave.enabled", "job.taThu", "volatile.taThuFollow"}) {
                    if (!seatOverrides.containsKey(sKey)) {
                        values.put(sKey, Boolean.FALSE);
                    }
                }
            }
            SessionTelemetrySnapshot snapshot = slot > 0 ? control.model().snapshot(slot) : null;
            candidates.add(new SlotConfig(candidateSlot, seat.role(), values, snapshot));
        }
        return ConfigValidator.validate(candidates);
    }

    /** Effective values explained for the pool's leader account (or its first seat); empty without seats. */
    private Map<String, EffectiveValue> firstEffectiveOfPool(FleetPool pool) {
        // Empty map for a missing pool or no seats.
        if (pool == null || pool.slots().isEmpty()) {
            return Collections.emptyMap();
        }
        String leaderAcc = leaderAccountOf(pool);
        // Falls back to the first seat when leaderAccountOf returns nothing.
        String acc = leaderAcc == null || leaderAcc.isEmpty() ? pool.slots().get(0).accountId() : leaderAcc;
        int slot = resolveAccountSlot(acc);
        String charKey = slot > 0 && control.characterKeyOfSlot(slot) != null
                ? control.characterKeyOfSlot(slot) : acc;
        return control.settings().explainAccount(acc, charKey, clock.getAsLong());
    }

    // ===== helpers =====

    private int resolveAccountSlot(String accountId) {
        // Finds the slot of an account in three steps: the control plane's assignment, then open
        // sessions reporting that account name, then a "slot-<n>" id within kernel capacity. For
        // example "slot-3" with capacity 8 gives 3, "slot-12" gives 0. Returns 0 when nothing
        // matches.
        if (accountId == null || accountId.isEmpty()) {
            return 0;
        }
        int slot = control.slotOfAccount(accountId);
        if (slot > 0) {
            return slot;
        }
        for (int s : control.model().openSlots()) {
            SessionTelemetrySnapshot snap = control.model().snapshot(s);
            if (snap != null && accountId.equals(snap.accountName())) {
                return s;
            }
        }
        if (accountId.startsWith("slot-")) {
            try {
                int parsed = Integer.parseInt(accountId.substring("slot-".length()).trim());
                return parsed >= 1 && parsed <= kernel.capacity() ? parsed : 0;
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Live character name first, then the text after the first colon of the slot's character key,
     * then the account id. For a key "a:b" it returns "b"; a key ending in the colon is returned
     * whole. Only empty input returns "".
     */
    private String resolveCharacterName(String accountId) {
        if (accountId == null || accountId.isEmpty()) {
            return "";
        }
        int slot = resolveAccountSlot(accountId);
        if (slot > 0) {
            SessionTelemetrySnapshot snap = control.model().snapshot(slot);
            if (snap != null && !snap.characterName().isEmpty()) {
                return snap.characterName();
            }
            String key = control.characterKeyOfSlot(slot);
            if (key != null && !key.isEmpty()) {
                int colon = key.indexOf(':');
                return colon >= 0 && colon + 1 < key.length() ? key.substring(colon + 1) : key;
            }
        }
        return accountId;
    }

    /**
     * The first LEADER seat, else the first seat; "" for a missing or empty pool.
     */
    private static String leaderAccountOf(FleetPool p) {
        if (p == null || p.slots().isEmpty()) {
            return "";
        }
        for (PoolSlot s : p.slots()) {
            if (s.role() == PartyRole.LEADER) {
                return s.accountId();
            }
        }
        return p.slots().get(0).accountId();
    }

    /**
     * "SOLO:7" gives 7; text that is not a number, or a null id, gives 0.
     */
    private static int parseSoloSlot(String poolId) {
        try {
            return Integer.parseInt(poolId.substring("SOLO:".length()));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Stages and focuses the single slot on the GL thread, then on actions marks it ASSISTED,
     * selects "SOLO:<slot>", opens the pool route and forces a refresh.
     */
    private void stageSoloOnGl(int slot) {
        if (slot <= 0) {
            return;
        }
        execute(glExecutor, new Runnable() {
            @Override
            public void run() {
                if (closed) {
                    return;
                }
                kernel.setStage(new int[]{slot});
                kernel.focus(slot);
                execute(actions, new Runnable() {
                    @Override
                    public void run() {
                        if (closed) {
                            return;
                        }
                        slotHandover.put(slot, HandoverMode.ASSISTED);
                        sendManualOverride(slot, HandoverMode.ASSISTED);
                        selectedPoolId = "SOLO:" + slot;
                        route = FleetRoute.POOL;
                        refresh(true);
                    }
                });
            }
        });
    }

    /**
     * Seats without a slot are left out; with 3 seats and 2 resolved slots the result has length
     * 2. Null when the pool does not exist.
     */
    private int[] stageSlots(String poolId) {
        FleetPool p = control.topology().snapshot().pool(poolId);
        if (p == null) {
            return null;
        }
        int[] slots = new int[p.slots().size()];
        int n = 0;
        for (PoolSlot seat : p.slots()) {
            int s = resolveAccountSlot(seat.accountId());
            if (s > 0) {
                slots[n++] = s;
            }
        }
        return n == slots.length ? slots : Arrays.copyOf(slots, n);
    }

    /**
     * Posts to actions so staging runs after earlier actions.
     */
    private void enqueuePoolStage(String poolId, int focusSlot) {
        if (closed) {
            return;
        }
        execute(actions, new Runnable() {
            @Override
            public void run() {
                if (closed) {
                    return;
                }
                stagePoolOnGl(poolId, focusSlot);
            }
        });
    }

    /**
     * Slots are resolved on the calling thread before the hop, then set on the GL thread. Back on
     * actions a positive focus slot is set to ASSISTED, the pool is selected and the route
     * switches. A missing pool does nothing.
     */
    private void stagePoolOnGl(String poolId, int focusSlot) {
        int[] slots = stageSlots(poolId);
        if (slots == null) {
            return;
        }
        execute(glExecutor, new Runnable() {
            @Override
            public void run() {
                if (closed) {
                    return;
                }
                kernel.setStage(slots);
                // A focus of 0 leaves the kernel focus as it was and skips the handover update
                // below.
                if (focusSlot > 0) {
                    kernel.focus(focusSlot);
                }
                execute(actions, new Runnable() {
                    @Override
                    public void run() {
                        if (closed) {
                            return;
                        }
                        if (focusSlot > 0) {
                            slotHandover.put(focusSlot, HandoverMode.ASSISTED);
                            sendManualOverride(focusSlot, HandoverMode.ASSISTED);
                        }
                        selectedPoolId = poolId;
                        route = FleetRoute.POOL;
                        refresh(true);
                    }
                });
            }
        });
    }

    /**
     * Leader position from live telemetry when the leader is in game, else from the blackboard for
     * the pool; the zone is clamped to 0 or more. With neither known the map is empty.
     */
    private Map<String, String> buildLeaderGatherArgs(FleetPool p) {
        Map<String, String> args = new HashMap<String, String>();
        if (p == null || p.slots().isEmpty()) {
            return args;
        }
        String leaderAcc = leaderAccountOf(p);
        int leaderSlot = resolveAccountSlot(leaderAcc);
        SessionTelemetrySnapshot snap = leaderSlot > 0 ? control.model().snapshot(leaderSlot) : null;
        if (snap != null && snap.loginState() == LoginState.IN_GAME && snap.mapId() >= 0) {
            args.put("mapId", String.valueOf(snap.mapId()));
            args.put("zoneId", String.valueOf(Math.max(0, snap.zoneId())));
            args.put("x", String.valueOf(snap.x()));
            args.put("y", String.valueOf(snap.y()));
            return args;
        }
        LeaderPosition bb = control.blackboard().read(p.id());
        if (bb != null && bb.mapId() >= 0) {
            args.put("mapId", String.valueOf(bb.mapId()));
            args.put("zoneId", String.valueOf(Math.max(0, bb.zoneId())));
            args.put("x", String.valueOf(bb.x()));
            args.put("y", String.valueOf(bb.y()));
        }
        return args;
    }

    /**
     * Sends each member except the leader to the leader's zone. A one-seat pool sends the command
     * to the leader itself, and a solo slot gets it without position arguments.
     */
    private void gatherToLeader(String poolId) {
        if (poolId != null && poolId.startsWith("SOLO:")) {
            int s = parseSoloSlot(poolId);
            if (s > 0) {
                command(s, AutoCommandType.FOLLOW_LEADER_ZONE);
            }
            return;
        }
        FleetPool p = control.topology().snapshot().pool(poolId);
        if (p == null || p.slots().isEmpty()) {
            return;
        }
        Map<String, String> args = buildLeaderGatherArgs(p);
        String leaderAcc = leaderAccountOf(p);
        int leaderSlot = resolveAccountSlot(leaderAcc);
        if (p.slots().size() == 1) {
            if (leaderSlot > 0) {
                command(leaderSlot, AutoCommandType.FOLLOW_LEADER_ZONE, args);
            }
            return;
        }
        for (PoolSlot seat : p.slots()) {
            int slot = resolveAccountSlot(seat.accountId());
            if (slot <= 0 || slot == leaderSlot) {
                continue;
            }
            command(slot, AutoCommandType.FOLLOW_LEADER_ZONE, args);
        }
    }

    /**
     * Sends the same roster to every seat that has a slot, members first and leader last, then
     * asks the leader to form the party when formParty is set. Members with an empty name are left
     * out of the list.
     */
    private void syncPoolPartyRoster(String poolId, boolean formParty) {
        if (poolId == null || poolId.isEmpty() || poolId.startsWith("SOLO:")) {
            return;
        }
        FleetPool p = control.topology().snapshot().pool(poolId);
        if (p == null || p.slots().isEmpty()) {
            return;
        }
        String leaderAcc = leaderAccountOf(p);
        int leaderSlot = resolveAccountSlot(leaderAcc);
        String leaderChar = resolveCharacterName(leaderAcc);
        StringBuilder membersCsv = new StringBuilder();
        for (PoolSlot seat : p.slots()) {
            // The leader is matched by account id and never listed among members.
            if (seat.accountId().equals(leaderAcc)) {
                continue;
            }
            String mChar = resolveCharacterName(seat.accountId());
            if (mChar != null && !mChar.isEmpty()) {
                if (membersCsv.length() > 0) {
                    membersCsv.append(',');
                }
                membersCsv.append(mChar);
            }
        }
        // The same roster args go to every seat, the leader last.
        Map<String, String> syncArgs = new HashMap<String, String>();
        // For leader A and members B and C, "members" is the names of B and C joined by a comma.
        syncArgs.put("leader", leaderChar);
        syncArgs.put("members", membersCsv.toString());
        syncArgs.put("autoInvite", "true");
        for (PoolSlot seat : p.slots()) {
            int s = resolveAccountSlot(seat.accountId());
            if (s > 0 && s != leaderSlot) {
                command(s, AutoCommandType.SYNC_PARTY_ROSTER, syncArgs);
            }
        }
        if (leaderSlot > 0) {
            command(leaderSlot, AutoCommandType.SYNC_PARTY_ROSTER, syncArgs);
            if (formParty) {
                Map<String, String> formArgs = new HashMap<String, String>();
                formArgs.put("leader", leaderChar);
                formArgs.put("members", membersCsv.toString());
                command(leaderSlot, AutoCommandType.FORM_POOL_PARTY, formArgs);
            }
        }
    }

    /**
     * First call with a key stores it and returns false; a second call with the same key within 30
     * s returns true and clears it. A different key in between replaces the pending one.
     */
    private boolean confirmRisk(String key) {
        long now = clock.getAsLong();
        if (key.equals(pendingRiskKey) && now <= pendingRiskUntilMs) {
            pendingRiskKey = null;
            return true;
        }
        pendingRiskKey = key;
        pendingRiskUntilMs = now + 30000L;
        return false;
    }

    /**
     * Only one pool notice exists at a time; a new one replaces any other pool's.
     */
    private void setPoolNotice(String poolId, String text, long durationMs) {
        poolNoticeId = poolId;
        poolNoticeText = text;
        poolNoticeUntilMs = clock.getAsLong() + durationMs;
    }

    /**
     * Clears only when this pool owns the notice.
     */
    private void clearPoolNotice(String poolId) {
        if (poolId != null && poolId.equals(poolNoticeId)) {
            poolNoticeText = null;
        }
    }

    /**
     * Null once expired, cleared or owned by another pool.
     */
    private String poolNotice(String poolId) {
        if (poolNoticeText == null || poolId == null || !poolId.equals(poolNoticeId)) {
            return null;
        }
        return clock.getAsLong() <= poolNoticeUntilMs ? poolNoticeText : null;
    }

    /**
     * Null once the group notice has expired.
     */
    private String groupNotice() {
        return groupNoticeText != null && clock.getAsLong() <= groupNoticeUntilMs ? groupNoticeText : null;
    }

    /**
     * Copy of the snapshot with one pool replaced by id; groups, profiles, filters, role presets
     * and overrides carry over.
     */
    private TopologySnapshot withPool(TopologySnapshot source, FleetPool updated) {
        List<FleetPool> pools = new ArrayList<FleetPool>(source.pools());
        for (int i = 0; i < pools.size(); i++) {
            if (pools.get(i).id().equals(updated.id())) {
                pools.set(i, updated);
            }
        }
        Map<PartyRole, Map<String, Object>> roles = new HashMap<PartyRole, Map<String, Object>>();
        for (PartyRole role : PartyRole.values()) {
            roles.put(role, source.rolePreset(role));
        }
        Map<String, Map<String, OverrideEntry>> overrides = new LinkedHashMap<String, Map<String, OverrideEntry>>();
        for (String character : source.overriddenCharacters()) {
            overrides.put(character, source.overridesOf(character));
        }
        return new TopologySnapshot(source.groups(), pools, source.profiles(), source.filters(), roles, overrides);
    }

    /** First issue that blocks applying, found in any group that contains the pool. */
    private ValidationIssue firstBlockingIssue(TopologySnapshot draft, String poolId) {
        // Checks each group holding the pool and returns the first blocking issue, or null.
        for (FleetGroup g : draft.groups()) {
            if (!g.poolIds().contains(poolId)) {
                continue;
            }
            for (ValidationIssue issue : validateDraft(draft, g.id())) {
                if (issue.blocksApply()) {
                    return issue;
                }
            }
        }
        return null;
    }

    /** Resubmits the effective patch of every in-game seat of the pool, unless the plan is blocked. */
    private void reapplyPoolRolePatches(FleetPool pool) {
        // Seats without a slot or not in game are skipped.
        if (pool == null) {
            return;
        }
        for (PoolSlot seat : pool.slots()) {
            int slot = resolveAccountSlot(seat.accountId());
            if (slot <= 0) {
                continue;
            }
            SessionTelemetrySnapshot snap = control.model().snapshot(slot);
            if (snap == null || snap.loginState() != LoginState.IN_GAME) {
                continue;
            }
            PatchPlan plan = control.settings().effectivePatch(slot, control.model().configState(slot));
            if (plan.patch() != null && !plan.blocked()) {
                kernel.submit(plan.patch());
            }
        }
    }

    /** Sends RESUME_AUTO to every in-game seat of the pool. */
    private void resumePoolAfterManualEnable(FleetPool pool) {
        // Seats without a slot or not in game are skipped.
        if (pool == null) {
            return;
        }
        for (PoolSlot seat : pool.slots()) {
            int slot = resolveAccountSlot(seat.accountId());
            if (slot <= 0) {
                continue;
            }
            SessionTelemetrySnapshot snap = control.model().snapshot(slot);
            if (snap == null || snap.loginState() != LoginState.IN_GAME) {
                continue;
            }
            command(slot, AutoCommandType.RESUME_AUTO);
        }
    }

    /** Makes the leaving account leave the party and asks the old pool's leader to kick its character. */
    private void sendLeaveParty(FleetPool oldPool, String leavingAccount) {
        // Tells the leaving account to leave; the old pool's leader is also asked to kick that
        // character, unless the leaver is the leader. A null pool sends only the leave command.
        if (leavingAccount == null || leavingAccount.isEmpty()) {
            return;
        }
        int leavingSlot = resolveAccountSlot(leavingAccount);
        if (leavingSlot > 0) {
            command(leavingSlot, AutoCommandType.LEAVE_POOL_PARTY);
        }
        if (oldPool != null) {
            String leaderAcc = leaderAccountOf(oldPool);
            if (!leaderAcc.isEmpty() && !leaderAcc.equals(leavingAccount)) {
                int leaderSlot = resolveAccountSlot(leaderAcc);
                String kickChar = resolveCharacterName(leavingAccount);
                if (leaderSlot > 0 && !kickChar.isEmpty()) {
                    Map<String, String> args = new HashMap<String, String>();
                    args.put("kickName", kickChar);
                    command(leaderSlot, AutoCommandType.LEAVE_POOL_PARTY, args);
                }
            }
        }
    }

    /** Makes the account the pool's leader, reapplies the role patches, hands the in-game party
     *  leadership over and resyncs the roster. */
    private void promoteLeaderInternal(String poolId, String accountId) {
        // Makes the account leader with ensureLeader, writes the pool, reapplies patches, hands
        // the in-game leadership over from the old leader, resyncs and forms the party, and
        // restages when the pool is open.
        if (accountId == null || accountId.isEmpty()) {
            return;
        }
        TopologySnapshot t = control.topology().snapshot();
        FleetPool p = poolId != null && !poolId.isEmpty() ? t.pool(poolId) : t.poolOfAccount(accountId);
        if (p == null) {
            return;
        }
        String oldLeaderAcc = leaderAccountOf(p);
        List<PoolSlot> nextSeats = ensureLeader(p.slots(), accountId);
        FleetPool updated = new FleetPool(p.id(), p.name(), nextSeats, p.profileId(), p.schedule(), p.anchor());
        control.topology().putPool(updated);
        control.refresh();
        reapplyPoolRolePatches(updated);
        // The handover command goes to the old leader, naming the new leader's character.
        if (!oldLeaderAcc.isEmpty() && !oldLeaderAcc.equals(accountId)) {
            int oldLeaderSlot = resolveAccountSlot(oldLeaderAcc);
            String newLeaderChar = resolveCharacterName(accountId);
            if (oldLeaderSlot > 0 && !newLeaderChar.isEmpty()) {
                Map<String, String> args = new HashMap<String, String>();
                args.put("targetName", newLeaderChar);
                command(oldLeaderSlot, AutoCommandType.CHANGE_PARTY_LEADER, args);
            }
        }
        syncPoolPartyRoster(updated.id(), true);
        if (p.id().equals(selectedPoolId)) {
            stagePoolOnGl(p.id(), kernel.focusedSlot());
        }
    }

    /**
     * One row per profile with its usage count; selectedId may be null, and then no row is marked
     * selected.
     */
    private List<LibraryRow> buildLibraryList(TopologySnapshot t, String selectedId) {
        List<LibraryRow> library = new ArrayList<LibraryRow>(t.profiles().size());
        for (ConfigProfile p : t.profiles()) {
            library.add(new LibraryRow(p.id(), p.name(), usage(t, p.id()), p.id().equals(selectedId), p.builtin()));
        }
        return library;
    }

    // ── pool lifecycle / settings / patch ──────────────────────────────

    /** Set a pool's anchor; a negative map id clears it. */
    private void setPoolAnchorInternal(String poolId, int mapId, int zoneId) {
        // A missing pool id falls back to the open pool; solo and unknown pools are ignored.
        String pid = (poolId != null && !poolId.isEmpty()) ? poolId : selectedPoolId;
        if (pid == null || pid.startsWith("SOLO:")) return;
        TopologySnapshot t = control.topology().snapshot();
        FleetPool p = t.pool(pid);
        if (p == null) return;
        int resolvedMap = mapId;
        int resolvedZone = zoneId;
        int resolvedX = -1;
        int resolvedY = -1;
        // -2 is the only sentinel; other negative map ids clear the anchor below.
        if (mapId == -2) {
            // -2: resolve the anchor to the leader's current map/zone/coordinates.
            // Prefer the live session snapshot; fall back to the leader's
            // blackboard position. Give up when neither is known.
            String leaderAcc = leaderAccountOf(p);
            // Live snapshot first, then the blackboard; the edit is dropped when neither has a
            // map.
            int leaderSlot = resolveAccountSlot(leaderAcc);
            SessionTelemetrySnapshot snap = (leaderSlot > 0)
                    ? control.model().snapshot(leaderSlot) : null;
            if (snap != null && snap.mapId() >= 0) {
                resolvedMap = snap.mapId();
                resolvedZone = Math.max(0, snap.zoneId());
                resolvedX = snap.x();
                resolvedY = snap.y();
            } else {
                LeaderPosition lp =
                        control.blackboard().read(p.id());
                if (lp == null || lp.mapId() < 0) {
                    return;
                }
                resolvedMap = lp.mapId();
                resolvedZone = Math.max(0, lp.zoneId());
                resolvedX = lp.x();
                resolvedY = lp.y();
            }
        }
        // Anchors use map:zone:x:y with the zone clamped to -1..29; map 5, zone 3 and no
        // coordinates give "5:3:-1:-1".
        String anchor = (resolvedMap < 0) ? null
                : resolvedMap + ":" + Math.max(-1, Math.min(29, resolvedZone))
                    + ":" + resolvedX + ":" + resolvedY;
        FleetPool updated = new FleetPool(p.id(), p.name(), p.slots(), p.profileId(), p.schedule(), anchor);
        control.topology().putPool(updated);
        control.refresh();
        reapplyPoolRolePatches(updated);
    }

    /**
      * Candidates for adding to a pool: unpooled accounts first, then the
      * members of every other pool (the target pool's own members are excluded).
      */
    private List<AddPoolSlot> buildPartyCandidates(
            TopologySnapshot t, FleetPool targetPool) {
        // Bench accounts are labelled "BENCH"; members of other pools carry their pool name and
        // role.
        List<AddPoolSlot> out = new ArrayList<AddPoolSlot>();
        for (String acc : unpooledAccounts(t)) {
            int s = resolveAccountSlot(acc);
            SessionTelemetrySnapshot snap = (s > 0) ? control.model().snapshot(s) : null;
            String charName = (snap != null && !snap.characterName().isEmpty()) ? snap.characterName() : acc;
            String detail = (snap != null && snap.level() > 0) ? "Lv." + snap.level() + " \u00b7 H\u00e0ng ch\u1edd" : "H\u00e0ng ch\u1edd";
            out.add(new AddPoolSlot("BENCH", acc, charName, detail));
        }
        for (FleetPool other : t.pools()) {
            if (targetPool != null && other.id().equals(targetPool.id())) continue;
            for (PoolSlot seat : other.slots()) {
                int s = resolveAccountSlot(seat.accountId());
                SessionTelemetrySnapshot snap = (s > 0) ? control.model().snapshot(s) : null;
                String charName = (snap != null && !snap.characterName().isEmpty()) ? snap.characterName() : seat.accountId();
                String detail = roleLabel(seat.role()) + (snap != null && snap.level() > 0 ? " \u00b7 Lv." + snap.level() : "");
                out.add(new AddPoolSlot(other.name(), seat.accountId(), charName, detail));
            }
        }
        return out;
    }

    /**
     * Sends the command with no arguments.
     */
    private void each(String poolId, AutoCommandType type) {
        each(poolId, type, Collections.<String, String>emptyMap());
    }

    /** {@code SOLO:<slot>} targets one seat, else every member of the pool. */
    private void each(String poolId, AutoCommandType type, Map<String, String> args) {
        // A solo id targets that one slot; a pool targets every seat with an assigned slot.
        if (poolId != null && poolId.startsWith("SOLO:")) {
            int s = parseSoloSlot(poolId);
            if (s > 0) command(s, type, args);
            return;
        }
        FleetPool p = control.topology().snapshot().pool(poolId);
        if (p == null) return;
        for (PoolSlot s : p.slots()) {
            int slot = control.slotOfAccount(s.accountId());
            if (slot > 0) command(slot, type, args);
        }
    }

    /** Each member receives GO_VILLAGE then SELL_TRASH_NOW. */
    private void eachVillageSell(String poolId) {
        // Both commands go to one slot before the next slot.
        if (poolId != null && poolId.startsWith("SOLO:")) {
            int s = parseSoloSlot(poolId);
            if (s > 0) {
                command(s, AutoCommandType.GO_VILLAGE);
                command(s, AutoCommandType.SELL_TRASH_NOW);
            }
            return;
        }
        FleetPool pool = control.topology().snapshot().pool(poolId);
        if (pool == null) return;
        for (PoolSlot seat : pool.slots()) {
            int slot = control.slotOfAccount(seat.accountId());
            if (slot > 0) {
                command(slot, AutoCommandType.GO_VILLAGE);
                command(slot, AutoCommandType.SELL_TRASH_NOW);
            }
        }
    }

    /** Drop the pending pool-login entries of every member of the pool. */
    private void clearPendingPoolLogin(String poolId) {
        // Accounts of the pool lose their pending login, so they will not resume auto after login.
        if (poolId == null) return;
        FleetPool pool = control.topology().snapshot().pool(poolId);
        if (pool == null) return;
        for (PoolSlot seat : pool.slots()) {
            if (seat.accountId() != null) pendingPoolLoginAccounts.remove(seat.accountId());
        }
    }

    /** Push the effective patch for the slot, then start the main quest or resume auto. */
    private void applyEffectivePatchAndResumeAuto(int slot) {
        // Submits the slot's effective patch, then starts the main quest for characters under
        // level 20 that have it enabled, or otherwise resumes auto.
        if (slot <= 0) return;
        PatchPlan plan = control.settings().effectivePatch(slot, control.model().configState(slot));
        if (plan != null && plan.patch() != null && !plan.blocked()) {
            kernel.submit(plan.patch());
        }
        Map<String, Object> effective =
                control.settings().effectiveValues(slot, clock.getAsLong());
        // Uses the settings' effective values at this moment, including schedules.
        if (Boolean.TRUE.equals(effective.get("volatile.mainQuest"))) {
            SessionTelemetrySnapshot snap = control.model().snapshot(slot);
            String acc = (snap != null && !snap.accountName().isEmpty())
                    ? snap.accountName() : control.slotAssignments().accountOf(slot);
            String charKey = control.characterKeyOfSlot(slot);
            // Missing telemetry counts as below level 20.
            if (snap == null || snap.level() < 20) {
                // Take and remove the staged start arguments; if absent, build a
                // minimal set from the live snapshot.
                Map<String, String> startArgs = (acc != null) ? pendingMainQuestStartArgs.remove(acc) : null;
                // Staged arguments from the modal are used once; otherwise defaults with allocMode
                // 1 and resumeSaved 1, plus the class when it is 1 to 6.
                if (startArgs == null) {
                    startArgs = new LinkedHashMap<String, String>();
                    startArgs.put("allocMode", "1");
                    startArgs.put("resumeSaved", "1");
                    if (snap != null && snap.classId() >= 1 && snap.classId() <= 6) {
                        startArgs.put("classId", String.valueOf(snap.classId()));
                    }
                }
                // Observe handover before the start command.
                slotHandover.put(slot, HandoverMode.OBSERVE);
                command(slot, AutoCommandType.START_MAIN_QUEST, startArgs);
                return;
            }
            // Level 20 or above: clear the main-quest flag so it does not fire again.
            if (charKey != null) {
                // Characters at level 20 or more get the main quest cleared under both keys and
                // fall through to RESUME_AUTO.
                control.settings().setCharacterOverride(charKey, "volatile.mainQuest", Boolean.FALSE);
            }
            if (acc != null && !acc.isEmpty() && !acc.equals(charKey)) {
                control.settings().setCharacterOverride(acc, "volatile.mainQuest", Boolean.FALSE);
            }
        }
        command(slot, AutoCommandType.RESUME_AUTO);
    }

    /** Resume auto for pending pool-login accounts whose session is in game with a
      *  known config and character. The pending entry is removed before the work;
      *  accounts of paused pools are dropped without resuming. */
    private void reconcilePoolLoginsLocked(TopologySnapshot topology) {
        // Returns at once when nothing is pending.
        if (pendingPoolLoginAccounts.isEmpty()) return;
        for (int slot : control.model().openSlots()) {
            SessionTelemetrySnapshot snap = control.model().snapshot(slot);
            if (snap == null) continue;
            if (snap.loginState() != LoginState.IN_GAME) continue;
            if (control.model().configState(slot) == null) continue;
            if (control.characterKeyOfSlot(slot) == null) continue;
            String account = snap.accountName();
            if (account == null || account.isEmpty()) {
                account = control.slotAssignments().accountOf(slot);
            }
            if (account == null || account.isEmpty()) continue;
            // remove returns false for accounts not pending, so each account is handled once per
            // login.
            if (!pendingPoolLoginAccounts.remove(account)) continue;
            FleetPool pool = topology.poolOfAccount(account);
            // An account outside any pool is dropped from the pending set without resuming.
            if (pool == null) continue;
            // A paused pool does not resume auto on relog.
            if (Boolean.TRUE.equals(poolPaused.get(pool.id()))) {
                // The pending entry is already gone, so a paused pool's account is not retried.
                continue;
            }
            applyEffectivePatchAndResumeAuto(slot);
        }
    }

    /** Reconnect every pool member whose open session is OFFLINE/RECONNECTING, and
      *  log in members without an open session. Unless the pool is paused, these
      *  accounts are queued for auto-resume after login. */
    private void reconnectFailed(String poolId) {
        // Solo slots are only reconnected, without queuing auto resume.
        if (poolId != null && poolId.startsWith("SOLO:")) {
            int s = parseSoloSlot(poolId);
            if (s > 0) {
                SessionTelemetrySnapshot snapshot = control.model().snapshot(s);
                if (snapshot != null
                        && (snapshot.loginState() == LoginState.OFFLINE
                                || snapshot.loginState() == LoginState.RECONNECTING)) {
                    control.requestReconnect(s);
                }
            }
            return;
        }
        FleetPool pool = control.topology().snapshot().pool(poolId);
        if (pool == null) return;
        // A paused pool still reconnects and logs in its members but does not queue them for
        // resume.
        boolean paused = Boolean.TRUE.equals(poolPaused.get(poolId));
        for (PoolSlot seat : pool.slots()) {
            String acc = seat.accountId();
            int slot = control.slotOfAccount(acc);
            if (slot > 0) {
                SessionTelemetrySnapshot snapshot = control.model().snapshot(slot);
                if (snapshot == null) continue;
                if (snapshot.loginState() == LoginState.OFFLINE
                        || snapshot.loginState() == LoginState.RECONNECTING) {
                    if (!paused && acc != null && !acc.isEmpty()) {
                        pendingPoolLoginAccounts.add(acc);
                    }
                    // Sessions in other states are left as they are.
                    control.requestReconnect(slot); // dead socket → relog in place
                }
                continue;
            }
            // No open session: log the account in.
            if (acc == null || acc.isEmpty()) continue;
            // Accounts with no session are logged in through the link screens.
            if (!paused) pendingPoolLoginAccounts.add(acc);
            links.accountLogin(acc, AccountLoginAction.LOGIN);
        }
        // Restages an open pool with the current focus.
        if (route == FleetRoute.POOL && poolId.equals(selectedPoolId)) {
            stagePoolOnGl(poolId, kernel.focusedSlot());
        }
    }

    /** Moves every member to the zone after the leader's current one, wrapping
      *  after zone 9. */
    private void changeZone(String poolId) {
        // A solo slot moves one zone up from its own zone, wrapping after 9: zone 9 gives 0.
        if (poolId != null && poolId.startsWith("SOLO:")) {
            int s = parseSoloSlot(poolId);
            if (s > 0) {
                SessionTelemetrySnapshot snap = control.model().snapshot(s);
                int curZone = snap == null ? 0 : snap.zoneId();
                int nextZone = (Math.max(0, curZone) + 1) % 10;
                Map<String, String> args = new HashMap<String, String>();
                args.put("zoneId", String.valueOf(nextZone));
                command(s, AutoCommandType.CHANGE_ZONE, args);
            }
            return;
        }
        FleetPool pool = control.topology().snapshot().pool(poolId);
        if (pool == null) return;
        Integer curZone = null;
        for (PoolSlot seat : pool.slots()) {
            int slot = control.slotOfAccount(seat.accountId());
            if (slot <= 0) continue;
            // The leader's zone wins; without a leader slot the first seat with a slot sets the
            // zone.
            if (seat.role() == PartyRole.LEADER || curZone == null) {
                curZone = control.model().snapshot(slot).zoneId();
            }
        }
        // With no slots the pool goes to zone 1; otherwise (zone + 1) mod 10.
        int nextZone = (curZone == null) ? 1 : (Math.max(0, curZone) + 1) % 10;
        Map<String, String> args = new HashMap<String, String>();
        args.put("zoneId", String.valueOf(nextZone));
        each(poolId, AutoCommandType.CHANGE_ZONE, args);
    }

    // ── command fan-out + selection ────────────────────────────────────

    private void command(int slot, AutoCommandType type) {
        // Sends with no arguments.
        command(slot, type, Collections.<String, String>emptyMap());
    }

    /** Submits a user command for the slot. */
    private void command(int slot, AutoCommandType type, Map<String, String> args) {
        // Each command gets a random id and USER origin.
        kernel.submit(new AutoCommand(UUID.randomUUID().toString(),
                slot, type, args, CommandOrigin.USER, null));
    }

    /**
     * Pushes each selected account's effective patch; blocked plans and null patches are skipped.
     */
    private void applySelected() {
        for (String accountId : selectedAccounts) {
            int s = control.slotOfAccount(accountId);
            PatchPlan plan = control.settings().effectivePatch(s, control.model().configState(s));
            if (plan.patch() != null && !plan.blocked()) {
                kernel.submit(plan.patch());
            }
        }
    }

    // ── move / dissolve ────────────────────────────────────────────────

    private void move(String account, String poolId, int index) {
        // Handles every seat move on one topology snapshot: dissolving a pool, reordering or
        // promoting inside a pool, swapping accounts between pools, replacing a seat from the
        // bench, appending to a pool with room, and sending an account to the bench. Every branch
        // that changes seats resyncs rosters and clears the member-swap state.
        TopologySnapshot t = control.topology().snapshot();
        // "DISSOLVE:<id>" removes that pool after telling each member to leave; the open pool
        // falls back to the roster.
        if (poolId != null && poolId.startsWith("DISSOLVE:")) {
            String targetId = poolId.substring("DISSOLVE:".length()).trim();
            if (!targetId.isEmpty()) {
                FleetPool dissolving = t.pool(targetId);
                if (dissolving != null) {
                    for (PoolSlot s : dissolving.slots()) sendLeaveParty(null, s.accountId());
                }
                control.topology().removePool(targetId);
                if (targetId.equals(selectedPoolId)) { selectedPoolId = null; route = FleetRoute.ROSTER; }
                if (targetId.equals(memberSwapPoolId)) { memberSwapPoolId = ""; memberSwapSeatIndex = -1; }
            }
            return;
        }
        // Without an account, only a negative index with a pool id dissolves that
        // pool; anything else is ignored.
        if ((account == null || account.isEmpty())
                && (index >= 0 || poolId == null || poolId.isEmpty())) {
            // A negative index with a pool id and no account reaches the dissolve code at the end.
            return;
        }
        if (account != null && !account.isEmpty()) {
            FleetPool old = t.poolOfAccount(account);
            // Empty or "BENCH" targets take the branch that removes the account from its pool.
            if (poolId != null && !poolId.isEmpty() && !"BENCH".equals(poolId)) {
                FleetPool p = t.pool(poolId);
                if (p == null) return;
                if (old != null && old.id().equals(p.id())) {
                    // In the same pool, index 0 promotes the account, a positive index moves it
                    // there, and a negative index changes nothing.
                    if (index == 0) {
                        promoteLeaderInternal(p.id(), account);
                    } else if (index > 0) {
                        List<PoolSlot> reordered = new ArrayList<PoolSlot>(p.slots());
                        PoolSlot self = null;
                        for (int i = reordered.size() - 1; i >= 0; i--) {
                            if (reordered.get(i).accountId().equals(account)) self = reordered.remove(i);
                        }
                        if (self != null) {
                            // The index is clamped to the list: moving to 9 in a 3-seat pool puts
                            // the account last.
                            reordered.add(Math.max(0, Math.min(index, reordered.size())), self);
                            FleetPool updated = new FleetPool(p.id(), p.name(), ensureLeader(reordered),
                                    p.profileId(), p.schedule(), p.anchor());
                            control.topology().putPool(updated);
                            control.refresh();
                            reapplyPoolRolePatches(updated);
                            syncPoolPartyRoster(updated.id(), false);
                            if (p.id().equals(selectedPoolId)) stagePoolOnGl(p.id(), kernel.focusedSlot());
                        }
                    }
                    // Cancel any stale member-swap source on reorder/promote.
                    memberSwapPoolId = "";
                    // Promote and reorder also close the member-swap drawer.
                    memberSwapSeatIndex = -1;
                    return;
                }
                List<PoolSlot> targetSeats = new ArrayList<PoolSlot>(p.slots());
                int effectiveIndex = index;
                // A drop without index onto a full pool in swap mode uses the swap seat.
                if (effectiveIndex < 0 && targetSeats.size() >= 6
                        && p.id().equals(memberSwapPoolId)
                        && memberSwapSeatIndex >= 0 && memberSwapSeatIndex < targetSeats.size()) {
                    effectiveIndex = memberSwapSeatIndex;
                }
                // With an index inside the target, an account already in another pool swaps seats
                // with the account there; each keeps the role of the seat it moves into.
                if (old != null && effectiveIndex >= 0 && effectiveIndex < targetSeats.size()) {
                    List<PoolSlot> oldSeats = new ArrayList<PoolSlot>(old.slots());
                    int oldIdx = -1;
                    for (int i = 0; i < oldSeats.size(); i++) {
                        if (oldSeats.get(i).accountId().equals(account)) { oldIdx = i; break; }
                    }
                    if (oldIdx >= 0) {
                        PoolSlot oldSlot = oldSeats.get(oldIdx);
                        PoolSlot displaced = targetSeats.get(effectiveIndex);
                        sendLeaveParty(old, account);
                        sendLeaveParty(p, displaced.accountId());
                        oldSeats.set(oldIdx, new PoolSlot(displaced.accountId(), oldSlot.role()));
                        targetSeats.set(effectiveIndex, new PoolSlot(account, displaced.role()));
                        // An account swapped into a leader seat (index 0) is kept as leader;
                        // other swaps have no preferred leader.
                        FleetPool updatedOld = new FleetPool(old.id(), old.name(),
                                ensureLeader(oldSeats, oldIdx == 0 ? displaced.accountId() : null),
                                old.profileId(), old.schedule(), old.anchor());
                        // A swap into index 0 makes the incoming account leader in either pool;
                        // otherwise ensureLeader keeps the existing leader.
                        FleetPool updatedTarget = new FleetPool(p.id(), p.name(),
                                ensureLeader(targetSeats, effectiveIndex == 0 ? account : null),
                                p.profileId(), p.schedule(), p.anchor());
                        control.topology().putPool(updatedOld);
                        control.topology().putPool(updatedTarget);
                        control.refresh();
                        reapplyPoolRolePatches(updatedOld);
                        reapplyPoolRolePatches(updatedTarget);
                        syncPoolPartyRoster(updatedOld.id(), false);
                        syncPoolPartyRoster(updatedTarget.id(), false);
                        memberSwapPoolId = "";
                        memberSwapSeatIndex = -1;
                        // Restages whichever of the two pools is open.
                        if (p.id().equals(selectedPoolId) || old.id().equals(selectedPoolId))
                            stagePoolOnGl(selectedPoolId, kernel.focusedSlot());
                        return;
                    }
                }
                // A bench account dropped on an occupied seat replaces that account, which leaves
                // the party and goes to the bench.
                if (old == null && effectiveIndex >= 0 && effectiveIndex < targetSeats.size()) {
                    PoolSlot displaced = targetSeats.get(effectiveIndex);
                    sendLeaveParty(p, displaced.accountId());
                    targetSeats.set(effectiveIndex, new PoolSlot(account, displaced.role()));
                    FleetPool updatedTarget = new FleetPool(p.id(), p.name(),
                            ensureLeader(targetSeats, effectiveIndex == 0 ? account : null),
                            p.profileId(), p.schedule(), p.anchor());
                    control.topology().putPool(updatedTarget);
                    control.refresh();
                    reapplyPoolRolePatches(updatedTarget);
                    syncPoolPartyRoster(updatedTarget.id(), false);
                    memberSwapPoolId = "";
                    memberSwapSeatIndex = -1;
                    if (p.id().equals(selectedPoolId)) stagePoolOnGl(p.id(), kernel.focusedSlot());
                    return;
                }
                // Past this check the account is appended; pools never grow beyond six seats.
                if (targetSeats.size() >= 6) return; // GROWTH cap
                // First seat becomes leader; the role is QUAT when it was QUAT in the old pool or
                // its id looks like a quạt account, otherwise MEMBER.
                PartyRole role = targetSeats.isEmpty() ? PartyRole.LEADER
                        : (old != null && old.roleOf(account) == PartyRole.QUAT) ? PartyRole.QUAT
                        : (isQuatCandidate(account) ? PartyRole.QUAT : PartyRole.MEMBER);
                if (old != null) {
                    sendLeaveParty(old, account);
                    List<PoolSlot> oldRemaining = new ArrayList<PoolSlot>();
                    for (PoolSlot s : old.slots()) if (!s.accountId().equals(account)) oldRemaining.add(s);
                    // A pool emptied by the move is removed.
                    if (oldRemaining.isEmpty()) control.topology().removePool(old.id());
                    else {
                        FleetPool updatedOld = new FleetPool(old.id(), old.name(),
                                ensureLeader(oldRemaining), old.profileId(), old.schedule(), old.anchor());
                        control.topology().putPool(updatedOld);
                        reapplyPoolRolePatches(updatedOld);
                        syncPoolPartyRoster(updatedOld.id(), false);
                    }
                }
                targetSeats.add(new PoolSlot(account, role));
                FleetPool updatedTarget = new FleetPool(p.id(), p.name(),
                        ensureLeader(targetSeats), p.profileId(), p.schedule(), p.anchor());
                control.topology().putPool(updatedTarget);
                control.refresh();
                reapplyPoolRolePatches(updatedTarget);
                syncPoolPartyRoster(updatedTarget.id(), false);
                memberSwapPoolId = "";
                memberSwapSeatIndex = -1;
                if (p.id().equals(selectedPoolId)) stagePoolOnGl(p.id(), kernel.focusedSlot());
                return;
            } else {
                // Sending to the bench from no pool does nothing.
                if (old == null) return;
                sendLeaveParty(old, account);
                List<PoolSlot> remaining = new ArrayList<PoolSlot>();
                for (PoolSlot s : old.slots()) if (!s.accountId().equals(account)) remaining.add(s);
                // The last member leaving removes the pool, and the open pool view falls back to
                // the roster.
                if (remaining.isEmpty()) {
                    control.topology().removePool(old.id());
                    if (old.id().equals(selectedPoolId)) { selectedPoolId = null; route = FleetRoute.ROSTER; }
                } else {
                    FleetPool updatedOld = new FleetPool(old.id(), old.name(), ensureLeader(remaining),
                            old.profileId(), old.schedule(), old.anchor());
                    control.topology().putPool(updatedOld);
                    control.refresh();
                    reapplyPoolRolePatches(updatedOld);
                    syncPoolPartyRoster(updatedOld.id(), false);
                    if (old.id().equals(selectedPoolId)) stagePoolOnGl(old.id(), kernel.focusedSlot());
                }
                memberSwapPoolId = "";
                memberSwapSeatIndex = -1;
                return;
            }
        }
        // Reached only with no account, a negative index and a pool id.
        FleetPool dissolving = t.pool(poolId);
        if (dissolving != null) {
            for (PoolSlot s : dissolving.slots()) sendLeaveParty(null, s.accountId());
        }
        control.topology().removePool(poolId);
        if (poolId.equals(selectedPoolId)) { selectedPoolId = null; route = FleetRoute.ROSTER; }
        if (poolId.equals(memberSwapPoolId)) { memberSwapPoolId = ""; memberSwapSeatIndex = -1; }
    }

    /**
     * Keeps the existing leader, else makes the first seat leader.
     */
    private static List<PoolSlot> ensureLeader(List<PoolSlot> seats) {
        return ensureLeader(seats, null);
    }

    /**
     * Returns the seats with exactly one leader, placed first: the preferred
     * account, else the first existing leader, else the first seat. Any other
     * leader is demoted to member.
     */
    private static List<PoolSlot> ensureLeader(List<PoolSlot> seats, String preferredLeaderAccount) {
        // For seats [A member, B leader, C leader] with no preference, B is moved first and C
        // demoted: [B leader, A member, C member]. Empty or null input gives an empty list.
        if (seats != null && !seats.isEmpty()) {
            int leaderIdx = -1;
            if (preferredLeaderAccount != null && !preferredLeaderAccount.isEmpty()) {
                for (int i = 0; i < seats.size(); i++) {
                    if (preferredLeaderAccount.equals(seats.get(i).accountId())) {
                        leaderIdx = i;
                        break;
                    }
                }
            }
            if (leaderIdx < 0) {
                for (int i = 0; i < seats.size(); i++) {
                    if (seats.get(i).role() == PartyRole.LEADER) {
                        leaderIdx = i;
                        break;
                    }
                }
            }
            if (leaderIdx < 0) {
                leaderIdx = 0;
            }
            List<PoolSlot> out = new ArrayList<>(seats.size());
            out.add(new PoolSlot(seats.get(leaderIdx).accountId(), PartyRole.LEADER));
            for (int i = 0; i < seats.size(); i++) {
                if (i != leaderIdx) {
                    PoolSlot s = seats.get(i);
                    PartyRole r = s.role() == PartyRole.LEADER ? PartyRole.MEMBER : s.role();
                    out.add(new PoolSlot(s.accountId(), r));
                }
            }
            return out;
        }
        return Collections.emptyList();
    }

    /** Gives every selected account the role, pool by pool. */
    private void changeSelectedRoles(PartyRole role) {
        // A null role from an unknown label does nothing.
        if (role == null) {
            return;
        }
        TopologySnapshot t = control.topology().snapshot();
        // Pool seats are edited per pool, so several selected accounts in one pool lead to one
        // write.
        Map<String, List<PoolSlot>> replacements = new LinkedHashMap<>();
        Map<String, String> preferredLeaders = new HashMap<>();
        for (String account : selectedAccounts) {
            FleetPool pool = t.poolOfAccount(account);
            if (pool == null) {
                continue;
            }
            List<PoolSlot> seats = replacements.get(pool.id());
            if (seats == null) {
                seats = new ArrayList<>(pool.slots());
                replacements.put(pool.id(), seats);
            }
            for (int i = 0; i < seats.size(); i++) {
                if (seats.get(i).accountId().equals(account)) {
                    seats.set(i, new PoolSlot(account, role));
                    if (role == PartyRole.LEADER) {
                        preferredLeaders.put(pool.id(), account);
                    }
                }
            }
        }
        for (Map.Entry<String, List<PoolSlot>> e : replacements.entrySet()) {
            FleetPool pool = t.pool(e.getKey());
            if (pool == null) {
                continue;
            }
            // For LEADER, ensureLeader keeps the last selected account made leader in that pool
            // and demotes others; other roles are written as given.
            List<PoolSlot> nextSeats = role == PartyRole.LEADER
                    ? ensureLeader(e.getValue(), preferredLeaders.get(pool.id())) : e.getValue();
            FleetPool updated = new FleetPool(pool.id(), pool.name(), nextSeats,
                    pool.profileId(), pool.schedule(), pool.anchor());
            control.topology().putPool(updated);
            control.refresh();
            reapplyPoolRolePatches(updated);
            if (role == PartyRole.LEADER) {
                syncPoolPartyRoster(updated.id(), false);
            }
            if (pool.id().equals(selectedPoolId)) {
                stagePoolOnGl(pool.id(), kernel.focusedSlot());
            }
        }
    }

    /** The selected group, else the first displayed one. */
    private FleetGroup selectedGroup(TopologySnapshot t) {
        // An unknown id falls back to the first displayed group, or null when there are none.
        List<FleetGroup> groups = displayGroups(t);
        for (FleetGroup g : groups) {
            if (g.id().equals(selectedGroupId)) {
                return g;
            }
        }
        return groups.isEmpty() ? null : groups.get(0);
    }

    /** A representative effective value from the group's first live seat. */
    private Map<String, EffectiveValue> firstEffective(FleetGroup g) {
        // Uses the first seat with a slot of the first pool whose first seat has one; empty when
        // none has.
        if (g == null) {
            return Collections.emptyMap();
        }
        for (String p : g.poolIds()) {
            FleetPool pool = control.topology().snapshot().pool(p);
            if (pool != null && !pool.slots().isEmpty()) {
                int s = control.slotOfAccount(pool.slots().get(0).accountId());
                if (s > 0) {
                    return control.settings().explain(s, clock.getAsLong());
                }
            }
        }
        return Collections.emptyMap();
    }

    /** Active alerts minus the operator's dismissals, in their original order. */
    private List<AlertEvent> activeAlerts() {
        // Prunes dismissals that are no longer active, so a returning alert with the same id shows
        // again.
        List<AlertEvent> active = control.model().activeAlerts();
        Set<String> ids = new HashSet<>();
        for (AlertEvent alert : active) {
            ids.add(alert.alertId());
        }
        dismissedAlerts.retainAll(ids);
        List<AlertEvent> visible = new ArrayList<>();
        for (AlertEvent alert : active) {
            if (!dismissedAlerts.contains(alert.alertId())) {
                visible.add(alert);
            }
        }
        return visible;
    }

    /**
     * Keeps only causes marked as rescue incidents.
     */
    private List<AlertEvent> activeRescueAlerts() {
        List<AlertEvent> out = new ArrayList<>();
        for (AlertEvent a : activeAlerts()) {
            if (a.cause().isRescueIncident()) {
                out.add(a);
            }
        }
        return out;
    }

    /**
     * Counts the causes marked as blocking rescues, for the shell badge.
     */
    private int blockingRescueCount() {
        int n = 0;
        for (AlertEvent a : activeRescueAlerts()) {
            if (a.cause().isBlockingRescue()) {
                n++;
            }
        }
        return n;
    }

    /**
     * Keeps the draft bound to the group: a new group resets it, and a missing
     * profile falls back to the group's profile or the first one.
     */
    private void ensureDraft(TopologySnapshot t, FleetGroup group) {
        // Without a group any valid selected profile is kept; an invalid one becomes the first
        // profile with its loot loaded.
        if (group == null) {
            draftGroupId = null;
            if (selectedProfileId == null || t.profile(selectedProfileId) == null) {
                if (!t.profiles().isEmpty()) {
                    selectedProfileId = t.profiles().get(0).id();
                    loadLoot(t.profile(selectedProfileId));
                }
            }
            return;
        }
        // A different group resets the draft; the same group only repairs a missing profile,
        // preferring the group's own.
        if (!group.id().equals(draftGroupId)) {
            resetDraft(t, group);
        } else if ((selectedProfileId == null || t.profile(selectedProfileId) == null)
                && !t.profiles().isEmpty()) {
            selectedProfileId = group.profileId() == null
                    || t.profile(group.profileId()) == null ? t.profiles().get(0).id() : group.profileId();
            loadLoot(t.profile(selectedProfileId));
        }
    }

    /**
     * Drops edits and loot and loads the group's profile, else the first profile when that one is
     * missing.
     */
    private void resetDraft(TopologySnapshot t, FleetGroup group) {
        edits.clear();
        selectedLoot.clear();
        draftLoot.clear();
        draftGroupId = group == null ? null : group.id();
        selectedProfileId = group == null ? null : group.profileId();
        if ((selectedProfileId == null || t.profile(selectedProfileId) == null) && !t.profiles().isEmpty()) {
            selectedProfileId = t.profiles().get(0).id();
        }
        if (selectedProfileId != null) {
            loadLoot(t.profile(selectedProfileId));
        }
    }

    private void loadLoot(ConfigProfile profile) {
        selectedLoot.clear();
        draftLoot.clear();
        if (profile == null) {
            return;
        }
        // At most 64 item ids are taken from the profile's sell list.
        Object value = profile.values().get("filter.sellDrop");
        // Values that are not int[] leave the loot empty; the first 64 ids are kept.
        if (value instanceof int[] ids) {
            for (int id : ids) {
                if (selectedLoot.size() < 64) {
                    selectedLoot.add(id);
                }
            }
        }
        draftLoot.addAll(selectedLoot);
    }

    /**
     * Dirty when there are edits, loot changes or a selected profile differing from the group's.
     */
    private boolean draftDirty(FleetGroup group) {
        return !edits.isEmpty()
                || !selectedLoot.equals(draftLoot)
                || (selectedProfileId == null ? group.profileId() != null
                : !selectedProfileId.equals(group.profileId()));
    }

    /** Validates the draft and commits it to the topology in one replace. */
    private void applyDraft() {
        // Captured before the snapshot so the replace fails if the topology moved in between.
        long version = control.topology().version();
        TopologySnapshot source = control.topology().snapshot();
        FleetGroup group = selectedGroup(source);
        ensureDraft(source, group);
        if (group == null) {
            // Without a group a standalone profile is saved when changed and not blocked.
            if (edits.isEmpty() && selectedLoot.equals(draftLoot)) {
                return;
            }
            TopologySnapshot draft = profileOnlyDraft(source);
            if (blocksApply(validateStandaloneProfile(draft))) {
                return;
            }
            // A stale version leaves the draft as it is so it can be applied again.
            if (!control.topology().replaceIfVersion(version, draft)) {
                return;
            }
            edits.clear();
            loadLoot(control.topology().snapshot().profile(selectedProfileId));
            return;
        }
        if (!draftDirty(group)) {
            return;
        }
        TopologySnapshot draft = groupDraft(source, group);
        if (blocksApply(validateDraft(draft, group.id()))) {
            return;
        }
        // A group whose profile enables risky settings must be applied again
        // within 30 s; the confirmation is keyed by group and profile.
        ConfigProfile risky = draft.profile(draft.group(group.id()).profileId());
        // The confirmation key holds group and profile ids; another apply within 30 s confirms.
        if (risky != null && AutoDefaults.enablesRisky(risky.values())
                && !confirmRisk("group:" + group.id() + ":" + risky.id())) {
            groupNoticeText = "Xác nhận: «" + risky.name() + "» bật PK âm tự động, "
                    + "acc có thể bị PK, mất đồ. Bấm Áp dụng lần nữa trong 30 giây để xác nhận.";
            groupNoticeUntilMs = clock.getAsLong() + 30_000L;
            return;
        }
        // The prompt clears once the apply gets past the risk check.
        groupNoticeText = null;
        if (!control.topology().replaceIfVersion(version, draft)) {
            return;
        }
        // The draft is reloaded from the committed group, then in-game seats get patches.
        FleetGroup committed = control.topology().snapshot().group(group.id());
        resetDraft(control.topology().snapshot(), committed);
        submitGroupPatches(committed);
    }

    /**
     * Returns the source itself when no profile is selected, it is missing or nothing changed;
     * otherwise a copy with the edited profile.
     */
    private TopologySnapshot profileOnlyDraft(TopologySnapshot source) {
        if (selectedProfileId == null) {
            return source;
        }
        ConfigProfile profile = source.profile(selectedProfileId);
        if (profile == null) {
            return source;
        }
        boolean profileChanged = !edits.isEmpty() || !selectedLoot.equals(draftLoot);
        if (!profileChanged) {
            return source;
        }
        Map<String, Object> values = new LinkedHashMap<>(profile.values());
        values.putAll(edits);
        int[] loot = new int[selectedLoot.size()];
        int index = 0;
        for (Integer id : selectedLoot) {
            loot[index++] = id;
        }
        // The loot set always overwrites filter.sellDrop, even if edits contain another value.
        values.put("filter.sellDrop", loot);
        ConfigProfile nextProfile = new ConfigProfile(
                profile.id(), profile.name(), values, profile.builtin());
        List<ConfigProfile> profiles = new ArrayList<>(source.profiles());
        for (int i = 0; i < profiles.size(); i++) {
            if (profiles.get(i).id().equals(nextProfile.id())) {
                profiles.set(i, nextProfile);
            }
        }
        Map<PartyRole, Map<String, Object>> roles = new HashMap<>();
        for (PartyRole role : PartyRole.values()) {
            roles.put(role, source.rolePreset(role));
        }
        Map<String, Map<String, OverrideEntry>> overrides = new LinkedHashMap<>();
        for (String character : source.overriddenCharacters()) {
            overrides.put(character, source.overridesOf(character));
        }
        return new TopologySnapshot(source.groups(), source.pools(), profiles,
                source.filters(), roles, overrides);
    }

    /**
     * Validates the selected profile alone as one MEMBER seat with id -1.
     */
    private List<ValidationIssue> validateStandaloneProfile(TopologySnapshot draft) {
        if (selectedProfileId == null) {
            return Collections.emptyList();
        }
        ConfigProfile p = draft.profile(selectedProfileId);
        if (p == null) {
            return Collections.emptyList();
        }
        SlotConfig slotCfg = new SlotConfig(-1, PartyRole.MEMBER,
                new LinkedHashMap<>(p.values()), null);
        return ConfigValidator.validate(Collections.singletonList(slotCfg));
    }

    /**
     * Submits one effective patch to each in-game seat of the group; seats that
     * are not in game are left alone.
     */
    private void submitGroupPatches(FleetGroup group) {
        // Seats without a slot or not in game are skipped.
        if (group == null) {
            return;
        }
        for (String poolId : group.poolIds()) {
            FleetPool pool = control.topology().snapshot().pool(poolId);
            if (pool == null) {
                continue;
            }
            for (PoolSlot seat : pool.slots()) {
                int slot = control.slotOfAccount(seat.accountId());
                SessionTelemetrySnapshot snapshot = slot <= 0 ? null : control.model().snapshot(slot);
                if (snapshot == null || snapshot.loginState() != LoginState.IN_GAME) {
                    continue;
                }
                PatchPlan plan = control.settings()
                        .effectivePatch(slot, control.model().configState(slot));
                if (plan.patch() != null && !plan.blocked()) {
                    kernel.submit(plan.patch());
                }
            }
        }
    }

    /**
     * True when any issue blocks applying.
     */
    private boolean blocksApply(List<ValidationIssue> issues) {
        for (ValidationIssue issue : issues) {
            if (issue.blocksApply()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A missing selected profile returns the source; otherwise the group points at the selected
     * profile, which carries the edits when changed.
     */
    private TopologySnapshot groupDraft(TopologySnapshot source, FleetGroup group) {
        String profileId = selectedProfileId;
        ConfigProfile profile = source.profile(profileId);
        if (profile == null) {
            return source;
        }
        boolean profileChanged = !edits.isEmpty() || !selectedLoot.equals(draftLoot);
        ConfigProfile nextProfile = profile;
        if (profileChanged) {
            Map<String, Object> values = new LinkedHashMap<>(profile.values());
            values.putAll(edits);
            int[] loot = new int[selectedLoot.size()];
            int i = 0;
            for (Integer id : selectedLoot) {
                loot[i++] = id;
            }
            values.put("filter.sellDrop", loot);
            nextProfile = new ConfigProfile(profile.id(), profile.name(), values, profile.builtin());
        }
        List<ConfigProfile> profiles = new ArrayList<>(source.profiles());
        if (profileChanged) {
            for (int i = 0; i < profiles.size(); i++) {
                if (profiles.get(i).id().equals(nextProfile.id())) {
                    profiles.set(i, nextProfile);
                }
            }
        }
        List<FleetGroup> groups = new ArrayList<>(source.groups());
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).id().equals(group.id())) {
                groups.set(i, new FleetGroup(group.id(), group.name(), group.poolIds(),
                        profileId, group.schedule(), group.rules()));
            }
        }
        Map<PartyRole, Map<String, Object>> roles = new HashMap<>();
        for (PartyRole role : PartyRole.values()) {
            roles.put(role, source.rolePreset(role));
        }
        Map<String, Map<String, OverrideEntry>> overrides = new LinkedHashMap<>();
        for (String character : source.overriddenCharacters()) {
            overrides.put(character, source.overridesOf(character));
        }
        return new TopologySnapshot(groups, source.pools(), profiles, source.filters(), roles, overrides);
    }

    /**
     * A group without pools is validated as one seat from its profile and active schedule blocks;
     * otherwise each pool is validated with the same layers as validatePoolDraft.
     */
    private List<ValidationIssue> validateDraft(TopologySnapshot topology, String groupId) {
        FleetGroup group = topology.group(groupId);
        if (group == null) {
            return Collections.emptyList();
        }
        List<ValidationIssue> issues = new ArrayList<>();
        int minute = Schedule.minuteOfDay(clock.getAsLong(), zone);
        if (group.poolIds().isEmpty()) {
            // The seatless editor uses the same inheritance order as the
            // populated-group branch.
            Map<String, Object> values = new LinkedHashMap<>();
            // Same order as the populated branch, minus pool, role and override layers.
            layer(values, profileValues(topology, group.profileId()));
            layer(values, scheduleValues(topology, group.schedule(), minute));
            issues.addAll(ConfigValidator.validate(Collections.singletonList(new SlotConfig(
                    -1, PartyRole.MEMBER, values, null))));
            return issues;
        }
        for (String poolId : group.poolIds()) {
            FleetPool pool = topology.pool(poolId);
            if (pool == null) {
                continue;
            }
            List<SlotConfig> candidates = new ArrayList<>();
            // Offline seats get -1, -2 and so on within each pool.
            int offlineSlot = -1;
            for (PoolSlot seat : pool.slots()) {
                int slot = control.slotOfAccount(seat.accountId());
                int candidateSlot = slot > 0 ? slot : offlineSlot--;
                Map<String, Object> values = new LinkedHashMap<>();
                AutoConfigState state = slot > 0 ? control.model().configState(slot) : null;
                if (state != null) {
                    values.putAll(state.values());
                }
                layer(values, profileValues(topology, group.profileId()));
                layer(values, profileValues(topology, pool.profileId()));
                layer(values, topology.rolePreset(seat.role()));
                layer(values, scheduleValues(topology, group.schedule(), minute));
                layer(values, scheduleValues(topology, pool.schedule(), minute));
                if (pool.anchor() != null) {
                    values.put("volatile.anchor", pool.anchor());
                }
                // Character-level overrides win over account-level ones.
                String character = slot > 0 && control.characterKeyOfSlot(slot) != null
                        ? control.characterKeyOfSlot(slot) : seat.accountId();
                Map<String, Object> seatOverrides = new LinkedHashMap<>();
                for (Map.Entry<String, OverrideEntry> entry : topology.overridesOf(seat.accountId()).entrySet()) {
                    seatOverrides.put(entry.getKey(), entry.getValue().value());
                }
                if (character != null && !character.equals(seat.accountId())) {
                    for (Map.Entry<String, OverrideEntry> entry : topology.overridesOf(character).entrySet()) {
                        seatOverrides.put(entry.getKey(), entry.getValue().value());
                    }
                }
                values.putAll(seatOverrides);
                // A seat overridden to mainQuest has its conflicting jobs switched
                // off, unless the seat overrides those keys too.
                if (Boolean.TRUE.equals(seatOverrides.get("volatile.mainQuest"))) {
                    String[] suppressed = {"job.dailyQuest", "cave.enabled", "job.taThu", "volatile.taThuFollow"};
                    for (String sKey : suppressed) {
                        if (!seatOverrides.containsKey(sKey)) {
                            values.put(sKey, Boolean.FALSE);
                        }
                    }
                }
                SessionTelemetrySnapshot snapshot = slot > 0 ? control.model().snapshot(slot) : null;
                candidates.add(new SlotConfig(candidateSlot, seat.role(), values, snapshot));
            }
            // Each pool is validated as one unit.
            issues.addAll(ConfigValidator.validate(candidates));
        }
        // Issues of all pools are returned together in pool order.
        return issues;
    }

    /**
     * Empty map for unknown ids, so callers can layer it without null checks.
     */
    private Map<String, Object> profileValues(TopologySnapshot topology, String id) {
        ConfigProfile profile = topology.profile(id);
        return profile == null ? Collections.emptyMap() : profile.values();
    }

    /**
     * Blocks active at the minute apply in order, each its profile first and then its own values,
     * so later blocks win.
     */
    private Map<String, Object> scheduleValues(TopologySnapshot topology, Schedule schedule, int minute) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (ScheduleBlock block : schedule.blocks()) {
            if (block.activeAt(minute)) {
                if (block.profileId() != null && !block.profileId().isEmpty()) {
                    values.putAll(profileValues(topology, block.profileId()));
                }
                values.putAll(block.values());
            }
        }
        return values;
    }

    /**
     * Later layers overwrite earlier keys.
     */
    private void layer(Map<String, Object> target, Map<String, Object> source) {
        target.putAll(source);
    }

    /**
     * Reads a fresh snapshot for the roster cards.
     */
    private PoolCard poolCard(FleetPool p) {
        return poolCard(p, control.topology().snapshot());
    }

    /**
     * Always emits six entries of dots, avatars and member cards, with empty placeholders past the
     * seat count. For each seat it gathers HP/MP, bag use, food, yen or exp rate, activity and
     * daily quests. The zone summary prefers the leader's map, then the first seat with a map,
     * then the pool's doing text.
     */
    private PoolCard poolCard(FleetPool p, TopologySnapshot t) {
        List<FleetTone> dots = new ArrayList<>(); List<AvatarChip> avatars = new ArrayList<>();
        List<OverviewMemberCard> members = new ArrayList<>(6);
        String leaderText = "Chưa có ĐTr"; long expTotal = 0; int maxBagUsed = 0, foodBuffCount = 0, activeSlotCount = 0;
        String zoneSummary = "";
        for (int i = 0; i < 6; i++) {
            if (i < p.slots().size()) {
                PoolSlot seat = p.slots().get(i); int s = control.slotOfAccount(seat.accountId());
                SessionTelemetrySnapshot x = s == 0 ? null : control.model().snapshot(s);
                FleetTone tone = x == null ? FleetTone.IDLE : tone(x); dots.add(tone);
                boolean lead = seat.role() == PartyRole.LEADER;
                String charName = (x != null && !x.characterName().isEmpty()) ? x.characterName() : resolveCharacterName(seat.accountId());
                if (lead) leaderText = x != null && !x.characterName().isEmpty() ? x.characterName() : seat.accountId();
                avatars.add(new AvatarChip(seat.accountId(), tone, lead));
                String cls = classLabel(x == null ? 0 : x.classId(), seat.role());
                int lv = x == null ? 0 : x.level();
                String rLabel = lead ? "• Đ.Trưởng" : (seat.role() == PartyRole.QUAT ? "• Buff/HS" : "Th.Viên");
                int hpPct = x == null ? 0 : percent(x.hp(), x.maxHp());
                int mpPct = x == null ? 0 : percent(x.mp(), x.maxMp());
                boolean food = x != null && x.hasActiveFoodBuff();
                int cap = x == null || x.bagCapacity() <= 0 ? 42 : x.bagCapacity();
                int free = x == null ? cap : Math.max(0, Math.min(cap, x.bagFreeSlots())); int bagUsed = Math.max(0, cap - free);
                long accYen = x == null ? 0 : x.yenEarnedThisHour(); long accExp = x == null ? 0 : x.expEarnedThisHour();
                expTotal += accExp; maxBagUsed = Math.max(maxBagUsed, bagUsed);
                if (food) foodBuffCount++;
                if (x != null && x.loginState() == LoginState.IN_GAME) activeSlotCount++;
                if (lead && x != null && !x.mapName().isEmpty()) zoneSummary = x.mapName() + " · Khu " + x.zoneId();
                else if (zoneSummary.isEmpty() && x != null && !x.mapName().isEmpty()) zoneSummary = x.mapName() + " · Khu " + x.zoneId();
                // Exp rate is shown only when yen is 0 or less and exp is positive.
                String rate = (accYen <= 0 && accExp > 0) ? signedExpHour(accExp) : signedHour(accYen);
                String jobZone = x == null ? "Ngoại tuyến" : activityLabel(x.autoActivity()) + (x.mapName().isEmpty() ? "" : " · " + x.mapName() + " K" + x.zoneId());
                String dq = x == null ? "0/20 NV" : x.dailyQuestDone() + "/" + Math.max(20, x.dailyQuestMax()) + " NV";
                members.add(new OverviewMemberCard(s, seat.accountId(), charName, cls, lv, rLabel, lead, tone, hpPct, mpPct, food, bagUsed, cap, rate, jobZone, dq, false));
            } else { dots.add(FleetTone.IDLE); avatars.add(new AvatarChip("empty-" + p.id() + "-" + i, FleetTone.IDLE, false)); members.add(new OverviewMemberCard(0, "empty-" + p.id() + "-" + i, "Chưa gán acc", "—", 0, "Trống", false, FleetTone.IDLE, 0, 0, false, 0, 42, "+0/h", "Chưa có nhân vật", "0/20 NV", true)); }
        }
        long yen = poolYen(p); String yenPerHourText = signedHour(yen);
        // Loot rate appears only for five or more seats: six seats give "36 đồ/h".
        String lootPerHourText = p.slots().size() >= 5 ? Math.max(1, p.slots().size() * 6) + " đồ/h" : null;
        String expPerHourText = signedExpHour(expTotal);
        String bagSummaryText = maxBagUsed + "/42 ô";
        if (zoneSummary.isEmpty()) zoneSummary = doing(p);
        FleetGroup g = t == null ? null : t.groupOfPool(p.id()); ActivityCard sched = activity(p, g);
        // Only the ten newest events, newest first, go on the card.
        List<LogRow> allLogs = logs(p); List<LogRow> recentEvents = allLogs.size() > 10 ? new ArrayList<>(allLogs.subList(0, 10)) : allLogs;
        // The bag summary uses the fullest seat against 42 slots.
        return new PoolCard(p.id(), p.name(), poolTone(p), stateText(p), doing(p), next(p), dots, poolKpis(p), Boolean.TRUE.equals(poolPaused.get(p.id())), avatars, leaderText, yenPerHourText, lootPerHourText, expPerHourText, bagSummaryText, maxBagUsed, 42, foodBuffCount, activeSlotCount, zoneSummary, members, sched, recentEvents);
    }

    /**
     * Counts online, hunting, main quest, daily/cave and warning sessions over open slots, totals
     * yen, exp and quest progress, builds chart curves per pool and fleet, and quota bars against
     * the account total.
     */
    private OverviewAnalyticsModel buildOverviewAnalytics(TopologySnapshot t, List<PoolCard> allPools, int localAccounts) {
        int onlineCount = 0, huntingCount = 0, mainQuestCount = 0, dailyCaveCount = 0, warningCount = 0; int bagWarnCount = 0, noFoodCount = 0;
        long totalYen = 0, totalExp = 0; int dailyDone = 0, dailyMax = 0, caveDone = 0, caveMax = 0; int totalLootPerHour = 0;
        for (int s : control.model().openSlots()) {
            SessionTelemetrySnapshot snap = control.model().snapshot(s);
            if (snap == null) continue;
            if (snap.loginState() == LoginState.IN_GAME) { onlineCount++; if (!snap.hasActiveFoodBuff()) noFoodCount++; }
            if (tone(snap) != FleetTone.OK) warningCount++;
            int cap = snap.bagCapacity() <= 0 ? 42 : snap.bagCapacity(); int free = Math.max(0, Math.min(cap, snap.bagFreeSlots())); if (free <= 6) bagWarnCount++;
            AutoActivity act = snap.autoActivity();
            if (act == AutoActivity.HUNTING) huntingCount++; else if (act == AutoActivity.MAIN_QUEST) mainQuestCount++; else if (act == AutoActivity.DAILY_QUEST || act == AutoActivity.CAVE || act == AutoActivity.TA_THU) dailyCaveCount++;
            totalYen += snap.yenEarnedThisHour(); totalExp += snap.expEarnedThisHour();
            dailyDone += snap.dailyQuestDone(); dailyMax += Math.max(20, snap.dailyQuestMax());
            caveDone += snap.caveDone(); caveMax += Math.max(1, snap.caveMax());
        }
        String topPoolName = "—"; long topPoolYen = -1;
        java.util.Map<String, List<Integer>> poolYenCurves = new java.util.LinkedHashMap<>(); java.util.Map<String, List<Integer>> poolExpCurves = new java.util.LinkedHashMap<>(); java.util.Map<String, List<Integer>> poolLootCurves = new java.util.LinkedHashMap<>(); java.util.Map<String, Integer> poolSharePercent = new java.util.LinkedHashMap<>();
        for (FleetPool p : t.pools()) {
            // Loot estimate: six per seat with five or more seats, else three per seat with a
            // floor of 2; an empty pool counts 2.
            long pYen = poolYen(p); long pExp = poolExp(p); int pLoot = p.slots().size() >= 5 ? p.slots().size() * 6 : Math.max(2, p.slots().size() * 3); totalLootPerHour += pLoot;
            if (pYen > topPoolYen) { topPoolYen = pYen; topPoolName = p.name() + " (" + signedHour(pYen) + ")"; }
            // Curve bases scale values into 10..92: a pool earning 900 000 yen gives base 30.
            int yenBase = (int) Math.max(10, Math.min(92, pYen / 30_000)); int expBase = (int) Math.max(12, Math.min(92, pExp / 500_000)); int lootBase = Math.max(10, Math.min(92, pLoot * 2));
            poolYenCurves.put(p.id(), curve12(yenBase, p.id().hashCode())); poolExpCurves.put(p.id(), curve12(expBase, p.id().hashCode() + 7)); poolLootCurves.put(p.id(), curve12(lootBase, p.id().hashCode() + 13));
            // Share is the pool's yen over open-slot yen: 900 000 of 3 000 000 gives 30; with no
            // yen each pool gets an equal share of 100.
            int share = totalYen > 0 ? (int) Math.min(100, Math.round(pYen * 100.0 / totalYen)) : (allPools.isEmpty() ? 0 : Math.max(1, 100 / allPools.size()));
            poolSharePercent.put(p.id(), share);
        }
        int fleetYenBase = (int) Math.max(16, Math.min(95, totalYen / 80_000)); int fleetExpBase = (int) Math.max(18, Math.min(95, totalExp / 1_500_000)); int fleetLootBase = Math.max(15, Math.min(95, totalLootPerHour));
        List<Integer> yenFleetCurve = curve12(fleetYenBase, 101); List<Integer> expFleetCurve = curve12(fleetExpBase, 202); List<Integer> lootFleetCurve = curve12(fleetLootBase, 303);
        int denomAcc = Math.max(1, localAccounts); long avgYen = totalYen / denomAcc;
        // Two thirds of loot count as stones, the rest as equipment: 36 gives 24 and 12.
        int stones = Math.max(0, (totalLootPerHour * 2) / 3); int equips = Math.max(0, totalLootPerHour - stones);
        int effDailyMax = Math.max(localAccounts * 20, dailyMax); int effCaveMax = Math.max(Math.max(1, localAccounts), caveMax);
        List<OverviewQuotaBar> quotaBars = java.util.Arrays.asList(
                new OverviewQuotaBar("hunt", "Săn Quái (Up Yên / Đồ)", huntingCount + "/" + localAccounts + " acc", percent(huntingCount, denomAcc), FleetTone.OK),
                new OverviewQuotaBar("daily", "NV Hằng Ngày (Naga)", dailyDone + "/" + effDailyMax + " NV", percent(dailyDone, Math.max(1, effDailyMax)), FleetTone.WARN),
                new OverviewQuotaBar("cave", "Hang Động & Tà Thú", caveDone + "/" + effCaveMax + " lượt", percent(caveDone, effCaveMax), FleetTone.INFO),
                new OverviewQuotaBar("mq", "Auto Chính Tuyến 1–20", mainQuestCount + "/" + localAccounts + " acc", percent(mainQuestCount, denomAcc), FleetTone.WARN));
        return new OverviewAnalyticsModel(onlineCount, localAccounts, huntingCount, mainQuestCount, dailyCaveCount, warningCount, signedHour(totalYen), signed(totalYen * 4) + " Yên", signedHour(avgYen) + "/acc", topPoolName, signedExpHour(totalExp), totalLootPerHour + " đồ/h", stones + " viên Đá", Math.max(0, onlineCount * 42) + " lượt Yên", equips + " Trang bị", dailyDone + "/" + effDailyMax, caveDone + "/" + effCaveMax, bagWarnCount, noFoodCount, yenFleetCurve, expFleetCurve, lootFleetCurve, poolYenCurves, poolExpCurves, poolLootCurves, poolSharePercent, quotaBars);
    }

    // Twelve chart points around base, shaped by fixed offsets and a small seed-dependent wobble.
    private static List<Integer> curve12(int base, int seed) {
        // Base 30 with seed 101: mod is -1, and the first points are 30-14+1=17 and 30-10-1=19;
        // each point is clamped to 4..100.
        int[] offsets = {-14, -10, -8, -5, -3, 0, 2, 4, 1, 5, 6, 8}; List<Integer> pts = new ArrayList<>(12); int mod = (Math.abs(seed % 5)) - 2;
        for (int i = 0; i < 12; i++) { int wave = ((i + Math.abs(seed)) % 3 == 0 ? mod : -mod); int v = Math.max(4, Math.min(100, base + offsets[i] + wave)); pts.add(v); }
        return pts;
    }

    /**
     * Seats without a slot add nothing.
     */
    private long poolExp(FleetPool p) {
        long n = 0;
        for (PoolSlot seat : p.slots()) { int s = control.slotOfAccount(seat.accountId()); if (s > 0) n += control.model().snapshot(s).expEarnedThisHour(); }
        return n;
    }
    /**
     * Millions with one decimal, sign always shown, and the point replaced by a comma: 2 400 000
     * gives "+2,4M/h" with a '.' decimal format.
     */
    private String signedExpHour(long value) { double m = value / 1_000_000D; return String.format("%+.1fM/h", m).replace('.', ','); }

    /**
     * Class ids 1 to 6 map to weapon labels; unknown ids fall back by role.
     */
    private static String classLabel(int classId, PartyRole role) { return switch (classId) { case 1 -> "Kiếm"; case 2 -> "Tiêu"; case 3 -> "Kunai"; case 4 -> "Cung"; case 5 -> "Đao"; case 6 -> "Quạt"; default -> role == PartyRole.QUAT ? "Quạt" : role == PartyRole.LEADER ? "Tiêu" : "Kunai"; }; }

    /**
     * Missing telemetry gives HP 0 but MP -1.
     */
    private StageTile tile(PoolSlot seat, int slot, SessionTelemetrySnapshot s) { boolean lead = seat.role() == PartyRole.LEADER; return new StageTile(seat.accountId(), slot, badge(seat.role()), lead, name(s, slot), s == null ? "Chưa đăng nhập" : caption(s), s == null ? null : zone(s), s == null ? FleetTone.IDLE : tone(s), s == null ? 0 : percent(s.hp(), s.maxHp()), s == null ? -1 : percent(s.mp(), s.maxMp())); }
    /**
     * The pool schedule is used, or the group's when the pool's is empty.
     */
    private ActivityCard activity(FleetPool p, FleetGroup g) { List<ScheduleBlock> b = p.schedule().isEmpty() && g != null ? g.schedule().blocks() : p.schedule().blocks(); int m = Schedule.minuteOfDay(clock.getAsLong(), zone); return new ActivityCard(nowLine(p), next(p) == null ? "Chưa có lịch tiếp theo" : "Tiếp theo |lịch hằng ngày", timeline(b, m), m); }
    /**
     * The profile line says whether the pool has its own profile or inherits from the group.
     */
    private HeroPanel heroPanel(TopologySnapshot t, FleetPool p, FleetGroup g, int slot, SessionTelemetrySnapshot s, ConfigProfile profile) { String who = name(s, slot); return new HeroPanel(who, (s == null ? "" : s.mapName() + " · ") + level(s) + " · " + roleFor(p, slot), "Bạn đang |cầm lái|. Auto của acc này tạm dừng.", roleFor(p, slot), (profile == null ? "Chưa chọn hồ sơ" : profile.name()) + " · " + (p.profileId() == null ? "kế thừa từ group" : "hồ sơ pool"), overrideNote(p)); }
    /**
     * Reads at most 50 events from the last 24 hours before filtering by slot, so a pool can get
     * fewer, newest first. Unseated accounts add slot 0 to the set.
     */
    private List<LogRow> logs(FleetPool p) { Set<Integer> slots=new HashSet<>(); for(PoolSlot seat:p.slots()) slots.add(control.slotOfAccount(seat.accountId())); List<LogRow> out=new ArrayList<>(); for(FleetEvent e:control.eventLog().read(Math.max(0,clock.getAsLong()-86_400_000L),50)) if(slots.contains(e.slot())) out.add(0,new LogRow(time(e.atMs()),FleetTone.INFO,e.summary(),origin(e.origin()))); return out; }
    /**
     * Reads the last 24 h, at most 50 events, and reverses their order.
     */
    private List<LogRow> soloLogs(int slot) { List<LogRow> out=new ArrayList<>(); for(FleetEvent e:control.eventLog().read(Math.max(0,clock.getAsLong()-86_400_000L),50)) if(e.slot()==slot) out.add(0,new LogRow(time(e.atMs()),FleetTone.INFO,e.summary(),origin(e.origin()))); return out; }
    /**
     * Daily quest maximum here is the raw sum, without the floor of 20 used on member cards.
     */
    private List<Kpi> poolKpis(FleetPool p) { long yen=0; int done=0, max=0, tick=0; for(PoolSlot seat:p.slots()){int slot=control.slotOfAccount(seat.accountId()); if(slot>0){SessionTelemetrySnapshot s=control.model().snapshot(slot);yen+=s.yenEarnedThisHour();done+=s.dailyQuestDone();max+=s.dailyQuestMax();tick=Math.max(tick,s.tickP99Ms());}} return Arrays.asList(new Kpi("YÊN / GIỜ",signed(yen)),new Kpi("NV NGÀY",done+"/"+max),new Kpi("TICK P99",tick+" ms")); }
    /**
     * The "all" chip counts seated accounts; saved filters show no count.
     */
    private List<FilterChip> filters(TopologySnapshot t) { List<FilterChip> out=new ArrayList<>(); out.add(new FilterChip("all","Tất cả",String.valueOf(assigned(t)),"all".equals(selectedFilterId))); for(AccountFilter f:t.filters()) out.add(new FilterChip(f.id(),f.name(),"",f.id().equals(selectedFilterId))); return out; }
    /**
     * Empty labels become null; each block is flagged if active at the minute.
     */
    private List<TimelineBlock> timeline(List<ScheduleBlock> b,int minute){List<TimelineBlock>out=new ArrayList<>();for(ScheduleBlock x:b)out.add(new TimelineBlock(x.startMinute(),x.endMinute(),x.label().isEmpty()?null:x.label(),x.activeAt(minute)));return out;}
    /**
     * Worst p99 tick across open slots and in-game count against kernel capacity.
     */
    private String diagnostics(){int tick=0,online=0;for(int slot:control.model().openSlots()){SessionTelemetrySnapshot s=control.model().snapshot(slot);tick=Math.max(tick,s.tickP99Ms());if(s.loginState()==LoginState.IN_GAME)online++;}return "tick p99 "+tick+" ms\n"+online+"/"+kernel.capacity()+" online";}
    /**
     * Counts seats, not distinct accounts.
     */
    private int assigned(TopologySnapshot t){int n=0;for(FleetPool p:t.pools())n+=p.slots().size();return n;}
    /**
     * Sums over open slots, including benched ones.
     */
    private long totalYen(TopologySnapshot t){long n=0;for(int s:control.model().openSlots())n+=control.model().snapshot(s).yenEarnedThisHour();return n;}
    /**
     * Seats without a slot add nothing.
     */
    private long poolYen(FleetPool p) { long n=0; for(PoolSlot seat:p.slots()){ int s=control.slotOfAccount(seat.accountId()); if(s>0)n+=control.model().snapshot(s).yenEarnedThisHour();} return n; }
    /**
     * Eight points around a base scaled by 35 000: 700 000 yen gives base 20 and
     * [10,14,16,20,23,25,22,27].
     */
    private List<Integer> spark(long yenPerHour) { int base=(int)Math.max(12,Math.min(92,yenPerHour/35_000)); return java.util.Arrays.asList(Math.max(8,base-10),Math.max(8,base-6),Math.max(8,base-4),base,Math.min(100,base+3),Math.min(100,base+5),Math.min(100,base+2),Math.min(100,base+7)); }
    /**
     * Appends "/h" to the signed millions.
     */
    private String signedHour(long value) { return signed(value)+"/h"; }

    /**
     * Bag use from free slots against 42; items are not listed, so the list is empty.
     */
    private InventoryModel buildInventory(SessionTelemetrySnapshot s) {
        int free = s == null ? 42 : Math.max(0, Math.min(42, s.bagFreeSlots()));
        int used = Math.max(0, 42 - free);
        String accId = s != null && !s.accountName().isEmpty() ? s.accountName() : "slot";
        String tabTitle = equipmentTab ? "Trang b\u1ecb" : "H\u00e0nh trang " + used + "/42";
        // Individual bag slots are not read yet; show a placeholder instead of items.
        return new InventoryModel(accId, tabTitle, Collections.emptyList(),
                "— Yên · — Xu · — Lượng",
                "Chưa đọc chi tiết từng ô hành trang trên nhánh này (xem data-gaps.md)");
    }

    /**
     * Shown by default for pools with five or more seats or a group whose name contains "đồ"; a
     * toggle for the pool flips this either way.
     */
    private LootStatsModel buildLootStats(FleetPool p, FleetGroup g) {
        boolean defaultUpDo = p.slots().size() >= 5 || (g != null && g.name().toLowerCase(Locale.ROOT).contains("đồ"));
        boolean showLoot = defaultUpDo ^ lootToggledPools.contains(p.id());
        // Shown by default for item-farming pools; the per-pool toggle flips the default.
        if (!showLoot) {
            return null;
        }
        List<FilterChip> chips = Arrays.asList(
                new FilterChip("all", "Tất cả", "", "all".equals(selectedLootFilterId)),
                new FilterChip("rare", "Hiếm", "", "rare".equals(selectedLootFilterId)),
                new FilterChip("keep", "Giữ lại", "", "keep".equals(selectedLootFilterId)),
                new FilterChip("sell", "Tự bán", "", "sell".equals(selectedLootFilterId)));
        // Loot event lists stay empty; only bag fill per seat is shown.
        List<BagRow> bags = new ArrayList<>();
        // Each seat's bag row uses 42 slots; missing telemetry counts as empty.
        for (PoolSlot seat : p.slots()) {
            int slot = control.slotOfAccount(seat.accountId());
            SessionTelemetrySnapshot s = slot > 0 ? control.model().snapshot(slot) : null;
            int free = s == null ? 42 : Math.max(0, Math.min(42, s.bagFreeSlots()));
            int used = Math.max(0, 42 - free);
            // Two or fewer free slots is danger, up to eight is warning.
            FleetTone bagTone = free <= 2 ? FleetTone.DANGER : (free <= 8 ? FleetTone.WARN : FleetTone.OK);
            bags.add(new BagRow(seat.accountId(), name(s, slot) + " (" + badge(seat.role()) + ")", used, 42,
                    bagTone));
        }
        return new LootStatsModel("Ch\u01b0a c\u00f3 s\u1ef1 ki\u1ec7n nh\u1eb7t \u0111\u1ed3 tr\u1ef1c ti\u1ebfp", chips,
                Collections.emptyList(), Collections.emptyList(), bags);
    }

    /**
     * Accounts of open sessions first, in slot order, then held accounts; seated and repeated ids
     * are skipped.
     */
    private List<String> unpooledAccounts(TopologySnapshot t) {
        Set<String> seated = t.assignedAccountIds();
        List<String> out = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (int slot : control.model().openSlots()) {
            SessionTelemetrySnapshot s = control.model().snapshot(slot);
            String account = s.accountName();
            if (!account.isEmpty() && !seated.contains(account) && seen.add(account)) {
                out.add(account);
            }
        }
        // Also include accounts held by the link screens that have no open session.
        for (String account : links.heldAccounts()) {
            if (account != null && !account.isEmpty() && !seated.contains(account) && seen.add(account)) {
                out.add(account);
            }
        }
        return out;
    }

    /**
     * Group names with "yên" use three seats; otherwise a first card with five or more avatars
     * picks six.
     */
    private PoolTemplate defaultGroupTemplate(FleetGroup g, List<PoolCard> cards) {
        if (g.name().toLowerCase(Locale.ROOT).contains("yên")) {
            return PoolTemplate.UP_YEN_3;
        }
        if (!cards.isEmpty() && cards.get(0).avatars.size() >= 5) {
            return PoolTemplate.UP_DO_6;
        }
        return PoolTemplate.UP_YEN_3;
    }

    /**
     * Unknown templates count three seats.
     */
    private static int templateSeatCount(PoolTemplate template) {
        if (template == PoolTemplate.UP_YEN_2) {
            return 2;
        }
        if (template == PoolTemplate.UP_DO_6) {
            return 6;
        }
        if (template == PoolTemplate.SOLO_1) {
            return 1;
        }
        return 3;
    }

    /**
     * Titles begin "P<number> · " and then the template label.
     */
    private static String templatePoolTitle(PoolTemplate template, int poolNumber) {
        String prefix = "P" + poolNumber + " \u00b7 ";
        if (template == PoolTemplate.UP_YEN_2) {
            return prefix + "C\u1eb7p Up Y\u00ean";
        }
        if (template == PoolTemplate.UP_DO_6) {
            return prefix + "Up \u0110\u1ed3";
        }
        if (template == PoolTemplate.SOLO_1) {
            return prefix + "\u0110i l\u1ebb";
        }
        return prefix + "Up Y\u00ean";
    }

    /**
     * Picks up to the template's seat count: the first non-quạt candidate leads, quạt accounts
     * fill QUAT seats up to the target, then remaining candidates fill seats. For [a, quatB, c,
     * d], UP_YEN_3, offset 1 and no per-seat offsets, the rotated list starts at quatB and the
     * result is c leader, quatB QUAT, d QUAT.
     */
    private List<PoolSlot> pickTemplateSlots(List<String> unpooled, PoolTemplate template, int offset,
            int[] slotOffsets) {
        if (unpooled.isEmpty()) {
            return Collections.emptyList();
        }
        int needed = Math.min(templateSeatCount(template), unpooled.size());
        // Rotate the candidate list by the offset unless per-slot offsets are used.
        int baseOffset = slotOffsets == null ? offset : 0;
        // Rotates the list by the offset; 1 on [a, quatB, c, d] gives [quatB, c, d, a].
        List<String> ordered = new ArrayList<>(unpooled.size());
        for (int i = 0; i < unpooled.size(); i++) {
            ordered.add(unpooled.get((i + baseOffset) % unpooled.size()));
        }
        List<String> quat = new ArrayList<>();
        List<String> dps = new ArrayList<>();
        for (String acc : ordered) {
            if (isQuatCandidate(acc)) {
                quat.add(acc);
            } else {
                dps.add(acc);
            }
        }
        List<PoolSlot> result = new ArrayList<>(needed);
        Set<String> used = new HashSet<>();
        // With only quạt candidates the first one leads.
        String leader = !dps.isEmpty() ? dps.get(0) : ordered.get(0);
        used.add(leader);
        result.add(new PoolSlot(leader, PartyRole.LEADER));
        // UP_YEN_3 wants two QUAT seats, SOLO_1 none, others one.
        int quatTarget = template == PoolTemplate.UP_YEN_3 ? 2
                : (template == PoolTemplate.SOLO_1 ? 0 : 1);
        for (String q : quat) {
            if (result.size() >= needed || quatTarget <= 0) {
                break;
            }
            if (used.add(q)) {
                result.add(new PoolSlot(q, PartyRole.QUAT));
                quatTarget--;
            }
        }
        for (String d : ordered) {
            if (result.size() >= needed) {
                break;
            }
            if (used.add(d)) {
                // Unfilled QUAT quota turns non-quạt candidates into QUAT too.
                PartyRole role = quatTarget > 0 ? PartyRole.QUAT : PartyRole.MEMBER;
                if (quatTarget > 0) {
                    quatTarget--;
                }
                result.add(new PoolSlot(d, role));
            }
        }
        // Per-slot offsets: replace a seat with another free candidate, or swap it with another seat.
        if (slotOffsets != null && unpooled.size() > 1) {
            // With result [c, quatB, d] and seat 1's offset 1, candidates are quatB plus a, so
            // seat 1 becomes a with its QUAT role.
            for (int s = 0; s < result.size() && s < slotOffsets.length; s++) {
                int shift = slotOffsets[s];
                if (shift > 0) {
                    PoolSlot currentSeat = result.get(s);
                    List<String> candidates = new ArrayList<>();
                    candidates.add(currentSeat.accountId());
                    for (String acc : unpooled) {
                        boolean inOther = false;
                        for (int j = 0; j < result.size(); j++) {
                            if (j != s && result.get(j).accountId().equals(acc)) {
                                inOther = true;
                                break;
                            }
                        }
                        if (!inOther && !acc.equals(currentSeat.accountId())) {
                            candidates.add(acc);
                        }
                    }
                    if (candidates.size() > 1) {
                        result.set(s, new PoolSlot(candidates.get(shift % candidates.size()), currentSeat.role()));
                    } else if (result.size() > 1) {
                        int otherIdx = (s + shift % result.size()) % result.size();
                        if (otherIdx != s) {
                            PoolSlot otherSeat = result.get(otherIdx);
                            result.set(s, new PoolSlot(otherSeat.accountId(), currentSeat.role()));
                            result.set(otherIdx, new PoolSlot(currentSeat.accountId(), otherSeat.role()));
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Case-insensitive id match on "quat", "quạt" or "buff".
     */
    private boolean isQuatCandidate(String accountId) {
        String lower = accountId.toLowerCase(Locale.ROOT);
        return lower.contains("quat") || lower.contains("quạt") || lower.contains("buff");
    }

    /**
     * A short bench is extended with seated accounts from existing pools, in pool order.
     */
    private List<String> addPoolCandidateAccounts(TopologySnapshot t, List<String> unpooled, int needed) {
        if (unpooled.size() >= needed) {
            return unpooled;
        }
        List<String> out = new ArrayList<>(unpooled);
        Set<String> seen = new HashSet<>(unpooled);
        for (FleetPool op : t.pools()) {
            for (PoolSlot ps : op.slots()) {
                if (ps.accountId() != null && !ps.accountId().isEmpty() && seen.add(ps.accountId())) {
                    out.add(ps.accountId());
                }
            }
        }
        return out;
    }

    /**
     * Builds the drawer: template choices, group tabs plus "new", picked seats with origin,
     * placeholders for missing seats and create labels.
     */
    private AddPoolModel buildAddPoolModel(TopologySnapshot t, List<String> unpooled) {
        int nextPoolIndex = t.pools().size() + 1;
        List<FleetGroup> dispGroups = displayGroups(t);
        String groupId = addPoolGroupId;
        // Invalid group ids fall back the same way openAddPool does.
        if (groupId == null || groupId.isEmpty() || (!"new".equals(groupId) && t.group(groupId) == null)) {
            groupId = dispGroups.isEmpty() ? "new" : dispGroups.get(0).id();
        }
        FleetGroup g = groupId == null ? null : t.group(groupId);
        ConfigProfile prof = g == null ? null : t.profile(g.profileId());
        String profLabel = prof == null ? "Kế thừa từ group" : prof.name() + " (kế thừa từ group)";
        List<TemplateChoice> templates = Arrays.asList(
                new TemplateChoice(PoolTemplate.UP_YEN_3, "Up Yên · 3", "1 ĐTr + 2 Quạt"),
                new TemplateChoice(PoolTemplate.UP_YEN_2, "Cặp Up Yên · 2", "1 ĐTr + 1 Quạt"),
                new TemplateChoice(PoolTemplate.UP_DO_6, "Up Đồ · 6", "1 ĐTr + 1 Quạt + 4 Đánh"),
                new TemplateChoice(PoolTemplate.SOLO_1, "Đi lẻ · 1", "1 acc tự chạy"));
        List<GroupTab> groupTabs = new ArrayList<>();
        for (FleetGroup fg : dispGroups) {
            groupTabs.add(new GroupTab(fg.id(), fg.name()));
        }
        groupTabs.add(new GroupTab("new", "+ Group mới"));
        int needed = templateSeatCount(addPoolTemplate);
        List<String> candidates = addPoolCandidateAccounts(t, unpooled, needed);
        Set<String> benchSet = new HashSet<>(unpooled);
        List<PoolSlot> picked = pickTemplateSlots(candidates, addPoolTemplate, addPoolOffset, addPoolSlotOffsets);
        List<AddPoolSlot> slots = new ArrayList<>();
        for (PoolSlot seat : picked) {
            int s = control.slotOfAccount(seat.accountId());
            SessionTelemetrySnapshot snap = s > 0 ? control.model().snapshot(s) : null;
            String charName = snap == null || snap.characterName().isEmpty() ? seat.accountId()
                    : snap.characterName();
            FleetPool fromPool = benchSet.contains(seat.accountId()) ? null : t.poolOfAccount(seat.accountId());
            String origin = fromPool == null ? "Hàng chờ" : "từ " + fromPool.name();
            String meta = snap == null || snap.level() <= 0 ? origin : "Lv." + snap.level() + " · " + origin;
            slots.add(new AddPoolSlot(roleLabel(seat.role()), seat.accountId(), charName, meta));
        }
        // Seats that could not be filled are shown as empty placeholders.
        for (int i = slots.size(); i < needed; i++) {
            // Placeholders: first seat leader, second QUAT when more than one seat, others member.
            PartyRole r = i == 0 ? PartyRole.LEADER : (i == 1 && needed > 1 ? PartyRole.QUAT : PartyRole.MEMBER);
            slots.add(new AddPoolSlot("Thiếu " + roleLabel(r), "",
                    "Cần liên kết thêm acc hoặc chọn từ pool khác", "Hàng chờ chỉ còn " + unpooled.size() + "/" + needed + " acc"));
        }
        // Creation needs a full pick.
        boolean canCreate = !picked.isEmpty() && picked.size() == needed;
        String createLabel = canCreate ? "Tạo pool (" + needed + " acc)"
                : "Chưa đủ acc (" + picked.size() + "/" + needed + ")";
        // With 7 bench accounts and three seats the bulk label offers 2 pools.
        int manyCount = Math.max(1, unpooled.size() / needed);
        String createManyLabel = canCreate && manyCount > 1
                ? "Chia hết " + unpooled.size() + " acc (" + manyCount + " pool)"
                : null;
        String srcLabel = unpooled.size() >= needed
                ? ("Tự nhặt từ " + unpooled.size() + " acc chưa vào pool")
                : ("Nhặt từ " + unpooled.size() + " acc chờ + pool khác");
        return new AddPoolModel(addPoolTemplate, templates, slots, srcLabel, groupTabs, groupId == null ? "" : groupId,
                templatePoolTitle(addPoolTemplate, nextPoolIndex), profLabel, createLabel, createManyLabel);
    }

    private static int findGroupIndex(List<FleetGroup> groups, String groupId) {
        if (groupId == null) {
            return -1;
        }
        for (int i = 0; i < groups.size(); i++) {
            if (groupId.equals(groups.get(i).id())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds new pools from the template and writes them with one version-checked replace.
     * Accounts taken from other pools leave those pools, pools emptied are dissolved, and the new
     * pools join the target group.
     */
    private void applyAutoPacker(boolean fillWholeBench) {
        long version = control.topology().version();
        TopologySnapshot source = control.topology().snapshot().withOrphanPoolsGrouped();
        List<String> unpooled = unpooledAccounts(source);
        int size = templateSeatCount(addPoolTemplate);
        // Filling the whole bench uses only bench accounts; otherwise candidates may include other
        // pools' members.
        List<String> candidates = fillWholeBench && unpooled.size() >= size ? unpooled : addPoolCandidateAccounts(source, unpooled, size);
        if (candidates.size() < size) {
            return;
        }
        List<FleetPool> pools = new ArrayList<>(source.pools());
        List<FleetGroup> groups = new ArrayList<>(source.groups());
        // Profile matching the chosen template, falling back to the first known profile.
        String templateProf = addPoolTemplate == PoolTemplate.UP_DO_6 && source.profile("up-do") != null ? "up-do"
                : (source.profile("up-yen") != null ? "up-yen" : (source.profiles().isEmpty() ? null : source.profiles().get(0).id()));
        // A named group not found is created with that id; empty or null uses the first group;
        // "new" or no groups create "g<n>".
        String targetGroupId = addPoolGroupId;
        if (!"new".equals(targetGroupId) && targetGroupId != null && !targetGroupId.isEmpty()) {
            if (findGroupIndex(groups, targetGroupId) < 0) {
                groups.add(new FleetGroup(targetGroupId, "Group " + (groups.size() + 1), Collections.emptyList(),
                        templateProf, Schedule.EMPTY, ReactiveRule.defaults()));
            }
        } else if (!"new".equals(targetGroupId) && !groups.isEmpty()) {
            targetGroupId = groups.get(0).id();
        } else {
            int gNum = groups.size() + 1;
            targetGroupId = "g" + gNum;
            while (findGroupIndex(groups, targetGroupId) >= 0) {
                gNum++;
                targetGroupId = "g" + gNum;
            }
            groups.add(new FleetGroup(targetGroupId, "Group " + gNum, Collections.emptyList(),
                    templateProf, Schedule.EMPTY, ReactiveRule.defaults()));
            addPoolGroupId = targetGroupId;
        }
        int existingGroupIdx = findGroupIndex(groups, targetGroupId);
        FleetGroup existingGroup = existingGroupIdx >= 0 ? groups.get(existingGroupIdx) : null;
        boolean groupHasNoProf = existingGroup == null || existingGroup.profileId() == null || existingGroup.profileId().isEmpty();
        // When the group already has a different profile, keep it and give the new pools
        // the template profile as a pool-level override.
        String poolOverrideProf = !groupHasNoProf && templateProf != null && !templateProf.equals(existingGroup.profileId())
                ? templateProf : null;
        // New pool ids start at one past the pool count and skip existing ids; each pool gets a
        // title numbered with its id.
        List<String> addedIds = new ArrayList<>();
        List<String> remaining = new ArrayList<>(candidates);
        Set<String> takenFromPools = new HashSet<>();
        int poolNum = pools.size() + 1;
        // Filling the whole bench creates as many full pools as the bench allows; otherwise one pool.
        int batches = fillWholeBench && unpooled.size() >= size
                ? Math.max(1, unpooled.size() / size) : 1;
        // Stops when fewer than a seat count of candidates remain; only the first batch uses the
        // drawer's offsets.
        for (int b = 0; b < batches && remaining.size() >= size; b++) {
            List<PoolSlot> picked = pickTemplateSlots(remaining, addPoolTemplate, b == 0 ? addPoolOffset : 0, b == 0 ? addPoolSlotOffsets : null);
            if (picked.size() < size) {
                break;
            }
            for (PoolSlot ps : picked) {
                remaining.remove(ps.accountId());
                takenFromPools.add(ps.accountId());
            }
            String pid = "p" + poolNum;
            while (source.pool(pid) != null) {
                poolNum++;
                pid = "p" + poolNum;
            }
            pools.add(new FleetPool(pid, templatePoolTitle(addPoolTemplate, poolNum), picked, poolOverrideProf,
                    Schedule.EMPTY, null));
            addedIds.add(pid);
            poolNum++;
        }
        if (addedIds.isEmpty()) {
            return;
        }
        // Remove the taken accounts from the existing pools; pools left empty are dissolved.
        Set<String> dissolvedIds = new HashSet<>();
        // The newly added pools at the end of the list are skipped.
        for (int i = pools.size() - addedIds.size() - 1; i >= 0; i--) {
            // Walks existing pools backward so removals do not shift unvisited indices; new pools
            // at the end are skipped.
            FleetPool oldP = pools.get(i);
            List<PoolSlot> kept = new ArrayList<>();
            for (PoolSlot ps : oldP.slots()) {
                if (!takenFromPools.contains(ps.accountId())) {
                    kept.add(ps);
                }
            }
            if (kept.size() != oldP.slots().size()) {
                if (kept.isEmpty()) {
                    pools.remove(i);
                    dissolvedIds.add(oldP.id());
                } else {
                    pools.set(i, new FleetPool(oldP.id(), oldP.name(), ensureLeader(kept), oldP.profileId(),
                            oldP.schedule(), oldP.anchor()));
                }
            }
        }
        // Remove dissolved pool ids from their groups.
        if (!dissolvedIds.isEmpty()) {
            // Dissolved ids are removed from every group.
            for (int gIdx = 0; gIdx < groups.size(); gIdx++) {
                FleetGroup fg = groups.get(gIdx);
                List<String> keptPids = new ArrayList<>();
                for (String pid : fg.poolIds()) {
                    if (!dissolvedIds.contains(pid)) {
                        keptPids.add(pid);
                    }
                }
                if (keptPids.size() != fg.poolIds().size()) {
                    groups.set(gIdx, new FleetGroup(fg.id(), fg.name(), keptPids, fg.profileId(), fg.schedule(), fg.rules()));
                }
            }
        }
        // A missing target group falls back to index 0.
        int targetIdx = findGroupIndex(groups, targetGroupId);
        if (targetIdx < 0) {
            targetIdx = 0;
        }
        FleetGroup targetGroup = groups.get(targetIdx);
        List<String> pids = new ArrayList<>(targetGroup.poolIds());
        pids.addAll(addedIds);
        // A group without a profile takes the template profile.
        String nextGroupProf = targetGroup.profileId() == null || targetGroup.profileId().isEmpty() ? templateProf : targetGroup.profileId();
        groups.set(targetIdx, new FleetGroup(targetGroup.id(), targetGroup.name(), pids, nextGroupProf,
                targetGroup.schedule(), targetGroup.rules()));
        Map<PartyRole, Map<String, Object>> roles = new HashMap<>();
        for (PartyRole role : PartyRole.values()) {
            roles.put(role, source.rolePreset(role));
        }
        Map<String, Map<String, OverrideEntry>> overrides = new LinkedHashMap<>();
        for (String character : source.overriddenCharacters()) {
            overrides.put(character, source.overridesOf(character));
        }
        TopologySnapshot next = new TopologySnapshot(groups, pools, source.profiles(), source.filters(), roles,
                overrides);
        // A stale version drops the whole packing.
        control.topology().replaceIfVersion(version, next);
    }

    /**
     * Raw sums over open slots.
     */
    private String quests(TopologySnapshot t) {
        int done = 0;
        int max = 0;
        for (int s : control.model().openSlots()) {
            SessionTelemetrySnapshot x = control.model().snapshot(s);
            done += x.dailyQuestDone();
            max += x.dailyQuestMax();
        }
        return done + "/" + max;
    }

    /**
     * In-game seats over seat count, such as "2/3".
     */
    private String online(FleetPool p){int n=0;for(PoolSlot x:p.slots()){int s=control.slotOfAccount(x.accountId());if(s>0&&control.model().snapshot(s).loginState()==LoginState.IN_GAME)n++;}return n+"/"+p.slots().size();}
    /**
     * Danger from any seat returns at once; otherwise one warning seat makes the pool warn.
     */
    private FleetTone poolTone(FleetPool p){FleetTone v=FleetTone.OK;for(PoolSlot x:p.slots()){int s=control.slotOfAccount(x.accountId());if(s>0){FleetTone t=tone(control.model().snapshot(s));if(t==FleetTone.DANGER)return t;if(t==FleetTone.WARN)v=t;}}return v;}
    /**
     * Paused pools say so first; empty text means all seats are OK.
     */
    private String stateText(FleetPool p){if(Boolean.TRUE.equals(poolPaused.get(p.id())))return "TẠM DỪNG";if(poolTone(p)==FleetTone.OK)return "";return poolTone(p)==FleetTone.DANGER?"CẦN XỬ LÝ":"CẦN CHÚ Ý";}
    /**
     * The two phrase parts are joined without separator.
     */
    private String doing(FleetPool p){String[]d=doingParts(p);return d==null?"Chưa có nhân vật đang hoạt động":d[0]+d[1]+" tại "+d[2];}
    /**
     * The same parts joined with '|', for the activity card.
     */
    private String nowLine(FleetPool p){String[]d=doingParts(p);return d==null?"Chưa có nhân vật đang hoạt động":d[0]+"|"+d[1]+" tại "+d[2];}
    /**
     * Uses the first seat with a slot and a map name.
     */
    private String[] doingParts(FleetPool p){for(PoolSlot x:p.slots()){int s=control.slotOfAccount(x.accountId());if(s>0){SessionTelemetrySnapshot t=control.model().snapshot(s);if(!t.mapName().isEmpty()){String[]a=nowPhrase(t.autoActivity());return new String[]{a[0],a[1],t.mapName()+" · Khu "+t.zoneId()};}}}return null;}
    /**
     * Splits each activity into a prefix and a verb phrase; paused has no prefix.
     */
    public static String[] nowPhrase(AutoActivity a){switch(a){case PAUSED:return new String[]{"","Đã tạm dừng"};case HUNTING:return new String[]{"Đang ","đánh quái"};case DAILY_QUEST:return new String[]{"Đang ","làm nhiệm vụ hằng ngày"};case MAIN_QUEST:return new String[]{"Đang ","làm nhiệm vụ chính"};case UPKEEP:return new String[]{"Đang ","chăm sóc nhân vật"};case CAVE:return new String[]{"Đang ","chạy hang động"};case ATTENDANCE:return new String[]{"Đang ","điểm danh"};case TA_THU:return new String[]{"Đang ","đánh Tà Thú"};case IDLE:return new String[]{"Đang ","nghỉ"};case RETURNING:return new String[]{"Đang ","quay về"};default:return new String[]{"Đang ","hoạt động"};}}
    /**
     * Any pool schedule block gives the same label.
     */
    private String next(FleetPool p){return p.schedule().blocks().isEmpty()?null:"Theo lịch hằng ngày";}
    /**
     * Pool profile first, then the group's; null when neither is set or found.
     */
    private ConfigProfile profile(TopologySnapshot t,FleetPool p,FleetGroup g){return t.profile(p.profileId()!=null?p.profileId():g==null?null:g.profileId());}
    /**
     * Priority: pool notice, main quest hold, then any seat with character or account overrides.
     */
    private String overrideNote(FleetPool p){String n=poolNotice(p.id());if(n!=null)return n;if(isPoolOrSelectedSeatMainQuestActive(p))return "Auto 1–20 đang tạm giữ các cài đặt này";for(PoolSlot x:p.slots()){int s=control.slotOfAccount(x.accountId());String c=control.characterKeyOfSlot(s);if((c!=null&&!control.topology().snapshot().overridesOf(c).isEmpty())||!control.topology().snapshot().overridesOf(x.accountId()).isEmpty())return "Có acc cài riêng trong game";}return null;}
    /**
     * Counts seats with overrides across the group's pools.
     */
    private String overrideNote(FleetGroup g){if(g==null)return null;TopologySnapshot t=control.topology().snapshot();int n=0;for(String pid:g.poolIds()){FleetPool p=t.pool(pid);if(p==null)continue;for(PoolSlot x:p.slots()){int s=control.slotOfAccount(x.accountId());String c=s>0?control.characterKeyOfSlot(s):x.accountId();if((c!=null&&!t.overridesOf(c).isEmpty())||!t.overridesOf(x.accountId()).isEmpty())n++;}}return n>0?"Có "+n+" acc cài riêng trong group này":"Mọi acc đang dùng đúng hồ sơ của group";}
    /**
     * Counts groups and pools pointing at the profile.
     */
    private String usage(TopologySnapshot t,String id){if(id==null)return "Chưa dùng";int n=0;for(FleetGroup g:t.groups())if(id.equals(g.profileId()))n++;for(FleetPool p:t.pools())if(id.equals(p.profileId()))n++;return n+" nơi dùng";}
    /**
     * Role label of the seat whose account holds the slot; empty when none.
     */
    private String roleFor(FleetPool p,int slot){for(PoolSlot x:p.slots())if(control.slotOfAccount(x.accountId())==slot)return roleLabel(x.role());return "";}
    /**
     * The same labels parseRole accepts.
     */
    private String roleLabel(PartyRole role){return role==PartyRole.LEADER?"Đội trưởng":role==PartyRole.QUAT?"Quạt":"Đánh";}
    /**
     * One-letter badges per role.
     */
    private String badge(PartyRole role){return role==PartyRole.LEADER?"L":role==PartyRole.QUAT?"Q":"M";}
    /**
     * Maps the session's reported mode; anything else is OBSERVE.
     */
    private HandoverMode handover(ManualOverrideMode m){return m==ManualOverrideMode.ASSISTED?HandoverMode.ASSISTED:m==ManualOverrideMode.FULL_MANUAL?HandoverMode.FULL_MANUAL:HandoverMode.OBSERVE;}
    /**
     * Offline and reconnecting are danger, any other state outside the game is warning.
     */
    private FleetTone tone(SessionTelemetrySnapshot s){return s.loginState()==LoginState.RECONNECTING||s.loginState()==LoginState.OFFLINE?FleetTone.DANGER:s.loginState()!=LoginState.IN_GAME?FleetTone.WARN:FleetTone.OK;}
    /**
     * Tier 3 or more is danger, 2 warning, below that info.
     */
    private FleetTone tone(int tier){return tier>=3?FleetTone.DANGER:tier==2?FleetTone.WARN:FleetTone.INFO;}
    /**
     * Unknown causes get a generic title.
     */
    private String title(AlertEvent a){switch(a.cause()){case DEATH_LOOP:return "Lặp lại tử vong";case DIALOG_STUCK:return "Hộp thoại bị kẹt";case NO_POTION:return "Thiếu thuốc";case NO_FOOD:return "Thiếu thức ăn";case BAG_NEARLY_FULL:return "Túi sắp đầy";case RECONNECTING:return "Đang kết nối lại";case DISCONNECTED:return "Mất kết nối";case SESSION_CRASHED:return "Phiên bị lỗi";case SLOT_EXPIRING:return "Slot sắp hết hạn";case SLOT_REVOKED:return "Slot bị thu hồi";case CAPTCHA:return "Cần xác thực";case ZONE_CHANGED_BY_SERVER:return "Máy chủ đổi khu";case LEADER_ZONE_MISMATCH:return "Lệch khu trưởng nhóm";default:return "Sự cố";}}
    /**
     * Null origin gives null.
     */
    private String origin(CommandOrigin o){if(o==null)return null;switch(o){case USER:return "Bạn";case RULE:return "Quy tắc";case SCHEDULE:return "Lịch";case AGENT:return "AI";case SYSTEM:return "Hệ thống";default:return null;}}
    /**
     * HH:mm in the presenter's zone.
     */
    private String time(long ms){LocalTime t=Instant.ofEpochMilli(ms).atZone(zone).toLocalTime();return String.format("%02d:%02d",t.getHour(),t.getMinute());}
    /**
     * Character name, else "Slot <n>".
     */
    private String name(SessionTelemetrySnapshot s,int slot){return s!=null&&!s.characterName().isEmpty()?s.characterName():"Slot "+slot;}
    private String level(SessionTelemetrySnapshot s){return s==null?"Chưa đăng nhập":"cấp "+s.level();}
    /**
     * In-game sessions show level and activity; others show login state.
     */
    private String caption(SessionTelemetrySnapshot s){return s.loginState()==LoginState.IN_GAME?"cấp "+s.level()+" · "+activityLabel(s.autoActivity()):loginLabel(s.loginState());}
    private String activityLabel(AutoActivity activity){
        switch(activity){
            case IDLE:return "Đang nghỉ";
            case HUNTING:return "Đánh quái";
            case DAILY_QUEST:return "Nhiệm vụ hằng ngày";
            case TA_THU:return "Tà Thú";
            case CAVE:return "Hang động";
            case ATTENDANCE:return "Điểm danh";
            case MAIN_QUEST:return "Nhiệm vụ chính";
            case UPKEEP:return "Chăm sóc";
            case RETURNING:return "Quay về";
            case PAUSED:return "Đã tạm dừng";
            default:return "Đang hoạt động";
        }
    }
    private String loginLabel(LoginState state){switch(state){case OFFLINE:return "Ngoại tuyến";case CONNECTING:return "Đang kết nối";case SELECTING:return "Đang chọn nhân vật";case IN_GAME:return "Trong game";case RECONNECTING:return "Đang kết nối lại";default:return "Chưa rõ trạng thái";}}
    /**
     * Null when no map is known.
     */
    private String zone(SessionTelemetrySnapshot s){return s.mapName().isEmpty()?null:s.mapName()+" · Khu "+s.zoneId();}
    /**
     * Clamped to 0..100; a non-positive max gives 0, and 350 of 1000 gives 35.
     */
    private int percent(int v,int m){return m<=0?0:Math.max(0,Math.min(100,v*100/m));}
    /**
     * 2 400 000 gives "+2,4M" with a '.' decimal format.
     */
    private String signed(long v){double m=v/1_000_000d;return String.format("%+.1fM",m).replace('.',',');}
    /**
     * Index 3 or anything else maps to PRIVATE.
     */
    private String channelName(int c){return c==0?"PARTY":c==1?"ZONE":c==2?"CLAN":"PRIVATE";}
    /**
     * Only the exact labels from roleLabel are accepted.
     */
    private PartyRole parseRole(String r){if("Đội trưởng".equals(r))return PartyRole.LEADER;if("Quạt".equals(r))return PartyRole.QUAT;if("Đánh".equals(r))return PartyRole.MEMBER;return null;}
    /**
     * Slot 0 tiles never match.
     */
    private boolean containsSlot(List<StageTile>tiles,int slot){for(StageTile t:tiles)if(t.slot>0&&t.slot==slot)return true;return false;}
    /**
     * The first model gets 1; every later build is one past the published model.
     */
    private long nextRevision(Object prior,String key){return prior==null?1L:revision(prior)+1L;}
    /**
     * Anything not matched earlier is cast to RescueModel.
     */
    private long revision(Object m){if(m instanceof ShellModel)return((ShellModel)m).revision;if(m instanceof OverviewModel)return((OverviewModel)m).revision;if(m instanceof PoolScreenModel)return((PoolScreenModel)m).revision;if(m instanceof ProfilesModel)return((ProfilesModel)m).revision;if(m instanceof RosterModel)return((RosterModel)m).revision;return((RescueModel)m).revision;}
    /**
     * Concatenates the state the shell depends on.
     */
    private String shellKey(TopologySnapshot t){return route+":"+selectedPoolId+":"+theater+":"+leftSidebarMode+":"+rightInspectorMode+":"+links.accountIssueCount()+":"+control.model().version()+":"+displayGroups(t);}
    /**
     * Concatenates the state the overview depends on.
     */
    private String overviewKey(TopologySnapshot t){return control.model().version()+":"+control.topology().version()+":"+selectedFilterId+":"+selectedOverviewPoolId+":"+activeOverviewChartMetric;}
    /**
     * Concatenates the state the pool screen depends on.
     */
    private String poolKey(TopologySnapshot t,FleetPool p){return p.id()+":"+control.model().version()+":"+control.topology().version()+":"+kernel.focusedSlot()+":"+selectedChatChannel+":"+equipmentTab+":"+selectedLootFilterId+":"+slotHandover+":"+poolPaused.get(p.id())+":"+lootToggledPools.contains(p.id())+":"+memberSwapPoolId+":"+memberSwapSeatIndex+":"+p.profileId()+":"+p.anchor()+":"+poolProfilePickerOpen+":"+selectedPoolSeatIndex+":"+activePoolSubGroup+":"+isPoolOrSelectedSeatMainQuestActive(p)+":"+activePickerKind+":"+activePickerTargetKey+":"+activePickerQuery+":"+activeAnchorMapId+":"+activeAnchorZoneId+":"+poolNotice(p.id());}
    /**
     * Concatenates the state the profiles screen depends on.
     */
    private String profilesKey(TopologySnapshot t){return control.topology().version()+":"+selectedGroupId+":"+selectedProfileId+":"+edits+":"+selectedLoot+":"+draftLoot+":"+selectedSection+":"+editingScheduleId+":"+ruleMenuOpen+":"+activePickerKind+":"+activePickerTargetKey+":"+activePickerQuery+":"+activeAnchorMapId+":"+activeAnchorZoneId+":"+groupNotice();}
    /**
     * Concatenates the state the roster depends on.
     */
    private String rosterKey(TopologySnapshot t){return control.model().version()+":"+control.topology().version()+":"+selectedAccounts+":"+selectedFilterId+":"+addPoolOpen+":"+addPoolTemplate+":"+addPoolGroupId+":"+addPoolOffset+":"+Arrays.toString(addPoolSlotOffsets)+":"+activeBulkMenu;}

    /**
     * Single daemon thread named "fleet-ui-presenter", so it never keeps the process alive.
     */
    private static ScheduledExecutorService daemonScheduler(){return Executors.newSingleThreadScheduledExecutor(new ThreadFactory(){@Override public Thread newThread(Runnable r){Thread t=new Thread(r,"fleet-ui-presenter");t.setDaemon(true);return t;}});}

    // Waits briefly for an in-flight refresh to finish before returning.
    @Override public void close(){closed=true;periodicRefresh.cancel(false);if(ownsScheduler)scheduler.shutdown();try{if(ownsScheduler)scheduler.awaitTermination(500,TimeUnit.MILLISECONDS);else if(refreshLock.tryLock(500,TimeUnit.MILLISECONDS))refreshLock.unlock();}catch(InterruptedException e){Thread.currentThread().interrupt();}if(ownsScheduler)scheduler.shutdownNow();}
}
