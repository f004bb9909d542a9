package xyz.torravia.multi.ui.fleet.screens.pool;

import com.badlogic.gdx.graphics.Color;

import java.util.List;

import xyz.torravia.multi.ui.fleet.model.AddPoolSlot;
import xyz.torravia.multi.ui.fleet.model.FleetTone;
import xyz.torravia.multi.ui.fleet.model.PoolCommand;
import xyz.torravia.multi.ui.fleet.model.PoolScreenModel;
import xyz.torravia.multi.ui.fleet.model.StageTile;
import xyz.torravia.multi.ui.fleet.style.FleetTokens;
import xyz.torravia.multi.ui.fleet.widgets.FleetCanvas;
import xyz.torravia.multi.ui.fleet.widgets.FleetWidgets;
import xyz.torravia.multi.ui.fleet.widgets.TextFit;

/**
 * Pool Party tab: pool-wide command card plus the Pool Members Drawer
 * (a seat picker that swaps accounts in and out of the pool's six seats).
 */
public final class PoolPartyDrawerRenderer {
    
    /** Drawer title per seat — index 0..5. */
    private static final String[] SEAT_DRAWER_TITLES = {
            "ĐỔI THÀNH VIÊN · GHẾ 1", "ĐỔI THÀNH VIÊN · GHẾ 2",
            "ĐỔI THÀNH VIÊN · GHẾ 3", "ĐỔI THÀNH VIÊN · GHẾ 4",
            "ĐỔI THÀNH VIÊN · GHẾ 5", "ĐỔI THÀNH VIÊN · GHẾ 6"
    };

    /** Cached failed-count chip labels — index 0..6. */
    private static final String[] FAILED_CHIPS = { "0", "1", "2", "3", "4", "5", "6" };

    /** Drawer seat-selector strip label — index 0..5. */
    private static final String[] SEAT_CHIP_LABELS = { "Ghế 1", "Ghế 2", "Ghế 3", "Ghế 4", "Ghế 5", "Ghế 6" };
    /**
     * Used for seats at or beyond the tile count, which have no account yet.
     */
    private static final String[] SEAT_CHIP_EMPTY  = { "+Ghế 1", "+Ghế 2", "+Ghế 3", "+Ghế 4", "+Ghế 5", "+Ghế 6" };

    /** Drawer current-seat row label — index 0..5. */
    private static final String[] SEAT_ROLE_LABELS = {
            "Thành viên · Ghế 1", "Thành viên · Ghế 2", "Thành viên · Ghế 3",
            "Thành viên · Ghế 4", "Thành viên · Ghế 5", "Thành viên · Ghế 6"
    };

    /**
     * Holds only static drawing methods and is never instantiated.
     */
    private PoolPartyDrawerRenderer() {}

    // ── Commands (5 rows; last has a failed-count chip) ───

