/*
 * Immutable definition of a reactive rule: one trigger, one or more actions, a reason template and
 * a cooldown, plus enabled and locked flags. The constructor fills defaults, with name falling
 * back to id and reason falling back to name. It copies the actions list, so later changes to the
 * caller's list do not reach the rule. withEnabled returns a changed copy rather than mutating,
 * and defaults() builds the starter rules that ReactiveRuleEngine evaluates per slot.
 */
package xyz.torravia.multi.fleet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import xyz.torravia.multi.control.AlertCause;
import xyz.torravia.multi.control.AutoCommandType;

public final class ReactiveRule {

    /**
     * 5 * 60 * 1000 = 300000 ms, or five minutes.
     */
    public static final long DEFAULT_COOLDOWN_MS = 5L * 60L * 1000L;

    private final String id;
    private final String name;
    private final boolean enabled;
    private final boolean locked;
    private final RuleTrigger trigger;
    private final List<RuleAction> actions;
    private final String reason;
    /**
     * Minimum gap between two firings of this rule on one slot, enforced by
     * ReactiveRuleEngine.fire. Zero never throttles as long as the clock does not run backwards.
     */
    private final long cooldownMs;

    public ReactiveRule(String id, String name, boolean enabled, boolean locked,
                        RuleTrigger trigger, List<RuleAction> actions,
                        String reason, long cooldownMs) {
        if (id == null || id.isEmpty()) {
            throw new IllegalArgumentException("rule id must be non-empty");
        }
        if (trigger == null || actions == null || actions.isEmpty()) {
            throw new IllegalArgumentException("a rule needs a trigger and at least one action: " + id);
        }
        // Zero is accepted; only a negative cooldown is refused.
        if (cooldownMs < 0) {
            throw new IllegalArgumentException("cooldownMs must not be negative");
        }
        this.id = id;
        this.name = name == null ? id : name;
        this.enabled = enabled;
        this.locked = locked;
        this.trigger = trigger;
        this.actions = Collections.unmodifiableList(new ArrayList<>(actions));
        // A null or empty reason falls back to the name, which has itself already fallen back to
        // the non-empty id, so reason is never null.
        this.reason = reason == null || reason.isEmpty() ? this.name : reason;
        this.cooldownMs = cooldownMs;
    }

    public String id() { return id; }
    public String name() { return name; }
    public boolean enabled() { return enabled; }
    public boolean locked() { return locked; }
    public RuleTrigger trigger() { return trigger; }
    public List<RuleAction> actions() { return actions; }
    public String reason() { return reason; }
    public long cooldownMs() { return cooldownMs; }

    /**
     * Returns this when the flag already matches, so a no-op toggle allocates nothing.
     */
    public ReactiveRule withEnabled(boolean value) {
        return value == enabled
                ? this
                : new ReactiveRule(id, name, value, locked, trigger, actions, reason, cooldownMs);
    }

    /**
     * The starter set: bag full goes home and sells, repeated death pauses the bot,
     * and a dropped connection is re-dialled. Only the reconnect rule is locked.
     */
    public static List<ReactiveRule> defaults() {
        List<ReactiveRule> rules = new ArrayList<>(3);

        // The {bagFree} placeholder in the reason is replaced by ReactiveRuleEngine.expand with
        // the snapshot's free bag slots. The actions run in list order: go to the village first,
        // then sell.
        rules.add(new ReactiveRule("bag-full", "Túi gần đầy", true, false,
                RuleTrigger.alert(AlertCause.BAG_NEARLY_FULL),
                Arrays.asList(
                        RuleAction.command(AutoCommandType.GO_VILLAGE),
                        RuleAction.command(AutoCommandType.SELL_TRASH_NOW)),
                "Túi còn {bagFree} ô", DEFAULT_COOLDOWN_MS));

        rules.add(new ReactiveRule("death-loop", "Chết liên tục", true, false,
                RuleTrigger.alert(AlertCause.DEATH_LOOP),
                Collections.singletonList(RuleAction.command(AutoCommandType.PAUSE_AUTO)),
                "Chết liên tục", DEFAULT_COOLDOWN_MS));

        rules.add(new ReactiveRule("disconnected", "Mất kết nối", true, true,
                RuleTrigger.alert(AlertCause.DISCONNECTED),
                Collections.<RuleAction>singletonList(RuleAction.reconnect()),
                "Mất kết nối", DEFAULT_COOLDOWN_MS));

        // The list is unmodifiable; changing the starter set means building a new list, for
        // example with withEnabled copies.
        return Collections.unmodifiableList(rules);
    }
}
