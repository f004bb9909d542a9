/*
 * Immutable grouped drop row whose name, quality tone, count text and picked-by text must all be
 * non-null.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

/** One grouped drop row. */
public final class LootRow {
    public final String name;
    public final ItemTone tone;
    public final String countText;
    public final String pickedByText;

    public LootRow(String name, ItemTone tone, String countText, String pickedByText) {
        this.name = Objects.requireNonNull(name, "name");
        this.tone = Objects.requireNonNull(tone, "tone");
        // The count arrives as display text, so no numeric check applies.
        this.countText = Objects.requireNonNull(countText, "countText");
        this.pickedByText = Objects.requireNonNull(pickedByText, "pickedByText");
    }
}
