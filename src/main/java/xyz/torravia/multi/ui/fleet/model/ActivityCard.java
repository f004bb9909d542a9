/*
 * Packages the Overview day timeline: the current and next activity texts, a read-only copy of the
 * timeline blocks in the order given, and the minute where the "now" marker sits.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** Day timeline card for the Overview screen. */
public final class ActivityCard {

    public final String nowText;
    public final String nextText;
    public final List<TimelineBlock> blocks;
    /** "Now" marker position in minutes. */
    public final int nowMinute;

    public ActivityCard(
        final String nowText,
        final String nextText,
        final List<TimelineBlock> blocks,
        final int nowMinute) {
        this.nowText = Objects.requireNonNull(nowText, "nowText");
        this.nextText = Objects.requireNonNull(nextText, "nextText");
        Objects.requireNonNull(blocks, "blocks");
        this.blocks = blocks.isEmpty()
            ? Collections.<TimelineBlock>emptyList()
            : Collections.unmodifiableList(new ArrayList<TimelineBlock>(blocks));
        // nowMinute is stored without a range check, so any int, negative included, reaches the
        // view.
        this.nowMinute = nowMinute;
    }
}
