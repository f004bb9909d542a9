/*
 * Draws the fleet overview screen onto a FleetCanvas from an OverviewModel and keeps no state
 * between calls. render lays out the shared header with three bulk buttons packed from the right
 * edge. It then opens a scroll region holding an optional incident banner above two columns: the
 * left stacks the KPI strip, the analytics row and the pool selector, and the right is handed to
 * OverviewWorkbenchRenderer. Each draw helper takes a top y and returns the y just below what it
 * drew, so callers chain them vertically. The selected pool is resolved once and shared by the
 * chart, the selector rows and the workbench, and interaction is only registered as canvas hit
 * rectangles tagged with a kind number and a key.
 */
package xyz.torravia.multi.ui.fleet.screens.overview;

import com.badlogic.gdx.graphics.Color;

import java.util.List;

import xyz.torravia.multi.ui.fleet.model.AvatarChip;
import xyz.torravia.multi.ui.fleet.model.BulkCommand;
import xyz.torravia.multi.ui.fleet.model.FilterChip;
import xyz.torravia.multi.ui.fleet.model.FleetTone;
import xyz.torravia.multi.ui.fleet.model.Incident;
import xyz.torravia.multi.ui.fleet.model.OverviewAnalyticsModel;
import xyz.torravia.multi.ui.fleet.model.OverviewModel;
import xyz.torravia.multi.ui.fleet.model.OverviewQuotaBar;
import xyz.torravia.multi.ui.fleet.model.PoolCard;
import xyz.torravia.multi.ui.fleet.model.PoolLoginAction;
import xyz.torravia.multi.ui.fleet.shell.HeaderRenderer;
import xyz.torravia.multi.ui.fleet.style.FleetTokens;
import xyz.torravia.multi.ui.fleet.widgets.FleetCanvas;
import xyz.torravia.multi.ui.fleet.widgets.FleetWidgets;
import xyz.torravia.multi.ui.fleet.widgets.TextFit;

/** Fleet overview screen: incident banner, KPI strip, analytics, pool selector and workbench. */
public final class OverviewScreen {

    /**
     * Not instantiable; every member is static.
     */
    private OverviewScreen() {
    }

    public static void render(FleetCanvas c, OverviewModel model) {
        // A null model draws nothing at all, not even the header.
        if (model == null) return;
        // The main area begins where the sidebar's occupied width ends and takes the rest of the
        // canvas width.
        float mainX = c.sidebarOccupiedWidth();
        float mainW = c.width() - mainX;
        // Top edge of the scroll region, below the header row whose buttons sit at y 18.
        float top = 82f;

        // 1. Shared Header
        HeaderRenderer.drawHeaderLeft(c, mainX, null, 0, null,
                model.title, null, FleetTone.OK, false, model.meta);

        // Header buttons are placed right to left: each x is the previous button's x minus an 8 px
        // gap minus its own measured width, so a longer label pushes the buttons to its left
        // further over instead of overlapping.
        float rightEdge = c.width() - 28f;
        float pauseW = FleetWidgets.buttonWidth(c, "pause", "Tạm dừng tất cả", 3);
        float pauseX = rightEdge - pauseW;
        FleetWidgets.button(c, pauseX, 18f, "pause", "Tạm dừng tất cả",
                3, 78, null);

        float sellW = FleetWidgets.buttonWidth(c, null, "Bán Rác Toàn Đội", 3);
        float sellX = pauseX - 8f - sellW;
        FleetWidgets.button(c, sellX, 18f, null, "Bán Rác Toàn Đội",
                3, 73, BulkCommand.GO_VILLAGE_SELL.name());

        float gatherW = FleetWidgets.buttonWidth(c, null, "Gom Tất Cả ĐTr", 3);
        float gatherX = sellX - 8f - gatherW;
        FleetWidgets.button(c, gatherX, 18f, null, "Gom Tất Cả ĐTr",
                3, 73, BulkCommand.GATHER_TO_LEADER_ZONE.name());

        // The KPI readouts end 16 px left of the leftmost header button, so they move with the
        // measured button widths.
        HeaderRenderer.drawReadoutsRight(c, gatherX - 16f, model.kpis);

        float x = mainX + 28f;
        // Content width has a 320 px floor, so a very narrow main area (for example mainW 300)
        // still lays out at 320 px and clips in the scroll region rather than collapsing.
        float w = Math.max(320f, mainW - 56f);
        float y = top;
        // Everything up to endScrollRegion is drawn inside this region; the begin/end pair must
        // stay matched.
        c.beginScrollRegion(x, y, w, c.height() - top - 22f);

        // When an incident exists, both columns start below the 40 px banner plus a 12 px gap.
        if (model.incident != null) y = drawIncidentBanner(c, x, y, w, model.incident) + 12f;

        // Columns split 55/45 around a 16 px gutter; for w 1016, leftW = round(1000 * 0.55) = 550,
        // rightW = 450 and rightX = x + 566.
        float leftW = Math.round((w - 16f) * 0.55f);
        float rightW = w - leftW - 16f;
        float rightX = x + leftW + 16f;
        // Both columns start at the same y and advance independently, so the right column's height
        // never shifts the left stack.
        float rightY = y;
        float leftY = y;

        // Falling back to the EMPTY instance lets every helper read analytics fields without null
        // checks.
        OverviewAnalyticsModel analytics = model.analytics != null ? model.analytics : OverviewAnalyticsModel.EMPTY;
        // Resolved once so the chart, selector rows and workbench all agree on which pool is
        // selected.
        PoolCard selectedPool = findSelectedPool(model);

        // Row 1: Fleet KPI Strip
        leftY = drawFleetKpiStrip(c, x, leftY, leftW, analytics);
        leftY += 12f;

        // Row 2: Time-Series chart (yen/exp/loot) alongside Quota / hạm đội distribution
        leftY = drawAnalyticsRow(c, x, leftY, leftW, model, analytics, selectedPool);
        leftY += 12f;

        // Row 3: Pool selector matrix / onboarding when empty
        leftY = drawPoolSelectorMatrix(c, x, leftY, leftW, model, selectedPool);

        // Right: Workbench for the selected pool
        OverviewWorkbenchRenderer.render(c, model, selectedPool, rightX, rightY, rightW);

        c.endScrollRegion();
    }

