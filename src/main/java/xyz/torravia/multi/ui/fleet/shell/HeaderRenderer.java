package xyz.torravia.multi.ui.fleet.shell;

import com.badlogic.gdx.graphics.Color;

import java.util.List;

import xyz.torravia.multi.ui.fleet.model.FleetTone;
import xyz.torravia.multi.ui.fleet.model.Kpi;
import xyz.torravia.multi.ui.fleet.model.SidebarMode;
import xyz.torravia.multi.ui.fleet.style.FleetTokens;
import xyz.torravia.multi.ui.fleet.widgets.FleetCanvas;
import xyz.torravia.multi.ui.fleet.widgets.FleetWidgets;
import xyz.torravia.multi.ui.fleet.widgets.TextFit;

/**
 * Shared page header pieces drawn into the 60pt header band.
 */
public final class HeaderRenderer {
    private HeaderRenderer() {
    }

    /**
     * Left part of the page header: optional breadcrumb (clickable when
     * backHitKind != 0), page title, then an optional chip and a dim subtitle.
     * Returns the x just past what was drawn (callers may keep drawing).
     *
     * <p>The title and subtitle are ellipsized to end before
     * {@code c.width() - 320}; a caller with a right-aligned toolbar passes its
     * own right limit via {@link #drawHeaderLeft(FleetCanvas, float, String, int, String, String,
     * String, FleetTone, boolean, String, float)}. A minimum title budget is
     * always kept, so a too-wide title truncates instead of vanishing.
     */
    public static float drawHeaderLeft(FleetCanvas c, float x, String crumb, int backHitKind,
                                       String backArg, String title, String chipLabel, FleetTone chipTone,
                                       boolean chipAccent, String description) {
        return drawHeaderLeft(c, x, crumb, backHitKind, backArg, title, chipLabel, chipTone, chipAccent,
                description, c.width() - 320);
    }

    /** {@link #drawHeaderLeft} with an explicit right limit for the header text. */
    public static float drawHeaderLeft(FleetCanvas c, float x, String crumb, int backHitKind,
                                       String backArg, String title, String chipLabel, FleetTone chipTone,
                                       boolean chipAccent, String description, float maxRightX) {
        // Paints the header background from x to the canvas's right edge, so anything a caller
        // drew there earlier is covered; the bottom rule sits on row 59 of the 60pt band.
        c.fillRect(x, 0, c.width() - x, 60, FleetTokens.GROUND);
        c.hLine(x, 59, c.width() - x, FleetTokens.LINE);
        float cx = x + 28;

        // Floating mode shows a small "Menu" button to reopen a hidden rail;
        // offset the header text so it never sits beneath that button.
        if (c.leftSidebarMode() == SidebarMode.FLOATING && x <= 1f) {
            // The button only appears when the header starts at the window's left edge (x at most
            // 1), because only then can the rail's space be empty.
            float menuW = FleetWidgets.button(c, 12, 16, "grid", "Menu", 3, 201, null);
            // Keeps the larger of the normal 28pt inset and the button's right edge plus 14pt, so
            // a wide label still pushes the text clear.
            cx = Math.max(cx, 12 + menuW + 14);
        }

        if (crumb != null && !crumb.isEmpty()) {
            // The breadcrumb is capped at 200pt, so a long crumb never eats the title's room.
            String fitCrumb = TextFit.ellipsize(c.text, c.fonts.bodyMedium, crumb, 200f);
            float crumbW = c.text.width(c.fonts.bodyMedium, fitCrumb);
            // Hover/hit area follows the measured breadcrumb width plus 8pt.
            boolean hover = backHitKind != 0 && c.isHovered(cx, 12, crumbW + 8, 36);
            c.textVCenter(c.fonts.bodyMedium, fitCrumb, cx, 0, 60,
                    hover ? FleetTokens.AMBER : FleetTokens.INK_3);
            if (backHitKind != 0) {
                // The hit rectangle matches the hover rectangle exactly; if one changes without
                // the other, the highlight and the click area drift apart.
                c.hit(cx, 12, crumbW + 8, 36, backHitKind, backArg, 0);
            }
            cx += crumbW + 14;
        }

        // The title must fit before maxRightX with a 16pt gap; an 80pt floor
        // keeps it from collapsing to zero width (it is ellipsized instead).
        if (title != null && !title.isEmpty()) {
            // Example: maxRightX 700 and cx 500 give a budget of 184; with cx 650 the raw budget
            // would be 34, so the 80pt floor applies and the title may run past maxRightX.
            float titleBudget = Math.max(80f, maxRightX - cx - 16);
            String fitTitle = TextFit.ellipsize(c.text, c.fonts.pageTitle, title, titleBudget);
            c.textVCenter(c.fonts.pageTitle, fitTitle, cx, 0, 60, FleetTokens.INK);
            cx += c.text.width(c.fonts.pageTitle, fitTitle) + 16;
        }

        // The chip is drawn only if at least 60pt remain before the limit; its real width is not
        // measured first, so a wide chip can still overrun.
        if (chipLabel != null && !chipLabel.isEmpty() && cx + 60 <= maxRightX) {
            float chipW = FleetWidgets.chip(c, cx, 20, chipLabel, chipTone, chipAccent);
            cx += chipW + 16;
        }
        // The subtitle needs more than 36pt of room, and it is ellipsized to leave a 12pt gap
        // before maxRightX.
        if (description != null && !description.isEmpty() && maxRightX - cx > 36) {
            String fitDesc = TextFit.ellipsize(c.text, c.fonts.bodyMedium, description, maxRightX - cx - 12);
            c.textVCenter(c.fonts.bodyMedium, fitDesc, cx, 0, 60, FleetTokens.INK_3);
            cx += c.text.width(c.fonts.bodyMedium, fitDesc) + 16;
        }
        // Includes a 16pt trailing gap after the last drawn piece, so callers can draw right away.
        return cx;
    }

