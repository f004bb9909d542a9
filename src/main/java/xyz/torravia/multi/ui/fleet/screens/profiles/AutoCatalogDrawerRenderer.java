/*
 * Draws three parts of the profiles screen's automation UI onto a FleetCanvas: a centred catalog
 * picker modal, an inline editor for one schedule time block, and a menu of rule templates. Each
 * method paints shapes and registers hit regions in the same pass through c.hit or c.hit2, tagging
 * each region with a numeric code plus string and int arguments, so click handling receives
 * exactly what was drawn that frame. The two inline renderers return the y just below what they
 * drew, so callers can stack content beneath them. No state is kept between calls, and the label
 * arrays are paired with the enum values() arrays by index.
 */
package xyz.torravia.multi.ui.fleet.screens.profiles;

import com.badlogic.gdx.graphics.Color;

import java.util.List;

import xyz.torravia.multi.ui.fleet.model.CatalogOptionRow;
import xyz.torravia.multi.ui.fleet.model.CatalogPickerKind;
import xyz.torravia.multi.ui.fleet.model.CatalogPickerModel;
import xyz.torravia.multi.ui.fleet.model.LibraryRow;
import xyz.torravia.multi.ui.fleet.model.ProfilesModel;
import xyz.torravia.multi.ui.fleet.model.RuleTemplate;
import xyz.torravia.multi.ui.fleet.model.ScheduleAction;
import xyz.torravia.multi.ui.fleet.model.ScheduleRow;
import xyz.torravia.multi.ui.fleet.style.FleetTokens;
import xyz.torravia.multi.ui.fleet.widgets.FleetCanvas;
import xyz.torravia.multi.ui.fleet.widgets.FleetWidgets;
import xyz.torravia.multi.ui.fleet.widgets.TextFit;

/**
 * Static-only holder; the private constructor below prevents instances.
 */
public final class AutoCatalogDrawerRenderer {
   /**
    * Each row holds start, end and display label. Start and end are compared to the edited block's
    * strings by plain equality, so "6:00" would never match "06:00".
    */
   private static final String[][] TIME_PRESETS = new String[][]{
      {"00:00", "06:00", "00:00–06:00"},
      {"06:00", "12:00", "06:00–12:00"},
      {"12:00", "18:00", "12:00–18:00"},
      {"18:00", "22:00", "18:00–22:00"},
      {"22:00", "23:59", "22:00–23:59"}
   };
   /**
    * Read by index alongside SCHEDULE_ACTION_LABELS; the loops run to this array's length, so the
    * label array must have at least as many entries.
    */
   private static final ScheduleAction[] SCHEDULE_ACTIONS = ScheduleAction.values();
   private static final String[] SCHEDULE_ACTION_LABELS = new String[]{
      "Chuyển hồ sơ", "Đi hang", "Lệnh bài hang", "NV hằng ngày", "Săn Tà thú", "Điểm danh", "Tạm dừng", "Tiếp tục", "Đăng xuất"
   };
   private static final RuleTemplate[] RULE_TEMPLATES = RuleTemplate.values();
   /**
    * Each label is split at " → " by renderRuleTemplateMenu: the text before it becomes the amber
    * heading, the text after it the plain result.
    */
   private static final String[] RULE_TEMPLATE_LABELS = new String[]{
      "Túi đồ gần đầy → Về làng bán rác rồi quay lại điểm neo",
      "Chết liên tục → Tạm dừng Auto và báo cần cứu",
      "Mất kết nối → Tự đăng nhập lại, tiếp tục Auto",
      "Máu nguy kịch (≤ 15%) → Về làng và tạm dừng Auto",
      "Cạn MP (≤ 5%) → Về làng hồi phục"
   };

   private AutoCatalogDrawerRenderer() {
   }

