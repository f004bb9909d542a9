/*
 * Draws the pool screen's right-hand aside and left icon rail from a PoolScreenModel onto a
 * FleetCanvas in immediate mode: each pass paints shapes and text and registers click areas
 * through hit/hit2 in the same call. render picks one of three layouts: the solo column, the party
 * drawer delegated to PoolPartyDrawerRenderer, or a scrolling stack of cards. Each card helper
 * takes a top y and returns the y just below what it drew, and the caller adds a fixed gap before
 * the next card, so vertical order comes only from these running y values. Hover is read from the
 * canvas while drawing, so colors react on every frame. Scrolling layouts open a region with
 * beginScrollRegion and close it with endScrollRegion after the last card.
 */
package xyz.torravia.multi.ui.fleet.screens.pool;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import java.util.List;
import java.util.Locale;

import xyz.torravia.multi.ui.fleet.model.AccountLoginAction;
import xyz.torravia.multi.ui.fleet.model.ActivityCard;
import xyz.torravia.multi.ui.fleet.model.FleetTone;
import xyz.torravia.multi.ui.fleet.model.HeroPanel;
import xyz.torravia.multi.ui.fleet.model.InventoryModel;
import xyz.torravia.multi.ui.fleet.model.ItemCell;
import xyz.torravia.multi.ui.fleet.model.ItemTone;
import xyz.torravia.multi.ui.fleet.model.PoolCommand;
import xyz.torravia.multi.ui.fleet.model.PoolScreenModel;
import xyz.torravia.multi.ui.fleet.model.StageTile;
import xyz.torravia.multi.ui.fleet.model.TimelineBlock;
import xyz.torravia.multi.ui.fleet.style.FleetTokens;
import xyz.torravia.multi.ui.fleet.widgets.FleetCanvas;
import xyz.torravia.multi.ui.fleet.widgets.FleetWidgets;
import xyz.torravia.multi.ui.fleet.widgets.TextFit;

/**
 * Right column of the Pool screen: Activity, Auto Inspector, Pool Commands — or the solo
 * column for a 1-member pool.
 */
public final class PoolAsideRenderer {

    /**
     * Minutes in a day. Timeline block bounds and the now marker are clamped to 0..1440 and scaled
     * by w/1440, so minute 720 lands at the horizontal middle of the bar.
     */
    private static final int DAY_MINUTES = 1440;

    /**
     * All members are static, so the class is never instantiated.
     */
    private PoolAsideRenderer() {}

    /** Manage-mode aside (party pools) — the full body. */
    public static void render(FleetCanvas c, PoolScreenModel model, float x, float y, float w, float h) {
        // A null model draws nothing, not even a background, and registers no hits.
        if (model == null) {
            return;
        }
        // The solo check runs before the drawer check, so a solo model never shows the party
        // drawer even when partyDrawerSeat is set.
        if (model.solo) {
            renderSolo(c, model, x, y, w, h);
            return;
        }
        // Hero party drawer replaces the whole aside while a seat is open.
        if (model.partyDrawerSeat >= 0) {
            PoolPartyDrawerRenderer.renderDrawer(c, model, x, y, w, h);
            return;
        }
        // Everything up to endScrollRegion scrolls inside the x,y,w,h box; h only bounds this
        // region, while the cards stack by their own heights.
        c.beginScrollRegion(x, y, w, h);
        float cy = y;
        // A negative heroSlot means no hero is selected: the activity card, the inspector and the
        // commands card are stacked with 18px gaps.
        if (model.heroSlot < 0) {
            cy = drawActivityCard(c, x, cy, w, model.activity) + 18;
            // The inventory flag is false here because this branch draws no inventory above the
            // inspector.
            cy = PoolAutoInspectorRenderer.render(c, x, cy, w, model.profile, model.poolId, false,
                    model.tiles) + 18;
            PoolPartyDrawerRenderer.drawPoolCommandsCard(c, x, cy, w, model);
        } else {
            // findHeroTile falls back to the first tile when no tile has heroSlot, so the header
            // can show a different account in that case.
            StageTile heroTile = findHeroTile(model.tiles, model.heroSlot);
            cy = drawHeroAccountSection(c, x, cy, w, model.heroPanel, heroTile) + 22;
            // A non-negative selectedSeatIndex means a seat is being inspected, which collapses
            // the inventory below.
            boolean inspectingSeat = model.profile != null
                    && model.profile.selectedSeatIndex >= 0;
            // While a seat is inspected the inventory shrinks to a one-row bar (title · money ·
            // toggle); otherwise the full card is shown.
            if (model.inventory != null) {
                // The collapsed bar is 32px plus a 14px gap; the full card is always 334px plus
                // 20, so a card starting at y=100 puts the inspector at 454.
                cy = inspectingSeat
                        ? renderCollapsedInventoryBar(c, model.inventory, x, cy, w) + 14
                        : renderInventoryCard(c, model.inventory, x, cy, w) + 20;
            }
            // The flag passed here is true exactly when the inventory block above was drawn.
            cy = PoolAutoInspectorRenderer.render(c, x, cy, w, model.profile, model.poolId,
                    model.inventory != null, model.tiles) + 22;
            // The commands card is last, so its returned y is not needed.
            PoolPartyDrawerRenderer.drawPoolCommandsCard(c, x, cy, w, model);
        }
        // Closes the region opened above; the early returns all come before beginScrollRegion, so
        // no region is left open.
        c.endScrollRegion();
    }