    /**
     * Returns the first pool whose id equals selectedOverviewPoolId; if that id is null or matches
     * nothing, the first pool is used, and null is returned only when there are no pools.
     */
    private static PoolCard findSelectedPool(OverviewModel model) {
        List<PoolCard> all = model.allPools;
        if (all == null || all.isEmpty()) return null;
        if (model.selectedOverviewPoolId != null) {
            for (PoolCard p : all) {
                if (model.selectedOverviewPoolId.equals(p.id)) return p;
            }
        }
        return all.get(0);
    }

    /**
     * Four equal cards share the width with three 8 px gaps; for w 550, cardW = (550 - 24) / 4 =
     * 131.5. The strip is 82 px tall and returns y + 82.
     */
    private static float drawFleetKpiStrip(FleetCanvas c, float x, float y, float w, OverviewAnalyticsModel a) {
        float gap = 8f;
        float cardW = (w - gap * 3f) / 4f;
        float h = 82f;

        // 1. Online & Auto
        float c1X = x;
        c.roundRect(c1X, y, cardW, h, 6f, FleetTokens.RAISE, FleetTokens.LINE);
        c.text(c.fonts.tableHead, "ONLINE & AUTO", c1X + 10f, y + 8f, FleetTokens.INK_3);
        c.text(c.fonts.monoKpi16, a.onlineRatioText, c1X + 10f, y + 24f, FleetTokens.OK);
        // Activity split bar: hunting / main quest / daily cave
        float barX = c1X + 10f;
        float barY = y + 46f;
        float barW = Math.max(24f, cardW - 20f);
        c.fillRect(barX, barY, barW, 5f, FleetTokens.WELL);
        // The floor of 1 avoids dividing by zero when there are no accounts, leaving all segments
        // at zero width. With 10 accounts, 4 hunting, 3 main quest and 1 daily cave on a 100 px
        // bar, the segments are 40, 30 and 10 px, and the last 20 px show the well colour.
        int tot = Math.max(1, a.totalAccounts);
        float wHunt = barW * ((float) a.huntingCount / tot);
        float wMq = barW * ((float) a.mainQuestCount / tot);
        float wDc = barW * ((float) a.dailyCaveCount / tot);
        // Segments are stacked left to right, each starting where the previous one ended.
        c.fillRect(barX, barY, wHunt, 5f, FleetTokens.OK);
        c.fillRect(barX + wHunt, barY, wMq, 5f, FleetTokens.AMBER);
        c.fillRect(barX + wHunt + wMq, barY, wDc, 5f, FleetTokens.INFO);
        // Sub-lines are ellipsized to the card width minus 16 px so they stay inside the card.
        c.text(c.fonts.microRegular, TextFit.ellipsize(c.text, c.fonts.microRegular, a.onlineSubText, cardW - 16f), c1X + 10f, y + 58f, FleetTokens.INK_2);

        // 2. Tổng Yên / Giờ
        float c2X = x + (cardW + gap);
        c.roundRect(c2X, y, cardW, h, 6f, FleetTokens.RAISE, FleetTokens.LINE);
        c.text(c.fonts.tableHead, "TỔNG YÊN / GIỜ", c2X + 10f, y + 8f, FleetTokens.INK_3);
        c.text(c.fonts.monoKpi16, a.totalYenPerHourText, c2X + 10f, y + 24f, FleetTokens.AMBER);
        c.text(c.fonts.microRegular, TextFit.ellipsize(c.text, c.fonts.microRegular, a.avgYenLineText, cardW - 16f), c2X + 10f, y + 44f, FleetTokens.INK_2);
        c.text(c.fonts.microRegular, TextFit.ellipsize(c.text, c.fonts.microRegular, a.topPoolLineText, cardW - 16f), c2X + 10f, y + 60f, FleetTokens.INK_3);

        // 3. EXP/Giờ & Đồ Nhặt
        float c3X = x + (cardW + gap) * 2f;
        c.roundRect(c3X, y, cardW, h, 6f, FleetTokens.RAISE, FleetTokens.LINE);
        c.text(c.fonts.tableHead, "EXP / GIỜ & ĐỒ NHẶT", c3X + 10f, y + 8f, FleetTokens.INK_3);
        c.text(c.fonts.monoKpi16, a.totalExpPerHourText, c3X + 10f, y + 24f, FleetTokens.OK);
        c.text(c.fonts.microRegular, TextFit.ellipsize(c.text, c.fonts.microRegular, a.lootAndStoneLineText, cardW - 16f), c3X + 10f, y + 44f, FleetTokens.INFO);
        c.text(c.fonts.microRegular, TextFit.ellipsize(c.text, c.fonts.microRegular, a.dropsLineText, cardW - 16f), c3X + 10f, y + 60f, FleetTokens.INK_3);

        // 4. Quota Ngày & Túi Đồ
        float c4X = x + (cardW + gap) * 3f;
        c.roundRect(c4X, y, cardW, h, 6f, FleetTokens.RAISE, FleetTokens.LINE);
        c.text(c.fonts.tableHead, "QUOTA NGÀY & TÚI ĐỒ", c4X + 10f, y + 8f, FleetTokens.INK_3);
        c.text(c.fonts.monoKpi16, a.dailyQuestKpiText, c4X + 10f, y + 24f, FleetTokens.INK);
        c.text(c.fonts.microRegular, a.caveKpiText, c4X + 10f, y + 44f, FleetTokens.INK_2);
        // The bag/food line turns to the warning colour as soon as either the bag-warning count or
        // the no-food count is positive.
        Color warnCol = (a.bagWarnCount > 0 || a.noFoodCount > 0) ? FleetTokens.WARN : FleetTokens.OK;
        c.text(c.fonts.microRegular, TextFit.ellipsize(c.text, c.fonts.microRegular, a.bagAndFoodLineText, cardW - 16f), c4X + 10f, y + 60f, warnCol);

        return y + h;
    }

