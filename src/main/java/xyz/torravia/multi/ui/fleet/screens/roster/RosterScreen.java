/*
 * Draws the roster screen from a RosterModel onto a FleetCanvas, registering each hit region in
 * the same pass as its drawing. render places the header buttons, then the bench strip with an
 * optional bulk-action bar, then every group section inside a scroll region, and finally the
 * add-pool drawer when model.addPool is set. The vertical helpers take a top y and return the y
 * below what they drew, so sections stack in call order. Each group lays its pool cards plus one
 * trailing add card in a three-column grid. An open drawer narrows the left column by the drawer
 * width plus a gap.
 */
package xyz.torravia.multi.ui.fleet.screens.roster;

import com.badlogic.gdx.graphics.Color;

import java.util.List;

import xyz.torravia.multi.ui.fleet.model.AvatarChip;
import xyz.torravia.multi.ui.fleet.model.FleetTone;
import xyz.torravia.multi.ui.fleet.model.LibraryRow;
import xyz.torravia.multi.ui.fleet.model.PoolCard;
import xyz.torravia.multi.ui.fleet.model.RosterGroupSection;
import xyz.torravia.multi.ui.fleet.model.RosterModel;
import xyz.torravia.multi.ui.fleet.shell.HeaderRenderer;
import xyz.torravia.multi.ui.fleet.style.FleetTokens;
import xyz.torravia.multi.ui.fleet.widgets.FleetCanvas;
import xyz.torravia.multi.ui.fleet.widgets.FleetWidgets;
import xyz.torravia.multi.ui.fleet.widgets.TextFit;

/**
 * Left column: bench strip + group sections + add-pool card,
 * optionally docked by the Add-pool drawer on the right.
 * Coords top-left.
 */
public final class RosterScreen {

    /**
     * Labels for the bulk role bar; each label is also the payload passed to its button, so
     * changing the text changes what a click sends.
     */
    private static final String[] BULK_ROLES = { "Đội trưởng", "Quạt", "Đánh" };

    private RosterScreen() {}

    /** Overload that ignores the bench page and draws the roster as usual. */
    public static void render(FleetCanvas c, RosterModel model, int benchPage) { render(c, model); }

    /**
     * Does nothing for a null model; otherwise lays out right to left in the header and top to
     * bottom in the body, threading y through each helper.
     */
    public static void render(FleetCanvas c, RosterModel model) {
        if (model == null) return;
        float mainX = c.sidebarOccupiedWidth();
        float mainW = c.width() - mainX;

        // ── header ─────────────────────────────────────────────────────────────
        HeaderRenderer.drawHeaderLeft(c, mainX, null, 0, null, model.title, null,
                FleetTone.OK, false, model.meta);

        // Right buttons: "+ Thêm pool" then "Liên kết thêm acc".
        float rightEdge = c.width() - 28f;
        float addW = FleetWidgets.buttonWidth(c, "plus", "Thêm pool", 1);
        // The add button is right-aligned 28 px from the canvas edge, and the link button is then
        // placed 8 px to its left, so its x depends on the add button's measured width.
        float addX = rightEdge - addW;
        FleetWidgets.button(c, addX, 16, "plus", "Thêm pool", 1, 63, "UP_YEN_3");
        // Only while the drawer is closed, a fixed-position region with the same action and
        // payload as the add button is also registered.
        if (model.addPool == null) c.hit(1260f, 12f, 160f, 56f, 63, "UP_YEN_3", 0);

        float linkW = FleetWidgets.buttonWidth(c, null, "Liên kết thêm acc", 0);
        float linkX = addX - 8f - linkW;
        FleetWidgets.button(c, linkX, 16, null, "Liên kết thêm acc", 0, 28, null);

        // ── body layout ───────────────────────────────────────────────────────────────
        float x = mainX + 28f;
        float bodyY = 82f;
        // 28 px margins on both sides of the main area give the 56 px subtracted here.
        float bodyW = mainW - 56f;
        float bodyH = c.height() - bodyY - 22f;

        boolean hasDrawer = model.addPool != null;
        float drawerW = 400f;
        // With the drawer open, the left column gives up 400 px for the drawer plus a 24 px
        // gutter; for bodyW 1200 that leaves 776 px.
        float leftW = hasDrawer ? bodyW - drawerW - 24f : bodyW;

        float y = bodyY;

        // Bench strip (compact).
        y = drawBenchStrip(c, x, y, leftW, model);

        // Group sections, drawn inside a scroll region below the bench strip.
        c.beginScrollRegion(x, y, leftW, c.height() - y - 22f);
        List<RosterGroupSection> groups = model.groups;
        if (groups != null) {
            for (int g = 0; g < groups.size(); g++) {
                // Only the first group gets the highlighted add card, via g == 0.
                y = drawGroupSection(c, x, y, leftW, groups.get(g), g == 0);
            }
        }
        c.endScrollRegion();

        // Drawer.
        if (hasDrawer) {
            // The drawer uses bodyY rather than the running y, so it sits beside the bench strip
            // as well as the groups, and spans the full body height.
            AddPoolDrawerRenderer.render(c, model.addPool, x + leftW + 24f, bodyY, drawerW, bodyH);
        }
    }

