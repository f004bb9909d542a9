/*
 * Immutable model for the drops module, bundling an updated-time text with four lists: filter
 * chips, grouped drop rows, stacked bars and bag rows. Each list goes through the same null check,
 * copy and read-only wrap, so the model never holds a list its caller can still change.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** Drops module model. */
@SuppressWarnings("checkstyle:VisibilityModifier")
public final class LootStatsModel {
    public final String updatedText;
    public final List<FilterChip> filters;
    public final List<LootRow> rows;
    public final List<LootBar> bars;
    public final List<BagRow> bags;

    public LootStatsModel(String updatedText, List<FilterChip> filters, List<LootRow> rows,
                          List<LootBar> bars, List<BagRow> bags) {
        this.updatedText = Objects.requireNonNull(updatedText, "updatedText");
        // Lists are checked in parameter order, so when several are null the exception names
        // filters first.
        Objects.requireNonNull(filters, "filters");
        // Empty input reuses the immutable empty list; otherwise the elements are copied, so a
        // caller clearing its list afterwards leaves this model intact.
        this.filters = filters.isEmpty()
                ? Collections.<FilterChip>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(filters));
        Objects.requireNonNull(rows, "rows");
        this.rows = rows.isEmpty()
                ? Collections.<LootRow>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(rows));
        Objects.requireNonNull(bars, "bars");
        this.bars = bars.isEmpty()
                ? Collections.<LootBar>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(bars));
        Objects.requireNonNull(bags, "bags");
        this.bags = bags.isEmpty()
                ? Collections.<BagRow>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(bags));
    }
}
