package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

/** Daily quota bar on the overview (hunt, daily quests, cave, main quest). */
public final class OverviewQuotaBar {
    public final String id;
    public final String label;
    public final String valueText;
    /** Fill in percent, stored as given. */
    public final int percent;
    public final FleetTone tone;

    public OverviewQuotaBar(String id, String label, String valueText, int percent, FleetTone tone) {
        this.id = Objects.requireNonNull(id, "id");
        this.label = Objects.requireNonNull(label, "label");
        this.valueText = Objects.requireNonNull(valueText, "valueText");
        // Not clamped: a value below 0 or above 100 is kept as passed, and any bounding is left to
        // whoever draws the bar.
        this.percent = percent;
        this.tone = Objects.requireNonNull(tone, "tone");
    }
}
