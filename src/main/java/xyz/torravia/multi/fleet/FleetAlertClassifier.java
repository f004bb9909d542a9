/*
 * Turns each slot's telemetry snapshot and signals into alert causes, and reports only the moments
 * a cause is raised or resolved. evaluate finds or creates the slot's SlotState and updates its
 * zone-change and leader-mismatch timers. It then checks every AlertCause in declaration order: a
 * non-null detail string raises the cause, and a null one resolves an active cause. evaluate,
 * active and forget share the per-slot map and are synchronized on the classifier. The static
 * helpers sort causes into rescue and sound categories and order events by urgency.
 */
package xyz.torravia.multi.fleet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.LongSupplier;

import xyz.torravia.multi.control.AlertCause;
import xyz.torravia.multi.control.AlertEvent;
import xyz.torravia.multi.control.AutoActivity;
import xyz.torravia.multi.control.LoginState;
import xyz.torravia.multi.control.SessionTelemetrySnapshot;

/**
 * Evaluator for all fleet warning causes.
 *
 * <p>The classifier owns short-lived time state (raise timestamps, sustained
 * zone/leader windows). Time is read from the supplied clock.</p>
 */
public final class FleetAlertClassifier {

    /** Bag free-slot threshold for {@link AlertCause#BAG_NEARLY_FULL}: free <= 2. */
    public static final int BAG_FREE_CELLS_MAX = 2;

    /** Duration for {@link AlertCause#LEADER_ZONE_MISMATCH}. */
    public static final long LEADER_MISMATCH_MS = 30_000L;

    /** Failed reconnect attempts before {@link AlertCause#DISCONNECTED}. */
    public static final int FAILED_RECONNECTS_MAX = 3;

    /** Deaths within {@link #DEATH_WINDOW_MS} for {@link AlertCause#DEATH_LOOP}. */
    public static final int DEATHS_FOR_LOOP = 3;

    /** Death-loop rolling window in milliseconds. */
    public static final long DEATH_WINDOW_MS = 120_000L;

    /** Open-dialog wait threshold for {@link AlertCause#DIALOG_STUCK}. */
    public static final int DIALOG_STUCK_SECONDS = 15;

    /** Slot-expiry warning window: 15 minutes. */
    public static final long EXPIRY_WARNING_MS = 15L * 60L * 1000L;

    /** How long an unexpected zone change stays flagged. */
    public static final long ZONE_CHANGE_HOLD_MS = 30_000L;

    /**
     * Cached once; SlotState.active is indexed by ordinal and sized from this array, so both
     * always cover the same causes.
     */
    private static final AlertCause[] CAUSES = AlertCause.values();

    private final LongSupplier clock;
    /**
     * Keyed by slot number. An entry is created by the first evaluate for that slot and is removed
     * only by forget.
     */
    private final Map<Integer, SlotState> slots = new HashMap<>();

    public FleetAlertClassifier(LongSupplier clock) {
        this.clock = clock;
    }

