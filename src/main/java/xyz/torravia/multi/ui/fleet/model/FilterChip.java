package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

/** Filter chip with its count; on marks the active filter. */
public final class FilterChip {
    public final String id;
    public final String label;
    /** May be empty when the chip shows no count. */
    public final String countText;
    public final boolean on;

    public FilterChip(String id, String label, String countText, boolean on) {
        this.id = Objects.requireNonNull(id, "id");
        this.label = Objects.requireNonNull(label, "label");
        // Must be non-null; pass an empty string for a chip without a count, since null throws
        // here.
        this.countText = Objects.requireNonNull(countText, "countText");
        this.on = on;
    }
}