    /** Manage-mode left icon rail — stylized keycaps. */
    public static void renderRail(FleetCanvas c, PoolScreenModel model,
            float x, float y, float w, float h) {
        if (model == null) {
            return;
        }
        c.roundRect(x, y, w, h, 4, FleetTokens.WELL, FleetTokens.LINE);
        float cy = y + 8;
        // The first key shows the grid icon, is always drawn as active (amber), and carries hit
        // kind 202 with no arguments.
        cy = drawRailKeycap(c, x + 4, cy, w - 8, "grid", null, true,
                202, null, null, 0);
        // The separator sits 4px below the key's returned y, and 12px are skipped so the next key
        // clears it.
        c.hLine(x + 6, cy + 4, w - 12, FleetTokens.LINE);
        cy += 12;
        // Without a pool id the command keys carry the fixed id "P1".
        String pid = model.poolId != null ? model.poolId : "P1";
        // The three command keys share hit kind 35; each passes its PoolCommand name as arg1 and
        // the pool id as arg2.
        cy = drawRailKeycap(c, x + 4, cy, w - 8, null, "G", false,
                35, PoolCommand.GATHER_TO_LEADER_ZONE.name(), pid, 0);
        cy = drawRailKeycap(c, x + 4, cy, w - 8, null, "K", false,
                35, PoolCommand.CHANGE_ZONE.name(), pid, 0);
        cy = drawRailKeycap(c, x + 4, cy, w - 8, null, "B", false,
                35, PoolCommand.GO_VILLAGE_SELL.name(), pid, 0);
        // Paused state is found by comparing the displayed state text with a fixed string; any
        // other text, null included, counts as running. Paused shows an active play key with
        // intArg 0, running a pause key with intArg 1, and here the pool id goes in arg1.
        boolean paused = "TẠM DỪNG".equals(model.stateText);
        drawRailKeycap(c, x + 4, cy, w - 8, paused ? "play" : "pause", null, paused,
                77, pid, null, paused ? 0 : 1);
    }

