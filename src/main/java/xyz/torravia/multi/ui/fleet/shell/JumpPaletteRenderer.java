/*
 * Draws two modal overlays onto a FleetCanvas. One is a jump palette that lists up to eight
 * JumpPalette entries under a query field. The other is a conflict dialog that shows two text
 * copies from a ConfigConflictModel side by side, with two action buttons. Each entry point
 * returns at once when there is nothing to show. Otherwise it dims the whole canvas and lays out a
 * fixed-size panel. Click regions are registered with numeric codes, and palette rows also pass
 * their row index. The class holds no state.
 */
package xyz.torravia.multi.ui.fleet.shell;

import xyz.torravia.multi.ui.fleet.model.ConfigConflictModel;
import xyz.torravia.multi.ui.fleet.model.FleetTone;
import xyz.torravia.multi.ui.fleet.style.FleetTokens;
import xyz.torravia.multi.ui.fleet.widgets.FleetCanvas;
import xyz.torravia.multi.ui.fleet.widgets.FleetWidgets;

/**
 * Renders the jump-to-account palette and the config-conflict (HTTP 409)
 * dialog.
 *
 * <p>The palette shows a query field and up to eight matching entries, each
 * clickable. The conflict dialog shows the local and the web copy side by side
 * with the two resolutions as buttons.
 */
public final class JumpPaletteRenderer {

    private JumpPaletteRenderer() {}

    public static void renderJump(FleetCanvas c, JumpPalette palette) {
        if (palette == null || !palette.isOpen()) {
            return;
        }
        c.fillRect(0, 0, c.width(), c.height(), FleetTokens.BACKDROP);
        // Backdrop hit area, same action as the ESC chip.
        c.hit(0, 0, c.width(), c.height(), 20, null, 0);

        final float dw = 560f, pl = 18f;
        // Height is the 50px field row, eight 44px rows and the 44px footer: 50 + 352 + 44 = 446.
        final float dh = 50f + 8 * 44f + 44f;
        // Centred horizontally: on a 1000px canvas dx is 220. On a canvas narrower than 560px dx
        // goes negative.
        final float dx = (c.width() - dw) * 0.5f;
        final float dy = 110f;
        c.hit(dx, dy, dw, dh, 0, null, 0); // swallow clicks on the dialog body
        c.roundRect(dx, dy, dw, dh, 8f, FleetTokens.RAISE,
                FleetTokens.LINE_STRONG);

        // The field row.
        c.fillRect(dx + 1, dy + 1, dw - 2, 48, FleetTokens.WELL);
        c.hLine(dx, dy + 49, dw, FleetTokens.LINE);
        c.icon("search", dx + pl, dy + 16, 16, FleetTokens.AMBER);
        String query = palette.query();
        // An empty query shows the placeholder in dim INK_3 instead of INK.
        String shown = query.isEmpty() ? "Tìm nhân vật, pool, khu…" : query;
        c.textVCenter(c.fonts.bodyMedium, shown, dx + pl + 26, dy, 48,
                query.isEmpty() ? FleetTokens.INK_3 : FleetTokens.INK);
        // Caret after the query text.
        float qw = query.isEmpty() ? 0
                : c.text.width(c.fonts.bodyMedium, shown);
        // With an empty query qw is 0, so the caret sits at the start of the placeholder, not
        // after it.
        c.fillRect(dx + pl + 28 + qw, dy + 15, 2, 18, FleetTokens.AMBER);
        FleetWidgets.chip(c, dx + dw - 62, dy + 14, "ESC", null, false);
        // The ESC click area is a little larger than the chip and uses code 20, the same as the
        // backdrop.
        c.hit(dx + dw - 66, dy + 10, 54, 28, 20, null, 0);

        // Results.
        float ry = dy + 50;
        // Only the first eight entries are drawn; dh leaves room for eight 44px rows between the
        // field row and the 44px footer.
        int shownN = Math.min(palette.count(), 8);
        // Row i starts at dy + 50 + 44*i. A selectedIndex outside 0..shownN-1 highlights no row.
        for (int i = 0; i < shownN; i++) {
            JumpPalette.Entry e = palette.entry(i);
            boolean sel = i == palette.selectedIndex();
            // Passing i > 0 means the first row never gets a top divider.
            drawJumpRow(c, dx, ry, dw, pl, sel, i > 0, e, i);
            ry += 44;
        }
        if (shownN == 0) {
            c.textVCenter(c.fonts.bodyRegular, "Không có nhân vật nào khớp",
                    dx + pl, ry, 44, FleetTokens.INK_3);
        }
        // Footer key hints.
        c.hLine(dx, dy + dh - 44, dw, FleetTokens.LINE);
        // The footer band starts at dy + 402, directly below the eighth row slot.
        c.textVCenter(c.fonts.mono11,
                "↑↓ Chọn nhân vật · Enter Mở màn chính · Ctrl+J Đóng",
                dx + pl, dy + dh - 44, 44, FleetTokens.INK_3);
    }

