package xyz.torravia.multi.ui.fleet.screens.profiles;

import com.badlogic.gdx.graphics.Color;

import java.util.List;

import xyz.torravia.multi.ui.fleet.model.FleetTone;
import xyz.torravia.multi.ui.fleet.model.GroupTab;
import xyz.torravia.multi.ui.fleet.model.ProfilesModel;
import xyz.torravia.multi.ui.fleet.model.RuleRow;
import xyz.torravia.multi.ui.fleet.model.ScheduleRow;
import xyz.torravia.multi.ui.fleet.model.TimelineBlock;
import xyz.torravia.multi.ui.fleet.shell.HeaderRenderer;
import xyz.torravia.multi.ui.fleet.style.FleetTokens;
import xyz.torravia.multi.ui.fleet.widgets.FleetCanvas;
import xyz.torravia.multi.ui.fleet.widgets.FleetWidgets;
import xyz.torravia.multi.ui.fleet.widgets.TextFit;

public final class ProfilesScreen {

    private static final String[] HOURS_24 = {"00","03","06","09","12","15","18","21","24"};

    private ProfilesScreen() {}

    public static void render(FleetCanvas c, ProfilesModel model, boolean lootModalOpen) {
        // This overload is for callers without a picker search: empty query, unfocused.
        render(c, model, lootModalOpen, "", false);
    }

    public static void render(FleetCanvas c, ProfilesModel model, boolean lootModalOpen, String pickerSearch, boolean pickerFocused) {
        // A null model draws nothing, not even the header.
        if (model == null) return;
        float mainX = c.sidebarOccupiedWidth();
        float mainW = c.width() - mainX;
        // Action buttons sit right-anchored: measure them first so the header
        // title stops short of them.
        float rightEdge = c.width() - 28;
        String applyText = model.applyLabel != null ? model.applyLabel : "Áp cho group";
        float applyW = FleetWidgets.buttonWidth(c, "check", applyText, 1);
        // Apply is laid out first at the right edge; revert goes to its left with an 8 px gap.
        float applyX = rightEdge - applyW;
        float revertW = FleetWidgets.buttonWidth(c, null, "Huỷ thay đổi", 0);
        float revertX = applyX - 8 - revertW;
        HeaderRenderer.drawHeaderLeft(c, mainX, null, 0, null,
            "Auto (Global)", model.dirty ? "CHƯA ÁP THAY ĐỔI" : null,
            FleetTone.WARN, model.dirty,
            "Chuẩn chung toàn đội (40 khóa) · Chiến thuật Pool & Cá nhân chỉnh tại màn Pool",
            // No tabs: no buttons are drawn, so the header may use the full width.
            model.tabs.isEmpty() ? rightEdge : revertX - 16);
        // No groups: show only the empty state.
        if (model.tabs.isEmpty()) {
            drawEmptyState(c, mainX + 28, 82);
            return;
        }

        FleetWidgets.button(c, applyX, 16, "check", applyText, 1, 23, null);
        FleetWidgets.button(c, revertX, 16, null, "Huỷ thay đổi", 0, 24, null);

        float padX = 28;
        float bodyY = 82;
        float bodyW = mainW - padX * 2;
        float x = mainX + padX;

        // Group tabs (clickable)
        float y = drawGroupTabs(c, x, bodyY, bodyW, model.tabs, model.selectedGroupId);
        y += 20;

        // Main content: left column and fixed-width aside side by side.
        float asideW = 380;
        // The left column takes what remains after the 380 px aside and a 20 px gutter; with bodyW
        // narrower than 400 it becomes negative.
        float leftW = bodyW - asideW - 20;
        float asideX = x + leftW + 20;
        float ly = y;

        // The region is 16 px wider than the body, which likely leaves room for a scrollbar.
        c.beginScrollRegion(x, y, bodyW + 16, c.height() - y - 22);

        // Validation banner (if present)
        if (model.validationErrors != null && !model.validationErrors.isEmpty()) {
            ly = drawValidationBanner(c, x, ly, leftW, model.validationErrors);
            ly += 16;
        }

        ly = drawScheduleSection(c, x, ly, leftW, model);
        ly += 20;
        // The rules section's returned height is not used because nothing is laid out below it in
        // the left column.
        drawRulesSection(c, x, ly, leftW, model);

        // Aside column
        ProfilesAsideRenderer.render(c, model, asideX, y, asideW, c.height() - y - 16);

        c.endScrollRegion();

        // Modals are drawn after the scroll region closes; the loot modal
        // only shows when no picker is open.
        if (model.picker != null) {
            AutoCatalogDrawerRenderer.renderPickerModal(c, model.picker, pickerSearch, pickerFocused);
        } else if (lootModalOpen) {
            // The loot modal is raised to layer 2 so it draws above the screen content.
            c.setLayer(2);
            ProfilesAsideRenderer.renderLootModal(c, model.sellDropFilter);
        }
    }

