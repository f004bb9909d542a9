/*
 * Immutable loot cell linking an item template id to its name and a selection flag.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

/** Loot cell for one item template. */
public final class LootCell {
    public final int templateId;
    public final String name;
    public final boolean selected;

    /**
     * Only the name is null-checked.
     */
    public LootCell(int templateId, String name, boolean selected) {
        this.templateId = templateId;
        this.name = Objects.requireNonNull(name, "name");
        this.selected = selected;
    }
}
