/*
 * Holds one immutable row of the POOL login list: its ids and texts, tone dots, note, fill
 * progress and action. Every reference argument must be non-null or the constructor throws
 * NullPointerException naming it. The dot list is copied at construction, so later changes to the
 * caller's list never reach the row.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** One play-order row in the POOL drawer's LOGIN control. */
public final class PoolLoginRow {
    public final String poolId;
    public final String name;
    public final String groupText;
    public final List<FleetTone> dots;
    public final String stateText;
    /** Live activity text shown next to the row state. */
    public final String noteText;
    public final FleetTone noteTone;
    /** Slot fill progress, 0–1. */
    public final float progress;
    public final PoolLoginAction action;
    public final String actionLabel;

    public PoolLoginRow(String poolId, String name, String groupText, List<FleetTone> dots,
            String stateText, String noteText, FleetTone noteTone, float progress,
            PoolLoginAction action, String actionLabel) {
        this.poolId = Objects.requireNonNull(poolId, "poolId");
        this.name = Objects.requireNonNull(name, "name");
        this.groupText = Objects.requireNonNull(groupText, "groupText");
        Objects.requireNonNull(dots, "dots");
        // An empty input maps to the shared immutable empty list; otherwise a copy is wrapped
        // unmodifiable. A row built from three tones keeps those three even if the caller clears
        // its list afterwards.
        this.dots = dots.isEmpty() ? Collections.<FleetTone>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(dots));
        this.stateText = Objects.requireNonNull(stateText, "stateText");
        this.noteText = Objects.requireNonNull(noteText, "noteText");
        this.noteTone = Objects.requireNonNull(noteTone, "noteTone");
        this.progress = progress;
        this.action = Objects.requireNonNull(action, "action");
        this.actionLabel = Objects.requireNonNull(actionLabel, "actionLabel");
    }
}
