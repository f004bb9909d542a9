/*
 * Draws the overview screen's right-hand panel for one pool onto a FleetCanvas, or a fixed-height
 * guide card when no pool is given. render stacks the command header, a KPI strip, a 2×3 grid of
 * member cards, a 24-hour schedule bar and a short event feed, with a 10-pixel gap between
 * sections. Each drawing helper takes a top y and returns the y just below what it drew, and the
 * next section starts from that value. Clickable regions are registered on the canvas as the
 * buttons and cards are drawn, each carrying the pool id and, for members, the account and slot.
 */
package xyz.torravia.multi.ui.fleet.screens.overview;

import com.badlogic.gdx.graphics.Color;

import java.util.List;

import xyz.torravia.multi.ui.fleet.model.ActivityCard;
import xyz.torravia.multi.ui.fleet.model.FleetTone;
import xyz.torravia.multi.ui.fleet.model.LogRow;
import xyz.torravia.multi.ui.fleet.model.OverviewMemberCard;
import xyz.torravia.multi.ui.fleet.model.OverviewModel;
import xyz.torravia.multi.ui.fleet.model.PoolCard;
import xyz.torravia.multi.ui.fleet.model.PoolCommand;
import xyz.torravia.multi.ui.fleet.model.TimelineBlock;
import xyz.torravia.multi.ui.fleet.style.FleetTokens;
import xyz.torravia.multi.ui.fleet.widgets.FleetCanvas;
import xyz.torravia.multi.ui.fleet.widgets.FleetWidgets;
import xyz.torravia.multi.ui.fleet.widgets.TextFit;

/**
 * Holds only static drawing helpers, and the private constructor prevents instances.
 */
public final class OverviewWorkbenchRenderer {

    /**
     * Placeholder titles indexed by seat position, one for each of the six grid cells;
     * drawMemberCard falls back to a generic title for any index outside this array.
     */
    private static final String[] EMPTY_SEAT_TITLES = {
        "Ghế #1 · Chưa gán tài khoản",
        "Ghế #2 · Chưa gán tài khoản",
        "Ghế #3 · Chưa gán tài khoản",
        "Ghế #4 · Chưa gán tài khoản",
        "Ghế #5 · Chưa gán tài khoản",
        "Ghế #6 · Chưa gán tài khoản"
    };

    private OverviewWorkbenchRenderer() {}

    /**
     * Returns the bottom y of the last section drawn so the caller can stack further content below
     * it. With a null pool the result is y + 260 from the guide card.
     */
    public static float render(FleetCanvas c, OverviewModel overview, PoolCard pool, float x, float y, float w) {
        if (pool == null) {
            return drawEmptyWorkbenchGuide(c, x, y, w);
        }

        float curY = y;

        // 1. Header dạng dòng điều khiển ngang bấm trúng được
        curY = drawPoolCommandHeader(c, pool, x, curY, w);
        curY += 10;

        // 2. 4 Thẻ chỉ số KPI tài nguyên thực
        curY = drawPoolKpiStrip(c, pool, x, curY, w);
        curY += 10;

        // 3. Lưới 2 cột x 3 hàng chứa 6 tấm thẻ nhân vật chi tiết
        curY = drawMemberCardsGrid2x3(c, pool, x, curY, w);
        curY += 10;

        // 4. Lịch trình 24 giờ & Nhật ký sự kiện trực tiếp gọn gàng
        curY = drawScheduleBar(c, pool, x, curY, w);
        curY += 10;
        curY = drawPoolEventFeed(c, pool, x, curY, w);

        return curY;
    }

