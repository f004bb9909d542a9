/*
 * Draws a modal on a FleetCanvas that walks the user through starting an automated main-quest run
 * in three steps: pick a school, pick a stat-allocation mode, then optionally pick boosters and
 * confirm. render draws a full-screen backdrop and a centred panel whose height depends on the
 * step. It then lays out the header, stepper, current step's body and footer by moving a running y
 * offset down the panel. Every clickable area is registered with c.hit under a numeric code plus
 * an argument, and all state comes from the MainQuestStartModal fields and helper methods.
 */
package xyz.torravia.multi.ui.view;

import com.badlogic.gdx.graphics.Color;

import xyz.torravia.multi.ui.fleet.model.FleetTone;
import xyz.torravia.multi.ui.fleet.style.FleetTokens;
import xyz.torravia.multi.ui.fleet.widgets.FleetCanvas;
import xyz.torravia.multi.ui.fleet.widgets.FleetWidgets;
import xyz.torravia.multi.ui.fleet.widgets.TextFit;
import xyz.torravia.multi.ui.model.MainQuestStartModal;

/**
 * Only holds static drawing helpers; the private constructor stops it from being instantiated.
 */
public final class MainQuestStartModalRenderer {

    private MainQuestStartModalRenderer() {
    }

    /**
     * Returns at once for a null or closed modal, so callers can invoke it every frame without
     * checking.
     */
    public static void render(FleetCanvas c, MainQuestStartModal modal) {
        if (modal == null || !modal.open) {
            return;
        }
        float sw = c.width();
        float sh = c.height();

        // Blocking backdrop hit area
        c.fillRect(0, 0, sw, sh, FleetTokens.BACKDROP);
        // A full-screen hit region with code 0 and no argument, registered before any panel
        // region.
        c.hit(0, 0, sw, sh, 0, null, 0);

        boolean step1   = modal.step == 1;
        boolean step2   = modal.step == 2;
        boolean step3   = modal.step == 3;
        // The custom split grid only appears in step 2 with allocation mode 3, and the panel needs
        // extra height for it.
        boolean customOn = step2 && modal.allocMode == 3;
        float mw = 680;
        // Heights are 560 for step 2 with custom mode, 440 for step 2 otherwise, 470 for step 3,
        // and 450 for step 1 or any other step value.
        float mh = step2 ? (customOn ? 560f : 440f) : (step3 ? 470f : 450f);
        // Centres the panel; on a 1280-wide canvas mx = (1280 - 680) * 0.5 = 300, and a canvas
        // narrower than 680 gives a negative mx.
        float mx = (sw - mw) * 0.5f;
        float my = (sh - mh) * 0.5f;
        c.roundRect(mx, my, mw, mh, 8f, FleetTokens.GROUND, FleetTokens.LINE_STRONG);

        // Content is inset 24 on each side, so w = 680 - 48 = 632.
        float pad = 24, x = mx + pad, y = my + 20, w = mw - pad*2;
        // Header
        drawHeader(c, modal, mx, my, mw, x, y, w);
        // The header takes 58 units above the divider; a 14 gap follows, and the stepper takes 38
        // before the body starts.
        y += 58;
        c.hLine(mx, y, mw, FleetTokens.LINE);
        y += 14;
        // Stepper
        drawStepper(c, modal, x, y, w);
        y += 38;
        // Body per step
        if (step1) {
            drawSchoolStep(c, modal, x, y, w);
        } else if (step2) {
            drawAllocationStep(c, modal, x, y, w);
        } else {
            drawBoostersStep(c, modal, x, y, w);
        }
        // Footer
        drawFooter(c, modal, mx, my + mh - 54, mw, x, w);
    }

