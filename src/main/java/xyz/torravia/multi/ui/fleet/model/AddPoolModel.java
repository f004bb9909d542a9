/*
 * Holds the state of the pool-creation wizard: the chosen template and the templates to pick from,
 * the preview seats in seat order, the group tabs with the selected group id, the editable pool
 * name, and the button labels. Each list argument is null-checked and copied into an unmodifiable
 * list, or replaced by the shared empty list. The model therefore does not change if the caller's
 * lists do. createManyLabel is the only field that may be null.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** Pool-wizard page. */
public final class AddPoolModel {

    public final PoolTemplate template;
    public final List<TemplateChoice> templates;
    /** Preview cells in seat order. */
    public final List<AddPoolSlot> slots;
    public final String sourceText;
    public final List<GroupTab> groups;
    /**
     * groupId is required but is not checked against groups, so it may name a tab that is not in
     * the list.
     */
    public final String groupId;
    /** Pre-filled id the user may rename before creating. */
    public final String poolName;
    public final String inheritText;
    public final String createLabel;
    /** May be null. */
    public final String createManyLabel;

    public AddPoolModel(
        final PoolTemplate template,
        final List<TemplateChoice> templates,
        final List<AddPoolSlot> slots,
        final String sourceText,
        final List<GroupTab> groups,
        final String groupId,
        final String poolName,
        final String inheritText,
        final String createLabel,
        final String createManyLabel) {
        this.template = Objects.requireNonNull(template, "template");
        Objects.requireNonNull(templates, "templates");
        this.templates = templates.isEmpty()
            ? Collections.<TemplateChoice>emptyList()
            : Collections.unmodifiableList(new ArrayList<TemplateChoice>(templates));
        Objects.requireNonNull(slots, "slots");
        this.slots = slots.isEmpty()
            ? Collections.<AddPoolSlot>emptyList()
            : Collections.unmodifiableList(new ArrayList<AddPoolSlot>(slots));
        this.sourceText = Objects.requireNonNull(sourceText, "sourceText");
        Objects.requireNonNull(groups, "groups");
        this.groups = groups.isEmpty()
            ? Collections.<GroupTab>emptyList()
            : Collections.unmodifiableList(new ArrayList<GroupTab>(groups));
        this.groupId = Objects.requireNonNull(groupId, "groupId");
        this.poolName = Objects.requireNonNull(poolName, "poolName");
        this.inheritText = Objects.requireNonNull(inheritText, "inheritText");
        this.createLabel = Objects.requireNonNull(createLabel, "createLabel");
        // Stored as given, making it the one nullable field here. A view has to check it before
        // showing a second create button.
        this.createManyLabel = createManyLabel;
    }
}
