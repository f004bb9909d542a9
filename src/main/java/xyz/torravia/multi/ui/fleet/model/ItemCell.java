/*
 * Immutable inventory cell pairing a numeric template id with its short label, display name and
 * quality tone.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

/** One inventory cell. */
public final class ItemCell {
    public final int templateId;
    public final String label;
    /** Display name. */
    public final String name;
    public final ItemTone tone;

    public ItemCell(int templateId, String label, String name, ItemTone tone) {
        // Not validated; zero or negative ids are accepted.
        this.templateId = templateId;
        this.label = Objects.requireNonNull(label, "label");
        this.name = Objects.requireNonNull(name, "name");
        this.tone = Objects.requireNonNull(tone, "tone");
    }
}
