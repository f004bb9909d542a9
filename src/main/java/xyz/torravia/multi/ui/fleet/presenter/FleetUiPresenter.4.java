package xyz.torravia.multi.ui.fleet.presenter;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import xyz.torravia.multi.control.AlertEvent;
import xyz.torravia.multi.control.AutoCommandType;
import xyz.torravia.multi.control.LoginState;
import xyz.torravia.multi.control.SessionTelemetrySnapshot;
import xyz.torravia.multi.fleet.AutoDefaults;
import xyz.torravia.multi.fleet.ConfigProfile;
import xyz.torravia.multi.fleet.FleetControlPlane;
import xyz.torravia.multi.fleet.FleetGroup;
import xyz.torravia.multi.fleet.FleetPool;
import xyz.torravia.multi.fleet.OverrideEntry;
import xyz.torravia.multi.fleet.PartyRole;
import xyz.torravia.multi.fleet.PoolSlot;
import xyz.torravia.multi.fleet.Schedule;
import xyz.torravia.multi.fleet.TopologySnapshot;
import xyz.torravia.multi.kernel.StagedSessionHostKernel;
import xyz.torravia.multi.ui.fleet.model.AccountAction;
import xyz.torravia.multi.ui.fleet.model.AutoScopeTier;
import xyz.torravia.multi.ui.fleet.model.BulkCommand;
import xyz.torravia.multi.ui.fleet.model.FleetRoute;
import xyz.torravia.multi.ui.fleet.model.FleetUiActions;
import xyz.torravia.multi.ui.fleet.model.OnboardingAction;
import xyz.torravia.multi.ui.fleet.model.PoolLoginAction;
import xyz.torravia.multi.ui.fleet.model.PoolTemplate;
import xyz.torravia.multi.ui.fleet.model.SidebarMode;

/**
 * Presenter for the fleet UI. Each action is wrapped in a task given to enqueue, and the mutable
 * fields below are changed inside those tasks.
 */
public final class FleetUiPresenter implements FleetUiActions, AutoCloseable {
    private final FleetControlPlane control;
    private final StagedSessionHostKernel kernel;
    private final LinkScreens links;
    /** Executor that runs presenter callbacks. */
    private final Executor actions;

    /**
     * When this is empty, bulk commands target the whole fleet, but bulkApplyProfile changes
     * nothing.
     */
    private final Set<String> selectedAccounts = new HashSet<String>();
    private final Map<String, Object> edits = new LinkedHashMap<String, Object>();
    /**
     * Ordered, and capped at 64 ids by every writer shown here.
     */
    private final Set<Integer> selectedLoot = new LinkedHashSet<Integer>();
    private final Set<String> dismissedAlerts = new HashSet<String>();
    /** Per-pool host-side pause intent. */
    private final Map<String, Boolean> poolPaused = new HashMap<String, Boolean>();
    /** Pool accounts whose effective patch is applied once they are in game. */
    private final Set<String> pendingPoolLoginAccounts = Collections.synchronizedSet(new HashSet<String>());
    private FleetRoute route = FleetRoute.OVERVIEW;
    private String selectedPoolId;
    /**
     * Follows the "p" + number pattern used when pools are created.
     */
    private String selectedOverviewPoolId = "p1";
    private String activeOverviewChartMetric = "yen";
    private SidebarMode leftSidebarMode = SidebarMode.PINNED;
    private SidebarMode rightInspectorMode = SidebarMode.PINNED;
    private String selectedGroupId = "";
    private String selectedProfileId;
    private boolean theater;
    private boolean linkFillPools = true;
    /**
     * Empty means no pool is swapping members.
     */
    private String memberSwapPoolId = "";
    /**
     * Emptied after a bulk profile apply or role change.
     */
    private String activeBulkMenu = "";
    /** Volatile because it is read both on the calling thread and inside posted tasks. */
    private volatile boolean closed;

