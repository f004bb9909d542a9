package xyz.torravia.multi.fleet;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import xyz.torravia.multi.control.AutoCommand;
import xyz.torravia.multi.control.AutoConfigState;
import xyz.torravia.multi.control.CommandOrigin;
import xyz.torravia.multi.control.FleetEvent;
import xyz.torravia.multi.control.FleetModel;
import xyz.torravia.multi.control.LoginState;
import xyz.torravia.multi.control.SessionHostKernel;

/**
 * Advances time-of-day schedules for every assigned account.
 *
 * <p>Schedules live on the {@link FleetGroup} and the {@link FleetPool}. Every tick this runner
 * walks all of them, detects which blocks flipped state, and — only when something actually
 * changed — pushes the effective config patch and dispatches any commands the block declares on
 * entry/exit.
 *
 * <p>The only state is the map of block active-states, held in a plain field. On the first tick
 * after start the map is empty, so nothing happens — the runner learns each block's current state
 * but doesn't dispatch anything. On the next tick the map remembers those states, and transitions
 * fire as usual. Blocks that are removed just drop their recorded state.
 */
public final class ScheduleRunner {

    private final FleetTopology topology;
    private final HostAutoCharSettingsStore store;
    private final FleetSlots slots;
    private final FleetModel model;
    private final SessionHostKernel kernel;
    private final FleetEventSink sink;
    private final ZoneId zone;

    /** Active state last seen per block, keyed {@code "g:<group>:<block>"} / {@code "p:<pool>:<block>"}. */
    private final Map<String, Boolean> active = new HashMap<>();

    public ScheduleRunner(FleetTopology topology, HostAutoCharSettingsStore store, FleetSlots slots,
                          FleetModel model, SessionHostKernel kernel, FleetEventSink sink, ZoneId zone) {
        if (topology == null || store == null || slots == null || model == null
                || kernel == null || sink == null || zone == null) {
            throw new IllegalArgumentException("all collaborators are required");
        }
        this.topology = topology;
        this.store = store;
        this.slots = slots;
        this.model = model;
        this.kernel = kernel;
        this.sink = sink;
        this.zone = zone;
    }

    /** Everything edge-blocks told us to do this tick, per slot. */
    private static final class SlotChange {
        final List<String> labels = new ArrayList<>();
        final List<ScheduleCommand> commands = new ArrayList<>();
        final List<String> commandLabels = new ArrayList<>();
    }

    public void tick(long nowMs) {
        int minute = Schedule.minuteOfDay(nowMs, zone);
        TopologySnapshot topo = topology.snapshot();
        // Aggregate across owners so one slot gets a single config push per tick even when its
        // group and its pool both have a block starting at the same minute.
        Map<Integer, SlotChange> changes = new LinkedHashMap<>();
        // Collects every block key visited this tick, including blocks with no edge, so the
        // retainAll below only drops state for blocks that are gone.
        Set<String> seen = new HashSet<>();

        for (FleetGroup group : topo.groups()) {
            // The group's commands fan out to every slot in every one of its pools.
            List<Integer> groupSlots = new ArrayList<>();
            for (String poolId : group.poolIds()) {
                groupSlots.addAll(slotsOf(topo.pool(poolId)));
            }
            scan("g:" + group.id(), group.schedule(), minute, groupSlots, changes, seen);
        }
        for (FleetPool pool : topo.pools()) {
            scan("p:" + pool.id(), pool.schedule(), minute, slotsOf(pool), changes, seen);
        }
        // Runs after both scans. A block removed and later re-added under the same id counts as a
        // first observation again, so that return fires nothing.
        active.keySet().retainAll(seen);    // Forget blocks that no longer exist.

        // Applying happens only after all owners are scanned. A slot whose group and pool both
        // flipped gets one patch push, and insertion order puts group edges before pool edges.
        for (Map.Entry<Integer, SlotChange> e : changes.entrySet()) {
            apply(e.getKey(), e.getValue(), nowMs);
        }
    }

