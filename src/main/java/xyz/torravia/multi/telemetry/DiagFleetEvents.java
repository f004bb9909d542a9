package xyz.torravia.multi.telemetry;

import java.util.Arrays;

import xyz.torravia.multi.control.FleetEvent;

/**
 * The per-slot fleet-event ring: a bounded, newest-wins record of the most
 * recent allowlisted FleetEvents per client slot, joined at render into the
 * {@code fleetEvents=} diag field ({@code <name>:<outcome>;} newest-last, capped
 * at {@link DiagHostFields#MAX_FLEET_EVENTS}).
 *
 * <p>Events are routed here by {@code event.effectiveSlot()}; the diag render
 * re-applies the {@link DiagHostFields#FLEET_EVENT_NAMES} allowlist at send
 * time. A flood of events on one slot cannot displace another slot's entries.</p>
 *
 * <p>Slot-indexed arrays — slots are 1..N, slot 0 is "not in game" and is never
 * recorded. Thread-safe: all ring access synchronizes on one lock.</p>
 */
public final class DiagFleetEvents {
    /** The per-slot ring capacity. */
    public static final int MAX_ENTRIES = DiagHostFields.MAX_FLEET_EVENTS;

    private final String[][] entries;
    private final int[] head;
    private final int[] size;
    private final Object lock = new Object();

    /**
     * @param sessionCount the highest client slot tracked
     */
    public DiagFleetEvents(int sessionCount) {
        if (sessionCount < 1) {
            throw new IllegalArgumentException("sessionCount must be >= 1, got " + sessionCount);
        }
        // Row 0 exists but is never written, so a slot number indexes its row directly; with 36
        // sessions there are 37 rows of 50 entries.
        entries = new String[sessionCount + 1][MAX_ENTRIES];
        head = new int[sessionCount + 1];
        size = new int[sessionCount + 1];
    }

    /**
     * Records one fleet event into its slot's ring (newest-wins). Non-allowlisted
     * names are dropped here. Slot 0 / out-of-range slots are ignored (not in
     * game).
     */
    public void record(FleetEvent event) {
        if (event == null) return;
        String name = event.name();
        if (!DiagHostFields.isFleetEventName(name)) {
            return;
        }
        // The allowlist check runs before the slot check; an allowlisted event with slot 0 is
        // still dropped below.
        String entry = name + ":" + event.outcome();
        int slot = event.effectiveSlot();
        if (slot < 1 || slot >= entries.length) return;
        synchronized (lock) {
            int count = size[slot];
            // When full, the new entry replaces the oldest and head advances, so the ring stays at
            // MAX_ENTRIES and keeps newest-last order.
            if (count == MAX_ENTRIES) {
                entries[slot][head[slot]] = entry; // overwrite the oldest
                head[slot] = (head[slot] + 1) % MAX_ENTRIES;
            } else {
                // While not full, entries append after the last one; head stays 0 until the first
                // overwrite.
                entries[slot][(head[slot] + count) % MAX_ENTRIES] = entry;
                size[slot] = count + 1;
            }
        }
    }

    /**
     * The render side: the slot's recent events joined newest-last as
     * {@code name:outcome;} (the exact {@code fleetEvents=} body value), or
     * {@code ""} when the slot has no recorded events.
     */
    public String recent(int slot) {
        if (slot < 1 || slot >= entries.length) return "";
        synchronized (lock) {
            int count = size[slot];
            if (count == 0) return "";
            // The capacity of 32 chars per entry is only a sizing hint; longer entries just grow
            // the builder.
            StringBuilder out = new StringBuilder(count * 32);
            for (int i = 0; i < count; i++) {
                // Reading from head onward yields oldest first, so the newest entry is last and
                // every entry ends with ';'.
                out.append(entries[slot][(head[slot] + i) % MAX_ENTRIES]).append(';');
            }
            return out.toString();
        }
    }

    /**
     * Clears a slot's ring. Out-of-range slots are ignored.
     */
    public void reset(int slot) {
        if (slot < 1 || slot >= entries.length) return;
        synchronized (lock) {
            // Nulling the slots is not required for correctness, since size 0 hides them, but it
            // drops references to old strings.
            Arrays.fill(entries[slot], null);
            head[slot] = 0;
            size[slot] = 0;
        }
    }
}