    /**
     * Fixed height of 260 regardless of width. The second button is placed from the first button's
     * returned width plus 10, so a longer first label pushes it right.
     */
    private static float drawEmptyWorkbenchGuide(FleetCanvas c, float x, float y, float w) {
        float h = 260;
        c.roundRect(x, y, w, h, 6, FleetTokens.RAISE, FleetTokens.LINE_STRONG);
        c.fillRect(x, y, 3, h, FleetTokens.AMBER);

        c.text(c.fonts.secTitle, "BÀN ĐIỀU KHIỂN CHI TIẾT POOL", x + 16, y + 18, FleetTokens.AMBER);
        c.text(c.fonts.bodySemiBold, "Chưa có Pool nào được chọn hoặc khởi tạo", x + 16, y + 48, FleetTokens.INK);
        c.text(c.fonts.smallRegular, "Sau khi tạo Pool (Up Yên 3 người hoặc Up Đồ 6 người), cột phải này sẽ hiển thị:", x + 16, y + 74, FleetTokens.INK_2);

        c.text(c.fonts.smallRegular, "• 4 chỉ số KPI thời gian thực của Pool (Yên/h, EXP/h, Đồ/h, Túi & Thức ăn)", x + 24, y + 100, FleetTokens.INK_3);
        c.text(c.fonts.smallRegular, "• Lưới 2×3 thẻ chi tiết 6 nhân vật (HP%, MP%, FoodBuff, Túi X/42, Map/Khu)", x + 24, y + 122, FleetTokens.INK_3);
        c.text(c.fonts.smallRegular, "• Thanh Lịch trình 24h & Nhật ký sự kiện trực tiếp của từng thành viên", x + 24, y + 144, FleetTokens.INK_3);

        // Hai nút bấm điều hướng trực diện
        float btnWidth1 = FleetWidgets.button(c, x + 16, y + 196, "roster", "+ Mở Đội Hình Tạo Pool", 1, 2, null);
        FleetWidgets.button(c, x + 16 + btnWidth1 + 10, y + 196, "accounts", "Liên Kết Tài Khoản", 0, 28, null);

        return y + h;
    }

    /**
     * Vẽ Header điều hành Pool hoàn chỉnh với các lệnh nhanh riêng cho nhóm.
     */
    private static float drawPoolCommandHeader(FleetCanvas c, PoolCard pool, float x, float y, float w) {
        // Fixed 84-pixel-high card: identity row, subtitle at y+34, command buttons at y+52.
        float h = 84;
        c.roundRect(x, y, w, h, 6, FleetTokens.RAISE, FleetTokens.AMBER_LINE);
        c.fillRect(x, y, 3, h, FleetTokens.AMBER);

        // 1. Dòng thông tin nhận diện Pool
        String badge = pool.upperId;
        c.roundRect(x + 12, y + 10, 34, 22, 3, FleetTokens.AMBER_WASH, FleetTokens.AMBER_LINE);
        c.textBoxCenter(c.fonts.avCode, badge, x + 12, y + 10, 34, 22, FleetTokens.AMBER);

        // A null or empty name falls back to the upper-case id already shown in the badge.
        String title = pool.name != null && !pool.name.isEmpty() ? pool.name : badge;
        c.text(c.fonts.secTitle, TextFit.ellipsize(c.text, c.fonts.secTitle, title, Math.max(80, w - 210)), x + 54, y + 12, FleetTokens.INK);

        // Trạng thái chip
        if (pool.stateText != null && !pool.stateText.isEmpty()) {
            // The width is measured on the full title, not the ellipsized one. The min() keeps the
            // chip at least 160 pixels from the right edge: with w = 400 and a 300-pixel title, x
            // + 362 is clamped to x + 240.
            float tw = c.text.width(c.fonts.secTitle, title);
            FleetWidgets.chip(c, Math.min(x + w - 160, x + 62 + tw), y + 11, pool.stateText, pool.tone, false);
        }

        // Nút Mở 60fps
        float openW = FleetWidgets.buttonWidth(c, "monitor", "Mở 60fps", 4);
        // Right-aligned by measuring the width first, then placing the button 12 pixels in from
        // the right edge.
        FleetWidgets.button(c, x + w - 12 - openW, y + 10, "monitor", "Mở 60fps", 4, 10, pool.id);

        // Dòng phụ đề của Pool
        c.text(c.fonts.smallRegular, TextFit.ellipsize(c.text, c.fonts.smallRegular, pool.headerSubtitleText, w - 24), x + 12, y + 34, FleetTokens.INK_2);

        // 2. 4 Nút Bấm Lệnh Nhanh Của Pool xếp thành một hàng
        float btnY = y + 52;
        float bx = x + 12;

        // Hàng: [Gom ĐTr] [Đổi Khu] [Bán Rác] [Tiếp tục / Tạm dừng]
        float wGather = FleetWidgets.button2(c, bx, btnY, null, "Gom ĐTr", 3, 35, PoolCommand.GATHER_TO_LEADER_ZONE.name(), pool.id, 0);
        bx += wGather + 6;
        float wZone = FleetWidgets.button2(c, bx, btnY, null, "Đổi Khu", 3, 35, PoolCommand.CHANGE_ZONE.name(), pool.id, 0);
        bx += wZone + 6;
        float wSell = FleetWidgets.button2(c, bx, btnY, null, "Bán Rác", 3, 35, PoolCommand.GO_VILLAGE_SELL.name(), pool.id, 0);
        bx += wSell + 6;
        
        // The icon, the label and the last numeric argument all switch on pool.paused, so one
        // button toggles between resume and pause.
        String pauseLabel = pool.paused ? "Tiếp tục" : "Tạm dừng";
        FleetWidgets.button2(c, bx, btnY, pool.paused ? "play" : "pause", pauseLabel, 3, 77, pool.id, null, pool.paused ? 0 : 1);

        return y + h;
    }

