package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

/** Reactive rule row on the profiles screen; a locked rule is always on and cannot be removed. */
public final class RuleRow {
    public final String id;
    public final String text;
    public final boolean enabled;
    public final boolean locked;

    public RuleRow(String id, String text, boolean enabled, boolean locked) {
        // Id and text must be non-null; the enabled and locked flags are stored exactly as passed.
        this.id = Objects.requireNonNull(id, "id");
        this.text = Objects.requireNonNull(text, "text");
        this.enabled = enabled;
        this.locked = locked;
    }
}
