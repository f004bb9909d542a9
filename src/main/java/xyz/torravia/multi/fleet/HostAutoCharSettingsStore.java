package xyz.torravia.multi.fleet;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.LongSupplier;

import xyz.torravia.multi.control.AutoConfigPatch;
import xyz.torravia.multi.control.AutoConfigState;
import xyz.torravia.multi.control.CommandOrigin;
import xyz.torravia.multi.control.FleetModel;

/**
 * The host's layered auto-config: what each character's settings should be, given the topology,
 * and the patch that brings the game there.
 *
 * <p>Layers apply in rising precedence (see {@link ConfigLayer}): the value the game holds, the
 * group profile, the pool profile, the seat's role preset, the active blocks of the group schedule
 * and of the pool schedule (a block's profile, then its own values), the pool anchor, the account's
 * overrides, the character's overrides, and last the jobs a main-quest override switches off. The
 * order is the one the fleet UI validates drafts with.
 */
public final class HostAutoCharSettingsStore {

    /** Jobs a seat overridden onto the main quest gets switched off, unless it overrides them too. */
    private static final String[] MAIN_QUEST_SUPPRESSED =
            {"job.dailyQuest", "cave.enabled", "job.taThu", "volatile.taThuFollow"};

    private final FleetTopology topology;
    private final FleetSlots slots;
    private final FleetModel model;
    private final LongSupplier clock;
    private final ZoneId zone;

    public HostAutoCharSettingsStore(FleetTopology topology, FleetSlots slots, FleetModel model,
                                     LongSupplier clock, ZoneId zone) {
        // Every collaborator is checked here once, so the methods below use them without null
        // checks.
        if (topology == null || slots == null || model == null || clock == null || zone == null) {
            throw new IllegalArgumentException("all collaborators are required");
        }
        this.topology = topology;
        this.slots = slots;
        this.model = model;
        this.clock = clock;
        this.zone = zone;
    }

    /** A USER patch for the slot, planned now. */
    public PatchPlan effectivePatch(int slot, AutoConfigState state) {
        // Uses the store's own clock and gives no reason. Callers that need another origin or a
        // fixed time use the long form.
        return effectivePatch(slot, state, CommandOrigin.USER, null, clock.getAsLong());
    }

    /**
     * Plans the patch that moves the slot's game config onto its effective values. The patch holds
     * only the keys whose effective value differs from {@code state}, and expects
     * {@code state.revision()}; it is null when nothing differs. The slot's pool is validated as
     * one unit, and the plan carries the issues that involve this slot; it is blocked when one of
     * them blocks applying. Without a config state there is nothing to plan.
     */
    public PatchPlan effectivePatch(int slot, AutoConfigState state, CommandOrigin origin,
                                    String reason, long nowMs) {
        // Without a live config there is no revision to expect and no baseline to diff against.
        if (state == null) {
            return PatchPlan.nothing();
        }
        TopologySnapshot t = topology.snapshot();
        // The schedule blocks are picked by this minute, so two calls a minute apart can plan
        // different patches.
        int minute = Schedule.minuteOfDay(nowMs, zone);
        String account = slots.accountOf(slot);
        Map<String, EffectiveValue> mine = layered(t, account, characterOf(slot, account), state, minute);

        List<SlotConfig> unit = new ArrayList<>();
        FleetPool pool = t.poolOfAccount(account);
        // An account outside every pool is validated alone, as a MEMBER.
        if (pool == null) {
            unit.add(new SlotConfig(slot, PartyRole.MEMBER, valuesOf(mine), model.snapshot(slot)));
        } else {
            // Offline seats get distinct negative slot numbers, as in the fleet UI's validation.
            int offline = -1;
            for (PoolSlot seat : pool.slots()) {
                // This slot's seat reuses the values already layered, so validation sees exactly
                // what the patch is diffed from.
                if (seat.accountId().equals(account)) {
                    unit.add(new SlotConfig(slot, seat.role(), valuesOf(mine), model.snapshot(slot)));
                    continue;
                }
                // A non-positive slot means the seat's account is not bound. It is layered with no
                // in-game values and no model snapshot.
                int s = slots.slotOf(seat.accountId());
                AutoConfigState other = s > 0 ? model.configState(s) : null;
                Map<String, EffectiveValue> values =
                        layered(t, seat.accountId(), characterOf(s, seat.accountId()), other, minute);
                // Unbound seats get -1, -2 and so on, so each stays distinct in the issues and
                // never clashes with a real slot.
                unit.add(new SlotConfig(s > 0 ? s : offline--, seat.role(), valuesOf(values),
                        s > 0 ? model.snapshot(s) : null));
            }
        }
        List<ValidationIssue> issues = new ArrayList<>();
        boolean blocked = false;
        for (ValidationIssue issue : ConfigValidator.validate(unit)) {
            // Only issues naming this slot are kept. A blocking issue between two other seats does
            // not block this one.
            if (issue.involves(slot)) {
                issues.add(issue);
                blocked |= issue.blocksApply();
            }
        }

        Map<String, Object> changes = new LinkedHashMap<>();
        Map<String, Object> live = state.values();
        for (Map.Entry<String, EffectiveValue> e : mine.entrySet()) {
            Object value = e.getValue().value();
            // Keys the game holds and no layer sets drop out here, since the IN_GAME layer copied
            // them unchanged. A key the game lacks is always a change.
            if (!live.containsKey(e.getKey()) || !ConfigMaps.sameValue(live.get(e.getKey()), value)) {
                changes.put(e.getKey(), value);
            }
        }
        AutoConfigPatch patch = changes.isEmpty() ? null
                : new AutoConfigPatch(UUID.randomUUID().toString(), slot, state.revision(), changes,
                        origin, reason);
        // A plan with issues but no changes is still returned, so the issues reach the caller.
        if (patch == null && issues.isEmpty()) {
            return PatchPlan.nothing();
        }
        return new PatchPlan(patch, Collections.unmodifiableList(issues), blocked);
    }