    private static float drawPoolKpiStrip(FleetCanvas c, PoolCard pool, float x, float y, float w) {
        float gap = 8;
        // Four equal cards with three gaps between them: w = 400 gives (400 − 24) / 4 = 94 pixels
        // each.
        float cardW = (w - gap * 3) / 4f;
        float h = 56;

        // 1. Yên mỗi giờ Pool
        drawMiniKpiBox(c, x, y, cardW, h, "YÊN / GIỜ POOL", pool.yenPerHourText != null && !pool.yenPerHourText.isEmpty() ? pool.yenPerHourText : "+0/h", pool.onlineAccSubText, FleetTokens.AMBER);
        // 2. EXP mỗi giờ Pool
        drawMiniKpiBox(c, x + (cardW + gap), y, cardW, h, "EXP / GIỜ POOL", pool.expPerHourText != null && !pool.expPerHourText.isEmpty() ? pool.expPerHourText : "+0,0M/h", pool.doingText != null ? pool.doingText : "Đang hoạt động", FleetTokens.OK);
        // 3. Đồ & Đá mỗi giờ Pool
        drawMiniKpiBox(c, x + (cardW + gap) * 2, y, cardW, h, "ĐỒ & ĐÁ / GIỜ", pool.lootPerHourText != null && !pool.lootPerHourText.isEmpty() ? pool.lootPerHourText : "0 đồ/h", "Tự lọc & gom đồ", FleetTokens.INFO);

        // 4. Túi & Thức ăn tổng hợp
        FleetTone bagTone = pool.maxBagUsed >= 38 ? FleetTone.DANGER : (pool.maxBagUsed >= 32 ? FleetTone.WARN : FleetTone.OK);
        drawMiniKpiBox(c, x + (cardW + gap) * 3, y, cardW, h, "TÚI & THỨC ĂN", pool.bagSummaryText != null && !pool.bagSummaryText.isEmpty() ? pool.bagSummaryText : "0/42 ô", pool.foodSubText, FleetTokens.toneColor(bagTone));

        return y + h;
    }

    /**
     * Label, value and subline are each ellipsized to w − 12 so none of them runs past the card's
     * inner width.
     */
    private static void drawMiniKpiBox(FleetCanvas c, float x, float y, float w, float h, String label, String value, String sub, Color valueColor) {
        c.roundRect(x, y, w, h, 6, FleetTokens.RAISE, FleetTokens.LINE);
        c.text(c.fonts.tableHead, TextFit.ellipsize(c.text, c.fonts.tableHead, label, w - 12), x + 8, y + 6, FleetTokens.INK_3);
        c.text(c.fonts.monoNum14, TextFit.ellipsize(c.text, c.fonts.monoNum14, value, w - 12), x + 8, y + 20, valueColor);
        c.text(c.fonts.microRegular, TextFit.ellipsize(c.text, c.fonts.microRegular, sub, w - 12), x + 8, y + 38, FleetTokens.INK_2);
    }

    /**
     * Always lays out six cells, whatever the size of members. Missing entries become null and are
     * drawn as empty seats, and members past index 5 are not drawn.
     */
    private static float drawMemberCardsGrid2x3(FleetCanvas c, PoolCard pool, float x, float y, float w) {
        c.text(c.fonts.labelUpper, "CHI TIẾT NHÂN VẬT · BẤM ĐỂ MỞ 60FPS", x, y, FleetTokens.INK_3);
        float gridTop = y + 18;
        float gap = 8;
        float colW = (w - gap) * 0.5f;
        float cardH = 88;

        List<OverviewMemberCard> members = pool.members;
        for (int i = 0; i < 6; i++) {
            // Cells fill row by row: i = 3 gives col 1 and row 1, the right card of the second
            // row.
            int col = i % 2;
            int row = i / 2;
            float cx = x + col * (colW + gap);
            float cy = gridTop + row * (cardH + gap);
            OverviewMemberCard m = members != null && i < members.size() ? members.get(i) : null;
            drawMemberCard(c, pool, m, i, cx, cy, colW, cardH);
        }
        // Height is three cards plus two gaps, so the grid ends 280 pixels below gridTop (y +
        // 298).
        return gridTop + 3 * cardH + 2 * gap;
    }

