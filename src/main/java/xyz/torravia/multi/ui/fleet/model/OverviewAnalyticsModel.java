/*
 * Holds an immutable snapshot of fleet-wide analytics for the overview: ready-made KPI text, chart
 * curves for the whole fleet and for each pool, pool share percentages and quota bars. The
 * constructor clamps counts to zero or more, rejects null text, copies every list and map into
 * unmodifiable containers, and then builds the combined display lines from the stored values, so
 * views only read finished text. Missing curves fall back to a shared twelve-point zero curve, and
 * missing maps fall back to empty maps. Curve lookups by metric and pool id never return null, and
 * an unrecognised metric resolves to the yen series. EMPTY is the all-zero instance used when no
 * analytics are supplied.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Pre-formatted KPI + per-pool chart series for Tổng quan tab. */
public final class OverviewAnalyticsModel {

    /**
     * Shared all-zero model; OverviewModel substitutes it for a null analytics argument, and its
     * four placeholder quota bars carry zero progress.
     */
    public static final OverviewAnalyticsModel EMPTY;

    /**
     * Twelve zeros in an unmodifiable list, so one instance can be handed out from every lookup
     * that has no data.
     */
    private static final List<Integer> ZERO_CURVE;

    static {
        // ZERO_CURVE must be assigned before EMPTY is built, because EMPTY's constructor passes it
        // in and copyCurve returns it as the fallback; in the reverse order both would still be
        // null and EMPTY would end up with null curves.
        ZERO_CURVE = Collections.unmodifiableList(Arrays.asList(new Integer[] {
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        }));
        // The quota bar list from Arrays.asList is copied by the constructor into an unmodifiable
        // list, so EMPTY cannot be changed through it.
        EMPTY =
                new OverviewAnalyticsModel(
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        "+0/h",
                        "0 Yên",
                        "+0/h",
                        "—",
                        "+0/h",
                        "0 đồ/h",
                        "0 viên",
                        "0 lượt",
                        "0 món",
                        "0/0",
                        "0/0",
                        0,
                        0,
                        ZERO_CURVE,
                        ZERO_CURVE,
                        ZERO_CURVE,
                        Collections.<String, List<Integer>>emptyMap(),
                        Collections.<String, List<Integer>>emptyMap(),
                        Collections.<String, List<Integer>>emptyMap(),
                        Collections.<String, Integer>emptyMap(),
                        Arrays.asList(
                                new OverviewQuotaBar(
                                        "hunt",
                                        "Săn Quái (Up Yên / Đồ)",
                                        "0/0 acc",
                                        0,
                                        FleetTone.OK),
                                new OverviewQuotaBar(
                                        "daily",
                                        "NV Hằng Ngày (Naga)",
                                        "0/0 NV",
                                        0,
                                        FleetTone.WARN),
                                new OverviewQuotaBar(
                                        "cave",
                                        "Hang Động & Tà Thú",
                                        "0/0 lượt",
                                        0,
                                        FleetTone.INFO),
                                new OverviewQuotaBar(
                                        "mq",
                                        "Auto Chính Tuyến 1–20",
                                        "0 acc",
                                        0,
                                        FleetTone.WARN)));
    }

    /**
     * All counts are clamped to zero or more by the constructor; for example a warningCount of -3
     * is stored as 0.
     */
    public final int onlineCount;
    public final int totalAccounts;
    public final int huntingCount;
    public final int mainQuestCount;
    public final int dailyCaveCount;
    public final int warningCount;

    /**
     * Pre-formatted by the caller and stored unchanged; none may be null, and the derived lines
     * below concatenate them directly.
     */
    public final String totalYenPerHourText;
    public final String sessionTotalYenText;
    public final String avgYenPerAccText;
    public final String topPoolText;
    public final String totalExpPerHourText;
    public final String totalLootPerHourText;
    public final String stoneDropsText;

    public final String yenDropsText;
    public final String equipDropsText;
    public final String dailyQuestProgressText;
    public final String caveProgressText;
    public final int bagWarnCount;
    public final int noFoodCount;

    /**
     * Never null: either ZERO_CURVE or an unmodifiable copy of the caller's list, whose length is
     * kept as given and not forced to twelve.
     */
    public final List<Integer> yenFleetCurve;
    public final List<Integer> expFleetCurve;
    public final List<Integer> lootFleetCurve;

    /**
     * Keyed by pool id in the caller's iteration order; every value passes through copyCurve, so a
     * null or empty curve for a pool becomes ZERO_CURVE.
     */
    public final Map<String, List<Integer>> poolYenCurves;
    public final Map<String, List<Integer>> poolExpCurves;
    public final Map<String, List<Integer>> poolLootCurves;

    /**
     * Values are copied as given and may be null; sharePercentFor and the legend builder both read
     * a null value as 0.
     */
    public final Map<String, Integer> poolSharePercent;
    public final List<OverviewQuotaBar> quotaBars;