    /** Draws the header row and the 5-row command list inside an already painted card. Returns next Y. */
    public static float drawPoolCommandsCard(FleetCanvas c, float x, float y, float w,
                                             PoolScreenModel model) {
        c.hLine(x, y, w, FleetTokens.LINE);
        c.text(c.fonts.labelUpper, "LỆNH CHO CẢ POOL", x, y + 12, FleetTokens.INK_3);
        // Swap button sits on the header row of this card.
        float swapBtnW = FleetWidgets.buttonWidth(c, "swap", "Đổi thành viên", 3);
        FleetWidgets.button(c, x + w - swapBtnW, y + 6, "swap", "Đổi thành viên",
                3, 0, null);
        // Swap opens the drawer at seat index tiles.size() while the pool has
        // fewer than 6 tiles, otherwise at seat 0.
        if (model != null && model.poolId != null) {
            // While seats remain, the drawer opens on the first free seat, so 4 tiles open seat
            // index 4. A full pool or null tiles open seat 0.
            int targetSeat = model.tiles != null && model.tiles.size() < 6
                    ? model.tiles.size() : 0;
            // 83 = open the party drawer at the given seat
            c.hit(x + w - swapBtnW, y + 6, swapBtnW, 24,
                    83, model.poolId, targetSeat);
        }
        // The header row is 36px tall; the command rows start below its divider.
        y += 36;
        c.hLine(x, y, w, FleetTokens.LINE);

        y = drawCmdRow(c, x, y, w, "plus", "Mời nhóm trong game (Party 6)", null,
                "P", PoolCommand.INVITE_POOL_PARTY.name());
        y = drawCmdRow(c, x, y, w, "target", "Gom về khu đội trưởng", null,
                "G", PoolCommand.GATHER_TO_LEADER_ZONE.name());
        y = drawCmdRow(c, x, y, w, "swap", "Đổi khu", null,
                "K", PoolCommand.CHANGE_ZONE.name());
        y = drawCmdRow(c, x, y, w, "bag", "Về làng bán rác", null,
                "B", PoolCommand.GO_VILLAGE_SELL.name());
        // failedChip shows the number of StageTiles whose tone == DANGER
        // (no chip when none fail).
        int failed = 0;
        if (model != null && model.tiles != null) {
            for (int i = 0; i < model.tiles.size(); i++) {
                if (model.tiles.get(i).tone == FleetTone.DANGER) failed++;
            }
        }
        // A count of 1..6 reuses a cached label; 7 or more builds a string. Zero gives null, so
        // drawCmdRow draws no chip.
        String failedChip = failed > 0
                ? (failed < FAILED_CHIPS.length ? FAILED_CHIPS[failed] : String.valueOf(failed))
                : null;
        y = drawCmdRow(c, x, y, w, "refresh", "Kết nối lại acc lỗi", failedChip,
                "R", PoolCommand.RECONNECT_FAILED.name());
        return y;
    }

    /**
     * One command row: icon + label + optional danger chip + mono key hint.
     * The whole row is a hit region (action 35) carrying {@code cmdArg}.
     */
    public static float drawCmdRow(FleetCanvas c, float x, float y, float w,
                                    String icon, String label, String dangerChip, String keyHint,
                                    String cmdArg) {
        float h = 38;
        boolean hov = c.isHovered(x, y, w, h);
        if (hov) c.fillRect(x, y, w, h, FleetTokens.ROW_HOVER);
        c.icon(icon, x + 4, y + 11, 16, FleetTokens.INK);
        c.textVCenter(c.fonts.bodyRegular, label, x + 34, y, h, FleetTokens.INK);
        if (dangerChip != null) {
            // The chip sits 6px after the end of the label, which starts at x + 34.
            FleetWidgets.chip(c, x + 40 + c.text.width(c.fonts.bodyRegular, label), y + 9,
                    dangerChip, FleetTone.DANGER, false);
        }
        // The key hint is right-aligned with a 4px inset.
        c.textVCenter(c.fonts.mono11, keyHint, x + w - 4 - c.text.width(c.fonts.mono11, keyHint),
                y, h, FleetTokens.INK_3);
        c.hLine(x, y + h - 1, w, FleetTokens.LINE_SOFT);
        // Action 35 carries the PoolCommand name as its argument.
        c.hit(x, y, w, h, 35, cmdArg, 0);
        return y + h;
    }

    // ── Drawer (seat selector + current seat row + candidate list) ──