    @Override
    public void bulkCommand(final BulkCommand command) {
        enqueue(new Runnable() {
                @Override
                public void run() {
                    // A null command does nothing.
                    if (command == null) {
                        return;
                    }
                    TopologySnapshot t = control.topology().snapshot();
                    if (command == BulkCommand.GATHER_TO_LEADER_ZONE) {
                        if (!selectedAccounts.isEmpty()) {
                            Set<String> gatheredPools = new HashSet<String>();
                            for (String account : selectedAccounts) {
                                FleetPool pool = t.poolOfAccount(account);
                                // gatheredPools.add returns false for a pool already seen, so
                                // several selected accounts in one pool gather it once.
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
                    // A set, so an account that is both in an open slot and seated in a pool is
                    // commanded once. Slots of 0 or below are not mapped and are skipped.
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
                        if (command == BulkCommand.GO_VILLAGE_SELL) {
                            // For each slot, the village command is issued before the sell
                            // command. This is the only bulk command that sends two.
                            command(slot, AutoCommandType.GO_VILLAGE);
                            command(slot, AutoCommandType.SELL_TRASH_NOW);
                            continue;
                        }
                        // Any command other than GO_VILLAGE_SELL and PAUSE resumes auto.
                        command(slot, command == BulkCommand.PAUSE ? AutoCommandType.PAUSE_AUTO
                                : AutoCommandType.RESUME_AUTO);
                    }
                }
            });
    }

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
                    TopologySnapshot t = control.topology().snapshot();
                    ConfigProfile p = t.profile(profileId);
                    if (p == null) {
                        return;
                    }
                    // Risky profiles are never applied in bulk.
                    if (AutoDefaults.enablesRisky(p.values())) {
                        return;
                    }
                    // Carry the existing global role presets + every
                    // character's existing override map forward unchanged;
                    // only the selected accounts' override maps get the
                    // bulk profile values.
                    Map<PartyRole, Map<String, Object>> roles
                        = new HashMap<PartyRole, Map<String, Object>>();
                    // Every role is copied so the new snapshot carries a full role map.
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
                        // An account with no slot (slot 0 or below) is used as its own character
                        // key. A null or empty key from the control plane skips the account.
                        String c = s > 0 ? control.characterKeyOfSlot(s) : a;
                        if (c == null || c.isEmpty()) {
                            continue;
                        }
                        Map<String, OverrideEntry> existing = overrides.get(c);
                        Map<String, OverrideEntry> nextMap
                            = existing == null ? new LinkedHashMap<String, OverrideEntry>()
                                : new LinkedHashMap<String, OverrideEntry>(existing);
                        for (Map.Entry<String, Object> e : p.values().entrySet()) {
                            // Profile values overwrite matching keys with HOST origin. Keys the
                            // profile lacks stay in the character's map.
                            nextMap.put(e.getKey(), new OverrideEntry(e.getValue(), OverrideEntry.Origin.HOST));
                        }
                        overrides.put(c, nextMap);
                        changed = true;
                    }
                    // If no selected account yields a key, the topology is left alone, but the
                    // menu is still closed and the selection applied. The early returns above
                    // leave the menu open.
                    if (changed) {
                        TopologySnapshot next = new TopologySnapshot(t.groups(), t.pools(),
                            t.profiles(), t.filters(), roles, overrides);
                        control.topology().replaceIfVersion(version, next);
                    }
                    activeBulkMenu = "";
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
                    changeSelectedRoles(parseRole(role));
                }
            });
    }

    @Override
    public void moveAccount(final String accountId, final String poolId, final int index) {
        enqueue(new Runnable() {
                @Override
                public void run() {
                    move(accountId, poolId, index);
                }
            });
    }

    @Override
    public void assignFromBench(final String accountId, final String poolId, final int index) {
        enqueue(new Runnable() {
                @Override
                public void run() {
                    // A null or empty account is ignored.
                    if (accountId == null || accountId.isEmpty()) {
                        return;
                    }
                    TopologySnapshot t = control.topology().snapshot();
                    // A null or empty id, a "SOLO:" id, or "AUTO" in any case all mean automatic
                    // placement.
                    if (poolId == null || poolId.isEmpty()
                        || poolId.startsWith("SOLO:") || "AUTO".equalsIgnoreCase(poolId)) {
                        int poolNum;
                        // No destination given: assign to first non-full pool, else create a new pool led by this account.
                        for (FleetPool p : t.pools()) {
                            // 6 is the seat limit used here. The account is appended to the first
                            // pool in topology order that has room.
                            if (p.slots().size() < 6) {
                                move(accountId, p.id(), p.slots().size());
                                stagePoolOnGl(p.id(), resolveAccountSlot(accountId));
                                return;
                            }
                        }
                        // New pool ids start at pool count + 1 and step up until free. With pools
                        // p1 and p3, the count is 2, so p3 is tried first, found taken, and p4 is
                        // used.
                        poolNum = t.pools().size() + 1;
                        String pid = "p" + poolNum;
                        while (t.pool(pid) != null) {
                            pid = "p" + (++poolNum);
                        }
                        // poolNum is read after probing, so the title number matches the id
                        // suffix.
                        FleetPool created = new FleetPool(pid, templatePoolTitle(PoolTemplate.UP_YEN_3, poolNum),
                            Collections.singletonList(new PoolSlot(accountId, PartyRole.LEADER)),
                            null, Schedule.EMPTY);
                        control.topology().putPool(created);
                        control.topology().healOrphanPools();
                        reapplyPoolRolePatches(created);
                        syncPoolPartyRoster(pid, false);
                        stagePoolOnGl(pid, resolveAccountSlot(accountId));
                        return;
                    }
                    // A drop without a position onto a pool that has room is
                    // appended, unless that pool is the one swapping members,
                    // where the given index is kept.
                    FleetPool target = t.pool(poolId);
                    // A drop with index 0 or below onto a pool with fewer than 6 seats is
                    // appended. For example, with 4 seats and index 0 it lands at 4. A full pool,
                    // a positive index, or the member-swap pool keeps the given index.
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
                    // An unknown group id leaves the selected tab and the draft unchanged.
                    if (group != null) {
                        selectedGroupId = groupId;
                        resetDraft(t, group);
                    }
                }
            });
    }

    @Override
    public void editField(final String key, final String value) {
        enqueue(new Runnable() {
                @Override
                public void run() {
                    // A null or empty key is ignored.
                    if (key == null || key.isEmpty()) {
                        return;
                    }
                    ProfileFieldCatalog.FieldSpec spec = ProfileFieldCatalog.spec(key);
                    // Only GLOBAL_40 fields enter the draft. Unknown keys (no spec) and other
                    // tiers are dropped.
                    if (spec != null && spec.tier == AutoScopeTier.GLOBAL_40) {
                        TopologySnapshot t = control.topology().snapshot();
                        FleetGroup g = selectedGroup(t);
                        // An explicitly selected profile takes precedence over the group's own
                        // profile.
                        ConfigProfile prof = t.profile((selectedProfileId != null) ? selectedProfileId : (g != null ? g.profileId() : null));
                        Object curVal = FleetUiAutoHelper.currentFieldValue(key, prof, firstEffective(g), edits, selectedLoot);
                        Object parsed = ProfileFieldCatalog.parseOrStep(key, value, curVal);
                        edits.put(key, parsed);
                        if ("filter.sellDrop".equals(key) && parsed instanceof int[]) {
                            // Sync selectedLoot with typed value
                            selectedLoot.clear();
                            for (int id : (int[]) parsed) {
                                // At most 64 ids are kept. Later ids are dropped and duplicates
                                // collapse, keeping first-seen order.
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
                    Integer item = templateId;
                    if (selectedLoot.contains(item)) {
                        selectedLoot.remove(item);
                    } else if (selectedLoot.size() < 64) {
                        selectedLoot.add(item);
                    }
                    // The draft always mirrors selectedLoot in insertion order.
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
                    // An unknown id leaves both the selection and the loot unchanged.
                    if (t.profile(profileId) == null) {
                        return;
                    }
                    selectedProfileId = profileId;
                    loadLoot(t.profile(profileId));
                }
            });
    }

    @Override
    public void applyGroupChanges() {
        enqueue(new Runnable() {
                @Override
                public void run() {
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
                    // selectedGroup may return null, and it is passed through as is.
                    resetDraft(t, selectedGroup(t));
                }
            });
    }

    @Override
    public void incidentAction(final String alertId, final boolean primary) {
        // Only the closed check happens here; the alert, slot and pool are
        // resolved inside the posted task.
        if (closed) {
            return;
        }
        execute(actions, new Runnable() {
                @Override
                public void run() {
                    // Closed is checked again inside the task because close can happen between
                    // posting and running.
                    if (FleetUiPresenter.this.closed) {
                        return;
                    }
                    for (AlertEvent alert : FleetUiPresenter.this.activeAlerts()) {
                        if (alert.alertId().equals(alertId)) {
                            // A non-primary action only dismisses the alert and refreshes. The
                            // primary action stages the account's pool, or falls back to the solo
                            // slot when there is no pool and the slot is above 0.
                            if (!primary) {
                                FleetUiPresenter.this.dismissedAlerts.add(alertId);
                                FleetUiPresenter.this.refresh(true);
                                return;
                            }
                            SessionTelemetrySnapshot snapshot = FleetUiPresenter.this.control.model().snapshot(alert.slot());
                            // With no telemetry for the slot, there is no pool to resolve.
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
                    leftSidebarMode = leftSidebarMode.next();
                }
            });
    }

    @Override
    public void cycleRightInspectorMode() {
        enqueue(new Runnable() {
                @Override
                public void run() {
                    rightInspectorMode = rightInspectorMode.next();
                }
            });
    }

    @Override
    public void selectOverviewPool(final String poolId) {
        enqueue(new Runnable() {
                @Override
                public void run() {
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
                    links.loginAll();
                    // Staging happens only on the pool route, and never for solo ids.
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
                    // Pending patches for the pool are cleared before LOGOUT or STOP reaches the
                    // link screens.
                    if (poolId != null && (action == PoolLoginAction.LOGOUT || action == PoolLoginAction.STOP)) {
                        clearPendingPoolLogin(poolId);
                    }
                    links.poolLogin(poolId, action);
                    if (action == PoolLoginAction.LOGIN && poolId != null) {
                        // Logging in clears the host-side pause intent for the pool.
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
                                // Accounts already in game are patched and resumed now. All others
                                // are kept pending until they reach the game.
                                if (slot > 0 && snap != null && snap.loginState() == LoginState.IN_GAME) {
                                    pendingPoolLoginAccounts.remove(acc);
                                    applyEffectivePatchAndResumeAuto(slot);
                                } else {
                                    pendingPoolLoginAccounts.add(acc);
                                }
                            }
                        }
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
                    // The local copy is what closeLinkDialog reads to decide packing and the
                    // route.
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
                    // This is read before closeLinkDialog, which may clear the conflict and link
                    // state. A conflict with no link means only a conflict prompt is being
                    // dismissed, so the auto-packer and the route change are both skipped.
                    boolean dismissingConflictOnly = (links.conflict(null) != null)
                        && (links.link(null) == null);
                    links.closeLinkDialog(keepRunning);
                    if (!dismissingConflictOnly && linkFillPools) {
                        applyAutoPacker(true);
                    }
                    if (!dismissingConflictOnly && route == FleetRoute.ONBOARDING) {
                        // Leaving onboarding goes to the roster when filling pools, and to
                        // accounts otherwise.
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
}