   /**
    * Does nothing when picker is null. The 740×540 box is centred without clamping: on a 1280-wide
    * canvas mx = 270, but a canvas narrower than 740 gives a negative mx and the box overhangs the
    * left edge.
    */
   public static void renderPickerModal(
      FleetCanvas c,
      CatalogPickerModel picker,
      String searchText,
      boolean searchFocused
   ) {
      if (picker == null) return;
      c.setLayer(2);
      float sw = c.width();
      float sh = c.height();
      c.fillRect(0, 0, sw, sh, FleetTokens.BACKDROP);
      float mw = 740;
      float mh = 540;
      float mx = (sw - mw) * 0.5f;
      float my = (sh - mh) * 0.5f;
      
      c.roundRect(mx, my, mw, mh, 8, FleetTokens.GROUND, FleetTokens.LINE_STRONG);
      // The 76 px trimmed from the title width leaves room for the close icon at the right.
      String title = TextFit.ellipsize(c.text, c.fonts.dialogTitle, picker.title, mw - 76f);
      c.text(c.fonts.dialogTitle, title, mx + 24f, my + 18f, FleetTokens.INK);
      c.icon("close", mx + mw - 36f, my + 20f, 16f, FleetTokens.INK_2);
      // The 32×32 hit area is larger than the 16 px icon and uses code 102, the same code as the
      // "Xong" button, so both clicks reach the same handling.
      c.hit(mx + mw - 44f, my + 12f, 32f, 32f, 102, null, 0);
      float sy = my + 52f;
      drawSearchBar(c, mx + 24f, sy, mw - 48f, picker.query, searchText, searchFocused);
      // The search bar is 32 px tall; advancing 42 leaves a 10 px gap.
      sy += 42f;
      // Anchor-map pickers always show the zone row; other kinds show the chip row only when
      // something is selected, otherwise the divider sits right under the search bar.
      if (picker.kind == CatalogPickerKind.ANCHOR_MAP) {
         sy = drawZoneSelectorBar(c, mx + 24f, sy, mw - 48f, picker);
      } else if (!picker.selectedItems.isEmpty()) {
         sy = drawSelectedChipsBar(c, mx + 24f, sy, mw - 48f, picker);
      }
      c.hLine(mx, sy, mw, FleetTokens.LINE);
      sy += 10f;
      float footerY = my + mh - 50f;
      // The grid gets whatever height remains above the footer, minus 8 px of padding.
      drawOptionsGrid(c, mx + 24f, sy, mw - 48f, footerY - sy - 8f, picker);
      c.hLine(mx, footerY, mw, FleetTokens.LINE);
      // Both counts come from the model lists, so options the grid has no room to draw are still
      // counted here.
      String countLabel = "Đang chọn: " + picker.selectedItems.size() + " mục · Hiển thị " + picker.options.size() + " kết quả";
      c.textVCenter(c.fonts.smallRegular, countLabel, mx + 24f, footerY, 50f, FleetTokens.INK_2);
      float doneW = FleetWidgets.buttonWidth(c, "check", "Xong", 1);
      FleetWidgets.button(c, mx + mw - 24f - doneW, footerY + 11f, "check", "Xong", 1, 102, null);
   }

   /**
    * Live searchText takes priority over picker.query, and the placeholder is shown only when both
    * are null or empty. The text hit (109) stops 32 px short of the right edge so it does not
    * overlap the clear hit (110), which exists only while text is shown.
    */
   private static void drawSearchBar(FleetCanvas c, float x, float y, float w, String pickerQuery, String searchText, boolean focused) {
      float h = 32;
      Color border = focused ? FleetTokens.AMBER : FleetTokens.LINE_STRONG;
      c.roundRect(x, y, w, h, 4, FleetTokens.WELL, border);
      c.icon("search", x + 10, y + 8, 16, focused ? FleetTokens.AMBER : FleetTokens.INK_3);
      String activeText = (searchText != null && !searchText.isEmpty()) ? searchText : pickerQuery;
      boolean hasText = activeText != null && !activeText.isEmpty();
      String raw = hasText ? activeText : "Tìm theo tên hoặc #ID (hỗ trợ gõ không dấu)...";
      String shown = TextFit.ellipsize(c.text, c.fonts.bodyRegular, raw, w - 68f);
      c.textVCenter(c.fonts.bodyRegular, shown, x + 34f, y, h, hasText ? FleetTokens.INK : FleetTokens.INK_3);
      c.hit(x, y, w - 32f, h, 109, null, 0);
      if (hasText) {
         c.icon("close", x + w - 24f, y + 9f, 14f, FleetTokens.INK_3);
         c.hit(x + w - 30f, y, 30f, h, 110, null, 0);
      }
   }

