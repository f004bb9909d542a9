/*
 * Immutable home navigator pool row with label, online text, tone, yen-per-hour text and a list of
 * integer spark samples; the short constructor supplies an empty text and no samples.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** Home left-navigator pool row. */
public final class NavPool {
    public final String id;
    public final String label;
    public final String onlineText;
    public final FleetTone tone;
    public final String yenPerHourText;
    /**
     * Samples are boxed Integers; the constructor checks the list itself for null but not its
     * elements.
     */
    public final List<Integer> spark;

    public NavPool(String id, String label, String onlineText, FleetTone tone,
                   String yenPerHourText, List<Integer> spark) {
        this.id = Objects.requireNonNull(id, "id");
        this.label = Objects.requireNonNull(label, "label");
        this.onlineText = Objects.requireNonNull(onlineText, "onlineText");
        this.tone = Objects.requireNonNull(tone, "tone");
        this.yenPerHourText = Objects.requireNonNull(yenPerHourText, "yenPerHourText");
        Objects.requireNonNull(spark, "spark");
        // An empty list, including the one passed by the short constructor, maps to the shared
        // empty list without copying.
        this.spark = spark.isEmpty()
                ? Collections.<Integer>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(spark));
    }

    /** Pool without yen-per-hour text and spark samples. */
    public NavPool(String id, String label, String onlineText, FleetTone tone) {
        this(id, label, onlineText, tone, "", Collections.<Integer>emptyList());
    }
}
