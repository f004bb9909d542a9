/*
 * Holds one immutable schedule entry: start and end time texts, an action, an optional profile id,
 * display text and scope.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

public final class ScheduleRow {
    public final String id;
    public final String start;
    public final String end;
    public final ScheduleAction action;
    public final String profileId;
    public final String text;
    public final String scope;

    public ScheduleRow(String id, String start, String end, ScheduleAction action, String profileId, String text, String scope) {
        this.id = Objects.requireNonNull(id, "id");
        this.start = Objects.requireNonNull(start, "start");
        this.end = Objects.requireNonNull(end, "end");
        this.action = Objects.requireNonNull(action, "action");
        this.profileId = profileId;
        this.text = Objects.requireNonNull(text, "text");
        this.scope = Objects.requireNonNull(scope, "scope");
    }

    /**
     * In the single-time form the same string serves as id, start and end, so timeRange shows it
     * alone.
     */
    public ScheduleRow(String time, String text, String scope) {
        this(time, time, time, ScheduleAction.APPLY_PROFILE, null, text, scope);
    }

    public String timeRange() {
        // Equal bounds print once; otherwise they are joined by an en dash, so "08:00" and "10:00"
        // give "08:00–10:00".
        return start.equals(end) ? start : start + "–" + end;
    }
}