    // ── bench strip (compact) ─────────────────────────────────────────────────────────
    private static float drawBenchStrip(FleetCanvas c, float x, float y, float w, RosterModel model) {
        float h = 48f;
        c.fillRect(x, y, w, h, FleetTokens.WELL);
        c.strokeRect(x, y, w, h, 1f, FleetTokens.LINE);

        // cx is the running left-to-right cursor: avatars first, then the summary text starts
        // where the avatars end.
        float cx = x + 12f;
        // Avatar cluster.
        List<AvatarChip> preview = model.benchPreview;
        if (preview != null) {
            // At most five preview chips are drawn at a 32 px step, so the cluster spans up to 160
            // px before the 4 px extra gap.
            for (int i = 0; i < preview.size() && i < 5; i++) {
                AvatarChip chip = preview.get(i);
                FleetWidgets.avatar(c, cx, y + 12f, 24f, chip.accountId, chip.accountId,
                        chip.lead, null);
                // Chips with a null or empty id, or an id starting with "+", are drawn but get no
                // hit region.
                if (chip.accountId != null && !chip.accountId.isEmpty()
                        && !chip.accountId.startsWith("+")) {
                    c.hit(cx, y + 12f, 24f, 24f, 60, chip.accountId, 0);
                }
                cx += 32f;
            }
        }
        cx += 4f;
        // Summary lines (bold first part, muted second).
        if (model.benchSummary != null && !model.benchSummary.isEmpty()) {
            // Split on bullet separator if present.
            int sep = model.benchSummary.indexOf(" · ");
            // sep > 0 means a separator at index 0 falls to the else branch. For "12 acc · 3 chờ"
            // the bold part is "12 acc" and the muted part " · 3 chờ" keeps the separator, drawn
            // right after the bold width.
            if (sep > 0) {
                String boldPart = model.benchSummary.substring(0, sep);
                String mutedPart = model.benchSummary.substring(sep);
                c.textVCenter(c.fonts.bodySemiBold, boldPart, cx, y, h, FleetTokens.INK);
                float bw = c.text.width(c.fonts.bodySemiBold, boldPart);
                c.textVCenter(c.fonts.bodyRegular, mutedPart, cx + bw, y, h, FleetTokens.INK_3);
            } else {
                c.textVCenter(c.fonts.bodySemiBold, model.benchSummary, cx, y, h, FleetTokens.INK);
            }
        }

        // Right buttons: rightmost "Xem danh sách"; to its left "Đổi vai trò"
        // (role picker) and "Áp hồ sơ" (profile picker).
        float btnW = FleetWidgets.buttonWidth(c, null, "Xem danh sách", 2);
        // Buttons are chained right to left: each x is the previous x minus 8 px minus its own
        // measured width, so renaming one label shifts every button to its left.
        float listX = x + w - 12f - btnW;
        FleetWidgets.button(c, listX, y + 10f, null, "Xem danh sách", 2, 3, null);
        float roleW = FleetWidgets.buttonWidth(c, null, "Đổi vai trò", 2);
        float roleX = listX - 8f - roleW;
        FleetWidgets.button(c, roleX, y + 10f, null, "Đổi vai trò", 2, 103, "role");
        float profW = FleetWidgets.buttonWidth(c, null, "Áp hồ sơ", 2);
        float profX = roleX - 8f - profW;
        FleetWidgets.button(c, profX, y + 10f, null, "Áp hồ sơ", 2, 103, "profile");

        // Without the bulk bar the next section starts 18 px below the strip.
        float nextY = y + h + 18f;
        // ── Inline bulk-action dropdown bar ───────────────────────────────────
        // Shown below the bench strip when either a bulk action menu is open.
        if (model.bulkProfileMenuOpen || model.bulkRoleMenuOpen) {
            // The bar sits 4 px under the strip and its return value replaces the 18 px spacing;
            // for y 82 and h 48 the bar starts at 134 and the next y is 134 + 34 + 12 = 180.
            nextY = drawBulkDropdownBar(c, x, y + h + 4f, w, model);
        }
        return nextY;
    }

