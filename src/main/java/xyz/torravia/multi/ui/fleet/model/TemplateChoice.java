/*
 * Immutable pairing of a pool template with its label and detail text; a null in any of the three
 * throws NullPointerException naming that argument.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

public final class TemplateChoice {
    public final PoolTemplate template;
    public final String label;
    public final String detail;

    public TemplateChoice(PoolTemplate template, String label, String detail) {
        this.template = Objects.requireNonNull(template, "template");
        this.label = Objects.requireNonNull(label, "label");
        this.detail = Objects.requireNonNull(detail, "detail");
    }
}