    private static void drawMemberCard(FleetCanvas c, PoolCard pool, OverviewMemberCard m, int seatIdx, float x, float y, float w, float h) {
        // A null entry and an entry flagged empty are drawn the same way.
        boolean empty = m == null || m.empty;
        boolean hov = c.isHovered(x, y, w, h);
        Color bg = hov ? FleetTokens.HOVER : (empty ? FleetTokens.WELL : FleetTokens.RAISE);
        // Because of the ternary, m.lead is read only when the card is not empty, so a null m
        // never reaches it.
        Color border = empty ? FleetTokens.LINE_SOFT : (m.lead ? FleetTokens.AMBER_LINE : (hov ? FleetTokens.BORDER_HOVER : FleetTokens.LINE));

        c.roundRect(x, y, w, h, 6, bg, border);

        if (empty) {
            // The seat index picks the placeholder title; any index outside the array gets the
            // generic title.
            String emptyTitle = seatIdx >= 0 && seatIdx < EMPTY_SEAT_TITLES.length ? EMPTY_SEAT_TITLES[seatIdx] : "Ghế trống · Chưa gán tài khoản";
            c.text(c.fonts.smallSemiBold, TextFit.ellipsize(c.text, c.fonts.smallSemiBold, emptyTitle, w - 20), x + 10, y + 22, FleetTokens.INK_3);
            c.text(c.fonts.microRegular, TextFit.ellipsize(c.text, c.fonts.microRegular, "Bấm để mở Đội hình & gán nhân vật", w - 20), x + 10, y + 44, FleetTokens.INK_3);
            // Mở Đội hình để gán nhân vật vào ghế này
            c.hit(x, y, w, h, 2, pool.id, seatIdx);
            return;
        }

        // Thành viên Pool
        c.fillRect(x, y, 3, h, m.lead ? FleetTokens.AMBER : FleetTokens.toneColor(m.tone));

        // Avatar
        FleetWidgets.avatar(c, x + 10, y + 8, 24, m.accountId, m.className, m.lead, m.tone);

        // Tên + vai trò
        c.text(c.fonts.smallSemiBold, TextFit.ellipsize(c.text, c.fonts.smallSemiBold, m.displayTitle, Math.max(40, w - 114)), x + 40, y + 8, FleetTokens.INK);
        Color roleCol = m.lead ? FleetTokens.AMBER : FleetTokens.INK_2;
        c.textRight(c.fonts.microMedium, m.roleLabel, x + w - 8, y + 9, roleCol);

        // Class / Map / Khu
        c.text(c.fonts.microRegular, TextFit.ellipsize(c.text, c.fonts.microRegular, m.jobAndZoneText, w - 50), x + 40, y + 23, FleetTokens.INK_2);

        // HP & MP Meters
        float meterW = (w - 26) * 0.5f;
        FleetWidgets.meter(c, x + 10, y + 42, meterW, "HP", m.hpPercent, false, m.hpPercent < 35);
        FleetWidgets.meter(c, x + 16 + meterW, y + 42, meterW, "MP", m.mpPercent, true, m.mpPercent < 20);

        // FoodBuff & Túi X/42 ô & Tốc độ (Chỉ số nhỏ gọn nằm gọn dòng dưới)
        String foodTxt = m.hasFoodBuff ? "TA:OK" : "Hết TA";
        Color foodCol = m.hasFoodBuff ? FleetTokens.OK : FleetTokens.WARN;
        c.text(c.fonts.mono10, foodTxt, x + 10, y + 64, foodCol);
        
        // Same 38 and 32 thresholds as the pool's bag KPI, applied to this member's own bag count.
        Color bagCol = m.bagUsed >= 38 ? FleetTokens.BAD : (m.bagUsed >= 32 ? FleetTokens.WARN : FleetTokens.INK_2);
        c.text(c.fonts.mono10, m.displayBagText, x + 64, y + 64, bagCol);
        
        c.textRight(c.fonts.mono11, m.rateText, x + w - 8, y + 63, FleetTokens.AMBER);

        // Lệnh bấm: Mở 60FPS riêng cho nhân vật này
        c.hit2(x, y, w, h, 11, m.accountId, pool.id, m.slot);
    }