    /**
     * Renders the Pool Members Drawer for seat {@code model.partyDrawerSeat}
     * (clamped to 0..5): seat selector strip, the account currently in that
     * seat (or an empty-seat hint), and a scrollable list of candidates from
     * the bench or other pools.
     */
    public static void renderDrawer(FleetCanvas c, PoolScreenModel model,
                                    float x, float y, float w, float h) {
        if (model == null) return;
        // Clamping to 0..5 keeps every per-seat array lookup in range, including
        // SEAT_ROLE_LABELS[seatIndex] in drawCurrentSeatRow.
        int seat = Math.max(0, Math.min(5, model.partyDrawerSeat));
        int tileCount = model.tiles != null ? model.tiles.size() : 0;
        // Only a seat below the tile count holds an account; any higher seat shows the empty-seat
        // hint and adds rather than replaces.
        boolean replacingExisting = model.tiles != null && seat < tileCount;
        StageTile currentTile = replacingExisting ? model.tiles.get(seat) : null;
        float ix = x + 14, iw = w - 28;
        float cy = y + 12;

        // ── Backdrop around the list region so the board doesn't bleed through ──
        float listTopY = cy + 28 /*title*/ + 28 /*seat selector*/ + 10 + (currentTile != null ? 84 : 56)
                + 1 + 24 /*section picker header + divider*/;
        // This sum must track every cy advance below: 28 for the title, 28 for the seat strip, 10
        // after its divider, 84 or 56 for the seat block, then 24 and 1 for the picker heading and
        // its divider. With a seated tile, listTopY = y + 187, and for h = 400 the list gets 400 -
        // 12 - 187 = 201; it never drops below 120.
        float listH = Math.max(120, y + h - 12 - listTopY);

        // These four fills frame the list region on every side, leaving its interior to be painted
        // by the candidate rows or the filler below.
        c.fillRect(x, y, w, listTopY - y, FleetTokens.WELL);
        c.fillRect(x, listTopY + listH, w, y + h - (listTopY + listH), FleetTokens.WELL);
        c.fillRect(x, listTopY, ix - x, listH, FleetTokens.WELL);
        c.fillRect(ix + iw, listTopY, x + w - (ix + iw), listH, FleetTokens.WELL);

        // Title & close.
        String header = (seat >= 0 && seat < SEAT_DRAWER_TITLES.length)
                ? SEAT_DRAWER_TITLES[seat] : "THAY ĐỔI THÀNH VIÊN";
        c.text(c.fonts.labelUpper, header, ix, cy + 4, FleetTokens.AMBER);
        float closeW = FleetWidgets.buttonWidth(c, null, "Đóng", 3);
        FleetWidgets.button(c, ix + iw - closeW, cy, null, "Đóng", 3, 0, null);
        // Seat -1 closes the drawer.
        c.hit(ix + iw - closeW, cy, closeW, 24, 83, model.poolId, -1);
        cy += 28;

        // ── Seat selector strip — 6 chips, active = target seat ───────
        drawSeatSelectorStrip(c, model.poolId, seat, tileCount, ix, cy, iw);
        cy += 28;
        c.hLine(ix, cy, iw, FleetTokens.LINE);
        cy += 10;

        // ── Current seat row (or empty-seat hint) ────────────────────────
        if (currentTile != null) {
            cy = drawCurrentSeatRow(c, model.poolId, seat, currentTile, ix, cy, iw);
        } else {
            c.roundRect(ix, cy, iw, 46, 4, FleetTokens.GROUND, FleetTokens.LINE_STRONG);
            c.text(c.fonts.bodySemiBold, "Ghế trống (tối đa 6 người/nhóm)", ix + 10, cy + 7,
                    FleetTokens.INK);
            c.text(c.fonts.smallRegular, "Chọn acc bên dưới để thêm vào ghế này.",
                    ix + 10, cy + 25, FleetTokens.INK_3);
            cy += 56;
        }

        // ── List section picker heading ──────────────────────────────────────
        String pickerHeading = "CHỌN TỪ HÀNG CHỜ HOẶC POOL KHÁC";
        c.text(c.fonts.labelUpper, pickerHeading, ix, cy + 4, FleetTokens.INK_3);
        cy += 24;
        c.hLine(ix, cy, iw, FleetTokens.LINE);
        cy += 1;

        java.util.List<AddPoolSlot> candidates = model.partyCandidates;
        if (candidates == null || candidates.isEmpty()) {
            // With no scroll region open, the list area is filled directly so the board does not
            // show through.
            c.fillRect(ix, listTopY, iw, listH, FleetTokens.WELL);
            c.text(c.fonts.bodyRegular, "Không có tài khoản khả dụng ngoài pool này.", ix, cy + 16,
                    FleetTokens.INK_3);
            c.strokeRect(x, y, w, h, 1, FleetTokens.LINE_STRONG);
            return;
        }
        // Clip candidate rows to the list region so a long list scrolls
        // instead of overflowing the drawer.
        c.beginScrollRegion(ix, listTopY, iw, listH);
        for (int i = 0; i < candidates.size(); i++) {
            cy = drawCandidateRow(c, model.poolId, seat, currentTile != null, candidates.get(i),
                    ix, cy, iw);
        }
        // Fill the rest of the list region when the rows run short.
        if (cy < listTopY + listH) {
            c.fillRect(ix, cy, iw, listTopY + listH - cy, FleetTokens.WELL);
        }
        c.endScrollRegion();
        // Final border to round out the drawer's outer silhouette.
        c.strokeRect(x, y, w, h, 1, FleetTokens.LINE_STRONG);
    }