    /**
     * Splits the row 56/44 around a 10 px gap at a fixed 168 px height; for w 550, chart1W =
     * round(540 * 0.56) = 302 and chart2W = 550 - 302 - 10 = 238.
     */
    private static float drawAnalyticsRow(FleetCanvas c, float x, float y, float w, OverviewModel model,
                                         OverviewAnalyticsModel a, PoolCard selectedPool) {
        float gap = 10f;
        float chart1W = Math.round((w - gap) * 0.56f);
        float chart2W = w - chart1W - gap;
        float h = 168f;

        drawTimeSeriesChartCard(c, x, y, chart1W, h, model.activeChartMetric, a, selectedPool);
        drawQuotaBreakdownCard(c, x + chart1W + gap, y, chart2W, h, a);

        return y + h;
    }

    private static void drawTimeSeriesChartCard(FleetCanvas c, float x, float y, float w, float h,
                                               String metric, OverviewAnalyticsModel a, PoolCard selectedPool) {
        c.roundRect(x, y, w, h, 6f, FleetTokens.RAISE, FleetTokens.LINE);
        c.text(c.fonts.tableHead, "BIỂU ĐỒ SẢN LƯỢNG · 12 MỐC", x + 10f, y + 9f, FleetTokens.INK_3);

        // A null metric is treated as yen.
        String m = metric != null ? metric : "yen";
        // Chip metric tabs
        float tabY = y + 5f;
        // Tabs are placed right to left from an 8 px inset with 4 px gaps, using each returned tab
        // width: loot starts at w - 54, exp at w - 108 and yen at w - 162 from x. Yen is lit for
        // any metric that is not exp or loot, so exactly one tab is active.
        float t3W = drawMetricTab(c, x + w - 8f - 46f, tabY, 46f, "Đồ/h", "loot", "loot".equalsIgnoreCase(m));
        float t2W = drawMetricTab(c, x + w - 8f - t3W - 4f - 50f, tabY, 50f, "EXP/h", "exp", "exp".equalsIgnoreCase(m));
        drawMetricTab(c, x + w - 8f - t3W - t2W - 8f - 50f, tabY, 50f, "Yên/h", "yen", !"exp".equalsIgnoreCase(m) && !"loot".equalsIgnoreCase(m));

        // Uses the same case-insensitive test as the tabs, so an unknown metric falls back to the
        // yen curves.
        List<Integer> fleetCurve = "exp".equalsIgnoreCase(m) ? a.expFleetCurve :
                ("loot".equalsIgnoreCase(m) ? a.lootFleetCurve : a.yenFleetCurve);
        String selId = selectedPool != null ? selectedPool.id : null;
        List<Integer> poolCurve = null;
        if (selId != null) {
            // The selected pool's curve comes from the per-metric map keyed by pool id; if the
            // lookup yields null, only the fleet bars are drawn.
            poolCurve = "exp".equalsIgnoreCase(m) ? a.poolExpCurves.get(selId) :
                    ("loot".equalsIgnoreCase(m) ? a.poolLootCurves.get(selId) : a.poolYenCurves.get(selId));
        }

        float plotX = x + 12f;
        float plotY = y + 32f;
        float plotW = Math.max(40f, w - 24f);
        float plotH = 100f;

        // Draw inner chart well
        c.fillRect(plotX, plotY, plotW, plotH, FleetTokens.WELL);

        // Draw horizontal grid lines (1/3 and 2/3)
        c.hLine(plotX, plotY + plotH * 0.33f, plotW, FleetTokens.LINE_SOFT);
        c.hLine(plotX, plotY + plotH * 0.66f, plotW, FleetTokens.LINE_SOFT);

        // Draw vertical bars spanning column width
        int n = (fleetCurve != null) ? fleetCurve.size() : 0;
        if (n > 0) {
            // For plotW 278 and 12 points, colStep ≈ 23.17 and barW ≈ 9.73; the pool bar at bx +
            // barW + 1 is ≈ 8.27 wide, so 3 + 9.73 + 1 + 8.27 = 22 px fits inside one column.
            float colStep = plotW / n;
            float barW = Math.max(4f, colStep * 0.42f);
            for (int i = 0; i < n; i++) {
                // Values are treated as percentages clamped to 0..100 and scaled to plotH - 8 = 92
                // px, so 50 gives 46 px; any nonzero value gets at least 4 px to stay visible.
                int fv = Math.max(0, Math.min(100, fleetCurve.get(i)));
                float bx = plotX + (i * colStep) + 3f;
                if (fv > 0) {
                    float fh = Math.max(4f, (fv / 100f) * (plotH - 8f));
                    float by = plotY + plotH - fh;
                    // Nền nhạt + viền đỉnh đậm
                    c.fillRect(bx, by, barW, fh, FleetTokens.AMBER_WASH);
                    c.fillRect(bx, by, barW, 2.5f, FleetTokens.AMBER);
                } else {
                    // A zero value draws only a thin baseline tick, so empty slots remain
                    // distinguishable from missing columns.
                    c.fillRect(bx, plotY + plotH - 2f, barW, 1.5f, FleetTokens.LINE_STRONG);
                }

                // Cột so sánh của pool được chọn, vẽ cạnh cột hạm đội
                if (poolCurve != null && i < poolCurve.size()) {
                    int pv = Math.max(0, Math.min(100, poolCurve.get(i)));
                    if (pv > 0) {
                        // Pool bars use the same scale with a 3 px minimum, and nothing is drawn
                        // for a zero pool value.
                        float ph = Math.max(3f, (pv / 100f) * (plotH - 8f));
                        float pby = plotY + plotH - ph;
                        c.fillRect(bx + barW + 1f, pby, Math.max(3f, barW * 0.85f), ph, FleetTokens.INFO_WASH);
                        c.fillRect(bx + barW + 1f, pby, Math.max(3f, barW * 0.85f), 2.5f, FleetTokens.INFO);
                    }
                }
            }
        }

        // Chart legend / unit footer
        c.fillRect(plotX, y + 144f, 8f, 8f, FleetTokens.AMBER);
        c.text(c.fonts.microRegular, "Toàn Hạm Đội", plotX + 12f, y + 142f, FleetTokens.INK_2);

        if (selectedPool != null) {
            c.fillRect(plotX + 104f, y + 144f, 8f, 8f, FleetTokens.INFO);
            c.text(c.fonts.microRegular, a.shareLegendFor(selectedPool), plotX + 116f, y + 142f, FleetTokens.INFO);
        }
    }

