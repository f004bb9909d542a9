/*
 * Builds immutable audit and tracing events, each with an id, timestamp, kind, origin, optional
 * command id and trace/span linkage. Events come either from the public seven-argument
 * constructor, which fills a Builder from the current TraceContext, or from builder(), whose
 * build() fills missing ids and trace fields. Both paths end in the private constructor, which
 * turns blank optional strings into null or defaults and copies attrs into an unmodifiable map.
 * toBuilder copies every field back so an event can be altered and rebuilt.
 */
package xyz.torravia.multi.control;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import xyz.torravia.multi.telemetry.TraceContext;

public final class FleetEvent {
    public static final int SCHEMA_VERSION = 1;

    /**
     * Category of event. Each kind maps to a dotted default name in defaultName.
     */
    public enum Kind {
        COMMAND, PATCH, ALERT, RULE, SCHEDULE, LOGIN, LINK, UI, TOPOLOGY, SESSION, AGENT
    }

    private final int schemaVersion;
    private final String eventId;
    private final long atMs;
    private final String traceId;
    private final String spanId;
    private final String parentSpanId;
    private final Kind kind;
    private final String name;
    private final String level;
    private final String outcome;
    private final long durationMs;
    private final int slot;
    private final String poolId;
    private final String groupId;
    private final CommandOrigin origin;
    private final String reason;
    private final String commandId;
    private final String summary;
    private final Map<String, Object> attrs;

    /**
     * Trace fields come from the ambient TraceContext through defaultBuilder. The Builder goes
     * straight to the private constructor without build(), so no eventId is generated here, and
     * the given id is passed to Commands.requireId as it is.
     */
    public FleetEvent(String eventId,
                      long atMs,
                      int slot,
                      Kind kind,
                      CommandOrigin origin,
                      String commandId,
                      String summary) {
        this(defaultBuilder(eventId, atMs, slot, kind, origin, commandId, summary));
    }

    private FleetEvent(Builder b) {
        // The Builder defaults origin to SYSTEM, so a null origin arrives only when it was set
        // explicitly. Kind has no default and must be set.
        if (b.kind == null || b.origin == null) throw new IllegalArgumentException("kind and origin must not be null");
        this.schemaVersion = b.schemaVersion;
        this.eventId = Commands.requireId(b.eventId);
        this.atMs = b.atMs;
        this.kind = b.kind;
        this.origin = b.origin;
        this.slot = b.slot;
        // A blank optional string is held as null here, while a missing summary becomes an empty
        // string instead.
        this.commandId = b.commandId == null || b.commandId.isEmpty() ? null : b.commandId;
        this.summary = b.summary == null ? "" : b.summary;

        this.traceId = b.traceId;
        this.spanId = b.spanId;
        this.parentSpanId = b.parentSpanId == null || b.parentSpanId.isEmpty() ? null : b.parentSpanId;
        // Name, level and outcome fall back to defaults when blank. For example, kind RULE with no
        // name yields "rule.fire".
        this.name = b.name == null || b.name.isEmpty() ? defaultName(b.kind) : b.name;
        this.level = b.level == null || b.level.isEmpty() ? "INFO" : b.level;
        this.outcome = b.outcome == null || b.outcome.isEmpty() ? "OK" : b.outcome;
        // Negative durations clamp to zero, so -5 becomes 0.
        this.durationMs = Math.max(0L, b.durationMs);
        this.poolId = b.poolId == null || b.poolId.isEmpty() ? null : b.poolId;
        this.groupId = b.groupId == null || b.groupId.isEmpty() ? null : b.groupId;
        this.reason = b.reason == null || b.reason.isEmpty() ? null : b.reason;
        // The attributes are copied into a fresh insertion-ordered map before wrapping, so later
        // changes to the builder's map never reach the event. An empty map becomes the shared
        // empty map.
        this.attrs = b.attrs == null || b.attrs.isEmpty()
                ? Collections.<String, Object>emptyMap()
                : Collections.unmodifiableMap(new LinkedHashMap<>(b.attrs));
    }