    private static void drawEmptyState(FleetCanvas c, float x, float y) {
        c.text(c.fonts.secTitle, "Chưa có group hoặc pool", x, y, FleetTokens.INK);
        c.text(c.fonts.bodyRegular, "Tạo đội hình trước khi cấu hình lịch, quy tắc và hồ sơ Auto.", x, y + 30, FleetTokens.INK_3);
    }

    private static float drawGroupTabs(FleetCanvas c, float x, float y, float w,
                                       List<GroupTab> tabs, String selectedId) {
        float h = 38;
        c.hLine(x, y + h - 1, w, FleetTokens.LINE);
        float cx = x;
        if (tabs != null) for (int i = 0; i < tabs.size(); i++) {
            GroupTab t = tabs.get(i);
            boolean active = selectedId != null && selectedId.equals(t.id);
            // Clamp long labels, then measure the clamped text so the underline
            // and hit area follow what is actually drawn.
            String fitLabel = TextFit.ellipsize(c.text, c.fonts.cardTitle, t.label, 180);
            float tw = c.text.width(c.fonts.cardTitle, fitLabel);
            // Stops at the first tab that would cross the right edge; later tabs are not drawn and
            // get no hit area.
            if (cx + tw > x + w) break;  // không đè link bị cắt nửa chừng
            Color fg = active ? FleetTokens.INK : FleetTokens.INK_3;
            c.textVCenter(c.fonts.cardTitle, fitLabel, cx, y, h - 2, fg);
            if (active) c.fillRect(cx, y + h - 2, tw, 2, FleetTokens.AMBER);
            // The hit area is 8 px wider than the label to cover part of the gap before the next
            // tab.
            c.hit(cx, y, tw + 8, h, 22, t.id, 0);
            // The 22 px step is the gap between tabs and also matches the hit id, so keep them
            // separate if either changes.
            cx += tw + 22;
        }
        return y + h;
    }

    private static float drawValidationBanner(FleetCanvas c, float x, float y, float w,
                                              List<String> errors) {
        // The height reserves 20 px per error while lines advance 18 px, which leaves a little
        // bottom padding that grows with the error count.
        float h = 28 + errors.size() * 20;
        c.fillRect(x, y, w, h, FleetTokens.BAD_WASH);
        c.fillRect(x, y, 3, h, FleetTokens.BAD);
        c.icon("alert", x + 14, y + 10, 16, FleetTokens.BAD);
        c.text(c.fonts.bodySemiBold, "Kiểm tra trước khi áp — mục «Lỗi» chặn việc áp:", x + 38, y + 8, FleetTokens.BAD);
        float ey = y + 28;
        for (int i = 0; i < errors.size(); i++) {
            // Clamp each error line to the banner width.
            String err = TextFit.ellipsize(c.text, c.fonts.smallRegular, "• " + errors.get(i), w - 48);
            c.text(c.fonts.smallRegular, err, x + 38, ey, FleetTokens.INK);
            ey += 18;
        }
        return y + h;
    }