    /**
     * Derived lines are computed once in the constructor from the clamped and stored fields, so
     * they always match the values they display.
     */
    public final String onlineRatioText;
    public final String onlineSubText;
    public final String avgYenLineText;
    public final String topPoolLineText;
    public final String lootAndStoneLineText;
    public final String dropsLineText;
    public final String dailyQuestKpiText;
    public final String caveKpiText;
    public final String bagAndFoodLineText;

    /**
     * Has the same keys and order as poolSharePercent; it is empty whenever that map is empty.
     */
    public final Map<String, String> poolShareLegendText;

    public OverviewAnalyticsModel(
            int onlineCount,
            int totalAccounts,
            int huntingCount,
            int mainQuestCount,
            int dailyCaveCount,
            int warningCount,
            String totalYenPerHourText,
            String sessionTotalYenText,
            String avgYenPerAccText,
            String topPoolText,
            String totalExpPerHourText,
            String totalLootPerHourText,
            String stoneDropsText,
            String yenDropsText,
            String equipDropsText,
            String dailyQuestProgressText,
            String caveProgressText,
            int bagWarnCount,
            int noFoodCount,
            List<Integer> yenFleetCurve,
            List<Integer> expFleetCurve,
            List<Integer> lootFleetCurve,
            Map<String, List<Integer>> poolYenCurves,
            Map<String, List<Integer>> poolExpCurves,
            Map<String, List<Integer>> poolLootCurves,
            Map<String, Integer> poolSharePercent,
            List<OverviewQuotaBar> quotaBars) {
        // Clamping happens before the derived lines below read these fields, so the text never
        // shows a negative count.
        this.onlineCount = Math.max(0, onlineCount);
        this.totalAccounts = Math.max(0, totalAccounts);
        this.huntingCount = Math.max(0, huntingCount);
        this.mainQuestCount = Math.max(0, mainQuestCount);
        this.dailyCaveCount = Math.max(0, dailyCaveCount);
        this.warningCount = Math.max(0, warningCount);
        // requireNonNull throws a NullPointerException naming the parameter, and it does so before
        // any derived text is built.
        this.totalYenPerHourText =
                Objects.requireNonNull(totalYenPerHourText, "totalYenPerHourText");
        this.sessionTotalYenText =
                Objects.requireNonNull(sessionTotalYenText, "sessionTotalYenText");
        this.avgYenPerAccText = Objects.requireNonNull(avgYenPerAccText, "avgYenPerAccText");
        this.topPoolText = Objects.requireNonNull(topPoolText, "topPoolText");
        this.totalExpPerHourText =
                Objects.requireNonNull(totalExpPerHourText, "totalExpPerHourText");
        this.totalLootPerHourText =
                Objects.requireNonNull(totalLootPerHourText, "totalLootPerHourText");
        this.stoneDropsText = Objects.requireNonNull(stoneDropsText, "stoneDropsText");
        this.yenDropsText = Objects.requireNonNull(yenDropsText, "yenDropsText");
        this.equipDropsText = Objects.requireNonNull(equipDropsText, "equipDropsText");
        this.dailyQuestProgressText =
                Objects.requireNonNull(dailyQuestProgressText, "dailyQuestProgressText");
        this.caveProgressText = Objects.requireNonNull(caveProgressText, "caveProgressText");
        this.bagWarnCount = Math.max(0, bagWarnCount);
        this.noFoodCount = Math.max(0, noFoodCount);
        this.yenFleetCurve = copyCurve(yenFleetCurve);
        this.expFleetCurve = copyCurve(expFleetCurve);
        this.lootFleetCurve = copyCurve(lootFleetCurve);
        this.poolYenCurves = copyCurveMap(poolYenCurves);
        this.poolExpCurves = copyCurveMap(poolExpCurves);
        this.poolLootCurves = copyCurveMap(poolLootCurves);
        // A null or empty map becomes the shared empty map; otherwise a LinkedHashMap copy keeps
        // the caller's order for the legend loop.
        this.poolSharePercent =
                poolSharePercent == null || poolSharePercent.isEmpty()
                        ? Collections.<String, Integer>emptyMap()
                        : Collections.<String, Integer>unmodifiableMap(
                                new LinkedHashMap<String, Integer>(poolSharePercent));
        this.quotaBars =
                quotaBars == null || quotaBars.isEmpty()
                        ? Collections.<OverviewQuotaBar>emptyList()
                        : Collections.<OverviewQuotaBar>unmodifiableList(
                                new ArrayList<OverviewQuotaBar>(quotaBars));

        // Example: onlineCount 4 and totalAccounts 10 give "4 / 10".
        this.onlineRatioText = this.onlineCount + " / " + this.totalAccounts;
        // Example: huntingCount 3, mainQuestCount 1 and warningCount 2 give "Săn:3 · MQ:1 ·
        // Lỗi:2".
        this.onlineSubText =
                "Săn:"
                        + this.huntingCount
                        + " · MQ:"
                        + this.mainQuestCount
                        + " · Lỗi:"
                        + this.warningCount;
        this.avgYenLineText = "TB: " + this.avgYenPerAccText;
        this.topPoolLineText = "Top: " + this.topPoolText;
        this.lootAndStoneLineText = this.totalLootPerHourText + " · " + this.stoneDropsText;
        this.dropsLineText = this.yenDropsText + " · " + this.equipDropsText;
        this.dailyQuestKpiText = "NV " + this.dailyQuestProgressText;
        this.caveKpiText = "HĐ & Tà Thú: " + this.caveProgressText;
        // Example: bagWarnCount 2 and noFoodCount 0 give "Túi đầy: 2 · Thiếu TA: 0".
        this.bagAndFoodLineText = "Túi đầy: " + this.bagWarnCount + " · Thiếu TA: " + this.noFoodCount;

        if (this.poolSharePercent.isEmpty()) {
            this.poolShareLegendText = Collections.<String, String>emptyMap();
        } else {
            Map<String, String> leg = new LinkedHashMap<String, String>();
            Iterator<Map.Entry<String, Integer>> it =
                    this.poolSharePercent.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Integer> e = it.next();
                String k = e.getKey();
                // A null percentage is shown as 0 rather than failing the unboxing.
                int pct = e.getValue() != null ? e.getValue().intValue() : 0;
                // The key is upper-cased with the default locale, and a null key is labelled "P1";
                // for example key "p2" with 35 gives "P2 (35% tổng đội)".
                leg.put(k, (k != null ? k.toUpperCase() : "P1") + " (" + pct + "% tổng đội)");
            }
            this.poolShareLegendText = Collections.unmodifiableMap(leg);
        }
    }

    /**
     * Returns the legend built for pool.id, or the pool's own defaultShareLegendText, which has
     * the same form with 0%; a null pool gives an empty string.
     */
    public String shareLegendFor(PoolCard pool) {
        if (pool == null) {
            return "";
        }
        String pre = poolShareLegendText.get(pool.id);
        return pre != null ? pre : pool.defaultShareLegendText;
    }

    /**
     * The metric is matched without regard to case, so "EXP" selects the exp curve; null or any
     * other value selects the yen curve.
     */
    public List<Integer> fleetCurveFor(String metric) {
        if ("exp".equalsIgnoreCase(metric)) {
            return expFleetCurve;
        }
        if ("loot".equalsIgnoreCase(metric)) {
            return lootFleetCurve;
        }
        return yenFleetCurve;
    }

    /**
     * Uses the same metric rules as fleetCurveFor; a null pool id, or a pool with no stored curve,
     * yields ZERO_CURVE instead of null.
     */
    public List<Integer> poolCurveFor(String metric, String poolId) {
        if (poolId == null) {
            return ZERO_CURVE;
        }
        Map<String, List<Integer>> map =
                "exp".equalsIgnoreCase(metric)
                        ? poolExpCurves
                        : "loot".equalsIgnoreCase(metric) ? poolLootCurves : poolYenCurves;
        List<Integer> c = map.get(poolId);
        return c != null ? c : ZERO_CURVE;
    }

    /**
     * Returns 0 for a null id, for an id with no entry and for an entry whose value is null.
     */
    public int sharePercentFor(String poolId) {
        if (poolId == null) {
            return 0;
        }
        Integer v = poolSharePercent.get(poolId);
        return v != null ? v.intValue() : 0;
    }

    /**
     * The curve is copied so that later changes to the caller's list do not show through; null or
     * empty input returns the shared ZERO_CURVE rather than a new list.
     */
    private static List<Integer> copyCurve(List<Integer> raw) {
        if (raw == null || raw.isEmpty()) {
            return ZERO_CURVE;
        }
        return Collections.<Integer>unmodifiableList(new ArrayList<Integer>(raw));
    }

    /**
     * Copies each entry through copyCurve into an insertion-ordered map and wraps it as
     * unmodifiable; null or empty input gives the shared empty map.
     */
    private static Map<String, List<Integer>> copyCurveMap(Map<String, List<Integer>> raw) {
        if (raw == null || raw.isEmpty()) {
            return Collections.<String, List<Integer>>emptyMap();
        }
        Map<String, List<Integer>> copy = new LinkedHashMap<String, List<Integer>>();
        Iterator<Map.Entry<String, List<Integer>>> it =
                raw.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, List<Integer>> e = it.next();
            copy.put(e.getKey(), copyCurve(e.getValue()));
        }
        return Collections.unmodifiableMap(copy);
    }
}
