package xyz.torravia.multi.control;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A command targeted at one slot's automation service. Immutable.
 * {@code commandId} is the dedup/audit key; {@code args} are flat strings.
 */
public final class AutoCommand {

    private final String commandId;
    private final int slot;
    private final AutoCommandType type;
    private final Map<String, String> args;

    private final xyz.torravia.multi.control.CommandOrigin origin;
    private final String reason;

    public AutoCommand(String commandId, int slot, AutoCommandType type, Map<String, String> args) {
        this(commandId, slot, type, args,
                xyz.torravia.multi.control.CommandOrigin.USER, null);
    }

    public AutoCommand(String commandId, int slot, AutoCommandType type,
            Map<String, String> args,
            xyz.torravia.multi.control.CommandOrigin origin, String reason) {
        // Checked before the id and origin, so a null type is the error reported when several
        // arguments are bad.
        if (type == null) throw new IllegalArgumentException("type must not be null");
        this.commandId = xyz.torravia.multi.control.Commands.requireId(commandId);
        this.slot = slot;
        this.type = type;
        // The copy keeps the caller's later edits out and preserves argument order; null or empty
        // args share one empty map.
        this.args = (args == null || args.isEmpty())
                ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new LinkedHashMap<>(args));
        if (origin == null) {
            throw new IllegalArgumentException("origin must not be null");
        }
        this.origin = origin;
        // Stored as given; null is allowed.
        this.reason = reason;
    }

    /**
     * Who requested this command — {@link xyz.torravia.multi.control.CommandOrigin#USER}
     * for the constructor without an origin.
     */
    public xyz.torravia.multi.control.CommandOrigin origin() {
        return origin;
    }

    /** Optional reason; null when unspecified. */
    public String reason() {
        return reason;
    }

    /** Dedup + audit key. */
    public String commandId() {
        return commandId;
    }

    public int slot() {
        return slot;
    }

    public AutoCommandType type() {
        return type;
    }

    /** Flat string args; empty, not null. */
    public Map<String, String> args() {
        return args;
    }

    public String arg(String name) {
        // Returns null both for a missing name and for a key mapped to null.
        return args.get(name);
    }
}