    /** Detects edge transitions in one owner's schedule and charges them to {@code ownerSlots}. */
    private void scan(String owner, Schedule schedule, int minute, List<Integer> ownerSlots,
                      Map<Integer, SlotChange> changes, Set<String> seen) {
        for (ScheduleBlock block : schedule.blocks()) {
            String key = owner + ":" + block.id();
            seen.add(key);
            boolean now = block.activeAt(minute);
            // The new state is stored even when there is no edge, so the next tick compares
            // against this tick rather than the last edge.
            Boolean before = active.put(key, now);
            // Only a real edge asks for work; the first observation after start asks for nothing.
            if (before == null || before == now) continue;

            List<ScheduleCommand> commands = now ? block.onStart() : block.onEnd();
            String label = (now ? "bắt đầu " : "kết thúc ") + "\"" + block.label() + "\"";
            // If the owner has no live slots, the edge is still consumed here and is never
            // replayed later.
            for (Integer slot : ownerSlots) {
                SlotChange c = changes.get(slot);
                if (c == null) {
                    c = new SlotChange();
                    changes.put(slot, c);
                }
                // One summary entry per block edge.
                c.labels.add(label);
                for (ScheduleCommand cmd : commands) {
                    c.commands.add(cmd);
                    // commandLabels runs parallel to commands: index i holds the label of the edge
                    // that produced command i. apply() reads both lists by the same index.
                    c.commandLabels.add(label);
                }
            }
        }
    }

    private List<Integer> slotsOf(FleetPool pool) {
        List<Integer> out = new ArrayList<>(6);
        if (pool == null) return out;
        for (PoolSlot seat : pool.slots()) {
            int slot = slots.slotOf(seat.accountId());
            // A result of 0 is treated as "no slot" and skipped.
            if (slot != 0) out.add(slot);
        }
        return out;
    }

    private void apply(int slot, SlotChange change, long nowMs) {
        AutoConfigState state = model.configState(slot);
        // A slot that is not open, not in game, or has no config state loses this tick's patch and
        // commands. Its edges are already recorded, so they don't fire when the slot returns.
        if (state == null || !kernel.isOpen(slot) || model.snapshot(slot).loginState() != LoginState.IN_GAME) {
            return;
        }
        String labels = String.join(", ", change.labels);

        PatchPlan plan = store.effectivePatch(slot, state, CommandOrigin.SCHEDULE, "Lịch " + labels, nowMs);
        if (plan.blocked()) {
            // Holds the first blocking issue's message. It stays empty if none of the issues
            // blocks.
            String why = "";
            for (ValidationIssue i : plan.issues()) {
                if (i.blocksApply()) {
                    why = i.message();
                    break;
                }
            }
            record(nowMs, slot, null, "Lịch " + labels + ": không áp cấu hình vì " + why);
        } else if (plan.patch() != null) {
            try {
                kernel.submit(plan.patch());
                record(nowMs, slot, plan.patch().commandId(),
                        "Lịch " + labels + ": áp " + plan.patch().changes().size() + " thiết lập");
            } catch (RuntimeException e) {
                record(nowMs, slot, null, "Lịch " + labels + ": không gửi được cấu hình ("
                        + e.getClass().getSimpleName() + ")");
            }
        }

        // Commands are dispatched whether the patch was pushed, blocked or failed.
        for (int i = 0; i < change.commands.size(); i++) {
            ScheduleCommand cmd = change.commands.get(i);
            String label = change.commandLabels.get(i);
            // A fresh id per command per slot, so one block edge fanned out to several slots
            // yields distinct command ids.
            AutoCommand command = new AutoCommand(
                    UUID.randomUUID().toString(),
                    slot,
                    cmd.type(),
                    cmd.args(),
                    CommandOrigin.SCHEDULE,
                    "Lịch " + label);
            // A failed submit is recorded and the loop continues, so one failure doesn't stop the
            // remaining commands or slots.
            try {
                kernel.submit(command);
                record(nowMs, slot, command.commandId(), "Lịch " + label + ": " + describe(cmd));
            } catch (RuntimeException e) {
                record(nowMs, slot, null, "Lịch " + label + ": không gửi được lệnh "
                        + describe(cmd) + " (" + e.getClass().getSimpleName() + ")");
            }
        }
    }

    private static String describe(ScheduleCommand cmd) {
        return RuleAction.command(cmd.type(), cmd.args()).describe();
    }

    private void record(long nowMs, int slot, String commandId, String summary) {
        sink.record(new FleetEvent(UUID.randomUUID().toString(), nowMs, slot,
                FleetEvent.Kind.SCHEDULE, CommandOrigin.SCHEDULE, commandId, summary));
    }
}