    /**
     * Seat selector strip — 6 equal-width chips. Active = target seat;
     * seats without an account are shown dimmed with a "+" label.
     */
    private static void drawSeatSelectorStrip(FleetCanvas c, String poolId, int activeSeat,
                                              int tileCount, float x, float y, float w) {
        float gap = 4;
        // Six chips share the width after five 4px gaps, so w = 272 gives chips 42px wide.
        float chipW = (w - gap * 5) / 6f;
        float chipH = 22;
        for (int i = 0; i < 6; i++) {
            float cx = x + i * (chipW + gap);
            boolean active = (i == activeSeat);
            boolean hov = c.isHovered(cx, y, chipW, chipH);
            Color bg = active ? FleetTokens.AMBER : (hov ? FleetTokens.HOVER : FleetTokens.GROUND);
            Color border = active ? FleetTokens.AMBER : (hov ? FleetTokens.BORDER_HOVER : FleetTokens.LINE_STRONG);
            Color fg = active ? FleetTokens.AMBER_INK : (i < tileCount ? FleetTokens.INK : FleetTokens.INK_3);
            c.roundRect(cx, y, chipW, chipH, 3, bg, border);
            // The label arrays hold six entries, one per seat index 0..5.
            String lbl = i < tileCount ? SEAT_CHIP_LABELS[i] : SEAT_CHIP_EMPTY[i];
            c.textBoxCenter(c.fonts.mono10, lbl, cx, y, chipW, chipH, fg);
            // Without a pool id the chips still draw but are not clickable.
            if (poolId != null) c.hit(cx, y, chipW, chipH,
                    83, poolId, i);
        }
    }

    /** Current seat row — avatar + name + role line + [Đặt ĐTr] [Tới ĐTr] (non-leaders only) + [Về Hàng chờ]. */
    private static float drawCurrentSeatRow(FleetCanvas c, String poolId, int seatIndex,
                                            StageTile tile, float x, float y, float w) {
        float h = 72;
        c.roundRect(x, y, w, h, 4, FleetTokens.GROUND, FleetTokens.LINE_STRONG);
        FleetWidgets.avatar(c, x + 10, y + 9, 24, tile.accountId, tile.name, tile.lead, tile.tone);
        String fitName = TextFit.ellipsize(c.text, c.fonts.bodySemiBold, tile.name, w - 52);
        c.text(c.fonts.bodySemiBold, fitName, x + 42, y + 6,
                FleetTokens.INK);
        String roleText = tile.lead ? "Đội trưởng hiện tại" : SEAT_ROLE_LABELS[seatIndex];
        c.text(c.fonts.smallRegular, roleText, x + 42, y + 23, FleetTokens.INK_3);

        float btnY = y + 41;
        float bx = x + 10;
        // A leader only gets the bench button; the set-leader and move-to-leader buttons are for
        // other members.
        if (tile.lead) {
            float benchW = FleetWidgets.buttonWidth(c, null, "Về Hàng chờ", 3);
            FleetWidgets.button(c, bx, btnY, null, "Về Hàng chờ", 3, 0, null);
            // This is the action 74 that moves candidates from other pools, here aimed at "BENCH"
            // with no seat (-1).
            c.hit2(bx, btnY, benchW, 24, 74,
                    tile.accountId, "BENCH", -1);
            // The returned height of 72 + 12 = 84 is the figure listTopY assumes for a seated
            // tile; change both together.
            return y + h + 12;
        }
        float leadW = FleetWidgets.buttonWidth(c, null, "Đặt ĐTr", 3);
        FleetWidgets.button(c, bx, btnY, null, "Đặt ĐTr", 3, 0, null);
        c.hit2(bx, btnY, leadW, 24, 81, poolId, tile.accountId, seatIndex);
        bx += leadW + 6;
        float moveW = FleetWidgets.buttonWidth(c, null, "Tới ĐTr", 3);
        FleetWidgets.button(c, bx, btnY, null, "Tới ĐTr", 3, 0, null);
        c.hit2(bx, btnY, moveW, 24, 82, poolId, tile.accountId, seatIndex);
        bx += moveW + 6;
        float benchW = FleetWidgets.buttonWidth(c, null, "Về Hàng chờ", 3);
        FleetWidgets.button(c, bx, btnY, null, "Về Hàng chờ", 3, 0, null);
        c.hit2(bx, btnY, benchW, 24, 74,
                tile.accountId, "BENCH", -1);
        return y + h + 12;
    }