    private static void drawHeader(FleetCanvas c, MainQuestStartModal modal, float mx, float my, float mw, float x, float y, float w) {
        c.text(c.fonts.dialogTitle, "Bắt đầu Auto nhiệm vụ chính (Cấp 1–20)", x, y, FleetTokens.INK);
        // The account badge only shows when more than one account is queued, for example "ACC
        // 2/5".
        if (modal.queueTotal > 1) {
            String badge = "ACC " + modal.queuePosition + "/" + modal.queueTotal;
            // The chip is measured text plus 12, right-aligned with 34 units left clear for the
            // close icon.
            float chipW = c.text.width(c.fonts.chipUpper, badge) + 12;
            FleetWidgets.chip(c, x + w - 34 - chipW, y + 2, badge, FleetTone.INFO, true);
        }
        c.icon("close", mx + mw - 36, my + 22, 16, FleetTokens.INK_2);
        // The 32x32 hit area around the 16-unit icon uses code 122, the same code the footer's
        // cancel button registers.
        c.hit(mx + mw - 44, my + 14, 32, 32, 122, null, 0);
        // Falls back to "Slot" plus the slot number when the name is null or empty.
        String who = (modal.characterName != null && !modal.characterName.isEmpty())
            ? modal.characterName
            : "Slot " + modal.slot;
        // Only class ids 1 to 6 count as enrolled; 0 or any other value shows the not-enrolled
        // text.
        String classInfo = (modal.currentClassId >= 1 && modal.currentClassId <= 6)
            ? ("Đã vào trường: Ninja " + MainQuestStartModal.schoolName(modal.currentClassId))
            : "Chưa vào trường · bắt buộc chọn trường phái khi lên cấp 10";
        c.text(c.fonts.smallRegular, who + " · " + classInfo, x, y + 28, FleetTokens.INK_2);
    }

    private static void drawStepper(FleetCanvas c, MainQuestStartModal modal, float x, float y, float w) {
        // A step counts as done once modal.step is past it, so the third cell never shows the done
        // state.
        boolean done1 = modal.step > 1;
        boolean act1  = modal.step == 1;
        boolean done2 = modal.step > 2;
        boolean act2  = modal.step == 2;
        boolean act3  = modal.step == 3;
        // Three equal columns with two gaps; with w = 632 each column is (632 - 20) / 3 = 204.
        float gap = 10, colW = (w - gap*2) / 3f;
        drawStepCell(c, x, y, colW, done1 ? "✓" : "1", "Chọn trường phái", done1, act1);
        drawStepCell(c, x + colW + gap, y, colW, done2 ? "✓" : "2", "Cộng điểm tiềm năng", done2, act2);
        drawStepCell(c, x + (colW+gap)*2, y, colW, "3", "Hỗ trợ Goosho (Tuỳ chọn)", false, act3);
    }

    private static void drawStepCell(FleetCanvas c, float x, float y, float w, String num, String label, boolean done, boolean active) {
        // Done takes precedence over active, and active over idle, for the bar, number and label
        // colours alike.
        Color barCol = done ? FleetTokens.OK : (active ? FleetTokens.AMBER : FleetTokens.LINE);
        Color numCol = done ? FleetTokens.OK : (active ? FleetTokens.AMBER : FleetTokens.INK_3);
        Color lblCol = done ? FleetTokens.INK_2 : (active ? FleetTokens.INK : FleetTokens.INK_3);
        c.fillRect(x, y, w, 2, barCol);
        c.text(c.fonts.mono11, num, x, y + 8, numCol);
        c.text(c.fonts.smallMedium, label, x + 16, y + 7, lblCol);
    }