    /**
     * Stylized rail keycap: 32px hit-slot, bordered/raised key look. Command keycaps carry
     * (command, pid); the state keycap carries the pool id and 0/1 for resume/pause.
     * Returns next y.
     */
    private static float drawRailKeycap(FleetCanvas c, float x, float y, float w,
            final String iconName, final String label, final boolean active,
            int hitKind, final String arg1, final String arg2, final int intArg) {
        // Keys are 32px tall and the returned y adds 6, so keys repeat every 38px down the rail.
        final float h = 32;
        boolean hov = c.isHovered(x, y, w, h);
        // Active wins over hover: an active key keeps its amber colors while hovered.
        Color bg = active ? FleetTokens.AMBER_WASH : (hov ? FleetTokens.HOVER : FleetTokens.RAISE);
        Color border = active ? FleetTokens.AMBER_LINE
                : (hov ? FleetTokens.BORDER_HOVER : FleetTokens.LINE_STRONG);
        Color fg = active ? FleetTokens.AMBER : (hov ? FleetTokens.INK : FleetTokens.INK_2);
        c.roundRect(x, y, w, h, 4, bg, border);
        if (iconName != null) {
            // The 14px icon sits at (w-14)/2 from the left and 9px from the top, which is also
            // (32-14)/2, so it is centered both ways.
            c.icon(iconName, x + (w - 14) * 0.5f, y + 9, 14, fg);
        } else if (label != null) {
            c.textBoxCenter(c.fonts.mono12, label, x, y, w, h, fg);
        }
        // The click area covers the whole key and is registered after drawing, with the caller's
        // hit kind and arguments passed through unchanged.
        c.hit2(x, y, w, h, hitKind, arg1, arg2, intArg);
        return y + h + 6;
    }

    /**
     * Bar shown in place of the inventory card when a member is inspected: the inventory
     * title + money amount as a text line, with a toggle hit to expand it.
     */
    private static float renderCollapsedInventoryBar(FleetCanvas c, final InventoryModel inv,
            float x, float y, float w) {
        // The bar is 10px narrower than the column.
        float barW = w - 10;
        final float h = 32;
        c.roundRect(x, y, barW, h, 4,
                FleetTokens.WELL, FleetTokens.LINE_STRONG);
        // A null or empty title falls back to a fixed label.
        String title = (inv.title != null && !inv.title.isEmpty()) ? inv.title : "Hành trang";
        // Newlines in the money text become spaces so it stays on one line; an empty money string
        // drops the " · " separator too.
        String money = inv.moneyText != null ? inv.moneyText.replace('\n', ' ') : "";
        String left = money.isEmpty() ? title : title + " · " + money;
        // The left text is ellipsized to barW-104 so it ends before the toggle text at barW-82;
        // for w=300, barW=290, the text gets 186px and the toggle starts at x+208.
        c.textVCenter(c.fonts.smallSemiBold,
                TextFit.ellipsize(c.text, c.fonts.smallSemiBold, left, barW - 104),
                x + 10, y, h, FleetTokens.INK);
        c.textVCenter(c.fonts.mono10, "Mở túi đồ ▾", x + barW - 82, y, h,
                FleetTokens.AMBER);
        // One click area with hit kind 111 and intArg -1 covers the whole bar, not just the toggle
        // text.
        c.hit(x, y, barW, h, 111, null, -1);
        return y + h;
    }

    /** Solo aside for a 1-member pool. */
    public static void renderSolo(FleetCanvas c, PoolScreenModel model, float x, float y, float w, float h) {
        // renderSolo is public as well, so it repeats the null guard for callers that reach it
        // directly.
        if (model == null) {
            return;
        }
        c.beginScrollRegion(x, y, w, h);
        StageTile tile = findHeroTile(model.tiles, model.heroSlot);
        // The account id comes from the hero tile, then the inventory, then an empty string; the
        // assign button and the logout row both send it.
        String accId = tile != null ? tile.accountId : (model.inventory != null ? model.inventory.accountId : "");
        // Starts from the region's top y; the header always takes 108px (52 for the name block, 56
        // for the prompt panel).
        float cy = drawSoloAccountSection(c, x, y, w, model.heroPanel, tile, model.title) + 20;
        cy = drawAssignPoolCard(c, x, cy, w, model.heroPanel, accId, model.poolId) + 20;
        if (model.inventory != null) {
            cy = renderInventoryCard(c, model.inventory, x, cy, w) + 20;
        }
        // Last card in the solo column, so its returned y is not used.
        drawSoloCommandsCard(c, x, cy, w, accId);
        c.endScrollRegion();
    }

