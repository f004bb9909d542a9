package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

/** Loot stacked bar with normal and rare parts. */
public final class LootBar {
    public final String label;
    public final int normal;
    public final int rare;

    /**
     * normal and rare are stored unchecked, so negative values pass through.
     */
    public LootBar(String label, int normal, int rare) {
        this.label = Objects.requireNonNull(label, "label");
        this.normal = normal;
        this.rare = rare;
    }
}