    /**
     * Active styling overrides hover. The tab registers hit kind 204 keyed by its metric key and
     * returns the width it was given, so the caller can chain positions.
     */
    private static float drawMetricTab(FleetCanvas c, float x, float y, float w, String label, String metricKey, boolean active) {
        float h = 20f;
        boolean hov = c.isHovered(x, y, w, h);
        Color bg = active ? FleetTokens.AMBER_WASH : (hov ? FleetTokens.HOVER : FleetTokens.GROUND);
        Color border = active ? FleetTokens.AMBER_LINE : FleetTokens.LINE;
        Color fg = active ? FleetTokens.AMBER : FleetTokens.INK_2;

        c.roundRect(x, y, w, h, 3f, bg, border);
        c.textBoxCenter(c.fonts.microMedium, label, x, y, w, h, fg);
        c.hit(x, y, w, h, 204, metricKey, 0);
        return w;
    }

    /**
     * Draws at most four bars, each 32 px apart from y + 32, so the last track ends at y + 148,
     * inside the 168 px card.
     */
    private static void drawQuotaBreakdownCard(FleetCanvas c, float x, float y, float w, float h, OverviewAnalyticsModel a) {
        c.roundRect(x, y, w, h, 6f, FleetTokens.RAISE, FleetTokens.LINE);
        c.text(c.fonts.tableHead, "PHÂN BỔ HẠM ĐỘI · QUOTA NGÀY", x + 10f, y + 9f, FleetTokens.INK_3);

        List<OverviewQuotaBar> bars = a.quotaBars;
        float ry = y + 32f;
        if (bars != null) {
            for (int i = 0; i < bars.size() && i < 4; i++) {
                OverviewQuotaBar qb = bars.get(i);
                // The label is ellipsized to leave 80 px for the right-aligned value text.
                c.text(c.fonts.microMedium, TextFit.ellipsize(c.text, c.fonts.microMedium, qb.label, w - 80f), x + 10f, ry, FleetTokens.INK);
                c.textRight(c.fonts.mono10, qb.valueText, x + w - 10f, ry + 1f, FleetTokens.INK_2);

                float trackX = x + 10f;
                float trackY = ry + 15f;
                float trackW = Math.max(24f, w - 20f);
                c.fillRect(trackX, trackY, trackW, 5f, FleetTokens.WELL);
                // The coloured fill is drawn only for a positive percent; otherwise the empty
                // track alone shows.
                if (qb.percent > 0) {
                    c.fillRect(trackX, trackY, trackW * (qb.percent / 100f), 5f, FleetTokens.toneColor(qb.tone));
                }
                ry += 32f;
            }
        }
    }