    /**
     * Sets one override on the character (or account) key, from the host. Returns false when the
     * same value was already set.
     */
    public boolean setCharacterOverride(String characterKey, String key, Object value) {
        // Stored under whatever key is given. layered() reads character and account overrides by
        // the same kind of key.
        return topology.setAccountOverride(characterKey, key, value, OverrideEntry.Origin.HOST);
    }

    /** Each key's effective value and winning layer for an account, logged in or not. */
    public Map<String, EffectiveValue> explainAccount(String accountId, String characterKey, long nowMs) {
        int slot = slots.slotOf(accountId);
        // When the account is not bound, layering starts from no in-game values.
        AutoConfigState state = slot > 0 ? model.configState(slot) : null;
        return layered(topology.snapshot(), accountId, characterKey, state,
                Schedule.minuteOfDay(nowMs, zone));
    }

    /** Each key's effective value and winning layer for the account bound to the slot. */
    public Map<String, EffectiveValue> explain(int slot, long nowMs) {
        String account = slots.accountOf(slot);
        return layered(topology.snapshot(), account, characterOf(slot, account), model.configState(slot),
                Schedule.minuteOfDay(nowMs, zone));
    }

    /** The effective values for the slot, without their layers. */
    public Map<String, Object> effectiveValues(int slot, long nowMs) {
        return valuesOf(explain(slot, nowMs));
    }

    /** The character key of a bound slot, else the account id, as the fleet UI keys overrides. */
    private String characterOf(int slot, String account) {
        String character = slot > 0 ? slots.characterKeyOf(slot) : null;
        // Falling back to the account id makes layered() skip the character layer, so account
        // overrides are not applied twice.
        return character != null ? character : account;
    }