    /**
     * Evaluate one slot. The returned list contains only edge events; active
     * causes whose condition did not change are omitted.
     */
    public synchronized List<AlertEvent> evaluate(int slot,
                                                  SessionTelemetrySnapshot snapshot,
                                                  AlertSignals signals) {
        // The clock is read once, so every timer and cause in one call sees the same timestamp.
        long now = clock.getAsLong();
        SlotState state = slots.get(slot);
        if (state == null) {
            state = new SlotState();
            slots.put(slot, state);
        }
        boolean inGame = snapshot.loginState() == LoginState.IN_GAME;
        // Both trackers run before the cause loop because ZONE_CHANGED_BY_SERVER and
        // LEADER_ZONE_MISMATCH read the fields they set on this call.
        trackZone(state, snapshot, signals, inGame, now);
        trackLeader(state, snapshot, signals, inGame, now);

        List<AlertEvent> changes = null;
        for (AlertCause cause : CAUSES) {
            String detail = detail(cause, state, snapshot, signals, inGame, now);
            AlertEvent current = state.active[cause.ordinal()];
            // A raise gets the cause's default tier and a resolved time of 0. The id is built from
            // slot and cause, so a cause raised again after clearing reuses the same id. A detail
            // that changes while active, such as free slots dropping from 2 to 1, emits nothing
            // and the stored detail keeps its first text.
            if (detail != null && current == null) {
                AlertEvent raised = new AlertEvent(alertId(slot, cause), slot,
                        cause.defaultTier(), cause, now, 0L, detail);
                state.active[cause.ordinal()] = raised;
                changes = add(changes, raised);
            } else if (detail == null && current != null) {
                state.active[cause.ordinal()] = null;
                // The resolved time is clamped above the raise time. For example, raised at 5000
                // and resolved with now 5000 gives 5001, so the two times never match even if the
                // clock stalls or runs back.
                changes = add(changes, new AlertEvent(current.alertId(), slot,
                        current.tier(), cause, current.raisedAtMs(),
                        Math.max(now, current.raisedAtMs() + 1L), current.detail()));
            }
        }
        // The list stays null until the first change, so a call with no transitions returns the
        // shared empty list and allocates nothing.
        return changes == null ? Collections.emptyList() : changes;
    }

    /** Active causes across all slots, most urgent first. */
    public synchronized List<AlertEvent> active() {
        List<AlertEvent> all = new ArrayList<>();
        for (SlotState state : slots.values()) {
            for (AlertEvent event : state.active) {
                if (event != null) all.add(event);
            }
        }
        // A fresh list is built and sorted on each call, so callers may keep or change it.
        all.sort(FleetAlertClassifier::compareUrgency);
        return all;
    }

    /** Close and clear all active causes for a slot, returning resolved events. */
    public synchronized List<AlertEvent> forget(int slot) {
        // Removing the state first means the next evaluate for this slot starts from zero fields,
        // with wasInGame false, so its first snapshot cannot raise a zone change.
        SlotState state = slots.remove(slot);
        if (state == null) return Collections.emptyList();
        long now = clock.getAsLong();
        List<AlertEvent> cleared = null;
        for (AlertEvent current : state.active) {
            if (current != null) {
                cleared = add(cleared, new AlertEvent(current.alertId(), slot,
                        current.tier(), current.cause(), current.raisedAtMs(),
                        Math.max(now, current.raisedAtMs() + 1L), current.detail()));
            }
        }
        return cleared == null ? Collections.emptyList() : cleared;
    }

    public static String alertId(int slot, AlertCause cause) {
        // For example, slot 3 and BAG_NEARLY_FULL give "slot3:BAG_NEARLY_FULL".
        return "slot" + slot + ":" + cause.name();
    }

    /** True when the alert represents an indication that needs rescue. */
    public static boolean isRescueIncident(AlertEvent event) {
        return event != null && isRescueIncident(event.cause());
    }

    /** True for every cause that means the slot may need human intervention. */
    public static boolean isRescueIncident(AlertCause cause) {
        return cause != null && cause.isRescueIncident();
    }

    /** True only for incidents that normal automation cannot resolve by itself. */
    public static boolean isBlockingRescue(AlertEvent event) {
        return event != null && isBlockingRescue(event.cause());
    }

    /** True only for incidents that normal automation cannot resolve by itself. */
    public static boolean isBlockingRescue(AlertCause cause) {
        return cause != null && cause.isBlockingRescue();
    }

    /** True for an active rescue incident of tier 2 or higher. */
    public static boolean shouldPlayCriticalSound(AlertEvent event) {
        // Uses the event's own tier; events built by evaluate carry the cause's default tier.
        return event != null && event.active()
                && isRescueIncident(event.cause()) && event.tier() >= 2;
    }

    /** Cause-only equivalent based on the cause's default tier. */
    public static boolean shouldPlayCriticalSound(AlertCause cause) {
        return isRescueIncident(cause) && cause.defaultTier() >= 2;
    }