    /**
     * The filter bar is drawn even when there are no pools, taking 34 px; with no pools the
     * onboarding card replaces the table and its bottom y is returned.
     */
    private static float drawPoolSelectorMatrix(FleetCanvas c, float x, float y, float w, OverviewModel model, PoolCard selectedPool) {
        drawFilterBar(c, x, y, w, model.filters);
        y += 34f;

        List<PoolCard> allPools = model.allPools;
        if (allPools == null || allPools.isEmpty()) {
            y = drawEmptyFleetOnboardingCard(c, x, y, w);
            return y;
        }

        // Table header
        c.roundRect(x, y, w, 26f, 4f, FleetTokens.WELL, FleetTokens.LINE);
        c.textVCenter(c.fonts.tableHead, "POOL", x + 10f, y, 26f, FleetTokens.INK_3);
        c.textVCenter(c.fonts.tableHead, "ĐỘI HÌNH & BÃI HOẠT ĐỘNG", x + 88f, y, 26f, FleetTokens.INK_3);
        c.textRight(c.fonts.tableHead, "YÊN / GIỜ", x + w - 186f, y + 7f, FleetTokens.INK_3);
        c.textRight(c.fonts.tableHead, "LỆNH NHANH", x + w - 10f, y + 7f, FleetTokens.INK_3);
        y += 28f;

        String selectedId = selectedPool != null ? selectedPool.id : null;
        // Each row is 58 px plus a 4 px gap. Highlighting compares ids, so any pool sharing the
        // selected id is also drawn as active.
        for (int i = 0; i < allPools.size(); i++) {
            PoolCard pool = allPools.get(i);
            boolean active = selectedId != null && selectedId.equals(pool.id);
            y = drawPoolSelectorRow(c, x, y, w, pool, active);
            y += 4f;
        }
        return y;
    }

