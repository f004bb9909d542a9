/*
 * Holds the state of the search-and-pick editor opened from a picker field: the catalog kind and
 * the target field key it edits, the title, the current query, the chosen zone, the matching
 * options and the items already selected. Both lists are null-checked and copied into unmodifiable
 * lists, so later edits to the caller's lists do not change the model.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** Compact search/catalog editor. */
public final class CatalogPickerModel {
    public final CatalogPickerKind kind;
    public final String targetKey;
    public final String title;
    public final String query;
    public final int selectedZone;
    public final List<CatalogOptionRow> options;
    public final List<CatalogOptionRow> selectedItems;

    public CatalogPickerModel(
        final CatalogPickerKind kind,
        final String targetKey,
        final String title,
        final String query,
        final int selectedZone,
        final List<CatalogOptionRow> options,
        final List<CatalogOptionRow> selectedItems) {
        this.kind = Objects.requireNonNull(kind, "kind");
        this.targetKey = Objects.requireNonNull(targetKey, "targetKey");
        this.title = Objects.requireNonNull(title, "title");
        this.query = Objects.requireNonNull(query, "query");
        // selectedZone is stored without a check, and no value for "no zone" is defined here.
        this.selectedZone = selectedZone;
        Objects.requireNonNull(options, "options");
        this.options = options.isEmpty()
            ? Collections.<CatalogOptionRow>emptyList()
            : Collections.unmodifiableList(new ArrayList<CatalogOptionRow>(options));
        Objects.requireNonNull(selectedItems, "selectedItems");
        this.selectedItems = selectedItems.isEmpty()
            ? Collections.<CatalogOptionRow>emptyList()
            : Collections.unmodifiableList(new ArrayList<CatalogOptionRow>(selectedItems));
    }
}