    /**
     * Solo header: avatar, name, role line and an info-toned prompt panel; it always returns
     * y+108.
     */
    private static float drawSoloAccountSection(FleetCanvas c, float x, float y, float w, HeroPanel hp,
            StageTile tile, String fallbackTitle) {
        String accId = tile != null ? tile.accountId : "";
        // Name precedence is hero panel title, then tile name, then the screen title passed in.
        String accName = hp != null && hp.title != null ? hp.title : (tile != null ? tile.name : fallbackTitle);
        // The role line falls back to the hero panel's status text, and is empty when there is no
        // hero panel.
        String roleText = hp != null && hp.roleText != null ? hp.roleText : (hp != null ? hp.statusText : "");
        FleetWidgets.avatar(c, x, y, 40, accId, accName, false, FleetTone.OK);
        c.text(c.fonts.heroName, TextFit.ellipsize(c.text, c.fonts.heroName, accName, w - 52), x + 52, y + 1,
                FleetTokens.INK);
        c.text(c.fonts.smallRegular, TextFit.ellipsize(c.text, c.fonts.smallRegular, roleText, w - 52),
                x + 52, y + 23, FleetTokens.INK_3);
        y += 52;
        float noteH = 56;
        c.fillRect(x, y, w, noteH, FleetTokens.INFO_WASH);
        c.fillRect(x, y, 3, noteH, FleetTokens.INFO);
        drawWrappedTwoLines(c, c.fonts.bodyRegular, hp != null ? hp.promptText : "", x + 14, y + 9, w - 24, 20,
                FleetTokens.INK);
        y += noteH;
        return y;
    }

    /**
     * Assign card: section label, a select-style box with a chevron, a fixed-label button, then an
     * optional note. It returns y+78, or y+114 when the note is present.
     */
    private static float drawAssignPoolCard(FleetCanvas c, float x, float y, float w, HeroPanel hp,
            String accId, String poolId) {
        c.hLine(x, y, w, FleetTokens.LINE);
        c.text(c.fonts.labelUpper, "ĐƯA VÀO POOL", x, y + 12, FleetTokens.INK_3);
        y += 36;
        // The button is measured from its label first, so the select box gets the remaining width
        // minus an 8px gap.
        float btnW = FleetWidgets.buttonWidth(c, null, "Đưa vào", 1);
        float selW = w - btnW - 8;
        c.roundRect(x, y, selW, 32, 4, FleetTokens.WELL, FleetTokens.LINE_STRONG);
        // Without profile text the box shows a fixed option string.
        String opt = hp != null && hp.profileText != null && !hp.profileText.isEmpty()
                ? hp.profileText : "P5 · Up Yên Map 75 · còn 1 chỗ";
        c.textVCenter(c.fonts.mono12, TextFit.ellipsize(c.text, c.fonts.mono12, opt, selW - 26),
                x + 8, y, 32, FleetTokens.INK);
        c.icon("chevron-down", x + selW - 18, y + 10, 12, FleetTokens.INK_3);
        FleetWidgets.buttonFixed(c, x + selW + 8, y, btnW, 32, null, "Đưa vào", true, false, false, 0, null);
        // Hit kind 75 over the button sends the account id and the pool id.
        c.hit2(x + selW + 8, y, btnW, 32, 75, accId, poolId, 0);
        y += 42;
        if (hp != null && hp.overrideNote != null && !hp.overrideNote.isEmpty()) {
            drawWrappedTwoLines(c, c.fonts.smallRegular, hp.overrideNote, x, y, w, 18, FleetTokens.INK_3);
            y += 36;
        }
        return y;
    }

