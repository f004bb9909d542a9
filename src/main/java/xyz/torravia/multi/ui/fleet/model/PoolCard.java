/*
 * Holds the immutable display data for one pool: identity, state text, status dots, KPIs, avatars,
 * rates, bag and food figures, member cards, schedule activity and recent events. The two shorter
 * constructors chain to the full one. The shortest passes empty leader and yen text and a null
 * loot text; the middle one fills defaults such as a 42-slot bag and an active count equal to the
 * avatar count. The full constructor rejects nulls on the core fields, copies lists into
 * unmodifiable ones, fills an empty yen rate from a KPI, clamps the numbers and precomputes the
 * header and subtitle strings. OverviewAnalyticsModel.shareLegendFor falls back to
 * defaultShareLegendText when it has no share for this pool.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class PoolCard {
    /**
     * Required and matched exactly by OverviewModel when resolving the selected pool, and used as
     * the key for analytics curve and share lookups.
     */
    public final String id;
    public final String name;
    public final FleetTone tone;
    public final String stateText;
    public final String doingText;
    /**
     * The only core text field that is not null-checked, so it may be null.
     */
    public final String nextText;
    public final List<FleetTone> dots;
    public final List<Kpi> kpis;
    public final boolean paused;
    public final List<AvatarChip> avatars;
    public final String leaderText;
    /**
     * When the given text is empty, it is taken from the first matching KPI instead; it can remain
     * empty if no KPI matches.
     */
    public final String yenPerHourText;
    /**
     * Stored as given; the shortest constructor passes null here.
     */
    public final String lootPerHourText;
    public final String expPerHourText;
    public final String bagSummaryText;
    public final int maxBagUsed;
    public final int bagCapacity;
    public final int foodBuffCount;
    public final int activeSlotCount;
    public final String zoneSummaryText;
    public final List<OverviewMemberCard> members;
    /** Schedule / module activity. */
    public final ActivityCard scheduleActivity;
    public final List<LogRow> recentEvents;

    /**
     * Derived values below are computed once from the stored, defaulted fields.
     */
    public final String upperId;
    public final String defaultShareLegendText;
    public final String onlineSubText;
    public final String onlineAccSubText;
    public final String rowBagText;
    public final String foodSubText;
    public final String headerSubtitleText;

    public PoolCard(String id, String name, FleetTone tone, String stateText, String doingText,
                    String nextText, List<FleetTone> dots, List<Kpi> kpis, boolean paused,
                    List<AvatarChip> avatars) {
        // Passes empty leader and yen text, so the full constructor tries to derive the yen rate
        // from the KPIs.
        this(id, name, tone, stateText, doingText, nextText, dots, kpis, paused, avatars,
                "", "", null);
    }

    public PoolCard(String id, String name, FleetTone tone, String stateText, String doingText,
                    String nextText, List<FleetTone> dots, List<Kpi> kpis, boolean paused,
                    List<AvatarChip> avatars, String leaderText, String yenPerHourText,
                    String lootPerHourText) {
        // activeSlotCount defaults to the avatar count, and a null avatar list counts as 0 here,
        // but the full constructor then rejects that null list.
        this(id, name, tone, stateText, doingText, nextText, dots, kpis, paused, avatars,
                leaderText, yenPerHourText, lootPerHourText, "+0 EXP/h", "0/42 ô", 0, 42,
                0, avatars != null ? avatars.size() : 0, "",
                java.util.Collections.<OverviewMemberCard>emptyList(), null,
                java.util.Collections.<LogRow>emptyList());
    }

    public PoolCard(String id, String name, FleetTone tone, String stateText, String doingText,
                    String nextText, List<FleetTone> dots, List<Kpi> kpis, boolean paused,
                    List<AvatarChip> avatars, String leaderText, String yenPerHourText,
                    String lootPerHourText, String expPerHourText, String bagSummaryText,
                    int maxBagUsed, int bagCapacity, int foodBuffCount, int activeSlotCount,
                    String zoneSummaryText, List<OverviewMemberCard> members,
                    ActivityCard scheduleActivity, List<LogRow> recentEvents) {
        this.id = Objects.requireNonNull(id, "id");
        this.name = Objects.requireNonNull(name, "name");
        this.tone = Objects.requireNonNull(tone, "tone");
        this.stateText = Objects.requireNonNull(stateText, "stateText");
        this.doingText = Objects.requireNonNull(doingText, "doingText");
        this.nextText = nextText;
        Objects.requireNonNull(dots, "dots");
        this.dots = dots.isEmpty() ? Collections.<FleetTone>emptyList()
                : Collections.<FleetTone>unmodifiableList(new ArrayList<FleetTone>(dots));
        Objects.requireNonNull(kpis, "kpis");
        this.kpis = kpis.isEmpty() ? Collections.<Kpi>emptyList()
                : Collections.<Kpi>unmodifiableList(new ArrayList<Kpi>(kpis));
        this.paused = paused;
        Objects.requireNonNull(avatars, "avatars");
        this.avatars = avatars.isEmpty() ? Collections.<AvatarChip>emptyList()
                : Collections.<AvatarChip>unmodifiableList(new ArrayList<AvatarChip>(avatars));
        this.leaderText = Objects.requireNonNull(leaderText, "leaderText");
        // Scans for the first KPI whose label starts with "YÊN" (case-sensitive) and has a
        // non-empty value, appending "/h" unless it is already there. For example "+12k" becomes
        // "+12k/h" and "+12k/h" stays as it is. This only happens when the passed text is empty.
        String resolvedYen = Objects.requireNonNull(yenPerHourText, "yenPerHourText");
        if (resolvedYen.isEmpty() && !this.kpis.isEmpty()) {
            int i = 0;
            while (i < this.kpis.size()) {
                Kpi k = this.kpis.get(i);
                if (k != null && k.label != null && k.label.startsWith("YÊN") && k.value != null
                        && !k.value.isEmpty()) {
                    resolvedYen = k.value.endsWith("/h") ? k.value : k.value + "/h";
                    break;
                }
                i++;
            }
        }
        this.yenPerHourText = resolvedYen;
        this.lootPerHourText = lootPerHourText;
        // Null expPerHourText and bagSummaryText fall back to the same defaults the middle
        // constructor passes.
        this.expPerHourText = expPerHourText != null ? expPerHourText : "+0 EXP/h";
        this.bagSummaryText = bagSummaryText != null ? bagSummaryText : "0/42 ô";
        // Capacity is clamped first because maxBagUsed is bounded by it; for example capacity 42
        // with maxBagUsed 50 stores 42. bagSummaryText is kept separately and is not rebuilt from
        // these numbers.
        this.bagCapacity = Math.max(1, bagCapacity);
        this.maxBagUsed = Math.max(0, Math.min(this.bagCapacity, maxBagUsed));
        this.foodBuffCount = Math.max(0, foodBuffCount);
        // The "/6" denominators in the texts below are fixed and come neither from this count nor
        // from the size of members.
        this.activeSlotCount = Math.max(0, activeSlotCount);
        this.zoneSummaryText = zoneSummaryText != null ? zoneSummaryText : "";
        // Null or empty member and event lists become shared empty lists; otherwise the list is
        // copied, so later changes to the caller's list do not appear here.
        this.members = members == null || members.isEmpty()
                ? java.util.Collections.<OverviewMemberCard>emptyList()
                : java.util.Collections.<OverviewMemberCard>unmodifiableList(
                new java.util.ArrayList<OverviewMemberCard>(members));
        this.scheduleActivity = scheduleActivity;
        this.recentEvents = recentEvents == null || recentEvents.isEmpty()
                ? java.util.Collections.<LogRow>emptyList()
                : java.util.Collections.<LogRow>unmodifiableList(
                new java.util.ArrayList<LogRow>(recentEvents));

        // Upper-cased with the default locale; the default legend reads like the analytics legend
        // but with 0%.
        this.upperId = this.id.toUpperCase();
        this.defaultShareLegendText = upperId + " (0% tổng đội)";
        // Example: activeSlotCount 4 gives "4/6 online" and "4/6 acc online".
        this.onlineSubText = this.activeSlotCount + "/6 online";
        this.onlineAccSubText = this.activeSlotCount + "/6 acc online";
        this.rowBagText = "Túi " + this.bagSummaryText;
        this.foodSubText = "Thức ăn: " + this.foodBuffCount + "/6 acc";
        // An empty leader shows "—" and an empty zone summary falls back to doingText; for example
        // leader "", zone "" and doingText "X" give "ĐTr: — · X".
        String ld = !this.leaderText.isEmpty() ? this.leaderText : "—";
        String zn = !this.zoneSummaryText.isEmpty() ? this.zoneSummaryText : this.doingText;
        this.headerSubtitleText = "ĐTr: " + ld + " · " + zn;
    }
}