    private static float drawEmptyFleetOnboardingCard(FleetCanvas c, float x, float y, float w) {
        float h = 152f;
        c.roundRect(x, y, w, h, 6f, FleetTokens.RAISE, FleetTokens.AMBER_LINE);
        c.fillRect(x, y, 3f, h, FleetTokens.AMBER);
        c.text(c.fonts.secTitle, "CHƯA CÓ POOL HOẠT ĐỘNG TRONG HẠM ĐỘI", x + 16f, y + 16f, FleetTokens.INK);
        c.text(c.fonts.smallRegular, "Liên kết tài khoản hoặc ghép các nhân vật trong Hàng chờ thành Pool 3 / 6 người để bắt đầu điều phối.", x + 16f, y + 44f, FleetTokens.INK_2);
        // The second button's x adds the value returned by the first button call plus 10 px.
        float b1 = FleetWidgets.button(c, x + 16f, y + 92f, "roster", "+ Mở Đội Hình Tạo Pool", 1, 2, null);
        FleetWidgets.button(c, x + 16f + b1 + 10f, y + 92f, "accounts", "Liên Kết Tài Khoản", 0, 28, null);
        return y + h;
    }

    /**
     * The whole row registers hit kind 203 keyed by the pool id, before its own buttons register
     * theirs.
     */
    private static float drawPoolSelectorRow(FleetCanvas c, float x, float y, float w, PoolCard pool, boolean selected) {
        float h = 58f;
        boolean hov = c.isHovered(x, y, w, h);
        Color bg = selected ? FleetTokens.AMBER_WASH : (hov ? FleetTokens.ROW_HOVER : FleetTokens.RAISE);
        Color border = selected ? FleetTokens.AMBER_LINE : (hov ? FleetTokens.BORDER_HOVER : FleetTokens.LINE);

        c.roundRect(x, y, w, h, 6f, bg, border);
        if (selected) c.fillRect(x, y, 3f, h, FleetTokens.AMBER);
        c.hit(x, y, w, h, 203, pool.id, 0);

        // 1. Pool ID & trạng thái (Cột 1: x + 12)
        c.text(c.fonts.secTitle, pool.upperId, x + 12f, y + 10f, selected ? FleetTokens.AMBER : FleetTokens.INK);
        // A non-empty state text is shown as a tone chip; otherwise the online sub-text is printed
        // in the OK colour.
        if (pool.stateText != null && !pool.stateText.isEmpty()) {
            FleetWidgets.chip(c, x + 12f, y + 32f, pool.stateText, pool.tone, false);
        } else {
            c.text(c.fonts.microRegular, pool.onlineSubText, x + 12f, y + 34f, FleetTokens.OK);
        }

        // 2. 6 Ô Avatar Tài Khoản (Cột 2: x + 88)
        List<AvatarChip> avs = pool.avatars;
        // Becomes true when any filled slot among the first six has a tone other than OK, which
        // switches the Start button's flags from 3 to 4.
        boolean needStart = false;
        float avStartX = x + 88f;
        if (avs != null) {
            for (int i = 0; i < avs.size() && i < 6; i++) {
                AvatarChip av = avs.get(i);
                // A slot is empty when its account id is null, empty or starts with "empty-";
                // empty slots get no id and a dash label.
                boolean empty = av.accountId == null || av.accountId.isEmpty() || av.accountId.startsWith("empty-");
                if (!empty && av.tone != FleetTone.OK) needStart = true;
                FleetWidgets.avatar(c, avStartX + (i * 26f), y + 7f, 22f,
                        empty ? null : av.accountId, empty ? "—" : av.accountId, av.lead, av.tone);
            }
        }

        // Controls on the right side, laid out from the right edge
        float pauseBtnW = 26f;
        float pauseBtnX = x + w - 8f - pauseBtnW;
        float openW = FleetWidgets.buttonWidth(c, "monitor", "Mở", 3);
        float openX = pauseBtnX - 5f - openW;
        int startFlags = needStart ? 4 : 3;
        float startW = FleetWidgets.buttonWidth(c, "play", "Start", startFlags);
        float startX = openX - 5f - startW;

        // 3. Đội Đang Làm & Trạng thái Túi đồ (Cột 3: từ avStartX cho đến startX)
        // Yên/h text is right-aligned at yenRightX, kept clear of the Start button
        float yenRightX = Math.min(x + w - 186f, startX - 12f);
        String doingLine = pool.doingText != null ? pool.doingText : "";
        // The doing-text width is yenRightX - 78 - avStartX with a 60 px floor, the 78 px leaving
        // room for the yen text; for yenRightX x + 364 that is 198 px.
        c.text(c.fonts.microMedium, TextFit.ellipsize(c.text, c.fonts.microMedium, doingLine, Math.max(60f, yenRightX - 78f - avStartX)),
                avStartX, y + 36f, FleetTokens.INK_2);

        // Dòng Yên/h
        String yenVal = (pool.yenPerHourText != null && !pool.yenPerHourText.isEmpty()) ? pool.yenPerHourText : "+0/h";
        c.textRight(c.fonts.mono12, yenVal, yenRightX, y + 12f, FleetTokens.AMBER);
        c.textRight(c.fonts.mono10, pool.rowBagText, yenRightX, y + 34f, FleetTokens.INK_3);

        // 4. 3 Nút Thao Tác (Cột 4)
        // Play / Pause toggle
        boolean pHov = c.isHovered(pauseBtnX, y + 16f, pauseBtnW, 24f);
        c.roundRect(pauseBtnX, y + 16f, pauseBtnW, 24f, 4f,
                pHov ? FleetTokens.HOVER : FleetTokens.GROUND, pHov ? FleetTokens.BORDER_HOVER : FleetTokens.LINE_STRONG);
        // The icon shows play while the pool is paused and pause otherwise. The hit (kind 77,
        // keyed by pool id) carries 0 when paused and 1 when running.
        c.icon(pool.paused ? "play" : "pause", pauseBtnX + 5f, y + 20f, 14f, FleetTokens.INK);
        c.hit(pauseBtnX, y + 16f, pauseBtnW, 24f, 77, pool.id, pool.paused ? 0 : 1);

        FleetWidgets.button(c, openX, y + 16f, "monitor", "Mở", 3, 10, pool.id);
        // Start carries the LOGIN action name together with the pool id.
        FleetWidgets.button2(c, startX, y + 16f, "play", "Start", startFlags,
                72, PoolLoginAction.LOGIN.name(), pool.id, 0);

        return y + h;
    }

