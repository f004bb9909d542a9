package xyz.torravia.multi.ui.fleet.presenter;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.LongSupplier;
import xyz.torravia.multi.control.AlertEvent;
import xyz.torravia.multi.control.AutoConfigState;
import xyz.torravia.multi.control.LoginState;
import xyz.torravia.multi.control.SessionTelemetrySnapshot;
import xyz.torravia.multi.fleet.AutoDefaults;
import xyz.torravia.multi.fleet.ConfigProfile;
import xyz.torravia.multi.fleet.ConfigValidator;
import xyz.torravia.multi.fleet.EffectiveValue;
import xyz.torravia.multi.fleet.FleetControlPlane;
import xyz.torravia.multi.fleet.FleetGroup;
import xyz.torravia.multi.fleet.FleetPool;
import xyz.torravia.multi.fleet.OverrideEntry;
import xyz.torravia.multi.fleet.PartyRole;
import xyz.torravia.multi.fleet.PatchPlan;
import xyz.torravia.multi.fleet.PoolSlot;
import xyz.torravia.multi.fleet.Schedule;
import xyz.torravia.multi.fleet.ScheduleBlock;
import xyz.torravia.multi.fleet.SlotConfig;
import xyz.torravia.multi.fleet.TopologySnapshot;
import xyz.torravia.multi.fleet.ValidationIssue;
import xyz.torravia.multi.kernel.StagedSessionHostKernel;
import xyz.torravia.multi.ui.fleet.model.FleetUiActions;
import xyz.torravia.multi.ui.fleet.model.PoolCard;

/**
 * Holds the operator's pending edits (values, sell list, profile choice) for one group at a time
 * and commits them to the topology as a single versioned replace.
 */
public final class FleetUiPresenter implements FleetUiActions, AutoCloseable {
    private final FleetControlPlane control;
    private final StagedSessionHostKernel kernel;
    private final LongSupplier clock;
    private final ZoneId zone;

    /**
     * Iteration order is unspecified, which matters when several selected accounts share a pool.
     */
    private final Set<String> selectedAccounts = new HashSet<>();
    private String selectedPoolId;
    /**
     * Starts empty, so selectedGroup falls back to the first displayed group unless one has that
     * id.
     */
    private String selectedGroupId = "";
    private String draftGroupId;
    private final Map<String, Object> edits = new LinkedHashMap<>();
    private final Set<Integer> selectedLoot = new LinkedHashSet<>();
    private final Set<Integer> draftLoot = new LinkedHashSet<>();
    private String selectedProfileId;
    private String groupNoticeText;
    private long groupNoticeUntilMs;

    /** Alert ids the operator dismissed. */
    private final Set<String> dismissedAlerts = new HashSet<>();

    private static List<PoolSlot> ensureLeader(List<PoolSlot> seats) {
        return ensureLeader(seats, null);
    }

    /**
     * Returns the seats with exactly one leader, placed first: the preferred
     * account, else the first existing leader, else the first seat. Any other
     * leader is demoted to member.
     */
    private static List<PoolSlot> ensureLeader(List<PoolSlot> seats, String preferredLeaderAccount) {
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
            // The leader goes first and the other seats keep their relative order. For example,
            // [MEMBER a, LEADER b, MEMBER c] with c preferred gives [LEADER c, MEMBER a, MEMBER
            // b].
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
        // A null or empty seat list yields an empty list, not null.
        return Collections.emptyList();
    }

    /** Gives every selected account the role, pool by pool. */
    private void changeSelectedRoles(PartyRole role) {
        if (role == null) {
            return;
        }
        TopologySnapshot t = control.topology().snapshot();
        Map<String, List<PoolSlot>> replacements = new LinkedHashMap<>();
        Map<String, String> preferredLeaders = new HashMap<>();
        for (String account : selectedAccounts) {
            FleetPool pool = t.poolOfAccount(account);
            if (pool == null) {
                continue;
            }
            // Selected accounts in the same pool accumulate edits in one shared copy of its seats.
            // If several of them become LEADER, the one the HashSet visits last is the preferred
            // leader, and ensureLeader demotes the others.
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
            // Only a LEADER change reorders the seats and enforces a single leader. Other roles
            // are stored exactly as set.
            List<PoolSlot> nextSeats = role == PartyRole.LEADER
                    ? ensureLeader(e.getValue(), preferredLeaders.get(pool.id())) : e.getValue();
            FleetPool updated = new FleetPool(pool.id(), pool.name(), nextSeats,
                    pool.profileId(), pool.schedule(), pool.anchor());
            // Each touched pool is written and refreshed on its own, and only then are its role
            // patches reapplied. The party roster is synced only after a leader change.
            control.topology().putPool(updated);
            control.refresh();
            reapplyPoolRolePatches(updated);
            if (role == PartyRole.LEADER) {
                syncPoolPartyRoster(updated.id(), false);
            }
            // The focused slot is restaged only when the changed pool is the one on display.
            if (pool.id().equals(selectedPoolId)) {
                stagePoolOnGl(pool.id(), kernel.focusedSlot());
            }
        }
    }

