package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

/** Group tab on the profiles screen and in the add-pool drawer. */
public final class GroupTab {
    public final String id;
    public final String label;

    /**
     * Both are required; a null throws NullPointerException when the tab is built.
     */
    public GroupTab(String id, String label) {
        this.id = Objects.requireNonNull(id, "id");
        this.label = Objects.requireNonNull(label, "label");
    }
}