    private static void drawSchoolStep(FleetCanvas c, MainQuestStartModal modal, float x, float y, float w) {
        c.fillRect(x, y, w, 34, FleetTokens.AMBER_WASH);
        c.fillRect(x, y, 3, 34, FleetTokens.AMBER);
        c.textVCenter(c.fonts.smallRegular, "Chọn 1 trong 6 trường phái để Auto tự nhập học ở cấp 10 (không có lựa chọn mặc định).", x + 12, y, 34, FleetTokens.INK);
        y += 46;
        int cols = 3;
        // A 3-column grid; class 5 has idx 4, which puts it in column 1, row 1, at x + 214 and y +
        // 88.
        float gap = 10, cellW = (w - gap*(cols-1)) / cols, cellH = 78;
        for (int classId = 1; classId <= 6; classId++) {
            int idx = classId - 1;
            float cx = x + (idx % cols) * (cellW + gap);
            float cy = y + (idx / cols) * (cellH + gap);
            // A selectedClassId outside 1 to 6 leaves every cell unselected.
            boolean selected = modal.selectedClassId == classId;
            boolean hov = c.isHovered(cx, cy, cellW, cellH);
            Color fill   = selected ? FleetTokens.AMBER_WASH : (hov ? FleetTokens.HOVER : FleetTokens.WELL);
            Color border = selected ? FleetTokens.AMBER : (hov ? FleetTokens.BORDER_HOVER : FleetTokens.LINE_STRONG);
            c.roundRect(cx, cy, cellW, cellH, 4f, fill, border);
            String name = MainQuestStartModal.schoolName(classId);
            String sub  = MainQuestStartModal.schoolSubtitle(classId);
            FleetWidgets.avatar(c, cx + 12, cy + 14, 32, null, name, selected, null);
            c.text(c.fonts.bodySemiBold, "Ninja " + name, cx + 54, cy + 14, selected ? FleetTokens.AMBER : FleetTokens.INK);
            // The subtitle starts 54 into the cell, and it is cut to the cell width minus 62 so it
            // keeps a small right margin.
            c.text(c.fonts.microMedium, TextFit.ellipsize(c.text, c.fonts.microMedium, sub, cellW - 62), cx + 54, cy + 38, FleetTokens.INK_2);
            // Code 116 carries the clicked class id as its argument.
            c.hit(cx, cy, cellW, cellH, 116, null, classId);
        }
    }

    private static void drawAllocationStep(FleetCanvas c, MainQuestStartModal modal, float x, float y, float w) {
        // The title uses selectedClassId, the school picked in step 1, not currentClassId.
        String schoolTitle = "Trường phái: Ninja " + MainQuestStartModal.schoolName(modal.selectedClassId) + " · " + MainQuestStartModal.schoolSubtitle(modal.selectedClassId);
        c.fillRect(x, y, w, 30, FleetTokens.INFO_WASH);
        c.fillRect(x, y, 3, 30, FleetTokens.INFO);
        c.textVCenter(c.fonts.smallMedium, schoolTitle, x + 12, y, 30, FleetTokens.INK);
        y += 40;
        c.text(c.fonts.labelUpper, "CHẾ ĐỘ CỘNG ĐIỂM TIỀM NĂNG", x, y, FleetTokens.INK_3);
        y += 20;
        // The row index is the mode value that is compared against allocMode and passed as the hit
        // argument.
        for (int mode = 0; mode < MainQuestStartModal.PRESET_LABELS.length; mode++) {
            float rh = 34;
            boolean selected = modal.allocMode == mode;
            boolean hov = c.isHovered(x, y, w, rh);
            Color fill   = selected ? FleetTokens.AMBER_WASH : (hov ? FleetTokens.HOVER : FleetTokens.WELL);
            Color border = selected ? FleetTokens.AMBER : FleetTokens.LINE;
            c.roundRect(x, y, w, rh, 4f, fill, border);
            FleetWidgets.checkBox(c, x + 10, y + 9, selected);
            String label = TextFit.ellipsize(c.text, c.fonts.bodyMedium, MainQuestStartModal.PRESET_LABELS[mode], w - 42);
            c.textVCenter(selected ? c.fonts.bodySemiBold : c.fonts.bodyRegular, label, x + 34, y, rh, selected ? FleetTokens.AMBER : FleetTokens.INK);
            c.hit(x, y, w, rh, 119, null, mode);
            y += rh + 6;
        }
        // The custom controls start 4 below the last preset row.
        if (modal.allocMode == 3) {
            drawCustomSplitControls(c, modal, x, y + 4, w);
        }
    }