    /** Candidate row — avatar + name + detail + action pill (Thay / Thêm / Đổi chỗ). */
    private static float drawCandidateRow(FleetCanvas c, String poolId, int seatIndex,
                                          boolean replacingExisting,
                                          AddPoolSlot cand, float x, float y, float w) {
        // A row without an account id is skipped and returns y unchanged, so it leaves no gap in
        // the list.
        if (cand == null || cand.accountId == null || cand.accountId.isEmpty()) return y;
        // Only a roleText of exactly "BENCH" counts as a bench candidate; anything else is treated
        // as sitting in another pool.
        boolean fromBench = "BENCH".equals(cand.roleText);
        float h = 44;
        boolean hov = c.isHovered(x, y, w, h);
        c.fillRect(x, y, w, h, hov ? FleetTokens.ROW_HOVER : FleetTokens.WELL);
        FleetWidgets.avatar(c, x + 6, y + 10, 24, cand.accountId, cand.name, false, null);
        // Bench accounts replace the seated account or fill the empty seat; accounts from other
        // pools swap places.
        String actionText = fromBench ? (replacingExisting ? "Thay" : "Thêm") : "Đổi chỗ";
        float actW = c.text.width(c.fonts.mono11, actionText) + 14;
        // The name and detail lines leave room for the 36px avatar column and the pill plus its
        // margins.
        String fitName = TextFit.ellipsize(c.text, c.fonts.bodySemiBold, cand.name,
                w - 42 - actW - 14);
        c.text(c.fonts.bodySemiBold, fitName, x + 36, y + 6,
                FleetTokens.INK);
        String fitSub = TextFit.ellipsize(c.text, c.fonts.smallRegular, cand.detail,
                w - 42 - actW - 14);
        c.text(c.fonts.smallRegular, fitSub, x + 36, y + 23, FleetTokens.INK_3);
        float pillX = x + w - actW - 10;
        float pillY = y + 12;
        // Action pill is amber only while the row is hovered; idle = ghost pill.
        Color pillBg = hov ? FleetTokens.AMBER : FleetTokens.GROUND;
        Color pillFg = hov ? FleetTokens.AMBER_INK : FleetTokens.INK_2;
        c.roundRect(pillX, pillY, actW, 20, 3, pillBg, FleetTokens.LINE_STRONG);
        c.textBoxCenter(c.fonts.mono11, actionText, pillX, pillY, actW, 20, pillFg);
        // Bottom divider.
        c.hLine(x, y + h - 1, w, FleetTokens.LINE_SOFT);
        // Hit region: bench candidates add to the seat (75); others are moved from their pool (74).
        int hitKind = fromBench
                ? 75
                : 74;
        // The whole row is clickable, covering both the avatar and the action pill.
        c.hit2(x, y, w, h, hitKind, cand.accountId, poolId, seatIndex);
        return y + h;
    }
}