    /** Embedded inventory card: two tabs, a 7x6 item grid, money and note lines. */
    public static float renderInventoryCard(FleetCanvas c, InventoryModel inv, float x, float y, float w) {
        // The card is always 334px tall: 8 top, 34 tab row, 10 gap, 236 grid (6×36 + 5×4), 10 gap
        // and 36 for the money and note lines.
        c.hLine(x, y, w, FleetTokens.LINE);
        y += 8;
        // When the title starts with "Trang bị", the second tab carries the title and is
        // underlined; otherwise the first tab carries the title (or a fixed label when it is null)
        // and is underlined.
        boolean gearOn = inv.title != null && inv.title.startsWith("Trang bị");
        String tab0 = gearOn ? "Hành trang" : (inv.title != null ? inv.title : "Hành trang");
        String tab1 = gearOn ? inv.title : "Trang bị";
        float tabH = 34;
        float w0 = c.text.width(c.fonts.tabLabel, tab0);
        c.hLine(x, y + tabH - 1, w, FleetTokens.LINE);
        // Hover-change for the inactive (muted) tab only.
        boolean hov = c.isHovered(x, y, w0 + 8, tabH);
        // The first tab is muted only when it is inactive and not hovered.
        c.textVCenter(c.fonts.tabLabel, tab0, x, y, tabH - 2, gearOn && !hov ? FleetTokens.INK_3 : FleetTokens.INK);
        if (!gearOn) {
            c.fillRect(x, y + tabH - 2, w0, 2, FleetTokens.AMBER);
        }
        // Both tabs use hit kind 69, with intArg 0 for the first tab and 1 for the second.
        c.hit(x, y, w0 + 8, tabH, 69, null, 0);
        float t1x = x + w0 + 16;
        float w1 = c.text.width(c.fonts.tabLabel, tab1);
        // The second tab's click area reaches the right edge of the card unless its label is wider
        // than that.
        float t1w = Math.max(w1 + 12, w - (w0 + 16));
        boolean hov1 = c.isHovered(t1x, y, t1w, tabH);
        c.textVCenter(c.fonts.tabLabel, tab1, t1x, y, tabH - 2, gearOn || hov1 ? FleetTokens.INK : FleetTokens.INK_3);
        if (gearOn) {
            c.fillRect(t1x, y + tabH - 2, w1, 2, FleetTokens.AMBER);
        }
        c.hit(t1x, y, t1w, tabH, 69, null, 1);
        y += tabH + 10;
        float cellS = 36;
        float gap = 4;
        List<ItemCell> cells = inv.cells;
        // Always 42 cells in 7 columns by 6 rows, 276px wide whatever w is. Missing list entries
        // draw as empty outlines, and entries past index 41 are not drawn.
        for (int i = 0; i < 42; i++) {
            int col = i % 7;
            int row = i / 7;
            ItemCell cell = cells != null && i < cells.size() ? cells.get(i) : null;
            drawInventoryCell(c, x + col * (cellS + gap), y + row * (cellS + gap), cellS, cell);
        }
        y += 6 * cellS + 5 * gap + 10;
        drawWrappedTwoLines(c, c.fonts.smallMedium, inv.moneyText, x, y, 132, 18, FleetTokens.INK);
        if (inv.noteText != null && !inv.noteText.isEmpty()) {
            drawWrappedTwoLines(c, c.fonts.smallRegular, inv.noteText, x + 140, y, w - 140, 18, FleetTokens.INK_3);
        }
        y += 36;
        return y;
    }

    private static void drawInventoryCell(FleetCanvas c, float x, float y, float s, ItemCell cell) {
        // A null cell, a negative templateId or an empty label draws only a soft outline, with no
        // hover effect.
        if (cell == null || cell.templateId < 0 || cell.label == null || cell.label.isEmpty()) {
            c.strokeRect(x, y, s, s, 1, FleetTokens.LINE_SOFT);
            return;
        }
        boolean hov = c.isHovered(x, y, s, s);
        // Fill follows the tone; for the border, hover overrides the tone with amber.
        Color fill = cell.tone == ItemTone.RARE ? FleetTokens.AMBER_WASH
                : cell.tone == ItemTone.GOOD ? FleetTokens.INFO_WASH : FleetTokens.WELL;
        Color border = hov ? FleetTokens.AMBER
                : cell.tone == ItemTone.RARE ? FleetTokens.AMBER
                : cell.tone == ItemTone.GOOD ? FleetTokens.INFO
                : cell.tone == ItemTone.NORMAL ? FleetTokens.LINE_STRONG : FleetTokens.LINE_SOFT;
        Color fg = FleetTokens.itemToneColor(cell.tone);
        c.fillRect(x, y, s, s, fill);
        c.strokeRect(x, y, s, s, 1, border);
        // Labels too wide for the cell are split into two lines at the first space.
        int sp = cell.label.indexOf(' ');
        // A label is split only when it has a space after its first character and is wider than
        // s-4 (32px for 36px cells); each half is ellipsized to s-6 and drawn at y+5 and y+18.
        if (sp > 0 && c.text.width(c.fonts.mono10, cell.label) > s - 4) {
            c.text(c.fonts.mono10, TextFit.ellipsize(c.text, c.fonts.mono10, cell.label.substring(0, sp), s - 6),
                    x + 3, y + 5, fg);
            c.text(c.fonts.mono10, TextFit.ellipsize(c.text, c.fonts.mono10, cell.label.substring(sp + 1), s - 6),
                    x + 3, y + 18, fg);
        } else {
            c.textBoxCenter(c.fonts.mono10, TextFit.ellipsize(c.text, c.fonts.mono10, cell.label, s - 6),
                    x, y, s, s, fg);
        }
    }