    /** True when an active farming loop should consume usable resources. */
    public static boolean isActiveFarmingActivity(AutoActivity activity) {
        // Null, IDLE and PAUSED give false; every other activity counts as farming.
        return activity != null && activity != AutoActivity.IDLE
                && activity != AutoActivity.PAUSED;
    }

    /** Compare by tier desc, then age asc, then slot asc, then cause. */
    public static int compareUrgency(AlertEvent a, AlertEvent b) {
        // A tier 3 event sorts before a tier 2 event. At equal tiers the older raise time comes
        // first, then the lower slot, then the earlier cause ordinal.
        if (a.tier() != b.tier()) return Integer.compare(b.tier(), a.tier());
        if (a.raisedAtMs() != b.raisedAtMs()) return Long.compare(a.raisedAtMs(), b.raisedAtMs());
        if (a.slot() != b.slot()) return Integer.compare(a.slot(), b.slot());
        return Integer.compare(a.cause().ordinal(), b.cause().ordinal());
    }

    private static List<AlertEvent> add(List<AlertEvent> list, AlertEvent event) {
        // Allocates on first use with room for two events.
        List<AlertEvent> out = list == null ? new ArrayList<>(2) : list;
        out.add(event);
        return out;
    }

    private static void trackZone(SlotState state, SessionTelemetrySnapshot s,
                                  AlertSignals signals, boolean inGame, long now) {
        // A change is flagged only if this snapshot and the previous one were both in game, the
        // map stayed the same, the zone differs, and the expected-change window has ended. A map
        // change never flags. Each qualifying change restarts the hold: a change seen at 10000
        // stays flagged until 40000.
        if (inGame && state.wasInGame
                && s.mapId() == state.lastMapId
                && s.zoneId() != state.lastZoneId
                && now >= signals.zoneChangeExpectedUntilMs()) {
            state.zoneAlertUntilMs = now + ZONE_CHANGE_HOLD_MS;
        }
        // Leaving the game drops any hold at once.
        if (!inGame) state.zoneAlertUntilMs = 0L;
        // The previous values are stored even when not in game, so the next comparison is always
        // against the immediately preceding snapshot.
        state.wasInGame = inGame;
        state.lastMapId = s.mapId();
        state.lastZoneId = s.zoneId();
    }

    private static void trackLeader(SlotState state, SessionTelemetrySnapshot s,
                                    AlertSignals signals, boolean inGame, long now) {
        int leaderZone = signals.leaderZoneId();
        // An empty leader name or a negative leader zone counts as no mismatch.
        boolean mismatch = inGame
                && !s.partyLeaderName().isEmpty()
                && leaderZone >= 0
                && leaderZone != s.zoneId();
        // Any call without a mismatch restarts the window. While the mismatch lasts, the first
        // timestamp is kept.
        if (!mismatch) {
            state.leaderMismatchSinceMs = 0L;
        } else if (state.leaderMismatchSinceMs == 0L) {
            state.leaderMismatchSinceMs = now;
        }
    }

