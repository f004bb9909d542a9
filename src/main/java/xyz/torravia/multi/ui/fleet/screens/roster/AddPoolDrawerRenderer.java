package xyz.torravia.multi.ui.fleet.screens.roster;

import com.badlogic.gdx.graphics.Color;

import java.util.List;

import xyz.torravia.multi.ui.fleet.model.AddPoolModel;
import xyz.torravia.multi.ui.fleet.model.AddPoolSlot;
import xyz.torravia.multi.ui.fleet.model.FleetTone;
import xyz.torravia.multi.ui.fleet.model.GroupTab;
import xyz.torravia.multi.ui.fleet.model.TemplateChoice;
import xyz.torravia.multi.ui.fleet.style.FleetTokens;
import xyz.torravia.multi.ui.fleet.widgets.FleetCanvas;
import xyz.torravia.multi.ui.fleet.widgets.FleetWidgets;
import xyz.torravia.multi.ui.fleet.widgets.TextFit;

/**
 * Add-pool drawer: header with close, a 2×2 pool-type grid, the account slot
 * rows, the group / pool-name placement fields and the create buttons.
 *
 * <p>Hit actions: 64 template select (key = template name), 65 slot swap
 * (index = slot), 66 group cycle (key = next group id), 67 create (index 0
 * primary, 1 secondary), 68 close.</p>
 */
public final class AddPoolDrawerRenderer {

  private AddPoolDrawerRenderer() {
  }

  public static void render(FleetCanvas c, AddPoolModel d, float x, float y, float w, float h) {
    if (d == null) {
      return;
    }

    // ── Sheet shell: --raise body + 1px amber edge ──
    c.fillRect(x, y, w, h, FleetTokens.RAISE);
    c.strokeRect(x, y, w, h, 1, FleetTokens.AMBER_LINE);

    // ── Header 52: "Thêm pool" + close ──
    final float headH = 52;
    c.textVCenter(c.fonts.heroName, "Thêm pool", x + 16, y, headH, FleetTokens.INK);
    final boolean closeHov = c.isHovered(x + w - 48, y, 48, headH);
    // Close icon, 16px, brighter while hovered.
    c.icon("close", x + w - 32, y + 18, 16, closeHov ? FleetTokens.INK : FleetTokens.INK_2);
    c.hit(x + w - 48, y, 48, headH, 68, "", 0);
    // This second close target uses the absolute y 10 rather than an offset from the sheet's y, so
    // it only lines up with the header when the sheet is drawn near the top of the canvas.
    c.hit(x + w - 100, 10, 100, 44, 68, "", 0); // wider close hit area at the top-right
    c.hLine(x, y + headH, w, FleetTokens.LINE);

    // ── Body ──
    final float ix = x + 16;
    final float iw = w - 32;
    float cy = y + headH + 16;

    cy = drawStep1Templates(c, d, ix, cy, iw);
    cy = drawStep2Slots(c, d, ix, cy, iw);
    drawStep3Placement(c, d, ix, cy, iw);

    // ── Footer: primary (+ optional secondary when createManyLabel is set) ──
    drawFooter(c, d, ix, y + h, iw);
  }

  // ─────────────────────────────────────────────────────────────────────
  // Step 1 — pool type 2×2 grid
  // ─────────────────────────────────────────────────────────────────────

