package xyz.torravia.multi.ui.fleet.presenter;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.function.LongSupplier;
import xyz.torravia.multi.control.AutoCommandType;
import xyz.torravia.multi.control.AutoConfigState;
import xyz.torravia.multi.control.LoginState;
import xyz.torravia.multi.control.SessionTelemetrySnapshot;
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
import xyz.torravia.multi.fleet.Schedule;
import xyz.torravia.multi.fleet.SlotConfig;
import xyz.torravia.multi.fleet.TopologySnapshot;
import xyz.torravia.multi.fleet.ValidationIssue;
import xyz.torravia.multi.kernel.StagedSessionHostKernel;
import xyz.torravia.multi.ui.fleet.model.FleetRoute;
import xyz.torravia.multi.ui.fleet.model.FleetUiActions;
import xyz.torravia.multi.ui.fleet.model.HandoverMode;
import xyz.torravia.multi.ui.fleet.model.LibraryRow;

/**
 * Presenter for the fleet screens. Kernel staging runs on the GL executor, and the presenter's own
 * state changes run on the actions executor.
 */
public final class FleetUiPresenter implements FleetUiActions, AutoCloseable {
    private final FleetControlPlane control;
    private final StagedSessionHostKernel kernel;
    private final LongSupplier clock;
    private final ZoneId zone;
    private final Executor actions;
    private final Executor glExecutor;

    /** 手动接管（Assisted）的账号槽。 */
    private final Map<Integer, HandoverMode> slotHandover = new ConcurrentHashMap<>();

    private FleetRoute route = FleetRoute.OVERVIEW;

    private String selectedPoolId;
    private String pendingRiskKey;       // 防误触的二次确认键
    private long pendingRiskUntilMs;
    private String poolNoticeId;   // 池级限时提示
    private String poolNoticeText;
    private long poolNoticeUntilMs;
    private String groupNoticeText;      // 组级限时提示
    private long groupNoticeUntilMs;
    /**
     * Read by the executor tasks on other threads, so writes must be visible to them without a
     * lock.
     */
    private volatile boolean closed;