    /**
     * Fills every field for the public constructor. With an active TraceContext, the event joins
     * that trace: it gets a fresh span whose parent is the context's span, inherits the context's
     * pool and group ids, and takes the context's elapsed time as its duration. Without a context,
     * it starts a new trace with a new span and no parent.
     */
    private static Builder defaultBuilder(String eventId,
                                          long atMs,
                                          int slot,
                                          Kind kind,
                                          CommandOrigin origin,
                                          String commandId,
                                          String summary) {
        Builder b = new Builder()
                .schemaVersion(SCHEMA_VERSION)
                .eventId(eventId)
                .atMs(atMs)
                .slot(slot)
                .kind(kind)
                .origin(origin)
                .commandId(commandId)
                .summary(summary)
                .name(defaultName(kind))
                .level("INFO")
                .outcome("OK");
        TraceContext ctx = TraceContext.current();
        if (ctx != null) {
            b.traceId(ctx.traceId())
                    .spanId(TraceContext.newSpanId())
                    .parentSpanId(ctx.spanId())
                    .poolId(ctx.poolId())
                    .groupId(ctx.groupId())
                    .durationMs(ctx.elapsedMs());
        } else {
            b.traceId(TraceContext.newTraceId()).spanId(TraceContext.newSpanId());
        }
        return b;
    }