    /**
     * Solo commands: section label, two command rows from PoolPartyDrawerRenderer, then a logout
     * row drawn here.
     */
    private static float drawSoloCommandsCard(FleetCanvas c, float x, float y, float w, String accId) {
        c.hLine(x, y, w, FleetTokens.LINE);
        c.text(c.fonts.labelUpper, "LỆNH CHO ACC NÀY", x, y + 12, FleetTokens.INK_3);
        y += 34;
        c.hLine(x, y, w, FleetTokens.LINE);
        y = PoolPartyDrawerRenderer.drawCmdRow(c, x, y, w, "bag", "Về làng bán rác", null, "B", PoolCommand.GO_VILLAGE_SELL.name());
        y = PoolPartyDrawerRenderer.drawCmdRow(c, x, y, w, "swap", "Đổi khu", null, "K", PoolCommand.CHANGE_ZONE.name());
        // The logout row is 38px tall and uses hit kind 61 with the LOGOUT action name and the
        // account id.
        float h = 38;
        if (c.isHovered(x, y, w, h)) {
            c.fillRect(x, y, w, h, FleetTokens.ROW_HOVER);
        }
        c.icon("logout", x + 4, y + 11, 16, FleetTokens.INK);
        c.textVCenter(c.fonts.bodyRegular, "Đăng xuất acc", x + 34, y, h, FleetTokens.INK);
        c.hLine(x, y + h - 1, w, FleetTokens.LINE_SOFT);
        c.hit2(x, y, w, h, 61, AccountLoginAction.LOGOUT.name(), accId, 0);
        return y + h;
    }

    /** Panel "HOẠT ĐỘNG": two one-line facts, a timeline bar with block labels,
     *  and the hour ruler, from {@code act.blocks}. */
    private static float drawActivityCard(FleetCanvas c, float x, float y, float w, ActivityCard act) {
        // With a null activity card only the header is drawn, and y+36 is returned.
        c.hLine(x, y, w, FleetTokens.LINE);
        c.text(c.fonts.labelUpper, "HOẠT ĐỘNG", x, y + 12, FleetTokens.INK_3);
        y += 36;
        if (act != null) {
            drawMixedBoldLine(c, x, y, w, act.nowText);
            drawMixedBoldLine(c, x, y + 28, w, act.nextText);
            y += 56;
            drawTimeline(c, x, y, w, 26, act);
            y += 30;
            // The five hour labels sit at i·(w-14)/4, so for w=254 they fall at 0, 60, 120, 180
            // and 240.
            String[] hrs = {"00", "06", "12", "18", "24"};
            for (int i = 0; i < hrs.length; i++) {
                c.text(c.fonts.mono11, hrs[i], x + (w - 14) * i / (hrs.length - 1), y, FleetTokens.INK_3);
            }
            y += 16;
        }
        return y;
    }

