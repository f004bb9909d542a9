/*
 * One summarized log line with its trace identifiers, level, kind, slot, stack lines, raw JSON and
 * tone. The constructor turns every null into a default, so readers of the fields need no null
 * checks.
 */
package xyz.torravia.multi.ui.fleet.model;

/** Một dòng log tóm tắt. */
public final class TerminalLogRow {
    /**
     * Zero-length, so one instance can be shared by every row that has no stack lines.
     */
    private static final String[] EMPTY_LINES = new String[0];

    public final String eventId;
    public final String traceId;
    public final String spanId;
    public final String parentSpanId;
    public final String level;
    public final String kind;
    public final int slot;
    public final String mainLine;
    public final String[] stackLines;
    public final String rawJsonBlock;
    public final FleetTone tone;

    public TerminalLogRow(
            String eventId,
            String traceId,
            String spanId,
            String parentSpanId,
            String level,
            String kind,
            int slot,
            String mainLine,
            String[] stackLines,
            String rawJsonBlock,
            FleetTone tone
    ) {
        // Null strings become "". Level falls back to "INFO", kind to "SYSTEM" and tone to
        // FleetTone.INFO.
        this.eventId = eventId != null ? eventId : "";
        this.traceId = traceId != null ? traceId : "";
        this.spanId = spanId != null ? spanId : "";
        this.parentSpanId = parentSpanId != null ? parentSpanId : "";
        this.level = level != null ? level : "INFO";
        this.kind = kind != null ? kind : "SYSTEM";
        this.slot = slot;
        this.mainLine = mainLine != null ? mainLine : "";
        // Cloned so that later writes to the caller's array do not change this row.
        this.stackLines = stackLines != null ? stackLines.clone() : EMPTY_LINES;
        this.rawJsonBlock = rawJsonBlock != null ? rawJsonBlock : "";
        this.tone = tone != null ? tone : FleetTone.INFO;
    }

    /**
     * True when at least one stack line was given; a null or empty array gives false.
     */
    public boolean hasStackTrace() {
        return stackLines.length > 0;
    }
}
