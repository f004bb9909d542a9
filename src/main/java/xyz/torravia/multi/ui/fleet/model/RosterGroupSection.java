package xyz.torravia.multi.ui.fleet.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** One roster card: catalog project plus its pools. */
public final class RosterGroupSection {
    /** Stable project row key. */
    public final String id;
    public final String title;
    public final String subtitle;
    public final List<PoolCard> pools;
    /** Template used by this card's add-pool button. */
    public final PoolTemplate addTemplate;
    /** Label of this card's add-pool button. */
    public final String addLabel;

    public RosterGroupSection(String id, String title, String subtitle,
            List<PoolCard> pools, PoolTemplate addTemplate, String addLabel) {
        // Every argument is required; an empty pools list is allowed and still shows the add-pool
        // button data.
        this.id = Objects.requireNonNull(id, "id");
        this.title = Objects.requireNonNull(title, "title");
        this.subtitle = Objects.requireNonNull(subtitle, "subtitle");
        Objects.requireNonNull(pools, "pools");
        this.pools = pools.isEmpty() ? Collections.<PoolCard>emptyList()
                : Collections.unmodifiableList(new ArrayList<PoolCard>(pools));
        this.addTemplate = Objects.requireNonNull(addTemplate, "addTemplate");
        this.addLabel = Objects.requireNonNull(addLabel, "addLabel");
    }
}
