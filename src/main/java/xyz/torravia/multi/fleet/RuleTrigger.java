/*
 * Condition side of a reactive rule: either an alert cause to match, or a metric compared against
 * a threshold on a telemetry snapshot. matches evaluates only snapshot triggers, and only when the
 * session is in game and value() can compute the metric. In every other case it returns false, so
 * neither an alert trigger nor a missing number can fire a metric rule.
 */
package xyz.torravia.multi.fleet;

import xyz.torravia.multi.control.AlertCause;
import xyz.torravia.multi.control.LoginState;
import xyz.torravia.multi.control.SessionTelemetrySnapshot;

public final class RuleTrigger {

    /**
     * Returned by value() when the metric cannot be computed from the snapshot.
     */
    private static final int UNKNOWN = Integer.MIN_VALUE;

    public enum Kind {
        /** A discrete event: the {@link AlertCause} itself is the condition. */
        ALERT,
        /** A continuous scalar read off the latest snapshot, compared to a threshold. */
        SNAPSHOT
    }

    public enum Metric {
        BAG_FREE_SLOTS,
        HP_PERCENT,
        MP_PERCENT,
        DIALOG_WAIT_SECONDS
    }

    public enum Comparison {
        AT_MOST,
        AT_LEAST
    }

    private final Kind kind;
    private final AlertCause cause;
    private final Metric metric;
    private final Comparison comparison;
    private final int threshold;

    private RuleTrigger(Kind kind, AlertCause cause, Metric metric, Comparison comparison, int threshold) {
        this.kind = kind;
        this.cause = cause;
        this.metric = metric;
        this.comparison = comparison;
        this.threshold = threshold;
    }

    public static RuleTrigger alert(AlertCause cause) {
        if (cause == null) {
            throw new IllegalArgumentException("cause must not be null");
        }
        // Alert triggers leave metric and comparison null and threshold at 0.
        return new RuleTrigger(Kind.ALERT, cause, null, null, 0);
    }

    public static RuleTrigger snapshot(Metric metric, Comparison comparison, int threshold) {
        if (metric == null || comparison == null) {
            throw new IllegalArgumentException("metric and comparison must not be null");
        }
        return new RuleTrigger(Kind.SNAPSHOT, null, metric, comparison, threshold);
    }

    public Kind kind() { return kind; }
    public AlertCause cause() { return cause; }
    public Metric metric() { return metric; }
    public Comparison comparison() { return comparison; }
    public int threshold() { return threshold; }

    public boolean matches(SessionTelemetrySnapshot s) {
        if (kind != Kind.SNAPSHOT) return false;
        if (s.loginState() != LoginState.IN_GAME) return false; // stale scalars mean nothing
        int v = value(metric, s);
        if (v == UNKNOWN) return false; // never infer a number we were not given
        // Both comparisons include the threshold: BAG_FREE_SLOTS AT_MOST 2 matches at 2 free slots
        // and not at 3.
        return comparison == Comparison.AT_MOST ? v <= threshold : v >= threshold;
    }

    /**
     * Percentages multiply as long so hp * 100 cannot overflow int, and the result is truncated:
     * hp 333 of maxHp 1000 gives 33. A zero bag capacity or maximum gives UNKNOWN instead of a
     * division by zero. Dialog wait seconds are passed through unchecked.
     */
    static int value(Metric metric, SessionTelemetrySnapshot s) {
        switch (metric) {
            case BAG_FREE_SLOTS:
                return s.bagCapacity() > 0 ? s.bagFreeSlots() : UNKNOWN;
            case HP_PERCENT:
                return s.maxHp() > 0 ? (int) (s.hp() * 100L / s.maxHp()) : UNKNOWN;
            case MP_PERCENT:
                return s.maxMp() > 0 ? (int) (s.mp() * 100L / s.maxMp()) : UNKNOWN;
            case DIALOG_WAIT_SECONDS:
                return s.openDialogWaitSeconds();
            default:
                return UNKNOWN;
        }
    }
}