    private static void drawCustomSplitControls(FleetCanvas c, MainQuestStartModal modal, float x, float y, float w) {
        // The order STR, AGI, INT, STA must match STAT_LABELS, because index i picks the label,
        // and the hit argument names the stat.
        int[] vals = { modal.strPct, modal.agiPct, modal.intPct, modal.staPct };
        int cols = 2;
        float gap = 10, cellW = (w - gap)*0.5f, cellH = 34;
        for (int i = 0; i < 4; i++) {
            float cx = x + (i % cols) * (cellW + gap);
            // A 2x2 grid; i = 3 lands in column 1, row 1.
            float cy = y + (i / cols) * (cellH + 6);
            c.roundRect(cx, cy, cellW, cellH, 4f, FleetTokens.RAISE, FleetTokens.LINE);
            c.textVCenter(c.fonts.smallRegular, MainQuestStartModal.STAT_LABELS[i], cx + 10, cy, cellH, FleetTokens.INK);
            // Step controls: - [val%] +
            float btnW = 28, boxW = 54;
            // The controls are placed from the right edge leftward: plus 6 in from the edge, the
            // value box 4 to its left, and minus 4 left of the box.
            float plusX = cx + cellW - btnW - 6;
            float boxX = plusX - 4 - boxW;
            float minusX = boxX - 4 - btnW;
            c.roundRect(minusX, cy + 5, btnW, 24, 4f, FleetTokens.WELL, FleetTokens.LINE_STRONG);
            c.textBoxCenter(c.fonts.mono11, "-5", minusX, cy + 5, btnW, 24, FleetTokens.INK_2);
            // Both buttons share code 120 with the row index; only the "-5" or "+5" string tells
            // them apart.
            c.hit(minusX, cy + 5, btnW, 24, 120, "-5", i);
            c.roundRect(boxX, cy + 5, boxW, 24, 4f, FleetTokens.WELL, FleetTokens.AMBER_LINE);
            c.textBoxCenter(c.fonts.mono12, vals[i] + "%", boxX, cy + 5, boxW, 24, FleetTokens.AMBER);
            c.roundRect(plusX, cy + 5, btnW, 24, 4f, FleetTokens.WELL, FleetTokens.LINE_STRONG);
            c.textBoxCenter(c.fonts.mono11, "+5", plusX, cy + 5, btnW, 24, FleetTokens.INK_2);
            c.hit(plusX, cy + 5, btnW, 24, 120, "+5", i);
        }
        // The sum line sits below both grid rows: y + 2 * 40 + 4 = y + 84.
        float sumY = y + 2 * (cellH + 6) + 4;
        boolean valid = modal.isValidCustomSplit();
        String sumMsg = "Tổng tỷ lệ: " + modal.sumPct() + "%" + (valid ? " (Hợp lệ)" : " — Cần tổng đúng 100%");
        c.text(c.fonts.smallSemiBold, sumMsg, x, sumY, valid ? FleetTokens.OK : FleetTokens.BAD);
    }

    private static void drawBoostersStep(FleetCanvas c, MainQuestStartModal modal, float x, float y, float w) {
        c.fillRect(x, y, w, 32, FleetTokens.INFO_WASH);
        c.fillRect(x, y, 3, 32, FleetTokens.INFO);
        c.textVCenter(c.fonts.smallRegular, "Tuỳ chọn tự động mua và sử dụng vật phẩm hỗ trợ tại cửa hàng Goosho (tốn Lượng, không bắt buộc).", x + 12, y, 32, FleetTokens.INK);
        y += 42;
        c.text(c.fonts.labelUpper, "VẬT PHẨM HỖ TRỢ TỰ ĐỘNG (CHỌN NHIỀU HOẶC BỎ TRỐNG)", x, y, FleetTokens.INK_3);
        y += 20;
        float cardH = 54;
        // The booster count is fixed at three, so BOOSTER_TITLES, BOOSTER_SUBTITLES and
        // isBoosterSelected must each cover indices 0 to 2.
        for (int i = 0; i < 3; i++) {
            boolean selected = modal.isBoosterSelected(i);
            boolean hov = c.isHovered(x, y, w, cardH);
            Color fill   = selected ? FleetTokens.AMBER_WASH : (hov ? FleetTokens.HOVER : FleetTokens.WELL);
            Color border = selected ? FleetTokens.AMBER : FleetTokens.LINE;
            c.roundRect(x, y, w, cardH, 4f, fill, border);
            FleetWidgets.checkBox(c, x + 12, y + 18, selected);
            c.text(selected ? c.fonts.bodySemiBold : c.fonts.bodyMedium, MainQuestStartModal.BOOSTER_TITLES[i], x + 38, y + 10, selected ? FleetTokens.AMBER : FleetTokens.INK);
            String sub = TextFit.ellipsize(c.text, c.fonts.smallRegular, MainQuestStartModal.BOOSTER_SUBTITLES[i], w - 48);
            c.text(c.fonts.smallRegular, sub, x + 38, y + 31, FleetTokens.INK_2);
            // Code 123 carries the booster index.
            c.hit(x, y, w, cardH, 123, null, i);
            y += cardH + 8;
        }
        int totalLuong = modal.totalBoosterLuong();
        // A zero total shows the no-purchase message in plain ink instead of a cost.
        String costMsg = totalLuong > 0 ? "Chi phí dự kiến: " + totalLuong + " Lượng (nếu thiếu Lượng hoặc đã có sẵn sẽ tự bỏ qua)" : "Không mua vật phẩm hỗ trợ Goosho (0 Lượng)";
        c.text(c.fonts.smallSemiBold, costMsg, x, y + 4, totalLuong > 0 ? FleetTokens.AMBER : FleetTokens.INK_2);
    }

