/*
 * Turns alerts and telemetry snapshots into rule firings for a session slot. onAlert and evaluate
 * both look up the rules of the group that owns the slot's pool, filter them, and pass each match
 * to fire. fire applies a per-rule, per-slot cooldown and then runs the rule's actions in order.
 * Command actions are submitted to the kernel, reconnect actions go to ReconnectRequests, and each
 * action's outcome is recorded as a FleetEvent.
 */
package xyz.torravia.multi.fleet;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.LongSupplier;

import xyz.torravia.multi.control.AlertEvent;
import xyz.torravia.multi.control.AutoCommand;
import xyz.torravia.multi.control.CommandOrigin;
import xyz.torravia.multi.control.ControlListener;
import xyz.torravia.multi.control.FleetEvent;
import xyz.torravia.multi.control.SessionHostKernel;
import xyz.torravia.multi.control.SessionTelemetrySnapshot;

public final class ReactiveRuleEngine implements ControlListener {

    /** Slots at or above this are ignored by the cooldown table. */
    private static final int MAX_SLOT = 64;

    private final SessionHostKernel kernel;
    private final FleetTopology topology;
    private final FleetSlots slots;
    private final FleetEventSink sink;
    private final LongSupplier clock;
    private final ReconnectRequests reconnects;

    /**
     * Maps a rule id to an array of last firing times indexed by slot, where 0 means never fired.
     * Accessed only inside synchronized(this) in fire. Rules that share an id share one cooldown.
     */
    private final Map<String, long[]> lastFired = new HashMap<>();

    public ReactiveRuleEngine(SessionHostKernel kernel,
                              FleetTopology topology,
                              FleetSlots slots,
                              FleetEventSink sink,
                              LongSupplier clock,
                              ReconnectRequests reconnects) {
        if (kernel == null || topology == null || slots == null || sink == null
                || clock == null || reconnects == null) {
            throw new IllegalArgumentException("all collaborators are required");
        }
        this.kernel = kernel;
        this.topology = topology;
        this.slots = slots;
        this.sink = sink;
        this.clock = clock;
        this.reconnects = reconnects;
    }

    @Override
    public void onAlert(AlertEvent alert) {
        if (!alert.active()) return; // cleared alerts fire nothing
        List<ReactiveRule> rules = rulesOf(alert.slot());
        for (int i = 0; i < rules.size(); i++) {
            ReactiveRule rule = rules.get(i);
            RuleTrigger t = rule.trigger();
            // Only ALERT triggers whose cause equals the alert's cause fire here; SNAPSHOT rules
            // are handled by evaluate.
            if (!rule.enabled() || t.kind() != RuleTrigger.Kind.ALERT
                    || t.cause() != alert.cause()) continue;
            // The snapshot is taken at firing time so that a {bagFree} placeholder in the reason
            // can be filled.
            fire(rule, alert.slot(), alert.detail(), kernel.snapshot(alert.slot()));
        }
    }

    /**
     * Metric rules are not edge triggered - a bag that stays full keeps tripping its
     * rule - so firing is throttled by the cooldown alone.
     */
    public void evaluate(SessionTelemetrySnapshot snapshot) {
        List<ReactiveRule> rules = rulesOf(snapshot.slot());
        for (int i = 0; i < rules.size(); i++) {
            ReactiveRule rule = rules.get(i);
            // matches returns false for alert triggers, so only snapshot rules can fire here.
            if (!rule.enabled() || !rule.trigger().matches(snapshot)) continue;
            // The detail is empty, so a {detail} placeholder expands to nothing for metric
            // firings.
            fire(rule, snapshot.slot(), "", snapshot);
        }
    }

    /**
     * Follows slot to account to pool to group. A missing pool or group yields an empty list, so a
     * slot outside every group fires nothing.
     */
    private List<ReactiveRule> rulesOf(int slot) {
        TopologySnapshot topo = topology.snapshot();
        FleetPool pool = topo.poolOfAccount(slots.accountOf(slot));
        FleetGroup group = pool == null ? null : topo.groupOfPool(pool.id());
        return group == null ? Collections.<ReactiveRule>emptyList() : group.rules();
    }

    private void fire(ReactiveRule rule, int slot, String detail, SessionTelemetrySnapshot snapshot) {
        // Read once and used for both the cooldown check and the event timestamps.
        long now = clock.getAsLong();
        if (slot < 0 || slot >= MAX_SLOT) return;

        synchronized (this) {
            long[] last = lastFired.get(rule.id());
            if (last == null) {
                last = new long[MAX_SLOT];
                lastFired.put(rule.id(), last);
            }
            // With a cooldown of 300000 and a last firing at 1000000, now 1200000 gives a gap of
            // 200000 and is skipped, while now 1300000 gives exactly 300000 and fires.
            if (last[slot] != 0L && now - last[slot] < rule.cooldownMs()) return;
            last[slot] = now == 0L ? 1L : now; // 0 means "never fired"
        }

        // The cooldown slot is claimed before the actions run, so a failing action still uses up
        // the cooldown. The actions run outside the lock, so slow kernel or reconnect calls do not
        // block other firings.
        String reason = expand(rule.reason(), detail, snapshot);
        for (RuleAction action : rule.actions()) {
            act(rule, action, slot, reason, now);
        }
    }

    private void act(ReactiveRule rule, RuleAction action, int slot,
                     String reason, long now) {
        String summary = reason + ": " + action.describe();
        // Stays null for reconnects and is reset to null on failure, so the event only points at a
        // command that was submitted.
        String commandId = null;
        try {
            if (action.kind() == RuleAction.Kind.COMMAND) {
                // Each action gets a fresh random command id, and the expanded reason travels with
                // the command.
                AutoCommand command = new AutoCommand(
                        UUID.randomUUID().toString(), slot, action.type(), action.args(),
                        CommandOrigin.RULE, reason);
                commandId = command.commandId();
                kernel.submit(command);
            } else {
                reconnects.onReconnectRequested(slot);
            }
        } catch (RuntimeException e) {
            // A failing action is recorded and does not stop the actions after it.
            commandId = null;
            // The failure summary names the rule, the action label and only the exception's class
            // name.
            summary = "Quy tắc \"" + rule.name() + "\" không chạy được ("
                    + action.describe() + "): " + e.getClass().getSimpleName();
        }
        // Reached on both the success and the failure paths, stamped with the same now as the
        // cooldown.
        sink.record(new FleetEvent(UUID.randomUUID().toString(), now, slot,
                FleetEvent.Kind.RULE, CommandOrigin.RULE, commandId, summary));
    }

    /**
     * Replaces only {detail} and {bagFree}; other brace text is left as it is. A null detail
     * becomes empty and a null snapshot gives 0, so "Túi còn {bagFree} ô" with 3 free slots
     * becomes "Túi còn 3 ô".
     */
    private static String expand(String template, String detail, SessionTelemetrySnapshot snapshot) {
        String out = template;
        if (out.indexOf('{') < 0) return out;
        out = out.replace("{detail}", detail == null ? "" : detail);
        out = out.replace("{bagFree}",
                Integer.toString(snapshot == null ? 0 : snapshot.bagFreeSlots()));
        return out;
    }
}