    /** The selected group, else the first displayed one. */
    private FleetGroup selectedGroup(TopologySnapshot t) {
        List<FleetGroup> groups = displayGroups(t);
        for (FleetGroup g : groups) {
            if (g.id().equals(selectedGroupId)) {
                return g;
            }
        }
        // If the selected id matches no displayed group, the first one is used. The result is null
        // only when none are displayed.
        return groups.isEmpty() ? null : groups.get(0);
    }

    /** A representative effective value from the group's first live seat. */
    private Map<String, EffectiveValue> firstEffective(FleetGroup g) {
        // Only the first seat of each pool is tried. The first pool whose first seat is live
        // supplies the values.
        if (g == null) {
            return Collections.emptyMap();
        }
        for (String p : g.poolIds()) {
            FleetPool pool = control.topology().snapshot().pool(p);
            if (pool != null && !pool.slots().isEmpty()) {
                int s = control.slotOfAccount(pool.slots().get(0).accountId());
                // A slot number of 0 or below means the account has no live session.
                if (s > 0) {
                    return control.settings().explain(s, clock.getAsLong());
                }
            }
        }
        return Collections.emptyMap();
    }

    /** Active alerts minus the operator's dismissals, in their original order. */
    private List<AlertEvent> activeAlerts() {
        List<AlertEvent> active = control.model().activeAlerts();
        Set<String> ids = new HashSet<>();
        for (AlertEvent alert : active) {
            ids.add(alert.alertId());
        }
        // Prunes dismissals for alerts that are no longer active, so the set never grows past the
        // live alert list. An alert that clears and later returns under the same id is shown
        // again.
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
     * Dismissed alerts are already excluded here, so dismissing a rescue alert also drops it from
     * the blocking count.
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
        // With no group, the draft is unbound but a valid profile stays selected while any profile
        // exists.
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
        // A different group discards the draft. The same group keeps its edits and only reloads
        // loot when the selected profile has vanished.
        if (!group.id().equals(draftGroupId)) {
            resetDraft(t, group);
        } else if ((selectedProfileId == null || t.profile(selectedProfileId) == null)
                && !t.profiles().isEmpty()) {
            selectedProfileId = group.profileId() == null
                    || t.profile(group.profileId()) == null ? t.profiles().get(0).id() : group.profileId();
            loadLoot(t.profile(selectedProfileId));
        }
    }

    private void resetDraft(TopologySnapshot t, FleetGroup group) {
        edits.clear();
        selectedLoot.clear();
        draftLoot.clear();
        draftGroupId = group == null ? null : group.id();
        selectedProfileId = group == null ? null : group.profileId();
        // A group without a resolvable profile falls back to the first profile. With no profiles
        // at all, selectedProfileId may stay null and loot stays empty.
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
        // A value that is not an int[] leaves the sell list empty. Ids are kept in first-seen
        // order, and repeats collapse, so they do not count toward the cap.
        if (value instanceof int[] ids) {
            for (int id : ids) {
                if (selectedLoot.size() < 64) {
                    selectedLoot.add(id);
                }
            }
        }
        draftLoot.addAll(selectedLoot);
    }

    private boolean draftDirty(FleetGroup group) {
        return !edits.isEmpty()
                || !selectedLoot.equals(draftLoot)
                || (selectedProfileId == null ? group.profileId() != null
                : !selectedProfileId.equals(group.profileId()));
    }

    /** Validates the draft and commits it to the topology in one replace. */
    private void applyDraft() {
        // The version is read before the snapshot so that a topology change in between makes
        // replaceIfVersion fail. On failure the method returns with edits and loot kept, so the
        // draft is not lost.
        long version = control.topology().version();
        TopologySnapshot source = control.topology().snapshot();
        FleetGroup group = selectedGroup(source);
        ensureDraft(source, group);
        if (group == null) {
            // Without a group, only value edits and loot changes are saved. A different profile
            // choice alone is not written.
            if (edits.isEmpty() && selectedLoot.equals(draftLoot)) {
                return;
            }
            TopologySnapshot draft = profileOnlyDraft(source);
            if (blocksApply(validateStandaloneProfile(draft))) {
                return;
            }
            if (!control.topology().replaceIfVersion(version, draft)) {
                return;
            }
            edits.clear();
            // Reloading loot from the committed profile makes the draft clean again.
            loadLoot(control.topology().snapshot().profile(selectedProfileId));
            return;
        }
        // Switching the profile counts as a change even with no value edits.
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
        if (risky != null && AutoDefaults.enablesRisky(risky.values())
                && !confirmRisk("group:" + group.id() + ":" + risky.id())) {
            groupNoticeText = "Xác nhận: «" + risky.name() + "» bật PK âm tự động, "
                    + "acc có thể bị PK, mất đồ. Bấm Áp dụng lần nữa trong 30 giây để xác nhận.";
            // The notice is shown until this time, 30 000 ms after the attempt.
            groupNoticeUntilMs = clock.getAsLong() + 30_000L;
            return;
        }
        // The notice is cleared before the commit, so it is also gone when replaceIfVersion loses
        // the race.
        groupNoticeText = null;
        if (!control.topology().replaceIfVersion(version, draft)) {
            return;
        }
        // The draft is rebuilt from the committed snapshot before patches are sent. This makes
        // selectedLoot equal draftLoot again and clears edits.
        FleetGroup committed = control.topology().snapshot().group(group.id());
        resetDraft(control.topology().snapshot(), committed);
        submitGroupPatches(committed);
    }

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
        // The array follows the set's insertion order, so the saved sell list keeps the order the
        // profile had.
        int[] loot = new int[selectedLoot.size()];
        int index = 0;
        for (Integer id : selectedLoot) {
            loot[index++] = id;
        }
        values.put("filter.sellDrop", loot);
        ConfigProfile nextProfile = new ConfigProfile(
                profile.id(), profile.name(), values, profile.builtin());
        List<ConfigProfile> profiles = new ArrayList<>(source.profiles());
        for (int i = 0; i < profiles.size(); i++) {
            if (profiles.get(i).id().equals(nextProfile.id())) {
                profiles.set(i, nextProfile);
            }
        }
        // The snapshot is rebuilt with every role preset and override copied over, so only the
        // profile list differs from the source.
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

