/*
 * Immutable holder for one incident-center item; the constructor rejects null for every text and
 * tone field except the secondary action label, so a renderer can read the others without checks.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

/** One incident-center item. */
public final class IncidentRow {
    /** Stable alert id. */
    public final String alertId;
    /**
     * Stored as given; no range is enforced here.
     */
    public final int tier;
    public final FleetTone tone;
    public final String title;
    public final String detail;
    public final String timeText;
    public final String primaryActionLabel;
    /** May be null. */
    public final String secondaryActionLabel;

    /**
     * Fails fast with a NullPointerException naming the first null required argument, checked in
     * field order: alertId, then tone, title and so on.
     */
    public IncidentRow(String alertId, int tier, FleetTone tone, String title, String detail,
                       String timeText, String primaryActionLabel, String secondaryActionLabel) {
        this.alertId = Objects.requireNonNull(alertId, "alertId");
        this.tier = tier;
        this.tone = Objects.requireNonNull(tone, "tone");
        this.title = Objects.requireNonNull(title, "title");
        this.detail = Objects.requireNonNull(detail, "detail");
        this.timeText = Objects.requireNonNull(timeText, "timeText");
        this.primaryActionLabel = Objects.requireNonNull(primaryActionLabel, "primaryActionLabel");
        this.secondaryActionLabel = secondaryActionLabel;
    }
}
