/*
 * Immutable span of minutes with a label and active flag; start, end and label are stored
 * unchecked, so end may precede start and label may be null.
 */
package xyz.torravia.multi.ui.fleet.model;

public final class TimelineBlock {
    public final int startMinute;
    public final int endMinute;
    public final String label;
    public final boolean active;

    public TimelineBlock(int startMinute, int endMinute, String label, boolean active) {
        this.startMinute = startMinute;
        this.endMinute = endMinute;
        this.label = label;
        this.active = active;
    }
}