    /**
     * Every current kind has a case, so the default branch only covers a kind added later. The
     * null check matters because defaultBuilder can pass a null kind: it returns "event" instead
     * of failing in the switch, which leaves the constructor to reject the null kind with its own
     * message.
     */
    private static String defaultName(Kind kind) {
        if (kind == null) return "event";
        switch (kind) {
            case COMMAND:  return "kernel.command.apply";
            case PATCH:    return "kernel.patch.apply";
            case ALERT:    return "alert.transition";
            case RULE:     return "rule.fire";
            case SCHEDULE: return "schedule.fire";
            case LOGIN:    return "login.slot.event";
            case LINK:     return "link.event";
            case UI:       return "ui.action";
            case TOPOLOGY: return "topology.change";
            case SESSION:  return "session.event";
            case AGENT:    return "agent.audit";
            default:       return kind.name().toLowerCase();
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Copies every stored field back, including eventId, traceId and spanId, so build() on the
     * copy keeps the same ids unless they are overwritten. Attributes go through attrs(Map) and
     * are copied again.
     */
    public Builder toBuilder() {
        return new Builder()
                .schemaVersion(schemaVersion)
                .eventId(eventId)
                .atMs(atMs)
                .traceId(traceId)
                .spanId(spanId)
                .parentSpanId(parentSpanId)
                .kind(kind)
                .name(name)
                .level(level)
                .outcome(outcome)
                .durationMs(durationMs)
                .slot(slot)
                .poolId(poolId)
                .groupId(groupId)
                .origin(origin)
                .reason(reason)
                .commandId(commandId)
                .summary(summary)
                .attrs(attrs);
    }

    public int schemaVersion() { return schemaVersion; }
    public String eventId() { return eventId; }
    public long atMs() { return atMs; }
    public String traceId() { return traceId; }
    public String spanId() { return spanId; }
    public String parentSpanId() { return parentSpanId; }
    public int slot() { return slot; }
    /**
     * Falls back to a numeric targetSlot attribute when slot is zero or negative; the Builder
     * default for slot is -1. For example, slot -1 with targetSlot 3 gives 3, while an absent or
     * non-numeric targetSlot returns the stored slot.
     */
    public int effectiveSlot() {
        if (slot > 0) return slot;
        Object target = attrs.get("targetSlot");
        if (target instanceof Number) return ((Number) target).intValue();
        return slot;
    }
    public String poolId() { return poolId; }
    public String groupId() { return groupId; }
    public Kind kind() { return kind; }
    public String name() { return name; }
    public String level() { return level; }
    public String outcome() { return outcome; }
    public long durationMs() { return durationMs; }
    public CommandOrigin origin() { return origin; }
    public String reason() { return reason; }
    public String commandId() { return commandId; }
    public String summary() { return summary; }
    public Map<String, Object> attrs() { return attrs; }

    public static final class Builder {
        private int schemaVersion = FleetEvent.SCHEMA_VERSION;
        private String eventId;
        private long atMs;
        private String traceId;
        private String spanId;
        private String parentSpanId;
        private Kind kind;
        private String name;
        private String level = "INFO";
        private String outcome = "OK";
        private long durationMs;
        private int slot = -1;
        private String poolId;
        private String groupId;
        private CommandOrigin origin = CommandOrigin.SYSTEM;
        private String reason;
        private String commandId;
        private String summary = "";
        private Map<String, Object> attrs;

        public Builder schemaVersion(int schemaVersion) { this.schemaVersion = schemaVersion; return this; }
        public Builder eventId(String eventId) { this.eventId = eventId; return this; }
        public Builder atMs(long atMs) { this.atMs = atMs; return this; }
        public Builder traceId(String traceId) { this.traceId = traceId; return this; }
        public Builder spanId(String spanId) { this.spanId = spanId; return this; }
        public Builder parentSpanId(String parentSpanId) { this.parentSpanId = parentSpanId; return this; }
        public Builder kind(Kind kind) { this.kind = kind; return this; }
        public Builder name(String name) { this.name = name; return this; }
        public Builder level(String level) { this.level = level; return this; }
        public Builder outcome(String outcome) { this.outcome = outcome; return this; }
        public Builder durationMs(long durationMs) { this.durationMs = durationMs; return this; }
        public Builder slot(int slot) { this.slot = slot; return this; }
        public Builder poolId(String poolId) { this.poolId = poolId; return this; }
        public Builder groupId(String groupId) { this.groupId = groupId; return this; }
        public Builder origin(CommandOrigin origin) { this.origin = origin; return this; }
        public Builder reason(String reason) { this.reason = reason; return this; }
        public Builder commandId(String commandId) { this.commandId = commandId; return this; }
        public Builder summary(String summary) { this.summary = summary; return this; }

        /**
         * A null key or value is dropped silently. The map is created on first use, and a repeated
         * key overwrites the earlier value.
         */
        public Builder attr(String key, Object value) {
            if (key == null || value == null) return this;
            if (attrs == null) attrs = new LinkedHashMap<>();
            attrs.put(key, value);
            return this;
        }

        /**
         * Replaces, rather than merges, any attributes added so far. A null or empty map clears
         * them.
         */
        public Builder attrs(Map<String, Object> attrs) {
            if (attrs == null || attrs.isEmpty()) this.attrs = null;
            else this.attrs = new LinkedHashMap<>(attrs);
            return this;
        }

        /**
         * Trace, span and parent span are overwritten from the context unconditionally. Pool,
         * group and duration are filled only where still unset, and a duration of 0 counts as
         * unset. Unlike defaultBuilder, this takes the context's own span as the span, not as the
         * parent.
         */
        public Builder fromTrace(TraceContext ctx) {
            if (ctx != null) {
                this.traceId = ctx.traceId();
                this.spanId = ctx.spanId();
                this.parentSpanId = ctx.parentSpanId();
                if (this.poolId == null) this.poolId = ctx.poolId();
                if (this.groupId == null) this.groupId = ctx.groupId();
                if (this.durationMs == 0L) this.durationMs = ctx.elapsedMs();
            }
            return this;
        }

        /**
         * A missing eventId gets a random UUID. Trace filling runs only when schemaVersion is at
         * least the current version, so an event built with an older version keeps whatever trace
         * fields were set. If traceId is blank, an active TraceContext supplies the trace id and
         * any unset parent span, pool and group; otherwise a new trace id is made. A blank spanId
         * gets a new one in that same branch.
         */
        public FleetEvent build() {
            if (eventId == null || eventId.isEmpty()) eventId = UUID.randomUUID().toString();
            if (schemaVersion >= FleetEvent.SCHEMA_VERSION) {
                if (traceId == null || traceId.isEmpty()) {
                    TraceContext ctx = TraceContext.current();
                    if (ctx != null) {
                        traceId = ctx.traceId();
                        if (parentSpanId == null) parentSpanId = ctx.spanId();
                        if (poolId == null) poolId = ctx.poolId();
                        if (groupId == null) groupId = ctx.groupId();
                    } else {
                        traceId = TraceContext.newTraceId();
                    }
                }
                if (spanId == null || spanId.isEmpty()) spanId = TraceContext.newSpanId();
            }
            return new FleetEvent(this);
        }
    }
}
