/*
 * Immutable home navigator group holding its pools, a label with a precomputed uppercase form, and
 * yen-per-hour text; the short constructor passes an empty string for that text.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** Home left-navigator group row. */
public final class NavGroup {
    public final String id;
    public final String label;
    public final String upperLabel;      // Uppercase copy of the label.
    public final String yenPerHourText;
    public final List<NavPool> pools;

    public NavGroup(String id, String label, String yenPerHourText, List<NavPool> pools) {
        this.id = Objects.requireNonNull(id, "id");
        this.label = Objects.requireNonNull(label, "label");
        // Uses the default-locale toUpperCase, so the result can differ between locales; label is
        // already known to be non-null from the line above.
        this.upperLabel = label.toUpperCase();
        this.yenPerHourText = Objects.requireNonNull(yenPerHourText, "yenPerHourText");
        Objects.requireNonNull(pools, "pools");
        // Copies the pools into a read-only list, or uses the shared empty list when none are
        // given.
        this.pools = pools.isEmpty()
                ? Collections.<NavPool>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(pools));
    }

    /** Group without yen-per-hour text. */
    public NavGroup(String id, String label, List<NavPool> pools) {
        this(id, label, "", pools);
    }
}
