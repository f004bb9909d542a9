package xyz.torravia.multi.ui.fleet.screens.pool;

import com.badlogic.gdx.graphics.Color;

import java.util.List;

import xyz.torravia.multi.ui.fleet.model.BagRow;
import xyz.torravia.multi.ui.fleet.model.FleetTone;
import xyz.torravia.multi.ui.fleet.model.ItemTone;
import xyz.torravia.multi.ui.fleet.model.LootBar;
import xyz.torravia.multi.ui.fleet.model.LootRow;
import xyz.torravia.multi.ui.fleet.model.LootStatsModel;
import xyz.torravia.multi.ui.fleet.screens.overview.OverviewScreen;
import xyz.torravia.multi.ui.fleet.style.FleetTokens;
import xyz.torravia.multi.ui.fleet.widgets.FleetCanvas;
import xyz.torravia.multi.ui.fleet.widgets.FleetWidgets;
import xyz.torravia.multi.ui.fleet.widgets.TextFit;

/**
 * Bar chart and detail aside of {@link LootStatsModel}, drawn on the {@link FleetCanvas}. The
 * chart uses a 600-unit wide layout (bars 60 wide every 100 units starting at 30): rare amber at
 * the bottom, normal grey stacked directly above it.
 */
public final class PoolLootRenderer {

    private PoolLootRenderer() {
    }

    /**
     * The chart zone of the loot card: heading "ĐỒ RƠI THEO 10 PHÚT · 1 GIỜ QUA" and its two
     * coloured legend entries. Width is capped at 600, the chart is centered if the column has
     * more width.
     */
    public static void renderChartCard(FleetCanvas c, LootStatsModel loot, float x, float y, float w, float h) {
        if (loot == null) {
            return;
        }
        float cy = y;
        c.hLine(x, cy, w, FleetTokens.LINE);
        cy += 12;
        float baseline = cy + 2;
        c.text(c.fonts.labelUpper, "ĐỒ RƠI THEO 10 PHÚT · 1 GIỜ QUA", x, baseline, FleetTokens.INK_3);
        /* Legend aligned right. */
        float normalWidth = c.text.width(c.fonts.smallRegular, "Thường");
        float normalSwatchX = x + w - normalWidth;
        c.fillRect(normalSwatchX - 16, baseline + 1, 10, 10, FleetTokens.LINE_STRONG);
        c.text(c.fonts.smallRegular, "Thường", normalSwatchX, baseline - 2, FleetTokens.INK_3);
        float rareWidth = c.text.width(c.fonts.smallRegular, "Đồ quý");
        // The rare entry is placed left of the normal swatch: 16 for that swatch's offset plus a
        // 12 gap, then the rare text's own width.
        float rareSwatchX = normalSwatchX - 16 - 12 - rareWidth;
        c.fillRect(rareSwatchX - 16, baseline + 1, 10, 10, FleetTokens.AMBER);
        c.text(c.fonts.smallRegular, "Đồ quý", rareSwatchX, baseline - 2, FleetTokens.INK_3);
        cy = baseline + 24;
        /* Chart: axis 100 below the chart top, bar labels just beneath it. */
        float chartWidth = Math.min(600f, w);
        // Centers the capped chart; when the column is 600 or narrower the offset is zero.
        float chartX = x + (w - chartWidth) * 0.5f;
        float chartTop = cy;
        float baselineY = chartTop + 100f;
        c.hLine(chartX, baselineY, chartWidth, FleetTokens.LINE);
        List<LootBar> bars = loot.bars;
        // The heading, legend and axis are still drawn when there are no bars.
        if (bars == null) {
            return;
        }
        /* Scale: the tallest bar fits in 94 units, at most 16 units per item. */
        int maxTotal = 6;
        // Only the first six bars are measured, matching the six slots drawn below; extra bars are
        // ignored in both loops.
        for (int i = 0; i < bars.size() && i < 6; i++) {
            LootBar b = bars.get(i);
            // Negative counts are clamped to zero so they never shrink the stack or the scale.
            maxTotal = Math.max(maxTotal, Math.max(0, b.rare) + Math.max(0, b.normal));
        }
        // The scale divides 94 by the tallest stack but never goes below 6 items, so an all-zero
        // or short chart keeps 16 units per item: max 6 gives min(16, 15.67) = 15.67; max 10 gives
        // 9.4, so the tallest bar is exactly 94 high and stays 6 units under the top.
        float unit = Math.min(16f, 94f / maxTotal);
        float unitScale = chartWidth / 600f;
        for (int i = 0; i < bars.size() && i < 6; i++) {
            LootBar bar = bars.get(i);
            // Slot positions are in the 600-unit layout and scaled to the real width: with
            // chartWidth 300, bar 2 starts at chartX + 115 and is 30 wide.
            float barX = chartX + (30 + 100 * i) * unitScale;
            float barWidth = 60 * unitScale;
            float rareHeight = Math.max(0, bar.rare) * unit;
            float normalHeight = Math.max(0, bar.normal) * unit;
            if (rareHeight > 0) {
                c.fillRect(barX, baselineY - rareHeight, barWidth, rareHeight, FleetTokens.AMBER);
            }
            if (normalHeight > 0) {
                // Normal sits on top of rare, so its top edge subtracts both heights; with no rare
                // items it starts at the axis.
                c.fillRect(barX, baselineY - rareHeight - normalHeight, barWidth, normalHeight, FleetTokens.LINE_STRONG);
            }
            c.textCenter(c.fonts.mono10, bar.label, barX + barWidth * 0.5f, baselineY + 6, FleetTokens.INK_3);
        }
    }