    private static float drawScheduleSection(FleetCanvas c, float x, float y, float w, ProfilesModel model) {
        c.text(c.fonts.secTitle, "Lịch trong ngày", x, y + 3, FleetTokens.INK);
        float tw = c.text.width(c.fonts.secTitle, "Lịch trong ngày");
        float addW = FleetWidgets.buttonWidth(c, null, "+ Thêm việc theo giờ", 0);
        // Chu mo ta kep vao khe giua nhan va nut — khong chong len cum phai.
        String sub = TextFit.ellipsize(c.text, c.fonts.bodyRegular, "Áp dụng cho " + model.tabs.size() + " group đang cấu hình", Math.max(0, w - tw - addW - 24));
        c.text(c.fonts.bodyRegular, sub, x + tw + 12, y + 5, FleetTokens.INK_3);
        FleetWidgets.button(c, x + w - addW, y, null, "+ Thêm việc theo giờ", 0, 93, "NEW");
        y += 38;

        // Inline editor opens right under the section title.
        if (model.editingScheduleId != null && !model.editingScheduleId.isEmpty()) {
            y = AutoCatalogDrawerRenderer.renderScheduleInlineEditor(c, x, y, w, model);
        }

        // Timeline strip
        float barH = 44;
        c.fillRect(x, y, w, barH, FleetTokens.WELL);
        c.strokeRect(x, y, w, barH, 1, FleetTokens.LINE);
        List<TimelineBlock> blocks = model.schedule;
        if (blocks != null) {
            for (int i = 0; i < blocks.size(); i++) {
                TimelineBlock b = blocks.get(i);
                // Timeline maps minutes of a 1440-minute day onto the strip width; with w = 720, a
                // block starting at 360 (06:00) sits at x + 180.
                float bx = x + (float) b.startMinute / 1440f * w;
                // Very short blocks are widened to at least 4 px so they stay visible; a 5-minute
                // block at w = 720 would otherwise be 2.5 px.
                float bw = Math.max(4, (float) (b.endMinute - b.startMinute) / 1440f * w);
                Color bg = b.active ? FleetTokens.AMBER : FleetTokens.LINE_STRONG;
                Color fg = b.active ? FleetTokens.AMBER_INK : FleetTokens.INK_2;
                c.fillRect(bx, y + 8, bw, barH - 16, bg);
                // Labels are only tried on blocks at least 36 px wide, leaving 24 px of text after
                // the 6 px padding on each side.
                if (b.label != null && !b.label.isEmpty() && bw >= 36) {
                    // Block label is clamped inside the block; skip it when
                    // nothing but the ellipsis would remain.
                    String fitLbl = TextFit.ellipsize(c.text, c.fonts.labelUpper, b.label.toUpperCase(), bw - 12);
                    // Some ellipsize results leave only the ellipsis, which would just be noise
                    // inside a block.
                    if (!fitLbl.isEmpty() && !"…".equals(fitLbl)) {
                        c.textVCenter(c.fonts.labelUpper, fitLbl, bx + 6, y + 8, barH - 16, fg);
                    }
                }
            }
        }
        // now line
        float nowX = x + (float) model.nowMinute / 1440f * w;
        c.fillRect(nowX, y, 1, barH, FleetTokens.INK);
        y += barH + 4;

        // Hour tick labels
        for (int i = 0; i < HOURS_24.length; i++) {
            // Ticks are spread evenly over w - 14 so the last label "24" does not overflow the
            // right edge; with 9 labels the step is (w - 14) / 8.
            float hx = x + (w - 14) * i / (HOURS_24.length - 1);
            c.text(c.fonts.mono11, HOURS_24[i], hx, y, FleetTokens.INK_3);
        }
        y += 24;
        c.hLine(x, y, w, FleetTokens.LINE);

        // Schedule rows
        List<ScheduleRow> rows = model.scheduleRows;
        if (rows != null) for (int i = 0; i < rows.size(); i++) {
            ScheduleRow row = rows.get(i);
            float rh = 44;
            // The delete width is measured per row but depends only on the fixed label, so it is
            // the same for every row.
            float delW = FleetWidgets.buttonWidth(c, null, "Xoá", 3);
            c.textVCenter(c.fonts.mono12, row.timeRange(), x + 4, y, rh, FleetTokens.INK_3);
            // Clamp the row text to the width left beside the delete button.
            String fitRow = TextFit.ellipsize(c.text, c.fonts.bodyRegular, row.text, Math.max(40, w - 110 - delW - 12));
            c.textVCenter(c.fonts.bodyRegular, fitRow, x + 110, y, rh, FleetTokens.INK);
            // Row hit area excludes the delete button.
            c.hit(x, y, w - delW - 8, rh, 93, row.id, 0);
            FleetWidgets.button(c, x + w - delW, y + 10, null, "Xoá", 3, 95, row.id);
            c.hLine(x, y + rh - 1, w, FleetTokens.LINE_SOFT);
            y += rh;
        }
        return y;
    }

