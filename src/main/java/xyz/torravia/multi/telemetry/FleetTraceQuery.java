/*
 * Answers filtered queries over a FleetEventLog by reading one bounded batch from the log, keeping
 * only events that pass Filter.matches, and retaining the newest matches in a sliding window.
 * traceTree reuses query with a trace-id filter and then reorders the result by event time. Filter
 * is built once by its Builder and is not changed afterwards, so one filter can be reused across
 * queries.
 */
package xyz.torravia.multi.telemetry;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import xyz.torravia.multi.control.CommandOrigin;
import xyz.torravia.multi.control.FleetEvent;
import xyz.torravia.multi.fleet.FleetEventLog;

/**
 * Bounded read-only query surface over the fleet event log.
 *
 * <p>A query scans at most {@link #SCAN_MAX} events forward from
 * {@link Filter#sinceMs} and returns the most-recent matches in scan order,
 * capped by {@link Filter#limit}.</p>
 */
public final class FleetTraceQuery {

    /** Hard ceiling on the forward scan of the log. */
    private static final int SCAN_MAX = 50_000;

    /**
     * May be null; query then returns an empty list without reading anything.
     */
    private final FleetEventLog log;

    public FleetTraceQuery(FleetEventLog log) {
        this.log = log;
    }

    public List<FleetEvent> query(Filter filter) {
        if (log == null || filter == null) {
            return Collections.emptyList();
        }
        // A zero or negative limit falls back to 200, the same value the Builder uses by default,
        // so limit(0) behaves like an unset limit.
        int maxLimit = filter.limit > 0 ? filter.limit : 200;
        // A negative sinceMs is clamped to 0 before it goes to the log.
        long since = Math.max(0L, filter.sinceMs);
        // Only events in this single batch of at most SCAN_MAX are ever considered, so matches
        // that fall beyond the batch are not returned.
        List<FleetEvent> raw = log.read(since, SCAN_MAX);
        // Forward scan + sliding window keeps the most-recent `limit` matches.
        ArrayDeque<FleetEvent> matched = new ArrayDeque<>();
        for (int i = 0; i < raw.size(); i++) {
            FleetEvent e = raw.get(i);
            if (!filter.matches(e)) {
                continue;
            }
            // With limit 2 and matches a, b, c the deque holds [a, b], then drops a and ends as
            // [b, c], oldest first.
            if (matched.size() == maxLimit) {
                matched.removeFirst();
            }
            matched.addLast(e);
        }
        // The copy is unmodifiable and is empty when nothing matched.
        return Collections.unmodifiableList(new ArrayList<>(matched));
    }

    /**
     * Re-assemble a single trace tree, with events sorted by {@code atMs}.
     */
    public List<FleetEvent> traceTree(String traceId) {
        // An empty trace id is treated like null and never reaches the log.
        if (traceId == null || traceId.isEmpty()) {
            return Collections.emptyList();
        }
        // Copied into a mutable list because query returns an unmodifiable one; a trace with more
        // than 5,000 matching events keeps only the last 5,000 in scan order.
        List<FleetEvent> events = new ArrayList<>(query(Filter.builder().traceId(traceId).limit(5_000).build()));
        // List.sort is stable, so events with equal atMs keep their scan order.
        events.sort(Comparator.comparingLong(FleetEvent::atMs));
        return Collections.unmodifiableList(events);
    }

    /**
     * A null reference field or a zero untilMs means that criterion is not applied; the fields are
     * read directly by matches and by query.
     */
    public static final class Filter {

        final long sinceMs;
        final long untilMs;
        final Integer slot;
        final String poolId;
        final String groupId;
        final String traceId;
        final FleetEvent.Kind kind;
        final String namePrefix;
        final CommandOrigin origin;
        final String outcome;
        final int limit;

        private Filter(Builder builder) {
            this.sinceMs = builder.sinceMs;
            this.untilMs = builder.untilMs;
            this.slot = builder.slot;
            this.poolId = builder.poolId;
            this.groupId = builder.groupId;
            this.traceId = builder.traceId;
            this.kind = builder.kind;
            this.namePrefix = builder.namePrefix;
            this.origin = builder.origin;
            this.outcome = builder.outcome;
            this.limit = builder.limit;
        }

        public static Builder builder() {
            return new Builder();
        }

        /**
         * Every set criterion must pass; sinceMs and untilMs are both inclusive bounds.
         */
        public boolean matches(FleetEvent e) {
            if (e == null) return false;
            if (e.atMs() < sinceMs) return false;
            if (untilMs > 0L && e.atMs() > untilMs) return false;
            if (traceId != null && !traceId.equals(e.traceId())) return false;
            if (slot != null) {
                int effSlot = e.effectiveSlot();
                // Events whose effectiveSlot is zero or negative never match a slot filter, so
                // slot(0) matches nothing.
                if (effSlot <= 0 || slot.intValue() != effSlot) return false;
            }
            if (poolId != null && !poolId.equals(e.poolId())) return false;
            if (groupId != null && !groupId.equals(e.groupId())) return false;
            if (kind != null && kind != e.kind()) return false;
            // An event with a null name fails any prefix filter.
            if (namePrefix != null && (e.name() == null || !e.name().startsWith(namePrefix))) return false;
            if (origin != null && origin != e.origin()) return false;
            // Outcome is compared case-insensitively, and a null event outcome fails the check.
            if (outcome != null && !outcome.equalsIgnoreCase(e.outcome())) return false;
            return true;
        }

        public static final class Builder {
            private long sinceMs = 0L;
            private long untilMs = 0L;
            private Integer slot;
            private String poolId;
            private String groupId;
            private String traceId;
            private FleetEvent.Kind kind;
            private String namePrefix;
            private CommandOrigin origin;
            private String outcome;
            private int limit = 200;

            /**
             * Setters store values unchecked; the limit fallback happens in query and clamping of
             * sinceMs happens there too.
             */
            public Builder sinceMs(long sinceMs) { this.sinceMs = sinceMs; return this; }
            public Builder untilMs(long untilMs) { this.untilMs = untilMs; return this; }
            public Builder slot(Integer slot) { this.slot = slot; return this; }
            public Builder poolId(String poolId) { this.poolId = poolId; return this; }
            public Builder groupId(String groupId) { this.groupId = groupId; return this; }
            public Builder traceId(String traceId) { this.traceId = traceId; return this; }
            public Builder kind(FleetEvent.Kind kind) { this.kind = kind; return this; }
            public Builder namePrefix(String namePrefix) { this.namePrefix = namePrefix; return this; }
            public Builder origin(CommandOrigin origin) { this.origin = origin; return this; }
            public Builder outcome(String outcome) { this.outcome = outcome; return this; }
            public Builder limit(int limit) { this.limit = limit; return this; }
            public Filter build() { return new Filter(this); }
        }
    }
}