    private static Map<String, EffectiveValue> layered(TopologySnapshot t, String account,
                                                       String character, AutoConfigState state,
                                                       int minute) {
        // With no state, every value is marked as not in game.
        Map<String, Object> live = state == null ? Collections.<String, Object>emptyMap() : state.values();
        Map<String, EffectiveValue> out = new LinkedHashMap<>();
        // Every live key goes in first, so a key no layer sets keeps the game's value and shows
        // IN_GAME as its winner.
        put(out, live, live, ConfigLayer.IN_GAME);
        FleetPool pool = t.poolOfAccount(account);
        FleetGroup group = pool == null ? null : t.groupOfPool(pool.id());
        if (group != null) {
            put(out, profileValues(t, group.profileId()), live, ConfigLayer.GROUP_PROFILE);
        }
        if (pool != null) {
            put(out, profileValues(t, pool.profileId()), live, ConfigLayer.POOL_PROFILE);
            put(out, t.rolePreset(pool.roleOf(account)), live, ConfigLayer.ROLE_PRESET);
        }
        if (group != null) {
            // The group schedule comes after the pool profile and role preset. An active group
            // block beats them, though the group profile does not.
            put(out, scheduleValues(t, group.schedule(), minute), live, ConfigLayer.GROUP_SCHEDULE);
        }
        if (pool != null) {
            put(out, scheduleValues(t, pool.schedule(), minute), live, ConfigLayer.POOL_SCHEDULE);
            if (pool.anchor() != null) {
                put(out, Collections.<String, Object>singletonMap("volatile.anchor", pool.anchor()), live,
                        ConfigLayer.ANCHOR);
            }
        }
        // seat gathers only this seat's own overrides. The main-quest switch and its exemptions
        // ignore values from profiles, schedules and presets.
        Map<String, Object> seat = new LinkedHashMap<>();
        Map<String, Object> accountOverrides = overrideValues(t, account);
        put(out, accountOverrides, live, ConfigLayer.ACCOUNT_OVERRIDE);
        seat.putAll(accountOverrides);
        // When the character key equals the account id, the character layer is skipped so the same
        // overrides do not land twice.
        if (character != null && !character.equals(account)) {
            Map<String, Object> characterOverrides = overrideValues(t, character);
            put(out, characterOverrides, live, ConfigLayer.CHARACTER_OVERRIDE);
            seat.putAll(characterOverrides);
        }
        // Only a Boolean TRUE turns this on. Any other value, such as the string "true", leaves
        // the jobs alone.
        if (Boolean.TRUE.equals(seat.get("volatile.mainQuest"))) {
            Map<String, Object> off = new LinkedHashMap<>();
            for (String key : MAIN_QUEST_SUPPRESSED) {
                // A job the seat overrides itself, to any value, keeps that override.
                if (!seat.containsKey(key)) off.put(key, Boolean.FALSE);
            }
            put(out, off, live, ConfigLayer.MAIN_QUEST);
        }
        return out;
    }

    private static void put(Map<String, EffectiveValue> out, Map<String, Object> values,
                            Map<String, Object> live, ConfigLayer layer) {
        // A null map adds nothing.
        if (values == null) return;
        for (Map.Entry<String, Object> e : values.entrySet()) {
            // A later layer replaces the whole entry, so the winning layer and the in-game flag
            // always describe the last value set.
            boolean inGame = live.containsKey(e.getKey()) && ConfigMaps.sameValue(live.get(e.getKey()), e.getValue());
            out.put(e.getKey(), new EffectiveValue(e.getValue(), layer, inGame));
        }
    }

    private static Map<String, Object> profileValues(TopologySnapshot t, String profileId) {
        ConfigProfile profile = t.profile(profileId);
        // An unknown profile id adds nothing rather than failing.
        return profile == null ? Collections.<String, Object>emptyMap() : profile.values();
    }

    /** Active blocks in list order, a later block winning; a block's values beat its profile's. */
    private static Map<String, Object> scheduleValues(TopologySnapshot t, Schedule schedule, int minute) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (ScheduleBlock block : schedule.blocks()) {
            if (block.activeAt(minute)) {
                // Each block applies whole in list order. With blocks A then B both active, B's
                // profile values beat A's own values as well.
                values.putAll(profileValues(t, block.profileId()));
                values.putAll(block.values());
            }
        }
        return values;
    }

    private static Map<String, Object> overrideValues(TopologySnapshot t, String key) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, OverrideEntry> e : t.overridesOf(key).entrySet()) {
            // value() copies an int[], so these maps never share an array with the stored
            // override.
            values.put(e.getKey(), e.getValue().value());
        }
        return values;
    }

    private static Map<String, Object> valuesOf(Map<String, EffectiveValue> effective) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, EffectiveValue> e : effective.entrySet()) {
            values.put(e.getKey(), e.getValue().value());
        }
        return values;
    }
}