    private static float drawRulesSection(FleetCanvas c, float x, float y, float w, ProfilesModel model) {
        c.text(c.fonts.secTitle, "Quy tắc tự xử lý", x, y + 3, FleetTokens.INK);
        float tw = c.text.width(c.fonts.secTitle, "Quy tắc tự xử lý");
        float addW = FleetWidgets.buttonWidth(c, null, "+ Thêm quy tắc", 0);
        // Chu mo ta kep vao khe (khong chong cum phai).
        String sub = TextFit.ellipsize(c.text, c.fonts.bodyRegular, "Chạy trên máy này, áp cho mọi acc trong group", Math.max(0, w - tw - addW - 24));
        c.text(c.fonts.bodyRegular, sub, x + tw + 12, y + 5, FleetTokens.INK_3);
        // The button draws with id 0; the clickable action for this button comes from the menu hit
        // below.
        FleetWidgets.button(c, x + w - addW, y, null, "+ Thêm quy tắc", 0, 0, null);
        // Click again to toggle dropdown — re-emit via menu hit
        c.hit(x + w - addW, y, addW, 28, 97, null,
            model.ruleMenuOpen ? 0 : 1);
        y += 38;

        // Template menu opens in place under the add button and pushes the list down.
        if (model.ruleMenuOpen) {
            y = AutoCatalogDrawerRenderer.renderRuleTemplateMenu(c, x, y, w);
        }

        c.hLine(x, y, w, FleetTokens.LINE);
        List<RuleRow> rules = model.rules;
        if (rules != null) for (int i = 0; i < rules.size(); i++) {
            RuleRow r = rules.get(i);
            // Locked rules are always on and cannot be deleted; other rules
            // get a delete button and a toggle.
            float rh = 44;
            if (r.locked) {
                // Leave room for the "luôn bật" label so the rule text does not run into it.
                float lw = c.text.width(c.fonts.smallRegular, "luôn bật");
                drawRuleText(c, r.text, x + 4, y, rh, w - 16 - lw);
                c.textVCenter(c.fonts.smallRegular, "luôn bật", x + w - 4 - lw, y, rh, FleetTokens.INK_3);
            } else {
                float delW = FleetWidgets.buttonWidth(c, null, "Xoá", 3);
                drawRuleText(c, r.text, x + 4, y, rh, w - 56 - delW);
                FleetWidgets.button(c, x + w - 44 - delW, y + 10, null, "Xoá", 3, 99, r.id);
                FleetWidgets.toggleSwitch(c, x + w - 34, y + 13, r.enabled);
                // The toggle hit carries the inverted state, so it reports the value the switch
                // should take, not the current one.
                c.hit(x + w - 38, y + 6, 38, 32, 96, r.id, r.enabled ? 0 : 1);
            }
            c.hLine(x, y + rh - 1, w, FleetTokens.LINE_SOFT);
            y += rh;
        }
        return y;
    }

    private static void drawRuleText(FleetCanvas c, String txt, float x, float y, float h, float maxW) {
        // Text containing " → " is drawn as two clamped halves around the
        // arrow; otherwise it is drawn whole and clamped. The split is by
        // characters, not by measured width.
        if (txt == null) return;
        int arrow = txt.indexOf(" → ");
        if (arrow < 0) {
            c.textVCenter(c.fonts.bodyRegular, TextFit.ellipsize(c.text, c.fonts.bodyRegular, txt, maxW), x, y, h, FleetTokens.INK);
            return;
        }
        // The left half gets at most 48% of the width; the right half then takes whatever the
        // measured left half left over, with a floor of 20 px.
        String left = TextFit.ellipsize(c.text, c.fonts.bodyRegular, txt.substring(0, arrow), maxW * 0.48f);
        c.textVCenter(c.fonts.bodyRegular, left, x, y, h, FleetTokens.INK);
        float lw = c.text.width(c.fonts.bodyRegular, left);
        c.textVCenter(c.fonts.mono12, "→", x + lw + 6, y, h, FleetTokens.INK_2);
        float aw = c.text.width(c.fonts.mono12, "→");
        // Skips the three characters of " → " so the right half starts right after the arrow's
        // trailing space.
        String right = TextFit.ellipsize(c.text, c.fonts.bodyRegular, txt.substring(arrow + 3), Math.max(20, maxW - lw - aw - 12));
        c.textVCenter(c.fonts.bodyRegular, right, x + lw + aw + 12, y, h, FleetTokens.INK);
    }
}