    private static String detail(AlertCause cause, SlotState state,
                                 SessionTelemetrySnapshot s, AlertSignals signals,
                                 boolean inGame, long now) {
        // Food and potion alerts apply only while in game with a farming activity.
        boolean activeFarming = inGame && isActiveFarmingActivity(s.autoActivity());
        switch (cause) {
            case DISCONNECTED:
                // A revoked token raises DISCONNECTED whatever the reconnect count, and it also
                // blocks RECONNECTING, so the two causes are never active together.
                if (signals.tokenRevoked()) return "Mất kết nối: token đăng nhập bị thu hồi";
                return disconnected(signals)
                        ? "Mất kết nối sau 3 lần thử lại"
                        : null;
            case RECONNECTING:
                return s.loginState() == LoginState.RECONNECTING
                        && !disconnected(signals)
                        && !signals.tokenRevoked()
                        ? "Đang kết nối lại" : null;
            case ZONE_CHANGED_BY_SERVER:
                return now < state.zoneAlertUntilMs ? "Máy chủ đã đổi khu" : null;
            case BAG_NEARLY_FULL:
                // A capacity of 0 or less means no bag size is known, so no bag alert is raised
                // even when the free count is low.
                return inGame && s.bagCapacity() > 0
                        && s.bagFreeSlots() <= BAG_FREE_CELLS_MAX
                        ? "Túi còn " + s.bagFreeSlots() + " ô trống" : null;
            case NO_FOOD:
                return activeFarming && signals.foodWanted()
                        && !s.hasActiveFoodBuff()
                        && signals.foodItems() == 0
                        ? "Hết thức ăn" : null;
            case NO_POTION:
                return noPotion(signals, activeFarming);
            case LEADER_ZONE_MISMATCH:
                // The elapsed time must be strictly over 30 seconds: a mismatch first seen at 1000
                // raises on the first evaluate at 31001 or later. The name comes from the current
                // snapshot.
                return state.leaderMismatchSinceMs != 0L
                        && now - state.leaderMismatchSinceMs > LEADER_MISMATCH_MS
                        ? "Khác khu với trưởng nhóm " + s.partyLeaderName() : null;
            case DEATH_LOOP:
                // Counts deaths from two minutes before now. The count appears in the detail only
                // at the moment of raising.
                int deaths = signals.deathsSince(now - DEATH_WINDOW_MS);
                return deaths >= DEATHS_FOR_LOOP
                        ? "Chết " + deaths + " lần trong 2 phút" : null;
            case DIALOG_STUCK:
                // An open captcha suppresses this cause, so only CAPTCHA is reported. The wait
                // must be over 15 seconds, so 16 is the first value that raises.
                return !signals.captcha()
                        && s.openDialogWaitSeconds() > DIALOG_STUCK_SECONDS
                        ? "Hộp thoại mở " + s.openDialogWaitSeconds() + " giây" : null;
            case CAPTCHA:
                return signals.captcha() ? "Cần nhập mã xác nhận" : null;
            case SLOT_EXPIRING:
                long expiresAt = signals.expiresAtMs();
                // No warning is raised when there is no expiry time (0 or less), when the slot is
                // revoked, or when expiry is more than 15 minutes away.
                if (expiresAt <= 0L || signals.revoked()
                        || expiresAt - now > EXPIRY_WARNING_MS) {
                    return null;
                }
                // Minutes round up: 61000 ms left gives (61000 + 59999) / 60000 = 2. Past expiry,
                // the truncating division can go negative, so max clamps it to 0.
                long minutes = Math.max(0L, (expiresAt - now + 59_999L) / 60_000L);
                return "Slot hết hạn sau " + minutes + " phút";
            case SLOT_REVOKED:
                return signals.revoked() ? "Slot đã bị thu hồi" : null;
            case SESSION_CRASHED:
                return signals.crashed() ? "Phiên bị lỗi và đã dừng" : null;
            // Any cause without a case here is never raised, and it is cleared if it was active.
            default:
                return null;
        }
    }

    private static boolean disconnected(AlertSignals signals) {
        return signals.failedReconnects() >= FAILED_RECONNECTS_MAX;
    }

    private static String noPotion(AlertSignals signals, boolean activeFarming) {
        if (!activeFarming) return null;
        // A potion type counts only when it is wanted and its count is exactly zero. When both
        // types are out, they share one message.
        boolean hp = signals.hpPotionsWanted() && signals.hpPotions() == 0;
        boolean mp = signals.mpPotionsWanted() && signals.mpPotions() == 0;
        if (hp && mp) return "Hết thuốc HP và MP";
        if (hp) return "Hết thuốc HP";
        if (mp) return "Hết thuốc MP";
        return null;
    }

    /**
     * Per-slot timers and the open event for each cause, indexed by ordinal. Every field starts at
     * zero, false or null, so 0 means no hold and no running mismatch window.
     */
    private static final class SlotState {
        final AlertEvent[] active = new AlertEvent[CAUSES.length];
        boolean wasInGame;
        int lastMapId;
        int lastZoneId;
        long zoneAlertUntilMs;
        long leaderMismatchSinceMs;
    }
}
