package xyz.torravia.multi.ui.fleet.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** Sự cố view: open incidents, a short meta line and the auto-cured lane. */
public final class RescueModel {
    public final long revision;
    /** Muted summary line; "" when there is nothing to show. */
    public final String meta;
    /** Open incidents; empty when none. */
    public final List<IncidentRow> rows;
    /** Auto-cured lane — informational only. */
    public final List<QuietRow> quiet;

    /**
     * meta must be non-null, so "" is the only "nothing to show" value; null lists throw and empty
     * ones share the immutable empty list.
     */
    public RescueModel(long revision, String meta, List<IncidentRow> rows, List<QuietRow> quiet) {
        this.revision = revision;
        this.meta = Objects.requireNonNull(meta, "meta");
        this.rows = Objects.requireNonNull(rows, "rows").isEmpty()
                ? Collections.<IncidentRow>emptyList()
                : Collections.unmodifiableList(new ArrayList<IncidentRow>(rows));
        this.quiet = Objects.requireNonNull(quiet, "quiet").isEmpty()
                ? Collections.<QuietRow>emptyList()
                : Collections.unmodifiableList(new ArrayList<QuietRow>(quiet));
    }

    /** Open incidents only (no meta, empty auto-cured lane). */
    public RescueModel(long revision, List<IncidentRow> rows) {
        // Supplies "" for meta and an empty auto-cured lane.
        this(revision, "", rows, Collections.<QuietRow>emptyList());
    }
}
