package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

/** One row of the catalog picker: an item, mob or map. */
public final class CatalogOptionRow {
    /** Catalog id; a negative id is shown without the "#id" prefix. */
    public final int id;
    public final String name;
    /** Secondary line, e.g. type and level. */
    public final String meta;
    public final boolean selected;

    public CatalogOptionRow(int id, String name, String meta, boolean selected) {
        this.id = id;
        // Name and meta must be non-null; a row with no secondary line passes an empty meta, as
        // the picker does for ids the catalog lacks.
        this.name = Objects.requireNonNull(name, "name");
        this.meta = Objects.requireNonNull(meta, "meta");
        this.selected = selected;
    }
}
