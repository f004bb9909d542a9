package xyz.torravia.multi.ui.fleet.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** One group on the overview and in the sidebar, with its pool cards. */
public final class GroupSection {
    public final String id;
    public final String name;
    public final String subtitle;
    public final List<PoolCard> pools;

    /** pools is copied into an unmodifiable list. */
    public GroupSection(String id, String name, String subtitle, List<PoolCard> pools) {
        this.id = Objects.requireNonNull(id, "id");
        this.name = Objects.requireNonNull(name, "name");
        this.subtitle = Objects.requireNonNull(subtitle, "subtitle");
        Objects.requireNonNull(pools, "pools");
        // An empty input shares the one immutable empty list. Otherwise the copy means later
        // changes to the caller's list never show in this section.
        this.pools = pools.isEmpty() ? Collections.<PoolCard>emptyList()
                : Collections.unmodifiableList(new ArrayList<PoolCard>(pools));
    }
}