   private static float drawZoneSelectorBar(FleetCanvas c, float x, float y, float w, CatalogPickerModel picker) {
      float h = 32;
      c.textVCenter(c.fonts.smallMedium, "Khu neo:", x, y, h, FleetTokens.INK_2);
      // The map id comes from the first selected item, or 22 when nothing is selected. Every zone
      // button passes it as its int argument, so the handler receives both the zone and the map.
      int curMapId = picker.selectedItems.isEmpty() ? 22 : picker.selectedItems.get(0).id;
      float cx = x + 64f;
      // z = -1 is the auto-choose button and 0–9 are K0–K9. That gives 11 buttons spanning 64 +
      // 10·34 + 11·6 = 470 px after the 64 px label. Width w is not consulted, so nothing wraps.
      for (int z = -1; z <= 9; z++) {
         String lbl = z < 0 ? "Tự chọn" : "K" + z;
         float bw = z < 0 ? 64f : 34f;
         boolean sel = (picker.selectedZone == z);
         c.roundRect(cx, y + 4f, bw, 24f, 4f, sel ? FleetTokens.AMBER_WASH : FleetTokens.WELL, sel ? FleetTokens.AMBER : FleetTokens.LINE_STRONG);
         c.textBoxCenter(c.fonts.mono11, lbl, cx, y + 4f, bw, 24f, sel ? FleetTokens.AMBER : FleetTokens.INK_2);
         c.hit(cx, y + 4f, bw, 24f, 101, String.valueOf(z), curMapId);
         cx += bw + 6f;
      }
      return y + h + 4f;
   }

   private static float drawSelectedChipsBar(FleetCanvas c, float x, float y, float w, CatalogPickerModel picker) {
      float h = 30;
      float cx = x;
      List<CatalogOptionRow> items = picker.selectedItems;
      // At most six chips are drawn, and drawing stops early at the first chip that would cross
      // the right edge. Later selections get no chip, though the footer still counts them.
      for (int i = 0; i < items.size() && i < 6; i++) {
         CatalogOptionRow item = items.get(i);
         String lbl = "#" + item.id + " " + TextFit.ellipsize(c.text, c.fonts.microMedium, item.name, 78f);
         float cw = c.text.width(c.fonts.microMedium, lbl) + 18f;
         if (cx + cw > x + w) break;
         c.roundRect(cx, y + 2f, cw, 24f, 4f, FleetTokens.AMBER_WASH, FleetTokens.AMBER_LINE);
         c.textVCenter(c.fonts.microMedium, lbl, cx + 6f, y + 2f, 24f, FleetTokens.AMBER);
         // A chip emits the same code, zone and id as its option cell in the grid, so clicking
         // either gives the same event.
         c.hit(cx, y + 2f, cw, 24f, 101, String.valueOf(picker.selectedZone), item.id);
         cx += cw + 6f;
      }
      return y + h + 4f;
   }

   /**
    * Lays options out in two columns of 42 px cells with 6 px vertical gaps and draws only what
    * fits, in list order.
    */
   private static void drawOptionsGrid(FleetCanvas c, float x, float y, float w, float h, CatalogPickerModel picker) {
      List<CatalogOptionRow> opts = picker.options;
      if (opts == null || opts.isEmpty()) {
         c.text(c.fonts.bodyRegular, "Không tìm thấy mục phù hợp.", x, y + 12f, FleetTokens.INK_3);
         return;
      }
      int cols = 2;
      float gapX = 10f;
      float gapY = 6f;
      float cellW = (w - gapX) / cols;
      float cellH = 42f;
      // Rows that fit are computed as floor((h + 6) / 48), with a minimum of 1. For the 540 px
      // modal without a chip or zone row, h = 378 gives 8 rows and 16 cells; with a row, h = 342
      // gives 7 rows and 14 cells.
      int maxRows = Math.max(1, (int)((h + gapY) / (cellH + gapY)));
      int limit = Math.min(opts.size(), maxRows * cols);
      for (int i = 0; i < limit; i++) {
         CatalogOptionRow opt = opts.get(i);
         int col = i % cols;
         int rowI = i / cols;
         float cx = x + col * (cellW + gapX);
         float cy = y + rowI * (cellH + gapY);
         boolean hov = c.isHovered(cx, cy, cellW, cellH);
         Color bg = opt.selected ? FleetTokens.AMBER_WASH : (hov ? FleetTokens.ROW_HOVER : FleetTokens.WELL);
         Color border = opt.selected ? FleetTokens.AMBER : FleetTokens.LINE;
         c.roundRect(cx, cy, cellW, cellH, 4, bg, border);
         // Options with a negative id show only their name, without the "#id ·" prefix.
         String title = opt.id >= 0 ? ("#" + opt.id + " · " + opt.name) : opt.name;
         c.text(c.fonts.smallSemiBold, TextFit.ellipsize(c.text, c.fonts.smallSemiBold, title, cellW - 20f), cx + 10f, cy + 5f, opt.selected ? FleetTokens.AMBER : FleetTokens.INK);
         c.text(c.fonts.mono10, TextFit.ellipsize(c.text, c.fonts.mono10, opt.meta, cellW - 20f), cx + 10f, cy + 24f, FleetTokens.INK_3);
         c.hit(cx, cy, cellW, cellH, 101, String.valueOf(picker.selectedZone), opt.id);
      }
   }