    /**
     * Inline dropdown pickers — small button rows that appear under the bench
     * strip when a bulk-action menu is open.
     * Returns the next Y after the bar.
     */
    private static float drawBulkDropdownBar(
            FleetCanvas c, float x, float y, float w, RosterModel model) {
        float barH = 34f;
        c.roundRect(x, y, w, barH, 4f, FleetTokens.WELL, FleetTokens.AMBER_LINE);
        float cx = x + 12f;

        // The profile menu wins if both flags are set; the role bar is shown only when the profile
        // flag is false.
        if (model.bulkProfileMenuOpen) {
            c.textVCenter(c.fonts.smallSemiBold, "Áp hồ sơ hàng loạt:", cx, y,
                    barH, FleetTokens.AMBER);
            cx += c.text.width(c.fonts.smallSemiBold, "Áp hồ sơ hàng loạt:") + 10f;
            java.util.List<LibraryRow> opts = model.availableProfiles;
            // A null profile list still draws the label but no buttons.
            for (int i = 0; opts != null && i < opts.size(); i++) {
                LibraryRow opt = opts.get(i);
                // button returns its drawn width, which advances the cursor with a 6 px gap; there
                // is no wrapping, so many options run past the bar width.
                float bw = FleetWidgets.button(c, cx, y + 5f, null,
                        opt.name, 3, 104, opt.id);
                cx += bw + 6f;
            }
        } else {
            c.textVCenter(c.fonts.smallSemiBold, "Đổi vai trò hàng loạt:", cx, y,
                    barH, FleetTokens.AMBER);
            cx += c.text.width(c.fonts.smallSemiBold, "Đổi vai trò hàng loạt:") + 10f;
            for (int i = 0; i < BULK_ROLES.length; i++) {
                String role = BULK_ROLES[i];
                float bw = FleetWidgets.button(c, cx, y + 5f, null, role, 3, 105, role);
                cx += bw + 6f;
            }
        }
        return y + barH + 12f;
    }