    private List<ValidationIssue> validateStandaloneProfile(TopologySnapshot draft) {
        if (selectedProfileId == null) {
            return Collections.emptyList();
        }
        ConfigProfile p = draft.profile(selectedProfileId);
        if (p == null) {
            return Collections.emptyList();
        }
        // A standalone profile is checked as one offline member on slot -1 with no telemetry.
        SlotConfig slotCfg = new SlotConfig(-1, PartyRole.MEMBER,
                new LinkedHashMap<>(p.values()), null);
        return ConfigValidator.validate(Collections.singletonList(slotCfg));
    }

    /**
     * Submits one effective patch to each in-game seat of the group; seats that
     * are not in game are left alone.
     */
    private void submitGroupPatches(FleetGroup group) {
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
                // Seats with no live slot, no telemetry or not IN_GAME get no patch. They pick up
                // the settings through later patches, not from this call.
                SessionTelemetrySnapshot snapshot = slot <= 0 ? null : control.model().snapshot(slot);
                if (snapshot == null || snapshot.loginState() != LoginState.IN_GAME) {
                    continue;
                }
                PatchPlan plan = control.settings()
                        .effectivePatch(slot, control.model().configState(slot));
                // A plan with no patch, or one marked blocked, is skipped without notice.
                if (plan.patch() != null && !plan.blocked()) {
                    kernel.submit(plan.patch());
                }
            }
        }
    }

    private boolean blocksApply(List<ValidationIssue> issues) {
        for (ValidationIssue issue : issues) {
            if (issue.blocksApply()) {
                return true;
            }
        }
        return false;
    }

    private TopologySnapshot groupDraft(TopologySnapshot source, FleetGroup group) {
        // The group's profile id is always rewritten to the selected one, even when only values
        // changed. If that profile is missing, the source is returned unchanged.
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
            // A group with no pools is checked against its profile and schedule alone, as one
            // offline member.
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
            int offlineSlot = -1;
            for (PoolSlot seat : pool.slots()) {
                int slot = control.slotOfAccount(seat.accountId());
                // Offline seats get distinct negative slot numbers so the validator can tell them
                // apart, and the counter restarts at -1 for each pool. For example, seats live on
                // slot 3, offline, offline become 3, -1, -2.
                int candidateSlot = slot > 0 ? slot : offlineSlot--;
                Map<String, Object> values = new LinkedHashMap<>();
                AutoConfigState state = slot > 0 ? control.model().configState(slot) : null;
                if (state != null) {
                    values.putAll(state.values());
                }
                // Layers apply in rising precedence, with each later putAll winning: live config
                // state, group profile, pool profile, role preset, group schedule, pool schedule,
                // anchor, account overrides, character overrides, then the mainQuest switch-offs.
                layer(values, profileValues(topology, group.profileId()));
                layer(values, profileValues(topology, pool.profileId()));
                layer(values, topology.rolePreset(seat.role()));
                layer(values, scheduleValues(topology, group.schedule(), minute));
                layer(values, scheduleValues(topology, pool.schedule(), minute));
                if (pool.anchor() != null) {
                    // The anchor overrides schedule values but is itself beaten by seat overrides.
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
        return issues;
    }

    private Map<String, Object> profileValues(TopologySnapshot topology, String id) {
        ConfigProfile profile = topology.profile(id);
        return profile == null ? Collections.emptyMap() : profile.values();
    }

    private Map<String, Object> scheduleValues(TopologySnapshot topology, Schedule schedule, int minute) {
        Map<String, Object> values = new LinkedHashMap<>();
        // Active blocks apply in list order, so a later block wins. Within a block, its own values
        // override its profile's.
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

    private void layer(Map<String, Object> target, Map<String, Object> source) {
        target.putAll(source);
    }

    private PoolCard poolCard(FleetPool p) {
        return poolCard(p, control.topology().snapshot());
    }
}