   /**
    * When the editing id is "NEW" or matches no row, the editor falls back to 08:00–12:00,
    * APPLY_PROFILE, the current profile and an empty block id.
    */
   public static float renderScheduleInlineEditor(FleetCanvas c, float x, float y, float w, ProfilesModel model) {
      String editId = model.editingScheduleId;
      ScheduleRow editing = null;
      if (model.scheduleRows != null && !"NEW".equals(editId)) {
         for (int i = 0; i < model.scheduleRows.size(); i++) {
            if (editId.equals(model.scheduleRows.get(i).id)) {
               editing = model.scheduleRows.get(i);
               break;
            }
         }
      }
      String start = editing != null ? editing.start : "08:00";
      String end = editing != null ? editing.end : "12:00";
      ScheduleAction curAct = editing != null ? editing.action : ScheduleAction.APPLY_PROFILE;
      String profId = editing != null && editing.profileId != null ? editing.profileId : currentProfileId(model);
      String blockIdArg = editing != null ? editing.id : "";
      
      // This measuring pass repeats the wrap rule of the drawing loop below so the card height is
      // known before the background is painted. The widths and gaps in both loops must stay
      // identical, or the buttons will spill out of the card.
      int actionRows = 1;
      float testAx = x + 12f;
      for (int i = 0; i < SCHEDULE_ACTIONS.length; i++) {
         float bw = c.text.width(c.fonts.microMedium, SCHEDULE_ACTION_LABELS[i]) + 14f;
         if (testAx + bw > x + w - 12f) { actionRows++; testAx = x + 12f; }
         testAx += bw + 6f;
      }
      // For example, labels that wrap onto two rows give 66 + 2·26 = 118 px.
      float cardH = 66f + actionRows * 26f;
      
      c.roundRect(x, y, w, cardH, 4, FleetTokens.WELL, FleetTokens.AMBER_LINE);
      c.text(c.fonts.smallSemiBold, (editing != null ? "Sửa khung giờ: " + start + "–" + end : "Thêm khung giờ mới"), x + 12f, y + 8f, FleetTokens.AMBER);
      float closeW = FleetWidgets.buttonWidth(c, null, "Đóng", 3);
      FleetWidgets.button(c, x + w - 10f - closeW, y + 6f, null, "Đóng", 3, 93, "");
      
      float px = x + 12f;
      float py = y + 34f;
      for (int i = 0; i < TIME_PRESETS.length; i++) {
         String[] p = TIME_PRESETS[i];
         // A preset is highlighted only when both its start and end match exactly, so the
         // 08:00–12:00 default matches none of the presets.
         boolean match = p[0].equals(start) && p[1].equals(end);
         float bw = c.text.width(c.fonts.mono11, p[2]) + 14f;
         c.roundRect(px, py, bw, 22f, 4f, match ? FleetTokens.AMBER_WASH : FleetTokens.GROUND, match ? FleetTokens.AMBER : FleetTokens.LINE_STRONG);
         c.textBoxCenter(c.fonts.mono11, p[2], px, py, bw, 22f, match ? FleetTokens.AMBER : FleetTokens.INK_2);
         // The spec format is "start|end|ACTION|profileId". Preset buttons swap in their own times
         // but keep the current action; the action buttons below keep the times and swap the
         // action. Both send code 94 with the block id.
         String spec = p[0] + "|" + p[1] + "|" + curAct.name() + "|" + (profId != null ? profId : "");
         c.hit2(px, py, bw, 22f, 94, blockIdArg, spec, 0);
         px += bw + 6f;
      }
      
      float ay = y + 60f;
      float ax = x + 12f;
      for (int i = 0; i < SCHEDULE_ACTIONS.length; i++) {
         ScheduleAction act = SCHEDULE_ACTIONS[i];
         String lbl = SCHEDULE_ACTION_LABELS[i];
         float bw = c.text.width(c.fonts.microMedium, lbl) + 14f;
         // Wrapping uses the same 12 px side margins as the measuring loop; each new row moves
         // down 26 px from the starting y + 60.
         if (ax + bw > x + w - 12f) { ax = x + 12f; ay += 26f; }
         boolean match = (act == curAct);
         c.roundRect(ax, ay, bw, 22f, 4f, match ? FleetTokens.AMBER : FleetTokens.GROUND, match ? FleetTokens.AMBER : FleetTokens.LINE_STRONG);
         c.textBoxCenter(c.fonts.microMedium, lbl, ax, ay, bw, 22f, match ? FleetTokens.AMBER_INK : FleetTokens.INK_2);
         String spec = start + "|" + end + "|" + act.name() + "|" + (profId != null ? profId : "");
         c.hit2(ax, ay, bw, 22f, 94, blockIdArg, spec, 0);
         ax += bw + 6f;
      }
      return y + cardH + 10f;
   }