    /**
     * Right-aligned KPI readouts in the page header; the value color is
     * inferred from the label (attention labels turn the value red when
     * the value is not "0").
     */
    public static float drawReadoutsRight(FleetCanvas c, float rightEdge, List<Kpi> kpis) {
        if (kpis == null || kpis.isEmpty()) {
            return rightEdge;
        }
        // Measure total width so the row ends at rightEdge.
        float total = 0;
        // Each column is as wide as its wider line (label or value) plus 32pt: 16pt of left
        // padding after the divider and 16pt trailing. This must match the advance in the drawing
        // loop.
        for (int i = 0; i < kpis.size(); i++) {
            Kpi k = kpis.get(i);
            String label = k.upperLabel;
            float lw = c.text.width(c.fonts.tableHead, label);
            float vw = c.text.width(c.fonts.monoKpi16, k.value);
            total += Math.max(lw, vw) + 32;
        }
        // Example: two columns 50 and 70 wide give a total of 184, so drawing starts at rightEdge
        // - 184 and ends at rightEdge.
        float cx = rightEdge - total;
        for (int i = 0; i < kpis.size(); i++) {
            Kpi k = kpis.get(i);
            c.vLine(cx, 12, 36, FleetTokens.LINE);
            cx += 16;
            String label = k.upperLabel;
            c.text(c.fonts.tableHead, label, cx, 12, FleetTokens.INK_3);
            Color valueColor = inferKpiColor(label, k.value);
            c.text(c.fonts.monoKpi16, k.value, cx, 28, valueColor);
            float lw = c.text.width(c.fonts.tableHead, label);
            float vw = c.text.width(c.fonts.monoKpi16, k.value);
            cx += Math.max(lw, vw) + 16;
        }
        // Returns the row's left x, so callers can place more content to its left.
        return rightEdge - total;
    }

    /** {@link #drawPoolModeSeg} with hero slot 0. */
    public static float drawPoolModeSeg(FleetCanvas c, float x, float y, boolean solo,
                                        String poolId, String accountId) {
        return drawPoolModeSeg(c, x, y, solo, poolId, accountId, 0);
    }

    /** Two-part toggle between the 3x2 grid and the main-screen view of a pool. */
    public static float drawPoolModeSeg(FleetCanvas c, float x, float y, boolean solo,
                                        String poolId, String accountId, int slot) {
        float h = 26;
        float w1 = 94;
        float w2 = 104;
        float total = w1 + w2;
        c.roundRect(x, y, total, h, 4, FleetTokens.GROUND, FleetTokens.LINE_STRONG);

        boolean f3Active = !solo;
        // Hover is only tracked on the inactive side; the active side never shows hover.
        boolean cHover = solo && c.isHovered(x, y, w1, h);
        boolean dHover = !solo && c.isHovered(x + w1, y, w2, h);

        // Active side gets the amber wash; the inactive side shows hover.
        if (f3Active) {
            c.fillRect(x + 1, y + 1, w1 - 1, h - 2, FleetTokens.AMBER_WASH);
            if (dHover) {
                c.fillRect(x + w1, y + 1, w2 - 1, h - 2, FleetTokens.HOVER);
            }
        } else {
            if (cHover) {
                c.fillRect(x + 1, y + 1, w1 - 1, h - 2, FleetTokens.HOVER);
            }
            c.fillRect(x + w1, y + 1, w2 - 1, h - 2, FleetTokens.AMBER_WASH);
        }
        // Vertical divider
        c.vLine(x + w1, y + 1, h - 2, FleetTokens.LINE_STRONG);

        Color cText;
        if (f3Active) {
            cText = FleetTokens.AMBER;
        } else {
            cText = cHover ? FleetTokens.INK : FleetTokens.INK_2;
        }
        c.icon("grid", x + 10, y + 5, 15, cText);
        c.textVCenter(f3Active ? c.fonts.smallSemiBold : c.fonts.smallMedium,
                "Lưới 3×2", x + 30, y, h, cText);
        // The grid half sends hit kind 12 with the pool id; the main-screen half sends kind 11
        // with the account id and slot.
        c.hit(x, y, w1, h, 12, poolId, 0);

        Color dText;
        if (solo) {
            dText = FleetTokens.AMBER;
        } else {
            dText = dHover ? FleetTokens.INK : FleetTokens.INK_2;
        }
        c.icon("monitor", x + w1 + 10, y + 5, 15, dText);
        c.textVCenter(solo ? c.fonts.smallSemiBold : c.fonts.smallMedium,
                "Màn chính", x + w1 + 30, y, h, dText);
        c.hit(x + w1, y, w2, h, 11, accountId, slot);
        return total;
    }

    /**
     * Only labels with these exact upper-case markers are colored; the value turns BAD unless it
     * is exactly the string "0", so "00" or "0 " also show red.
     */
    private static Color inferKpiColor(String label, String value) {
        if (value == null) {
            return FleetTokens.INK;
        }
        if (label.contains("CẦN CỨU") || label.contains("CẦN XỬ LÝ") || label.contains("CHƯA GÁN")) {
            return "0".equals(value) ? FleetTokens.INK : FleetTokens.BAD;
        }
        return FleetTokens.INK;
    }
}
