package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

/** Top-bar KPI card. Also keeps an uppercase copy of the label. */
public final class Kpi {
    public final String label;
    public final String upperLabel;
    public final String value;

    public Kpi(String label, String value) {
        this.label = Objects.requireNonNull(label, "label");
        // Derived once here, so it always matches label. toUpperCase() with no argument follows
        // the default locale.
        this.upperLabel = this.label.toUpperCase();
        this.value = Objects.requireNonNull(value, "value");
    }
}