  /** @return y below the grid */
  private static float drawStep1Templates(FleetCanvas c, AddPoolModel d,
      float x, float y, float w) {
    c.text(c.fonts.labelUpper, "1 · KIỂU POOL", x, y, FleetTokens.INK_3);
    y += 22; // below the step label

    // 2-col grid, gap 8, cell height 54.
    final float gap = 8f;
    final float cellW = (w - gap) * 0.5f;
    final float cellH = 54f;
    if (d.templates != null) {
      // At most four templates are drawn; any beyond the 2×2 grid get no cell and no hit area, so
      // they cannot be selected here.
      for (int i = 0; i < d.templates.size() && i < 4; i++) {
        final TemplateChoice tc = d.templates.get(i);
        final int col = i % 2;
        final int row = i / 2;
        final float tx = x + col * (cellW + gap);
        final float ty = y + row * (cellH + gap);
        // Compares by identity, so a cell counts as selected only when its template is the same
        // instance as d.template.
        final boolean on = tc.template == d.template;
        final boolean hov = c.isHovered(tx, ty, cellW, cellH);

        // Unselected: transparent + --line-strong; hover: --hover +
        // --border-hover. Selected: --amber border + --amber-wash. Radius 4.
        final Color bg = on ? FleetTokens.AMBER_WASH : hov ? FleetTokens.HOVER : FleetTokens.TRANSPARENT;
        final Color border = on ? FleetTokens.AMBER : hov ? FleetTokens.BORDER_HOVER : FleetTokens.LINE_STRONG;
        c.roundRect(tx, ty, cellW, cellH, 4, bg, border);
        c.text(c.fonts.umdName, tc.label, tx + 10, ty + 10, FleetTokens.INK);
        c.text(c.fonts.microRegular, tc.detail, tx + 10, ty + 31, FleetTokens.INK_3);

        // The hit key is the template's name(); the handler for action 64 has to map that string
        // back to a template.
        c.hit(tx, ty, cellW, cellH, 64, tc.template.name(), 0);
      }
    }
    // Always reserves two rows of cells, even when fewer than three templates are shown, so Step 2
    // starts at a fixed offset: 54 * 2 + 8 + 18 = 134px below the step label.
    return y + cellH * 2 + gap + 18; // grid height + bottom margin 18
  }

  // ─────────────────────────────────────────────────────────────────────
  // Step 2 — ACC slot rows
  // ─────────────────────────────────────────────────────────────────────

  /** @return y below the slot list */
  private static float drawStep2Slots(FleetCanvas c, AddPoolModel d, float x, float y, float w) {
    // A null sourceText still draws the header, just with empty parentheses.
    final String hdr = "2 · ACC (" + (d.sourceText != null ? d.sourceText.toUpperCase() : "") + ")";
    c.text(c.fonts.labelUpper, hdr, x, y, FleetTokens.INK_3);
    y += 22;

    // Top divider of the slot list.
    c.hLine(x, y, w, FleetTokens.LINE);
    if (d.slots == null) {
      // Even with no slot list, the bottom pad is kept so Step 3 sits where it would after an
      // empty list.
      return y + 18;
    }

    // More than 3 slots: tighter 34px rows so all of them fit.
    final boolean compact = d.slots.size() > 3;
    final float rowH = compact ? 34 : 46;
    final float bw = FleetWidgets.buttonWidth(c, null, "Đổi", 2);
    // Row text must END before the right-aligned "Đổi" button — reserve the
    // button plus 8px so neither name nor detail can overlap it.
    final float maxTextW = Math.max(80f, w - 94f - bw - 8f);
    for (int i = 0; i < d.slots.size(); i++) {
      final AddPoolSlot s = d.slots.get(i);
      // Row hover wash, leaving the 1px divider uncovered.
      if (c.isHovered(x, y, w, rowH)) {
        c.fillRect(x, y, w, rowH - 1f, FleetTokens.ROW_HOVER);
      }

      // Role tag at the row's left edge.
      drawRoleChip(c, x + 4, y + (compact ? 7 : 13), s.roleText);
      // 24px avatar; an empty slot shows a dashed "+" box instead.
      final boolean empty = s.accountId == null || s.accountId.isEmpty();
      final float avY = y + (compact ? 5 : 11);
      if (empty) {
        drawDashedRect(c, x + 58, avY, 24, 24, FleetTokens.LINE_STRONG);
        c.textBoxCenter(c.fonts.smallMedium, "+", x + 58, avY, 24, 24, FleetTokens.INK_3);
      } else {
        FleetWidgets.avatar(c, x + 58, avY, 24, s.accountId, s.name, false, null);
      }
      // Name with the detail line stacked below, both ellipsized to the
      // width left of the "Đổi" button.
      final String fitName = TextFit.ellipsize(c.text, c.fonts.bodySemiBold,
          s.name, maxTextW);
      final String fitDetail = TextFit.ellipsize(c.text, c.fonts.smallRegular,
          s.detail, maxTextW);
      c.text(c.fonts.bodySemiBold, fitName, x + 94, y + (compact ? 2 : 6), FleetTokens.INK);
      c.text(c.fonts.smallRegular, fitDetail, x + 94, y + (compact ? 18 : 25), FleetTokens.INK_3);

      // "Đổi" swap button aligned to the right edge, hit 65 index = slot.
      final float bx = x + w - bw;
      FleetWidgets.button(c, bx, y + (compact ? 3 : 9), null, "Đổi",
          2, 65, null);
      // The hit height is a fixed 28px and is not read from the button widget, so it must be kept
      // in step with the button's drawn height.
      c.hit(bx, y + (compact ? 3 : 9), bw, 28, 65, null, i);

      c.hLine(x, y + rowH - 1, w, FleetTokens.LINE_SOFT);
      y += rowH;
    }
    return y + (compact ? 10 : 18); // smaller bottom pad in compact mode
  }