    /**
     * The detail aside of the loot card: heading "ĐỒ RƠI 1 GIỜ QUA" with the update text on the
     * right, joined filters, item table (amber if rare, "Nhặt bởi" column), and footer
     * "HÀNH TRANG CẢ POOL" with member avatars, usage bars and "Xem" buttons. The body
     * scrolls if it exceeds the column.
     */
    public static void renderLootAside(FleetCanvas c, LootStatsModel loot, float x, float y, float w, float h) {
        // Without a pool id the "Đổi thành viên" button and its hit area are left out.
        renderLootAside(c, loot, x, y, w, h, null);
    }

    /** Variant with the pool id, which adds the "Đổi thành viên" button. */
    public static void renderLootAside(FleetCanvas c, LootStatsModel loot, float x, float y, float w, float h,
            String poolId) {
        if (loot == null) {
            return;
        }
        /* The whole body scrolls within the given rectangle. */
        c.beginScrollRegion(x, y, w, h);
        float cy = y;
        c.hLine(x, cy, w, FleetTokens.LINE);
        cy += 12;
        /* Heading: uppercase label left, update text right. */
        c.text(c.fonts.labelUpper, "ĐỒ RƠI 1 GIỜ QUA", x, cy + 1, FleetTokens.INK_3);
        if (loot.updatedText != null && !loot.updatedText.isEmpty()) {
            c.textRight(c.fonts.mono11, loot.updatedText, x + w, cy + 1, FleetTokens.INK_3);
        }
        cy += 22;
        /* Joined account filters. */
        OverviewScreen.drawJoinedFilters(c, x, cy, loot.filters, 70);
        cy += 34;
        /* Item table: name left, count right-aligned, picked-by column near the right edge. */
        c.hLine(x, cy, w, FleetTokens.LINE);
        float head = 30;
        // Count text is right-aligned to this edge; the picked-by column starts 14 units to its
        // right.
        float countRight = x + w - 128;
        float pickedX = x + w - 114;
        c.textVCenter(c.fonts.tableHead, "MÓN", x + 4, cy, head, FleetTokens.INK_3);
        float item_countWidth = c.text.width(c.fonts.tableHead, "SL");
        c.textVCenter(c.fonts.tableHead, "SL", countRight - item_countWidth, cy, head, FleetTokens.INK_3);
        c.textVCenter(c.fonts.tableHead, "NHẶT BỞI", pickedX, cy, head, FleetTokens.INK_3);
        c.hLine(x, cy + head - 1, w, FleetTokens.LINE_SOFT);
        cy += head;
        List<LootRow> rows = loot.rows;
        for (int i = 0; rows != null && i < rows.size(); i++) {
            LootRow row = rows.get(i);
            float row_h = 36;
            boolean rare = row.tone == ItemTone.RARE;
            /* Ellipsize so long names don't run over the SL column. */
            String rowShownName = TextFit.ellipsize(c.text, rare ? c.fonts.bodySemiBold : c.fonts.bodyRegular,
                    row.name, (countRight - x) - 54);
            c.textVCenter(rare ? c.fonts.bodySemiBold : c.fonts.bodyRegular, rowShownName, x + 4, cy, row_h,
                    rare ? FleetTokens.AMBER : FleetTokens.INK);
            float countW = c.text.width(c.fonts.monoNum14, row.countText);
            c.textVCenter(c.fonts.monoNum14, row.countText, countRight - countW, cy, row_h, FleetTokens.INK);
            String rowPickedText = TextFit.ellipsize(c.text, c.fonts.smallRegular, row.pickedByText,
                    (x + w - pickedX) - 4);
            c.textVCenter(c.fonts.smallRegular, rowPickedText, pickedX, cy, row_h, FleetTokens.INK_3);
            c.hLine(x, cy + row_h - 1, w, FleetTokens.LINE_SOFT);
            cy += row_h;
        }
        /* Bag footer. */
        cy += 16;
        c.hLine(x, cy, w, FleetTokens.LINE);
        cy += 12;
        c.text(c.fonts.labelUpper, "HÀNH TRANG CẢ POOL", x, cy, FleetTokens.INK_3);
        if (poolId != null && !poolId.isEmpty()) {
            float swapW = FleetWidgets.buttonWidth(c, "swap", "Đổi thành viên", 3);
            FleetWidgets.button(c, x + w - swapW, cy - 6, "swap", "Đổi thành viên", 3, 0, null);
            // The hit area matches the button's measured width and a 24-unit height, carrying the
            // pool id.
            c.hit(x + w - swapW, cy - 6, swapW, 24, 83, poolId, 0);
        }
        cy += 22;
        c.hLine(x, cy, w, FleetTokens.LINE);
        List<BagRow> bags = loot.bags;
        for (int i = 0; bags != null && i < bags.size(); i++) {
            BagRow bag = bags.get(i);
            float bag_h = 34;
            /* Member avatar (the first one highlighted), name and usage. */
            FleetWidgets.avatar(c, x + 4, cy + 5, 24, bag.accountId, bag.name, i == 0, null);
            String bag_shownName = TextFit.ellipsize(c.text, c.fonts.smallRegular, bag.name, 106);
            c.textVCenter(c.fonts.smallRegular, bag_shownName, x + 42, cy, bag_h, FleetTokens.INK);
            float barX = x + 156;
            float barMaxW = 82;
            /* Usage bar on the neutral track, warn colour when the bag's tone is WARN. */
            c.fillRect(barX, cy + 15, barMaxW, 4, FleetTokens.PRESS);
            // A zero or negative capacity gives an empty bar instead of dividing by zero; the
            // fraction is clamped to 0..1 so overfull bags fill the track exactly, e.g. 45/40
            // draws the full 82 units.
            float fraction = bag.capacity > 0
                    ? Math.max(0f, Math.min(1f, bag.used / (float) bag.capacity))
                    : 0f;
            Color barColor = bag.tone == FleetTone.WARN ? FleetTokens.WARN : FleetTokens.AMBER;
            if (fraction > 0) {
                c.fillRect(barX, cy + 15, barMaxW * fraction, 4, barColor);
            }
            // The text shows the raw numbers, so overfull or odd values stay visible even though
            // the bar is clamped.
            String countText = bag.used + "/" + bag.capacity;
            Color countColor = bag.tone == FleetTone.WARN ? FleetTokens.WARN : FleetTokens.INK_3;
            c.textVCenter(c.fonts.mono11, countText, x + 252, cy, bag_h, countColor);
            // Each "Xem" button carries the bag's account id.
            FleetWidgets.button(c, x + w - 56, cy + 3, null, "Xem", 2, 60, bag.accountId);
            c.hLine(x, cy + bag_h - 1, w, FleetTokens.LINE_SOFT);
            cy += bag_h;
        }
        c.endScrollRegion();
    }
}
