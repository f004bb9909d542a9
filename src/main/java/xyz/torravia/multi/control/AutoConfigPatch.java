package xyz.torravia.multi.control;

import java.util.Map;

/**
 * A partial config change for one slot. {@code expectedRevision} is the
 * stale-patch guard.
 */
public final class AutoConfigPatch {

    private final String commandId;
    private final int slot;
    private final long expectedRevision;
    private final Map<String, Object> changes;

    private final xyz.torravia.multi.control.CommandOrigin origin;
    private final String reason;

    public AutoConfigPatch(String commandId, int slot, long expectedRevision,
            Map<String, Object> changes) {
        this(commandId, slot, expectedRevision, changes,
                xyz.torravia.multi.control.CommandOrigin.USER, null);
    }

    public AutoConfigPatch(String commandId, int slot, long expectedRevision,
            Map<String, Object> changes,
            xyz.torravia.multi.control.CommandOrigin origin, String reason) {
        this.commandId = xyz.torravia.multi.control.Commands.requireId(commandId);
        this.slot = slot;
        // Compared by the owning service, not here; a mismatch is what REJECTED_STALE_REVISION
        // reports.
        this.expectedRevision = expectedRevision;
        // Rejects empty keys and any value other than Boolean, Integer, String or int[]; int[]
        // values are cloned.
        this.changes = xyz.torravia.multi.control.ConfigValues
                .immutableCopy(changes);
        // Checked after the changes are copied, so a bad change value throws before a null origin
        // does.
        if (origin == null) {
            throw new IllegalArgumentException("origin must not be null");
        }
        // Any AGENT origin makes CommandPolicy require a confirmed re-issue, whatever the changes.
        this.origin = origin;
        this.reason = reason;
    }

    /**
     * Who requested this patch — {@link xyz.torravia.multi.control.CommandOrigin#USER}
     * for the constructor without an origin.
     */
    public xyz.torravia.multi.control.CommandOrigin origin() {
        return origin;
    }

    /** Optional reason; null when unspecified. */
    public String reason() {
        return reason;
    }

    public String commandId() {
        return commandId;
    }

    public int slot() {
        return slot;
    }

    public long expectedRevision() {
        return expectedRevision;
    }

    /** Only the fields being changed; empty map = no-op patch. */
    public Map<String, Object> changes() {
        return changes;
    }
}