    /**
     * Maps a day of 1440 minutes linearly onto the bar width.
     */
    private static float drawScheduleBar(FleetCanvas c, PoolCard pool, float x, float y, float w) {
        float h = 58;
        c.roundRect(x, y, w, h, 6, FleetTokens.RAISE, FleetTokens.LINE);
        c.text(c.fonts.tableHead, "LỊCH TRÌNH 24H CỦA POOL", x + 10, y + 8, FleetTokens.INK_3);

        float editW = FleetWidgets.buttonWidth(c, "profiles", "Sửa lịch", 5);
        FleetWidgets.button(c, x + w - 8 - editW, y + 4, "profiles", "Sửa lịch", 5, 4, pool.id);

        float barX = x + 10;
        float barY = y + 30;
        float barW = Math.max(40, w - 20);
        float barH = 16;

        c.fillRect(barX, barY, barW, barH, FleetTokens.WELL);
        c.strokeRect(barX, barY, barW, barH, 1, FleetTokens.LINE);

        // Vẽ màu khối lịch trình nếu có dữ liệu từ model
        ActivityCard sched = pool.scheduleActivity;
        if (sched != null && sched.blocks != null && !sched.blocks.isEmpty()) {
            for (TimelineBlock b : sched.blocks) {
                // Minutes are clamped to 0..1440 before scaling, so out-of-range values stay on
                // the bar: startMinute 360 lands at barX + 0.25 × barW.
                float sx = barX + (Math.max(0, Math.min(1440, b.startMinute)) / 1440f) * barW;
                float ex = barX + (Math.max(0, Math.min(1440, b.endMinute)) / 1440f) * barW;
                // Blocks get a minimum width of 3 pixels so very short or reversed intervals stay
                // visible. Blocks are drawn in list order, so later ones cover earlier ones where
                // they overlap.
                float bw = Math.max(3, ex - sx);
                c.fillRect(sx, barY + 2, bw, barH - 4, b.active ? FleetTokens.AMBER : FleetTokens.INFO);
            }
        } else {
            // Dummy progress bar nếu trống lịch
            c.fillRect(barX + barW * 0.25f, barY + 3, barW * 0.55f, barH - 6, FleetTokens.AMBER_WASH);
        }

        // Kim đồng hồ hiện tại
        int curMin = sched != null ? sched.nowMinute : 720;
        float nowX = barX + (Math.max(0, Math.min(1440, curMin)) / 1440f) * barW;
        c.fillRect(nowX, barY - 2, 2, barH + 4, FleetTokens.INK);
        return y + h;
    }

    private static float drawPoolEventFeed(FleetCanvas c, PoolCard pool, float x, float y, float w) {
        List<LogRow> events = pool.recentEvents;
        // At most the first four events in list order are shown.
        int count = events == null ? 0 : Math.min(4, events.size());
        // Space for at least one row is always kept, so the empty message fits: no events gives 58
        // pixels, four events give 118.
        float h = 38 + Math.max(1, count) * 20;
        
        c.roundRect(x, y, w, h, 6, FleetTokens.RAISE, FleetTokens.LINE);
        c.text(c.fonts.tableHead, "NHẬT KÝ TRỰC TIẾP POOL", x + 10, y + 8, FleetTokens.INK_3);

        float logBtnW = FleetWidgets.buttonWidth(c, null, "Nhật ký đầy đủ", 5);
        FleetWidgets.button(c, x + w - 8 - logBtnW, y + 4, null, "Nhật ký đầy đủ", 5, 192, pool.id);

        float ry = y + 30;
        if (count == 0) {
            c.text(c.fonts.microRegular, "Chưa có sự kiện mới trong Pool này.", x + 10, ry, FleetTokens.INK_3);
        } else {
            for (int i = 0; i < count; i++) {
                LogRow row = events.get(i);
                c.text(c.fonts.mono10, row.time, x + 10, ry, FleetTokens.INK_3);
                c.fillRect(x + 48, ry + 3, 5, 5, FleetTokens.toneColor(row.tone));
                // The text starts after the time column and the tone dot; the max() keeps at least
                // 40 pixels for it on narrow panels.
                c.text(c.fonts.microRegular, TextFit.ellipsize(c.text, c.fonts.microRegular, row.text, Math.max(40, w - 66)), x + 58, ry, FleetTokens.INK_2);
                ry += 20;
            }
        }
        return y + h;
    }
}
