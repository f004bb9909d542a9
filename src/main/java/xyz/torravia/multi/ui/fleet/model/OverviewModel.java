/*
 * Holds an immutable snapshot of the overview screen: header text, KPIs, an optional incident,
 * filter chips, grouped pool sections, the selected pool, the chart metric and the analytics. The
 * constructor copies the lists and flattens the pools of all groups, in order, into allPools. It
 * then resolves the requested pool id against allPools, so selectedOverviewPoolId is either an id
 * from that list or null when there are no pools, and it normalises the metric to "yen", "exp" or
 * "loot". The short constructor picks the first pool, the yen metric and the EMPTY analytics.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class OverviewModel {
    public final long revision;
    public final String title;
    public final String meta;
    public final List<Kpi> kpis;
    /**
     * Stored as given and may be null.
     */
    public final Incident incident;
    public final List<FilterChip> filters;
    public final List<GroupSection> groups;
    public final String selectedOverviewPoolId;
    public final String activeChartMetric;
    public final OverviewAnalyticsModel analytics;
    public final List<PoolCard> allPools;

    public OverviewModel(
            long revision,
            String title,
            String meta,
            List<Kpi> kpis,
            Incident incident,
            List<FilterChip> filters,
            List<GroupSection> groups) {
        // firstPoolId reads the raw groups argument before any null check; for null groups it
        // returns null, and the full constructor then rejects the null list anyway.
        this(revision, title, meta, kpis, incident, filters, groups,
                firstPoolId(groups), "yen", OverviewAnalyticsModel.EMPTY);
    }

    public OverviewModel(
            long revision,
            String title,
            String meta,
            List<Kpi> kpis,
            Incident incident,
            List<FilterChip> filters,
            List<GroupSection> groups,
            String selectedOverviewPoolId,
            String activeChartMetric,
            OverviewAnalyticsModel analytics) {
        this.revision = revision;
        this.title = Objects.requireNonNull(title, "title");
        this.meta = Objects.requireNonNull(meta, "meta");
        Objects.requireNonNull(kpis, "kpis");
        this.kpis = kpis.isEmpty() ? Collections.<Kpi>emptyList() : Collections.<Kpi>unmodifiableList(new ArrayList<Kpi>(kpis));
        this.incident = incident;
        Objects.requireNonNull(filters, "filters");
        this.filters = filters.isEmpty() ? Collections.<FilterChip>emptyList()
                : Collections.<FilterChip>unmodifiableList(new ArrayList<FilterChip>(filters));
        Objects.requireNonNull(groups, "groups");
        this.groups = groups.isEmpty() ? Collections.<GroupSection>emptyList()
                : Collections.<GroupSection>unmodifiableList(new ArrayList<GroupSection>(groups));
        // Flattening must come before resolvePoolId, which matches against allPools; null sections
        // and sections with null pool lists are skipped, and group order is kept.
        List<PoolCard> flat = new ArrayList<PoolCard>();
        int g = 0;
        while (g < this.groups.size()) {
            GroupSection sec = this.groups.get(g);
            if (sec != null && sec.pools != null) {
                flat.addAll(sec.pools);
            }
            g++;
        }
        this.allPools = flat.isEmpty() ? Collections.<PoolCard>emptyList()
                : Collections.<PoolCard>unmodifiableList(flat);
        this.selectedOverviewPoolId = resolvePoolId(selectedOverviewPoolId, allPools);
        this.activeChartMetric = normalizeMetric(activeChartMetric);
        // A null analytics argument becomes EMPTY, so callers never have to null-check this field.
        this.analytics = analytics != null ? analytics : OverviewAnalyticsModel.EMPTY;
    }

    /**
     * Returns null only when there are no pools. Otherwise it returns the pool whose id equals the
     * resolved selection, falling back to the first pool.
     */
    public PoolCard selectedPool() {
        if (allPools.isEmpty()) {
            return null;
        }
        if (selectedOverviewPoolId != null) {
            int i = 0;
            while (i < allPools.size()) {
                PoolCard p = allPools.get(i);
                if (selectedOverviewPoolId.equals(p.id)) {
                    return p;
                }
                i++;
            }
        }
        return allPools.get(0);
    }

    /**
     * Returns the id of the first pool in the first section that has a non-empty pool list, or
     * null if there is no such section.
     */
    private static String firstPoolId(List<GroupSection> groups) {
        if (groups == null) {
            return null;
        }
        int g = 0;
        while (g < groups.size()) {
            GroupSection sec = groups.get(g);
            if (sec != null && sec.pools != null && !sec.pools.isEmpty()) {
                return sec.pools.get(0).id;
            }
            g++;
        }
        return null;
    }

    /**
     * Tries an exact match first and then a case-insensitive one, returning the stored spelling.
     * For example, "P2" against pools p1 and p2 gives "p2". A null, empty or unmatched request
     * selects the first pool's id.
     */
    private static String resolvePoolId(String requested, List<PoolCard> pools) {
        if (pools == null || pools.isEmpty()) {
            return null;
        }
        if (requested != null && !requested.isEmpty()) {
            int i = 0;
            while (i < pools.size()) {
                if (requested.equals(pools.get(i).id)) {
                    return pools.get(i).id;
                }
                i++;
            }
            int j = 0;
            while (j < pools.size()) {
                if (requested.equalsIgnoreCase(pools.get(j).id)) {
                    return pools.get(j).id;
                }
                j++;
            }
        }
        return pools.get(0).id;
    }

    /**
     * Applies the same case-insensitive rules as OverviewAnalyticsModel.fleetCurveFor, so the
     * stored metric always picks the curve that the analytics lookup would choose.
     */
    private static String normalizeMetric(String metric) {
        if ("exp".equalsIgnoreCase(metric)) {
            return "exp";
        }
        if ("loot".equalsIgnoreCase(metric)) {
            return "loot";
        }
        return "yen";
    }
}