    private static void drawFooter(FleetCanvas c, MainQuestStartModal modal, float mx, float fy, float mw, float x, float w) {
        c.hLine(mx, fy, mw, FleetTokens.LINE);
        float btnY = fy + 13;
        // With several queued accounts, cancel skips only the current one; it uses code 122 like
        // the close icon.
        String cancelLbl = modal.queueTotal > 1 ? "Bỏ qua acc này" : "Huỷ";
        float cancelW = FleetWidgets.button(c, x, btnY, null, cancelLbl, 0, 122, null);
        // In step 2 the back button only shows when no school is enrolled yet (currentClassId 0);
        // step 3 always offers it; both use code 118.
        if (modal.step == 2 && modal.currentClassId == 0) {
            FleetWidgets.button(c, x + cancelW + 8, btnY, null, "Chọn lại phái", 2, 118, null);
        } else if (modal.step == 3) {
            FleetWidgets.button(c, x + cancelW + 8, btnY, null, "Quay lại", 2, 118, null);
        }
        // The forward button is right-aligned by its measured width; when its check fails, the
        // disabled version registers no hit region, so clicks on it do nothing.
        if (modal.step == 1) {
            String nextLbl = "Tiếp tục";
            float nextW = FleetWidgets.buttonWidth(c, null, nextLbl, 1);
            float nextX = x + w - nextW;
            if (modal.canProceedStep1()) {
                FleetWidgets.button(c, nextX, btnY, null, nextLbl, 1, 117, null);
            } else {
                drawDisabledButton(c, nextX, btnY, nextW, 28, nextLbl);
            }
        } else if (modal.step == 2) {
            String nextLbl = "Tiếp tục";
            float nextW = FleetWidgets.buttonWidth(c, null, nextLbl, 1);
            float nextX = x + w - nextW;
            if (modal.canProceedStep2()) {
                FleetWidgets.button(c, nextX, btnY, null, nextLbl, 1, 117, null);
            } else {
                drawDisabledButton(c, nextX, btnY, nextW, 28, nextLbl);
            }
        } else {
            String startLbl = "Bắt đầu Auto 1–20";
            float startW = FleetWidgets.buttonWidth(c, "play", startLbl, 1);
            float startX = x + w - startW;
            if (modal.canConfirm()) {
                FleetWidgets.button(c, startX, btnY, "play", startLbl, 1, 121, null);
            } else {
                drawDisabledButton(c, startX, btnY, startW, 28, startLbl);
            }
        }
    }

    /**
     * Drawn only, with no hit region, in a dimmed ink and a fixed 4 corner radius.
     */
    private static void drawDisabledButton(FleetCanvas c, float x, float y, float w, float h, String label) {
        c.roundRect(x, y, w, h, 4f, FleetTokens.WELL, FleetTokens.LINE);
        c.textBoxCenter(c.fonts.bodyMedium, label, x, y, w, h, FleetTokens.INK_3);
    }
}