    /** The activity timeline: blocks painted over the day, a marker at {@code nowMinute}. */
    private static void drawTimeline(FleetCanvas c, float x, float y, float w, float h, ActivityCard act) {
        c.fillRect(x, y, w, h, FleetTokens.WELL);
        c.strokeRect(x, y, w, h, 1, FleetTokens.LINE);
        List<TimelineBlock> blocks = act.blocks;
        for (int i = 0; blocks != null && i < blocks.size(); i++) {
            TimelineBlock b = blocks.get(i);
            // Block bounds are clamped to the day, and empty or inverted blocks are skipped. For
            // start 360, end 720 and w=280 the block starts 70px in and is 70px wide.
            int start = Math.max(0, Math.min(DAY_MINUTES, b.startMinute));
            int end = Math.max(0, Math.min(DAY_MINUTES, b.endMinute));
            if (end <= start) {
                continue;
            }
            float bx = x + w * start / DAY_MINUTES;
            // A 2px minimum keeps very short blocks visible.
            float bw = Math.max(2, w * (end - start) / DAY_MINUTES);
            c.fillRect(bx, y + 6, bw, h - 12, b.active ? FleetTokens.AMBER : FleetTokens.LINE_STRONG);
            // A block gets a label only when it is at least 24px wide; the label is uppercased in
            // the root locale, ellipsized to bw-12, and skipped if ellipsizing leaves nothing.
            if (b.label != null && !b.label.isEmpty() && bw >= 24) {
                String clipped = TextFit.ellipsize(c.text, c.fonts.labelUpper, b.label.toUpperCase(Locale.ROOT), bw - 12);
                if (!clipped.isEmpty()) {
                    c.textVCenter(c.fonts.labelUpper, clipped, bx + 6, y + 6, h - 12,
                            b.active ? FleetTokens.AMBER_INK : FleetTokens.INK_2);
                }
            }
        }
        // The 1px now marker is drawn after the blocks so it stays on top, clamped like the
        // blocks.
        c.fillRect(x + w * Math.max(0, Math.min(DAY_MINUTES, act.nowMinute)) / DAY_MINUTES, y, 1, h, FleetTokens.INK);
    }

    /**
     * Manage-mode HERO ACCOUNT section: 40px avatar + name/status + the amber prompt panel +
     * the two equal-width actions in one row. Returns next y.
     */
    private static float drawHeroAccountSection(FleetCanvas c, float x, float y, float w, HeroPanel hp,
            StageTile heroTile) {
        // Hero header: the name falls back to the tile name, then to an empty string; the avatar
        // gets true where the solo header passes false.
        String accId = heroTile != null ? heroTile.accountId : "";
        String accName = hp != null && hp.title != null ? hp.title
                : (heroTile != null ? heroTile.name : "");
        FleetWidgets.avatar(c, x, y, 40, accId, accName, true, FleetTone.OK);
        c.text(c.fonts.secTitle, TextFit.ellipsize(c.text, c.fonts.secTitle, accName, w - 52),
                x + 52, y + 1, FleetTokens.INK);
        String st = hp != null && hp.statusText != null ? hp.statusText : "";
        c.text(c.fonts.smallRegular, TextFit.ellipsize(c.text, c.fonts.smallRegular, st, w - 52),
                x + 52, y + 22, FleetTokens.INK_3);
        y += 52;

        // prompt: without a newline → single centered line; otherwise bold line + one continuation line
        float noteH = 56;
        c.fillRect(x, y, w, noteH, FleetTokens.AMBER_WASH);
        c.fillRect(x, y, 3, noteH, FleetTokens.AMBER);
        String prompt = hp != null && hp.promptText != null ? hp.promptText : "";
        // Text before the first newline goes through the bar-bold rule at y+9 and the rest is a
        // plain line at y+29; without a newline one line is drawn at y+18.
        int nl = prompt.indexOf('\n');
        if (nl >= 0) {
            drawMixedBoldLine(c, x + 14, y + 9, w - 24, prompt.substring(0, nl));
            c.text(c.fonts.bodyRegular, TextFit.ellipsize(c.text, c.fonts.bodyRegular,
                    prompt.substring(nl + 1), w - 24), x + 14, y + 29, FleetTokens.INK);
        } else {
            drawMixedBoldLine(c, x + 14, y + 18, w - 24, prompt);
        }
        y += noteH + 12;

        // two equal-width actions, one row
        float btnW = (w - 8) * 0.5f;
        FleetWidgets.buttonFixed(c, x, y, btnW, "play", "Tiếp tục tại chỗ",
                1, 42, null);
        FleetWidgets.buttonFixed(c, x + btnW + 8, y, btnW, "anchor", "Về điểm neo",
                0, 43, null);
        // Only 28px are added below the button row before returning.
        y += 28;
        return y;
    }