    /** Validates the pool's seats with the draft layers and the target's overrides applied. */
    private List<ValidationIssue> validatePoolDraft(TopologySnapshot t, FleetPool pool, ConfigProfile poolProfile,
                                                    String targetAccount, String targetCharKey, Map<String, Object> targetOverrides) {
        FleetGroup group = t.groupOfPool(pool.id());
        // The minute is read once, so every seat resolves its schedules at the same minute of the
        // day.
        int minute = Schedule.minuteOfDay(clock.getAsLong(), zone);
        List<SlotConfig> candidates = new ArrayList<>();
        int offlineSlot = -1;
        for (PoolSlot seat : pool.slots()) {
            int slot = resolveAccountSlot(seat.accountId());
            // Seats with no live slot get distinct negative ids (-1, -2, ...), so the validator
            // can tell offline seats apart without colliding with real slots, which are always
            // above zero.
            int candidateSlot = slot > 0 ? slot : offlineSlot--;
            Map<String, Object> values = new LinkedHashMap<>();
            // Offline seats start from an empty map and carry no telemetry snapshot.
            AutoConfigState state = slot > 0 ? control.model().configState(slot) : null;
            if (state != null) {
                values.putAll(state.values());
            }
            // Layer order: group profile, pool profile, role preset, group schedule, pool schedule, anchor.
            if (group != null) {
                layer(values, profileValues(t, group.profileId()));
            }
            if (poolProfile != null) {
                layer(values, poolProfile.values());
            } else {
                layer(values, profileValues(t, pool.profileId()));
            }
            layer(values, t.rolePreset(seat.role()));
            if (group != null) {
                layer(values, scheduleValues(t, group.schedule(), minute));
            }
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
            // The target's draft is matched by account or by character key and applied last, so it
            // wins over the stored seat overrides.
            if (targetOverrides != null && (seat.accountId().equals(targetAccount)
                    || (charKey != null && charKey.equals(targetCharKey)))) {
                seatOverrides.putAll(targetOverrides);
            }
            values.putAll(seatOverrides);
            // Only the seat overrides are checked for the main quest flag, not the layered profile
            // and schedule values.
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
        if (pool == null || pool.slots().isEmpty()) {
            return Collections.emptyMap();
        }
        String leaderAcc = leaderAccountOf(pool);
        // Falls back to the first seat only when the leader account id itself is empty.
        String acc = leaderAcc == null || leaderAcc.isEmpty() ? pool.slots().get(0).accountId() : leaderAcc;
        int slot = resolveAccountSlot(acc);
        String charKey = slot > 0 && control.characterKeyOfSlot(slot) != null
                ? control.characterKeyOfSlot(slot) : acc;
        return control.settings().explainAccount(acc, charKey, clock.getAsLong());
    }

    // ===== helpers =====

    private int resolveAccountSlot(String accountId) {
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
     * Prefers the live character name, then the part of the character key after the first colon
     * ("srv:Name" gives "Name"; a key ending in the colon is returned whole), then the account id.
     * Returns "" for a null or empty id.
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
     * The first LEADER seat, else the first seat; "" only when the pool has no seats.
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
     * "SOLO:7" gives 7. A null, short or non-numeric id gives 0. A negative number passes through,
     * so callers must check for a value above zero.
     */
    private static int parseSoloSlot(String poolId) {
        try {
            return Integer.parseInt(poolId.substring("SOLO:".length()));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Staging runs on the GL executor and the presenter state changes back on the actions
     * executor. The closed flag is rechecked at each hop, because close can happen between them.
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
     * Returns null for an unknown pool. Unresolved seats are dropped and the array is trimmed, so
     * the result may be empty.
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
     * The slot resolution in stagePoolOnGl runs on the actions executor, not on the caller's
     * thread.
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
                // A focus slot of 0 or less keeps the current focus and hands no slot over to
                // assisted mode.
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
     * Uses the leader's live position when it is in game with a map id of 0 or more, else the
     * blackboard entry for the pool, else returns an empty map. Negative zone ids become 0.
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

    private void gatherToLeader(String poolId) {
        // Solo pools get the gather command without position args.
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
        // A one-seat pool's only seat is its leader, so the leader gets the command itself. In
        // larger pools the leader is skipped.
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
            // The leader is left out by account id, and members without a resolvable name are left
            // out of the list.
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
        syncArgs.put("leader", leaderChar);
        syncArgs.put("members", membersCsv.toString());
        syncArgs.put("autoInvite", "true");
        for (PoolSlot seat : p.slots()) {
            int s = resolveAccountSlot(seat.accountId());
            if (s > 0 && s != leaderSlot) {
                command(s, AutoCommandType.SYNC_PARTY_ROSTER, syncArgs);
            }
        }
        // The party is formed only from the leader's slot, after its roster sync, and only when
        // the leader slot resolves.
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
     * The first call arms the key for 30 s and returns false. A second call with the same key
     * within 30000 ms returns true and disarms it. Any other key re-arms with the new key. The key
     * must not be null.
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
     * Only one pool notice exists at a time; setting one replaces the notice of any other pool.
     */
    private void setPoolNotice(String poolId, String text, long durationMs) {
        poolNoticeId = poolId;
        poolNoticeText = text;
        poolNoticeUntilMs = clock.getAsLong() + durationMs;
    }

    private void clearPoolNotice(String poolId) {
        // Clears only when the notice belongs to this pool.
        if (poolId != null && poolId.equals(poolNoticeId)) {
            poolNoticeText = null;
        }
    }

    private String poolNotice(String poolId) {
        if (poolNoticeText == null || poolId == null || !poolId.equals(poolNoticeId)) {
            return null;
        }
        return clock.getAsLong() <= poolNoticeUntilMs ? poolNoticeText : null;
    }

    private String groupNotice() {
        return groupNoticeText != null && clock.getAsLong() <= groupNoticeUntilMs ? groupNoticeText : null;
    }

    /**
     * Every pool with the updated id is replaced. With no match, the snapshot is rebuilt with the
     * same pools. Role presets and overrides are copied into new maps; the group, profile and
     * filter lists are passed as they are.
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
        // Groups are checked in their list order. Returns null when no group contains the pool or
        // nothing blocks.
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
            // Seats whose plan is blocked or has no patch are skipped, and offline or unresolved
            // seats are never touched.
            if (plan.patch() != null && !plan.blocked()) {
                kernel.submit(plan.patch());
            }
        }
    }

    /** Sends RESUME_AUTO to every in-game seat of the pool. */
    private void resumePoolAfterManualEnable(FleetPool pool) {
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
        if (leavingAccount == null || leavingAccount.isEmpty()) {
            return;
        }
        int leavingSlot = resolveAccountSlot(leavingAccount);
        if (leavingSlot > 0) {
            command(leavingSlot, AutoCommandType.LEAVE_POOL_PARTY);
        }
        if (oldPool != null) {
            String leaderAcc = leaderAccountOf(oldPool);
            // The kick goes to the old leader as a LEAVE_POOL_PARTY with a kickName arg. It is
            // skipped when the leaving account is the leader itself or either side is unresolved.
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
        if (accountId == null || accountId.isEmpty()) {
            return;
        }
        TopologySnapshot t = control.topology().snapshot();
        FleetPool p = poolId != null && !poolId.isEmpty() ? t.pool(poolId) : t.poolOfAccount(accountId);
        if (p == null) {
            return;
        }
        String oldLeaderAcc = leaderAccountOf(p);
        // The pool is stored and the control plane refreshed before the role patches are
        // reapplied, so effectivePatch runs after the new leader is in the topology.
        List<PoolSlot> nextSeats = ensureLeader(p.slots(), accountId);
        FleetPool updated = new FleetPool(p.id(), p.name(), nextSeats, p.profileId(), p.schedule(), p.anchor());
        control.topology().putPool(updated);
        control.refresh();
        reapplyPoolRolePatches(updated);
        // The in-game leadership change is sent from the old leader's slot and names the new
        // leader's character. It is skipped when the leader didn't change or either side doesn't
        // resolve.
        if (!oldLeaderAcc.isEmpty() && !oldLeaderAcc.equals(accountId)) {
            int oldLeaderSlot = resolveAccountSlot(oldLeaderAcc);
            String newLeaderChar = resolveCharacterName(accountId);
            if (oldLeaderSlot > 0 && !newLeaderChar.isEmpty()) {
                Map<String, String> args = new HashMap<String, String>();
                args.put("targetName", newLeaderChar);
                command(oldLeaderSlot, AutoCommandType.CHANGE_PARTY_LEADER, args);
            }
        }
        // The roster resync runs after the leadership command and also asks the new leader to form
        // the party.
        syncPoolPartyRoster(updated.id(), true);
        if (p.id().equals(selectedPoolId)) {
            // Restages only the pool on screen, keeping the currently focused slot.
            stagePoolOnGl(p.id(), kernel.focusedSlot());
        }
    }

    private List<LibraryRow> buildLibraryList(TopologySnapshot t, String selectedId) {
        // One row per profile, in profile order; at most one row is marked selected because
        // profile ids are compared with the selected id.
        List<LibraryRow> library = new ArrayList<LibraryRow>(t.profiles().size());
        for (ConfigProfile p : t.profiles()) {
            library.add(new LibraryRow(p.id(), p.name(), usage(t, p.id()), p.id().equals(selectedId), p.builtin()));
        }
        return library;
    }
}