  /** Role tag: "ĐTr" as a 20px amber rect, "Quạt" as an info chip, any other
   *  role as a neutral chip. */
  private static void drawRoleChip(FleetCanvas c, float x, float y, String role) {
    // Matches the exact role text "ĐTr" but draws the uppercase "ĐTR". The chip width is the
    // measured text plus 6px padding on each side, rounded to a whole pixel.
    if ("ĐTr".equals(role)) {
      final float cw = Math.round(c.text.width(c.fonts.chipUpper, "ĐTR") + 12);
      c.roundRect(x, y, cw, 20, 2, FleetTokens.AMBER, null);
      c.textVCenter(c.fonts.chipUpper, "ĐTR", x + 6, y, 20, FleetTokens.AMBER_INK);
    } else if ("Quạt".equals(role)) {
      FleetWidgets.chip(c, x, y, role, FleetTone.INFO, false);
    } else {
      FleetWidgets.chip(c, x, y, role, null, false);
    }
  }

  // ─────────────────────────────────────────────────────────────────────
  // Step 3 — placement
  // ─────────────────────────────────────────────────────────────────────

  private static void drawStep3Placement(FleetCanvas c, AddPoolModel d,
      float x, float y, float w) {
    c.text(c.fonts.labelUpper, "3 · ĐẶT VÀO", x, y, FleetTokens.INK_3);
    y += 22;

    // Two columns, gap 8: group select and pool name.
    final float gap = 8f;
    final float colW = (w - gap) * 0.5f;
    final float boxH = 32f;
    c.text(c.fonts.smallRegular, "Group", x, y, FleetTokens.INK_3);
    final boolean gHov = c.isHovered(x, y + 20, colW, boxH);
    c.roundRect(x, y + 20, colW, boxH, 4, gHov ? FleetTokens.HOVER : FleetTokens.WELL,
        gHov ? FleetTokens.BORDER_HOVER : FleetTokens.LINE_STRONG);
    // Selected group label; clicking cycles to the next group.
    final String gLabel = resolveGroupLabel(d.groups, d.groupId);
    final String nextGroup = resolveNextGroupId(d.groups, d.groupId);
    c.textVCenter(c.fonts.smallMedium, gLabel, x + 10, y + 20, boxH, FleetTokens.INK);
    c.icon("chevron-down", x + colW - 22, y + 28, 16, FleetTokens.INK_3);
    c.hit(x, y + 20, colW, boxH, 66, nextGroup, 0);

    final float rx = x + colW + gap;
    c.text(c.fonts.smallRegular, "Tên pool", rx, y, FleetTokens.INK_3);
    c.roundRect(rx, y + 20, colW, boxH, 4, FleetTokens.WELL, FleetTokens.LINE_STRONG);
    // Pool name is read-only, right-aligned.
    c.textRight(c.fonts.mono12, d.poolName, rx + colW - 10, y + 29, FleetTokens.INK);

    // The hint is drawn at y + 60, which is just under the 32px boxes that start at +20, with an
    // 8px gap.
    if (d.inheritText != null && !d.inheritText.isEmpty()) { // hint line
      c.text(c.fonts.smallRegular, d.inheritText, x, y + 60, FleetTokens.INK_3);
    }
  }