    /** Bold one segment between the first {@code |} pair: "Xong quái|P5|, rồi tiếp". */
    private static void drawMixedBoldLine(FleetCanvas c, float x, float y, float maxW, String text) {
        if (text == null) {
            return;
        }
        // No bar draws the whole text plain. For "Xong quái|P5|, rồi tiếp" the parts are "Xong
        // quái", bold "P5" and ", rồi tiếp"; with a single bar, everything after it is bold.
        int first = text.indexOf('|');
        if (first < 0) {
            c.text(c.fonts.bodyRegular, TextFit.ellipsize(c.text, c.fonts.bodyRegular, text, maxW), x, y, FleetTokens.INK_2);
            return;
        }
        int second = text.indexOf('|', first + 1);
        String p1 = text.substring(0, first);
        String bold = second > first ? text.substring(first + 1, second) : text.substring(first + 1);
        String p3 = second > first ? text.substring(second + 1) : "";
        float cx = x;
        float right = x + maxW;
        if (!p1.isEmpty()) {
            c.text(c.fonts.bodyRegular, p1, cx, y, FleetTokens.INK_2);
            // The segment is measured with a trailing bar and the bar's width is subtracted, so
            // any trailing space in the segment still moves the pen.
            cx += c.text.width(c.fonts.bodyRegular, p1 + "|") - c.text.width(c.fonts.bodyRegular, "|");
        }
        // The bold part is ellipsized to the space left, which is never negative.
        String fitB = TextFit.ellipsize(c.text, c.fonts.bodySemiBold, bold, Math.max(0, right - cx));
        c.text(c.fonts.bodySemiBold, fitB, cx, y, FleetTokens.INK);
        cx += c.text.width(c.fonts.bodySemiBold, fitB + "|") - c.text.width(c.fonts.bodySemiBold, "|");
        // The third part is drawn only when more than 12px remain.
        if (!p3.isEmpty() && right - cx > 12) {
            c.text(c.fonts.bodyRegular, TextFit.ellipsize(c.text, c.fonts.bodyRegular, p3, right - cx),
                    cx, y, FleetTokens.INK_2);
        }
    }

    /**
     * Returns the first tile whose slot matches; otherwise the first tile, or null for a null or
     * empty list.
     */
    private static StageTile findHeroTile(final List<StageTile> tiles, int slot) {
        if (tiles == null) {
            return null;
        }
        for (int i = 0; i < tiles.size(); i++) {
            if (tiles.get(i).slot == slot) {
                return tiles.get(i);
            }
        }
        return tiles.isEmpty() ? null : tiles.get(0);
    }

    /** Draw a string as up to two lines, breaking at the first newline; ellipsizes overflow. */
    static void drawWrappedTwoLines(FleetCanvas c, final BitmapFont font, final String text,
            float x, float y, float maxW, float lineGap, final Color col) {
        // Null or empty text draws nothing. Only the first newline splits; any later newlines stay
        // in the second line, and each line is ellipsized to maxW.
        if (text == null || text.isEmpty()) {
            return;
        }
        int nl = text.indexOf('\n');
        if (nl >= 0) {
            c.text(font, TextFit.ellipsize(c.text, font, text.substring(0, nl), maxW), x, y, col);
            c.text(font, TextFit.ellipsize(c.text, font, text.substring(nl + 1), maxW), x, y + lineGap, col);
        } else {
            c.text(font, TextFit.ellipsize(c.text, font, text, maxW), x, y, col);
        }
    }
}