    /**
     * Text before the first '|' is drawn semibold; the rest is drawn in medium weight after a
     * space, at the measured width of the bold part. For "A|B|C" the bold part is "A" and the rest
     * is "B|C". Text without '|' is drawn entirely in medium weight, and null text is drawn as
     * empty.
     */
    private static float drawIncidentBanner(FleetCanvas c, float x, float y, float w, Incident inc) {
        float h = 40f;
        c.fillRect(x, y, w, h, FleetTokens.BAD_WASH);
        c.fillRect(x, y, 3f, h, FleetTokens.BAD);
        c.icon("alert", x + 14f, y + 12f, 16f, FleetTokens.BAD);
        String txt = inc.text != null ? inc.text : "";
        int split = txt.indexOf('|');
        if (split >= 0) {
            String boldPart = txt.substring(0, split);
            String restPart = txt.substring(split + 1);
            c.textVCenter(c.fonts.bodySemiBold, boldPart, x + 42f, y, h, FleetTokens.INK);
            float bw = c.text.width(c.fonts.bodySemiBold, boldPart);
            c.textVCenter(c.fonts.bodyMedium, " " + restPart, x + 42f + bw, y, h, FleetTokens.INK);
        } else {
            c.textVCenter(c.fonts.bodyMedium, txt, x + 42f, y, h, FleetTokens.INK);
        }
        // When no action label is given, a default label is used; the button sits 14 px from the
        // right edge, vertically inset 6 px in the 40 px banner.
        String btnLabel = inc.actionLabel != null ? inc.actionLabel : "Mở Cứu";
        float btnW = FleetWidgets.buttonWidth(c, null, btnLabel, 0);
        FleetWidgets.button(c, x + w - 14f - btnW, y + 6f, null,
                btnLabel, 0, 5, null);
        return y + h;
    }