    // ── group section ───────────────────────────────────────────────────────────
    private static float drawGroupSection(FleetCanvas c, float x, float y, float w,
                                          RosterGroupSection group, boolean primaryAdd) {
        // Group title.
        c.text(c.fonts.groupTitle, group.title, x, y, FleetTokens.INK);
        float tw = c.text.width(c.fonts.groupTitle, group.title);
        if (group.subtitle != null && !group.subtitle.isEmpty()) {
            c.text(c.fonts.bodyRegular, group.subtitle, x + tw + 14f, y + 2f, FleetTokens.INK_3);
        }
        // Cards start 28 px below the title line.
        y += 28f;

        float gap = 10f;
        // Three columns share the width minus two 10 px gaps; w 880 gives cards of 286.67 px.
        float cardW = (w - gap * 2f) / 3f;
        float cardH = 86f;
        List<PoolCard> pools = group.pools;
        int poolCount = pools != null ? pools.size() : 0;
        // Total items = pools + 1 add-card for this group.
        int totalItems = poolCount + 1;

        for (int i = 0; i < totalItems; i++) {
            int col = i % 3;
            int row = i / 3;
            float cx = x + col * (cardW + gap);
            // Slot i maps to column i % 3 and row i / 3; slot 4 is column 1, row 1.
            float cy = y + row * (cardH + gap);
            if (i < poolCount) {
                drawPoolCard(c, cx, cy, cardW, cardH, pools.get(i));
            } else {
                // The add card is 76 px tall rather than 86, but still occupies a full 86 px row.
                drawAddPoolCard(c, cx, cy, cardW, 76f, group, primaryAdd);
            }
        }

        // Rounds up to whole rows: 4 pools make 5 items, so 2 rows and a return of y + 2 * 96 + 8.
        int rows = (totalItems + 2) / 3;
        return y + rows * (cardH + gap) + 8f;
    }

    // ── pool card ─────────────────────────────────────────────────────────────────────
    private static void drawPoolCard(FleetCanvas c, float x, float y, float w, float h, PoolCard card) {
        // The card background is only painted on hover; otherwise just the top divider line marks
        // it.
        if (c.isHovered(x, y, w, h)) {
            c.roundRect(x, y, w, h, 4f, c.isPressed(x, y, w, h) ? FleetTokens.PRESS : FleetTokens.HOVER, FleetTokens.BORDER_HOVER);
        }
        c.hLine(x, y, w, FleetTokens.LINE);

        float ix = x + 12f;
        float iw = w - 24f;

        // Line 1: id + doing text + state chip.
        c.text(c.fonts.secTitle, card.id, ix, y + 12f, FleetTokens.INK);
        float idW = c.text.width(c.fonts.secTitle, card.id);
        if (card.doingText != null && !card.doingText.isEmpty()) {
            c.text(c.fonts.smallRegular, card.doingText, ix + idW + 8f, y + 14f, FleetTokens.INK_3);
        }
        if (card.stateText != null && !card.stateText.isEmpty()) {
            // Right-aligned state chip.
            String upper = card.stateText.toUpperCase();
            // The width is measured from the upper-cased text in the chip font plus 12 px padding
            // and rounded, to right-align the chip 12 px from the card edge; the chip itself
            // receives the original text.
            float cw = Math.round(c.text.width(c.fonts.chipUpper, upper) + 12f);
            FleetWidgets.chip(c, x + w - 12f - cw, y + 11f, card.stateText, card.tone, false);
        }

        // Line 2: ĐTr + leader  +  yenPerHour right-aligned.
        c.text(c.fonts.smallMedium, "ĐTr", ix, y + 36f, FleetTokens.INK_3);
        float dtrW = c.text.width(c.fonts.smallMedium, "ĐTr") + 6f;
        float yenW = card.yenPerHourText != null ? c.text.width(c.fonts.mono11, card.yenPerHourText) : 0f;
        if (card.leaderText != null && !card.leaderText.isEmpty()) {
            // The leader name is ellipsized to the space left after the label, the right-aligned
            // rate text and 8 px, so it cannot run under the rate.
            String fitLead = TextFit.ellipsize(c.text, c.fonts.smallMedium,
                    card.leaderText, iw - dtrW - yenW - 8f);
            c.text(c.fonts.smallMedium, fitLead, ix + dtrW, y + 36f, FleetTokens.INK);
        }
        if (card.yenPerHourText != null && !card.yenPerHourText.isEmpty()) {
            c.textRight(c.fonts.mono11, card.yenPerHourText, x + w - 12f, y + 37f, FleetTokens.INK_3);
        }

        // Whole-card hit.
        c.hit(x, y, w, h, 10, card.id, 0);

        // "Nhóm" invite quick-button (right side, visible at width ≥280).
        if (w >= 280f) {
            float invW = 48f;
            float invX = x + w - 12f - invW;
            float invY = y + 58f;
            boolean invHov = c.isHovered(invX, invY, invW, 20f);
            c.roundRect(invX, invY, invW, 20f, 3f,
                    invHov ? FleetTokens.AMBER_WASH : FleetTokens.GROUND,
                    invHov ? FleetTokens.AMBER : FleetTokens.LINE_STRONG);
            c.textBoxCenter(c.fonts.mono10, "Nhóm", invX, invY, invW, 20f,
                    invHov ? FleetTokens.AMBER : FleetTokens.INK_2);
            c.hit2(invX, invY, invW, 20f, 35, "INVITE_POOL_PARTY", card.id, 0);
        }

        // Avatar row.
        List<AvatarChip> avs = card.avatars;
        if (avs != null) {
            // The avatar step is a fifth of the inner width minus 24, clamped to 24..32 px: iw 269
            // gives 49 and clamps to 32, iw 120 gives 19.2 and clamps to 24. Up to six avatars are
            // drawn, so the sixth may overlap the invite button.
            float step = Math.min(32f, Math.max(24f, (iw - 24f) / 5f));
            for (int i = 0; i < avs.size() && i < 6; i++) {
                AvatarChip av = avs.get(i);
                float ax = ix + i * step;
                float ay = y + 56f;
                // A slot counts as empty for a null or empty id or one starting with "empty-";
                // empty slots pass the slot index i as their hit argument instead of 0.
                boolean empty = av.accountId == null || av.accountId.isEmpty()
                        || av.accountId.startsWith("empty-");
                if (empty) {
                    AddPoolDrawerRenderer.drawDashedRect(c, ax, ay, 24f, 24f, FleetTokens.LINE_STRONG);
                    c.textBoxCenter(c.fonts.smallMedium, "+", ax, ay, 24f, 24f, FleetTokens.INK_3);
                    c.hit(ax, ay, 24f, 24f, 83, card.id, i);
                } else {
                    // Only DANGER and WARN tones become a status dot; any other tone draws no dot.
                    FleetTone dot = (av.tone == FleetTone.DANGER || av.tone == FleetTone.WARN) ? av.tone : null;
                    FleetWidgets.avatar(c, ax, ay, 24f, av.accountId, av.accountId, av.lead, dot);
                    c.hit(ax, ay, 24f, 24f, 60, av.accountId, 0);
                }
            }
        }
    }

