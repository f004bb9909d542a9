package xyz.torravia.multi.fleet;

import java.util.Map;

import xyz.torravia.multi.control.LoginState;
import xyz.torravia.multi.control.SessionTelemetrySnapshot;

/**
 * One in-game instance as the fleet layer sees it: its roster role, its telemetry, and its
 * settings.
 *
 * <p>Exposes both the raw values and a set of convenience accessors ({@code in(key)},
 * {@code level()}, {@code classId()}, {@code bagFree()}).
 */
public final class SlotConfig {

    private final int slot;
    private final PartyRole role;
    private final Map<String, Object> values;
    private final SessionTelemetrySnapshot snapshot;

    public SlotConfig(int slot, PartyRole role, Map<String, Object> values,
                      SessionTelemetrySnapshot snapshot) {
        this.slot = slot;
        this.role = role;
        this.values = ConfigMaps.copy(values);
        this.snapshot = snapshot;
    }

    public int slot() {
        return slot;
    }

    public PartyRole role() {
        return role;
    }

    /** The slot's config values, by key. */
    public Map<String, Object> values() {
        return values;
    }

    /** Latest telemetry for the slot; may be {@code null}. */
    public SessionTelemetrySnapshot snapshot() {
        return snapshot;
    }

    boolean in(String key) {
        // Absent or non-Boolean values are neither in nor off, so !in(key) is not the same as
        // off(key).
        return Boolean.TRUE.equals(values.get(key));
    }

    boolean off(String key) {
        return Boolean.FALSE.equals(values.get(key));
    }

    int[] ints(String key) {
        Object v = values.get(key);
        // Returns the stored array itself, not a copy. Any other type yields a new empty array.
        return v instanceof int[] ? (int[]) v : new int[0];
    }

    int intOr(String key, int fallback) {
        Object v = values.get(key);
        return v instanceof Integer ? ((Integer) v).intValue() : fallback;
    }

    String string(String key) {
        Object v = values.get(key);
        return v instanceof String ? (String) v : null;
    }

    private boolean inGame() {
        return snapshot != null && snapshot.loginState() == LoginState.IN_GAME;
    }

    int classId() {
        // Both classId() and level() return 0 whenever the slot isn't in game or has no snapshot.
        return inGame() ? snapshot.classId() : 0;
    }

    int level() {
        return inGame() ? snapshot.level() : 0;
    }

    int bagFree() {
        // -1 means unknown: not in game, or capacity reported as 0. This keeps it distinct from a
        // full bag, which reads 0.
        return inGame() && snapshot.bagCapacity() > 0 ? snapshot.bagFreeSlots() : -1;
    }

    boolean positionKnown() {
        return inGame();
    }

    /**
     * Precondition: positionKnown(). Without a snapshot, x() and y() throw NullPointerException.
     */
    int x() {
        return snapshot.x();
    }

    int y() {
        return snapshot.y();
    }
}