    private static void drawJumpRow(FleetCanvas c, float dx, float ry, float dw,
            float pl, boolean sel, boolean divider, JumpPalette.Entry e, int i) {
        // A selected row gets the amber wash and a 3px amber edge bar in place of its divider
        // line.
        if (sel) {
            c.fillRect(dx + 1, ry, dw - 2, 44, FleetTokens.AMBER_WASH);
            c.fillRect(dx + 1, ry, 3, 44, FleetTokens.AMBER);
        } else if (divider) {
            // The divider is inset pl - 4 = 14px on each side, so its width is dw - 28.
            c.hLine(dx + pl - 4, ry, dw - (pl - 4) * 2, FleetTokens.LINE_SOFT);
        }
        FleetWidgets.avatar(c, dx + 16, ry + 10, 24, e.accountId, e.name,
                e.lead, e.tone);
        c.text(c.fonts.bodySemiBold, e.name, dx + pl + 32, ry + 8,
                sel ? FleetTokens.AMBER : FleetTokens.INK);
        if (e.sub != null) {
            c.text(c.fonts.smallRegular, e.sub, dx + pl + 32, ry + 24,
                    FleetTokens.INK_3);
        }
        // The pool chip and the detail text use fixed x offsets (220 and 275), so they line up
        // down the list whatever the name length.
        FleetWidgets.chip(c, dx + 220, ry + 12, e.poolId, null, sel);
        if (e.detail != null) {
            c.textVCenter(c.fonts.mono12, e.detail, dx + 275, ry, 44,
                    FleetTokens.INK_2);
        }
        c.textRight(c.fonts.mono11, "Enter", dx + dw - pl, ry + 15,
                sel ? FleetTokens.AMBER : FleetTokens.INK_3);
        // The whole 44px row is one click region with code 44 and the row index.
        c.hit(dx, ry, dw, 44, 44, null, i);
    }

    // --- the config-conflict (409) dialog ------------------------------

    public static void renderConflict(FleetCanvas c, ConfigConflictModel conflict) {
        if (conflict == null) {
            return;
        }
        c.fillRect(0, 0, c.width(), c.height(), FleetTokens.BACKDROP);
        final float dw = 580f, dh = 260f;
        // Centred on both axes, unlike the palette, which sits at a fixed 110px from the top.
        final float dx = (c.width() - dw) * 0.5f, dy = (c.height() - dh) * 0.5f;
        c.roundRect(dx, dy, dw, dh, 8f, FleetTokens.RAISE,
                FleetTokens.LINE_STRONG);
        // A 3px WARN strip runs along the top, just inside the border.
        c.fillRect(dx + 1, dy + 1, dw - 2, 3, FleetTokens.WARN);

        c.icon("cloud", dx + 24, dy + 22, 18, FleetTokens.WARN);
        c.text(c.fonts.sectionTitle, conflict.title, dx + 50, dy + 20,
                FleetTokens.INK);
        FleetWidgets.chip(c, dx + dw - 96, dy + 20, "HTTP 409", FleetTone.WARN, false);

        // Two columns: the local copy and the web copy.
        float boxW = (dw - 60) * 0.5f;
        // boxW = (580 - 60) / 2 = 260. The boxes span dx+24..dx+284 and dx+296..dx+556, leaving a
        // 12px gap and a 24px right margin.
        c.roundRect(dx + 24, dy + 64, boxW, 116, 4f,
                FleetTokens.WELL, FleetTokens.LINE);
        c.text(c.fonts.tableHead, "BẢN MÁY NÀY (LOCAL)", dx + 36, dy + 78,
                FleetTokens.INK_3);
        // Text is inset 12px inside the box and wrapped to boxW - 24 = 236px.
        drawWrapped(c, conflict.mineText, dx + 36, dy + 102, boxW - 24);
        c.roundRect(dx + 36 + boxW, dy + 64, boxW, 116, 4f,
                FleetTokens.WELL, FleetTokens.AMBER_LINE);
        c.text(c.fonts.tableHead, "BẢN TRÊN WEB (CLOUD)", dx + 48 + boxW, dy + 78,
                FleetTokens.AMBER);
        drawWrapped(c, conflict.theirsText, dx + 48 + boxW, dy + 102, boxW - 24);

        // Actions row (hairline-divided, bottom).
        c.hLine(dx, dy + dh - 56, dw, FleetTokens.LINE);
        // Buttons sit at dy + 218, 14px below the divider at dy + 204.
        float btnY = dy + dh - 42;
        float wMine = FleetWidgets.measureButtonWidth(c, null, conflict.keepMineLabel, false);
        float wTheirs = FleetWidgets.measureButtonWidth(c, "cloud", conflict.takeTheirsLabel, false);
        // Both widths are measured first so the pair can be right-aligned. The web button ends
        // 24px from the edge, and the local button sits 10px to its left.
        FleetWidgets.button(c, dx + dw - 24 - wTheirs - 10 - wMine, btnY,
                null, conflict.keepMineLabel, 0,
                40, null);
        FleetWidgets.button(c, dx + dw - 24 - wTheirs, btnY,
                "cloud", conflict.takeTheirsLabel, 1,
                39, null);
    }

    /** Word-wraps text on spaces into the given width. */
    private static void drawWrapped(FleetCanvas c, String txt, float x, float y, float maxW) {
        // Null or empty text draws nothing.
        if (txt == null || txt.isEmpty()) {
            return;
        }
        // Leading spaces give empty words that leave the line empty, so they are dropped. Inner
        // runs of spaces are kept.
        String[] words = txt.split(" ");
        StringBuilder line = new StringBuilder();
        float cy = y;
        for (int i = 0; i < words.length; i++) {
            String w = words[i];
            String candidate = line.length() == 0 ? w : line + " " + w;
            // Text breaks only when the line already has content, so a single word wider than maxW
            // is drawn whole on its own line.
            if (line.length() > 0
                    && c.text.width(c.fonts.smallRegular, candidate) > maxW) {
                c.text(c.fonts.smallRegular, line.toString(), x, cy, FleetTokens.INK_2);
                // Lines step 19px down with no cap on their count.
                cy += 19;
                line.setLength(0);
                line.append(w);
            } else {
                line.setLength(0);
                line.append(candidate);
            }
        }
        // Draws the last line, which the loop never flushes itself.
        if (line.length() > 0) {
            c.text(c.fonts.smallRegular, line.toString(), x, cy, FleetTokens.INK_2);
        }
    }
}