    // ── add-pool card (inside group sections) ───────────────────────────────────────
    private static void drawAddPoolCard(FleetCanvas c, float x, float y, float w, float h,
                                        RosterGroupSection group, boolean amber) {
        boolean hov = c.isHovered(x, y, w, h);
        // The highlighted card keeps its amber wash even when not hovered, and the pressed colour
        // overrides both.
        if (amber || hov) {
            c.fillRect(x, y, w, h, c.isPressed(x, y, w, h) ? FleetTokens.PRESS
                    : (amber ? FleetTokens.AMBER_WASH : FleetTokens.HOVER));
        }
        Color border = (amber || hov) ? FleetTokens.AMBER_LINE : FleetTokens.LINE_STRONG;
        Color fg = (amber || hov) ? FleetTokens.AMBER : FleetTokens.INK_2;

        AddPoolDrawerRenderer.drawDashedRect(c, x, y, w, h, border);
        String label = (group.addLabel != null) ? group.addLabel : "";
        // Icon 16 + gap + text — centred.
        float lw = c.text.width(c.fonts.umdName, label);
        // 24 px covers the 16 px plus icon and an 8 px gap, so icon and label are centred as one
        // block.
        float totalW = 24f + lw;
        float sx = x + (w - totalW) * 0.5f;
        c.icon("plus", sx, y + (h - 16f) * 0.5f, 16f, fg);
        c.textVCenter(c.fonts.umdName, label, sx + 24f, y, h, fg);

        // Without a group template the click payload falls back to "UP_YEN_3", the same payload as
        // the header add button; the group id is passed as the second payload.
        String tpl = (group.addTemplate != null) ? group.addTemplate.name() : "UP_YEN_3";
        c.hit2(x, y, w, h, 63, tpl, group.id, 0);
    }
}
