package xyz.torravia.multi.telemetry;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.IntFunction;

/**
 * The host-field source object: holds the session's fixed facts and the
 * client slot, and renders the {@code host=} diag block on each send.
 *
 * <p>{@link #host} is the per-send render: the per-slot {@code fleetEvents=}
 * ring joins on the fleet36 edition only. The facts map is an immutable copy.</p>
 */
public final class DiagHostSource {
    private final int slot;
    private final Map<String, Object> facts;
    private final IntFunction<String> fleetEvents;

    /**
     * @param slot         the client slot
     * @param facts        the session facts (edition, appVersion, os,
     *                     osVersion, env) — raw, grammar-checked at render
     * @param fleetEvents  the per-slot ring reader, or {@code null} when no ring exists
     */
    public DiagHostSource(int slot, Map<String, Object> facts, IntFunction<String> fleetEvents) {
        // Slot 0 is rejected here even though the ring treats it as not in game.
        if (slot < 1) throw new IllegalArgumentException("slot must be >= 1, got " + slot);
        if (facts == null) throw new IllegalArgumentException("facts is required");
        this.slot = slot;
        // The copy keeps later changes to the caller's map from affecting renders.
        this.facts = Collections.unmodifiableMap(new LinkedHashMap<>(facts));
        this.fleetEvents = fleetEvents;
    }

    /**
     * Renders the {@code host=} diag-body block for one send: the facts +
     * the slot + (fleet36 only) the per-slot reliability field, under
     * the given byte budget.
     */
    public String host(int maxBoundedBytes) {
        Map<String, Object> fields = new LinkedHashMap<>(facts.size() + 2);
        fields.putAll(facts);
        // The slot is added after the facts, so it always overrides any slot key present in facts.
        fields.put(DiagHostFields.KEY_SLOT, slot);
        if (fleetEvents != null
                && "fleet36".equals(facts.get(DiagHostFields.KEY_EDITION))) {
            String reliability = fleetEvents.apply(slot);
            if (reliability != null && !reliability.isEmpty()) {
                // An empty ring leaves the key absent instead of passing an empty string that text
                // would reject.
                fields.put(DiagHostFields.KEY_FLEET_EVENTS, reliability);
            }
        }
        return DiagHostFields.render(fields, maxBoundedBytes);
    }
}
