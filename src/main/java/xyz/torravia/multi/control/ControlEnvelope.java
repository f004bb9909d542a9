/*
 * Wraps one control message with its kind, target slot, sequence number, send time and payload,
 * and reports a fixed schema version.
 */
package xyz.torravia.multi.control;

public final class ControlEnvelope {
    public static final int SCHEMA_VERSION = 1;

    private final ControlMessageKind kind;
    private final int slot;
    private final long seq;
    private final long sentAtMs;
    private final Object payload;

    /**
     * A null kind or payload is rejected. Slot, seq and sentAtMs are stored as given, with no
     * range checks.
     */
    public ControlEnvelope(ControlMessageKind kind, int slot, long seq, long sentAtMs, Object payload) {
        if (kind == null) throw new IllegalArgumentException("kind must not be null");
        if (payload == null) throw new IllegalArgumentException("payload must not be null");
        this.kind = kind;
        this.slot = slot;
        this.seq = seq;
        this.sentAtMs = sentAtMs;
        this.payload = payload;
    }

    /**
     * Returns the class constant rather than a stored field, so every envelope reports the same
     * version.
     */
    public int schemaVersion() {
        return SCHEMA_VERSION;
    }

    public ControlMessageKind kind() { return kind; }
    public int slot() { return slot; }
    public long seq() { return seq; }
    public long sentAtMs() { return sentAtMs; }
    public Object payload() { return payload; }
}