    /** Draw a row of flush (joined) filter chips; returns the x just after the last chip. */
    public static float drawJoinedFilters(FleetCanvas c, float x, float y, List<FilterChip> filters, int hitKind) {
        // A null list draws nothing and returns the start x.
        float cx = x;
        if (filters == null) return cx;
        for (int i = 0; i < filters.size(); i++) {
            FilterChip fc = filters.get(i);
            float lw = c.text.width(c.fonts.smallMedium, fc.label);
            // The count adds its measured width plus 6 px of spacing, and only when non-empty; the
            // chip width adds 10 px padding on each side.
            float cw = (fc.countText != null && !fc.countText.isEmpty()) ? c.text.width(c.fonts.mono11, fc.countText) + 6f : 0f;
            float w = lw + cw + 20f;
            float h = 26f;
            // A hitKind of 0 makes the chips draw-only, with no hover, press or hit registration.
            boolean hov = hitKind != 0 && c.isHovered(cx, y, w, h);
            boolean prs = hov && c.isPressed(cx, y, w, h);
            Color bg = fc.on ? FleetTokens.AMBER_WASH : (prs ? FleetTokens.PRESS : (hov ? FleetTokens.HOVER : FleetTokens.GROUND));
            Color border = fc.on ? FleetTokens.AMBER_LINE : (hov ? FleetTokens.BORDER_HOVER : FleetTokens.LINE_STRONG);
            Color fg = fc.on ? FleetTokens.AMBER : (hov ? FleetTokens.INK : FleetTokens.INK_2);
            Color countFg = fc.on ? FleetTokens.AMBER : FleetTokens.INK_3;

            c.fillRect(cx, y, w, h, bg);
            c.strokeRect(cx, y, w, h, 1f, border);
            c.textVCenter(c.fonts.smallMedium, fc.label, cx + 10f, y, h, fg);
            if (fc.countText != null && !fc.countText.isEmpty()) {
                c.textVCenter(c.fonts.mono11, fc.countText, cx + 10f + lw + 6f, y, h, countFg);
            }
            if (hitKind != 0) c.hit(cx, y, w, h, hitKind, fc.id, 0);
            // Adjacent chips overlap by 1 px so their borders share one line, and the final +1
            // restores the true right edge. Chips 80 and 60 wide starting at x 0 place the second
            // at 79 and return 139.
            cx += w - 1f;
        }
        return cx + 1f;
    }

    /**
     * Filters are drawn one pixel down with hit kind 25, and the roster button is right-aligned
     * flush with the bar's right edge.
     */
    private static void drawFilterBar(FleetCanvas c, float x, float y, float w, List<FilterChip> filters) {
        drawJoinedFilters(c, x, y + 1f, filters, 25);
        float rosterW = FleetWidgets.buttonWidth(c, "roster", "+ Quản lý Đội hình", 5);
        FleetWidgets.button(c, x + w - rosterW, y + 1f, "roster", "+ Quản lý Đội hình",
                5, 2, null);
    }
}