   public static float renderRuleTemplateMenu(FleetCanvas c, float x, float y, float w) {
      float rowH = 34;
      // The menu is 34 px per template plus 8 px of padding, so five templates give 178 px.
      float totalH = RULE_TEMPLATES.length * rowH + 8;
      c.roundRect(x, y, w, totalH, 4, FleetTokens.WELL, FleetTokens.AMBER_LINE);
      float ry = y + 4;
      for (int i = 0; i < RULE_TEMPLATES.length; i++) {
         boolean hov = c.isHovered(x + 4, ry, w - 8, rowH);
         if (hov) c.fillRect(x + 4, ry, w - 8, rowH, FleetTokens.ROW_HOVER);
         String raw = RULE_TEMPLATE_LABELS[i];
         int arrow = raw.indexOf(" → ");
         String left = "+ " + (arrow >= 0 ? raw.substring(0, arrow) : raw);
         c.textVCenter(c.fonts.smallSemiBold, left, x + 12, ry, rowH, FleetTokens.AMBER);
         if (arrow >= 0) {
            float lw = c.text.width(c.fonts.smallSemiBold, left);
            c.textVCenter(c.fonts.mono12, "→", x + 12 + lw + 6, ry, rowH, FleetTokens.INK_3);
            float aw = c.text.width(c.fonts.mono12, "→");
            // The offset arrow + 3 skips the three-character " → " separator. The result text is
            // trimmed to the width left after the heading, the arrow and 36 px of padding.
            String right = TextFit.ellipsize(c.text, c.fonts.smallRegular, raw.substring(arrow + 3), w - 36f - lw - aw);
            c.textVCenter(c.fonts.smallRegular, right, x + 12 + lw + aw + 12, ry, rowH, FleetTokens.INK);
         }
         // Each row sends code 98 with its template's enum name as the argument.
         c.hit(x + 4, ry, w - 8, rowH, 98, RULE_TEMPLATES[i].name(), 0);
         ry += rowH;
      }
      return y + totalH + 10f;
   }

   /**
    * Returns the first library row flagged current, or else the first row. The literal fallback is
    * used when the model or its library is null or empty.
    */
   private static String currentProfileId(ProfilesModel model) {
      if (model == null || model.library == null) return "up-yen";
      for (int i = 0; i < model.library.size(); i++) {
         LibraryRow r = model.library.get(i);
         if (r.current) return r.id;
      }
      return model.library.isEmpty() ? "up-yen" : model.library.get(0).id;
   }
}