  // ─────────────────────────────────────────────────────────────────────
  // Footer
  // ─────────────────────────────────────────────────────────────────────

  private static void drawFooter(FleetCanvas c, AddPoolModel d, float x, float bottomY, float w) {
    // Footer anchored 16px above the bottom, 1px --line top border; primary
    // createLabel full-width h40. A non-empty createManyLabel adds a second
    // full-width secondary button (hit 67 index 1) and grows the footer to 88.
    final boolean hasMany = d.createManyLabel != null && !d.createManyLabel.isEmpty();
    // 52 = 12px top pad + 40px primary button. 88 adds the secondary: it starts at fy + 60 and is
    // 28px tall, ending exactly at fy + 88.
    final float footH = hasMany ? 88 : 52;
    // Anchored from the bottom edge and not from the body's cy, so on a short sheet the footer can
    // overlap Step 3.
    final float fy = bottomY - 16 - footH;
    c.hLine(x, fy, w, FleetTokens.LINE);
    FleetWidgets.buttonFixed(c, x, fy + 12, w, 40, null,
        d.createLabel, true, false, false, 67, null);
    c.hit(x, fy + 12, w, 40, 67, null, 0);
    if (hasMany) {
      // Secondary button, 28px tall, below the primary.
      FleetWidgets.buttonFixed(c, x, fy + 60, w, 28, null,
          d.createManyLabel, false, false, false, 67, null);
      c.hit(x, fy + 60, w, 28, 67, null, 1);
    }
  }

  // ─────────────────────────────────────────────────────────────────────
  // Helpers
  // ─────────────────────────────────────────────────────────────────────

  private static String resolveGroupLabel(List<GroupTab> groups, String groupId) {
    if (groups == null || groups.isEmpty()) {
      return groupId != null ? groupId : "";
    }
    for (int i = 0; i < groups.size(); i++) {
      final GroupTab gt = groups.get(i);
      // Calls equals on gt.id, so every GroupTab needs a non-null id; a null groupId just matches
      // nothing.
      if (gt.id.equals(groupId)) {
        return gt.label;
      }
    }
    // An unknown or null groupId shows the first group's label, which agrees with
    // resolveNextGroupId returning the first id in that case.
    return groups.get(0).label;
  }

  private static String resolveNextGroupId(List<GroupTab> groups, String groupId) {
    // Must mirror resolveGroupLabel's fallbacks so that the displayed label and the id sent on
    // click stay consistent.
    if (groups == null || groups.isEmpty()) {
      // With no groups, a click echoes back the current id, or "" when it is null, so action 66
      // never receives null.
      return groupId != null ? groupId : "";
    }
    for (int i = 0; i < groups.size(); i++) {
      if (groups.get(i).id.equals(groupId)) {
        // Wraps around, so with groups [a, b, c] the current c cycles to a. With a single group it
        // returns that group's own id.
        return groups.get((i + 1) % groups.size()).id;
      }
    }
    return groups.get(0).id;
  }

  /** Dashed 1px outline: 3px dashes every 6px along each edge. */
  static void drawDashedRect(FleetCanvas c, float x, float y, float w, float h, Color col) {
    for (float dx = 0; dx < w; dx += 6) {
      // Clamps the last dash so it never runs past the edge. For example, with w = 24, dashes
      // start at 0, 6, 12 and 18, each 3px long.
      final float seg = Math.min(3, w - dx);
      c.fillRect(x + dx, y, seg, 1, col);
      c.fillRect(x + dx, y + h - 1, seg, 1, col);
    }
    for (float dy = 0; dy < h; dy += 6) {
      final float seg = Math.min(3, h - dy);
      c.fillRect(x, y + dy, 1, seg, col);
      c.fillRect(x + w - 1, y + dy, 1, seg, col);
    }
  }
}
