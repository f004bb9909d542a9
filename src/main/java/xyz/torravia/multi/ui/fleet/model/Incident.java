package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

/** Incident banner on the overview, e.g. "3 sự cố cần chú ý" with its action. */
public final class Incident {
    public final String text;
    public final FleetTone tone;
    public final String actionLabel;

    public Incident(String text, FleetTone tone, String actionLabel) {
        // All three are required, so a banner needs a non-null action label as well as a tone.
        this.text = Objects.requireNonNull(text, "text");
        this.tone = Objects.requireNonNull(tone, "tone");
        this.actionLabel = Objects.requireNonNull(actionLabel, "actionLabel");
    }
}
