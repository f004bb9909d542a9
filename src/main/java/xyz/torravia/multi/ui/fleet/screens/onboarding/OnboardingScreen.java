/*
 * Draws the onboarding screen onto a FleetCanvas and keeps no state between calls. render draws a
 * header with two buttons aligned to the right edge. Below it, the left column holds the step rows
 * and then a quick-split card, and a fixed 360-wide right column holds the quick-open account
 * rows. A running y value carries the vertical position down the left column: each step row
 * returns its bottom edge, so the card always lands below however many steps the model holds.
 * Account rows start from the static defaults, and lines in the model's configText can replace
 * them.
 */
package xyz.torravia.multi.ui.fleet.screens.onboarding;

import com.badlogic.gdx.graphics.Color;

import java.util.List;

import xyz.torravia.multi.ui.fleet.model.FleetTone;
import xyz.torravia.multi.ui.fleet.model.OnboardingModel;
import xyz.torravia.multi.ui.fleet.model.OnboardingStep;
import xyz.torravia.multi.ui.fleet.shell.HeaderRenderer;
import xyz.torravia.multi.ui.fleet.style.FleetTokens;
import xyz.torravia.multi.ui.fleet.widgets.FleetCanvas;
import xyz.torravia.multi.ui.fleet.widgets.FleetWidgets;

/**
 * Onboarding screen: step list with a quick-split card on the left and
 * quick-open account rows on the right.
 */
public final class OnboardingScreen {

    /**
     * Badge labels for step indices 1 through 8; any index outside that range shows "1".
     */
    private static final String[] STEP_NUMS = {"1","2","3","4","5","6","7","8"};
    /**
     * Default id, name and meta for the four quick-open rows, read by the same index, so the three
     * arrays must stay the same length.
     */
    private static final String[] QUICK_IDS = {"kiem-01","quat-02","dao-04","tieu-07"};
    private static final String[] QUICK_NAMES = {
        "Acc #1 · ĐTr Kiếm","Acc #2 · Buff Quạt","Acc #3 · ĐTr Đao","Acc #4 · ĐTr Tiêu"
    };
    private static final String[] QUICK_META = {
        "Lv.92 · Kiếm · chưa đăng nhập",
        "Lv.88 · Quạt · chưa đăng nhập",
        "Lv.90 · Đao · chưa đăng nhập",
        "Lv.89 · Tiêu · chưa đăng nhập"
    };

    /**
     * Only the static render entry point is used; the class is never instantiated.
     */
    private OnboardingScreen() {}

    public static void render(FleetCanvas c, OnboardingModel model) {
        // A null model draws nothing at all, not even the header.
        if (model == null) return;
        // The main area begins where the sidebar ends and takes the rest of the canvas width.
        float mainX = c.sidebarOccupiedWidth();
        float mainW = c.width() - mainX;

        // Header
        HeaderRenderer.drawHeaderLeft(c, mainX, null, 0, null, model.title, null, FleetTone.OK, false, model.subtitle);

        // Header buttons are placed right to left, starting 28 in from the edge. Each button's
        // width is measured first so that x = rightEdge - w, and rightEdge then moves 8 left of it
        // for the next button.
        float rightEdge = c.width() - 28f;
        { float w = FleetWidgets.buttonWidth(c, "target", "Chia đội tự động", 1);
          float x = rightEdge - w;
          FleetWidgets.button(c, x, 16f, "target", "Chia đội tự động", 1,
              63, "UP_YEN_3");
          rightEdge = x - 8f; }

        { float w = FleetWidgets.buttonWidth(c, null, "Xem 36 acc", 0);
          float x = rightEdge - w;
          FleetWidgets.button(c, x, 16f, null, "Xem 36 acc", 0,
              3, null); }

        // Body: two columns
        float bodyTop = 82f;
        float bodyX = mainX + 28f;
        float bodyW = mainW - 56f;
        float rightW = 360f;
        float gap = 24f;
        // The left column gets what is left after padding and the right column. For example, a
        // mainW of 1000 gives a bodyW of 944 and a leftW of 944 - 360 - 24 = 560.
        float leftW = bodyW - rightW - gap;

        // LEFT: note + stepper + quick-split
        float y = bodyTop;
        // With a note, the first divider sits 36 below bodyTop, at 118. Without one, y jumps to an
        // absolute 174, so the step list starts lower.
        if (model.note != null && !model.note.isEmpty()) {
            c.text(c.fonts.body14, model.note, bodyX, y + 2f, FleetTokens.INK_3);
            y += 36f;
        } else {
            y = 174f;
        }
        c.hLine(bodyX, y, leftW, FleetTokens.LINE);

        List<OnboardingStep> steps = model.steps;
        if (steps != null) {
            for (int index = 0; index < steps.size(); index++) {
                // Each row returns its bottom edge, which becomes the top of the next row.
                y = drawStepRow(c, bodyX, y, leftW, steps.get(index));
            }
        }

        // Quick-split card (inside left column)
        drawQuickSplitCard(c, bodyX, y + 14f, leftW);

        // RIGHT: quick-open aside
        drawRightAside(c, bodyX + leftW + gap, bodyTop, rightW, model);
    }

    // ── helpers ──────────────────────────────────────────────────────────────

    /**
     * Step row: body text left of the action segment button.
     * Badge squares: done=green ✓, current=amber filled, pending=thin-bordered.
     */
    private static float drawStepRow(FleetCanvas c, float x, float y, float w, OnboardingStep s) {
        // Row height comes from the detail's character count, while drawWrappedDetail decides
        // wrapping by measured width.
        boolean twoLine = s.detail != null && s.detail.length() > 64;
        float h = twoLine ? 86f : 71f;

        if (s.current) {
            c.fillRect(x, y, w, h, FleetTokens.AMBER_WASH);
            c.fillRect(x, y, 2f, h, FleetTokens.AMBER);
        }

        // Badge with explicit bordered / filled style.
        float bx = x + 4f;
        // Centres the 26-unit badge vertically; for h = 71 it sits 22.5 below the row top.
        float by = y + (h - 26f) * 0.5f;
        // A step that is both done and current shows the check badge, but it still gets the amber
        // wash above.
        if (s.done) {
            c.fillRect(bx, by, 26f, 26f, FleetTokens.OK_WASH);
            c.textBoxCenter(c.fonts.mono12, "✓", bx, by, 26f, 26f, FleetTokens.OK);
        } else if (s.current) {
            c.fillRect(bx, by, 26f, 26f, FleetTokens.AMBER);
            String num = s.index >= 1 && s.index <= STEP_NUMS.length
                ? STEP_NUMS[s.index - 1] : "1";
            c.textBoxCenter(c.fonts.mono12, num, bx, by, 26f, 26f, FleetTokens.AMBER_INK);
        } else {
            // Pending steps with WARN tone take the warn colour for both the border and the
            // number.
            Color bCol = (s.tone == FleetTone.WARN) ? FleetTokens.WARN : FleetTokens.LINE_STRONG;
            Color fCol = (s.tone == FleetTone.WARN) ? FleetTokens.WARN : FleetTokens.INK_3;
            c.strokeRect(bx, by, 26f, 26f, 1f, bCol);
            String num = s.index >= 1 && s.index <= STEP_NUMS.length
                ? STEP_NUMS[s.index - 1] : "1";
            c.textBoxCenter(c.fonts.mono12, num, bx, by, 26f, 26f, fCol);
        }

        // Title + detail
        c.text(c.fonts.stepTitle, s.title, x + 48f, y + 14f, FleetTokens.INK);
        // The clip width leaves 190 on the right for the action button.
        drawWrappedDetail(c, s.detail, x + 48f, y + 38f, w - 190f);

        // Action segment button
        if (s.actionLabel != null && !s.actionLabel.isEmpty()) {
            // Button style is 1 for the current step, 2 for a done step and 0 otherwise.
            int style = s.current ? 1 : (s.done ? 2 : 0);
            float bw = FleetWidgets.buttonWidth(c, null, s.actionLabel, style);
            float bh = 28f;
            float bY = y + (h - bh) * 0.5f;
            // The button is right-aligned 8 inside the row and vertically centred on the 28
            // height.
            float bX = x + w - 8f - bw;
            FleetWidgets.button(c, bX, bY, null, s.actionLabel, style,
                48, s.action.name());
            // Also add a whole-row hit target
            c.hit(x, y, w, h,
                48, s.action.name(), 0);
        }

        c.hLine(x, y + h - 1f, w, FleetTokens.LINE_SOFT);
        // The bottom divider is drawn inside the row's own height, so consecutive rows do not
        // overlap.
        return y + h;
    }

    private static void drawWrappedDetail(FleetCanvas c, String detail, float x, float y, float clipW) {
        if (detail == null || detail.isEmpty()) return;
        // Text that fits within clipW is drawn as one line, with no splitting.
        if (c.text.width(c.fonts.bodyRegular, detail) <= clipW) {
            c.text(c.fonts.bodyRegular, detail, x, y, FleetTokens.INK_3);
            return;
        }
        int split = detail.lastIndexOf(' ', Math.min(detail.length() - 1, 78));
        // With no space found (-1), or only a leading space at 0, the whole string is drawn
        // unwrapped.
        if (split <= 0) { c.text(c.fonts.bodyRegular, detail, x, y, FleetTokens.INK_3); return; }
        c.text(c.fonts.bodyRegular, detail.substring(0, split), x, y, FleetTokens.INK_3);
        c.text(c.fonts.bodyRegular, detail.substring(split + 1), x, y + 20f, FleetTokens.INK_3);
    }

    /** Quick-split card — 3 proposal segment buttons + explanation prose. */
    private static void drawQuickSplitCard(FleetCanvas c, float x, float y, float w) {
        c.hLine(x, y, w, FleetTokens.LINE);
        y += 12f;
        c.text(c.fonts.labelUpper, "CHIA NHANH 36 ACC", x, y, FleetTokens.INK_3);
        y += 24f;

        float cx = x;
        // The value returned by button is added to cx along with an 8 gap, so each proposal starts
        // after the previous one.
        cx += FleetWidgets.button(c, cx, y, "target", "12 pool Up Yên · 3 người", 1, 63, "UP_YEN_3") + 8f;
        cx += FleetWidgets.button(c, cx, y, "target", "18 cặp Up Yên · 2 người", 0, 63, "UP_YEN_2") + 8f;
        FleetWidgets.button(c, cx, y, "target", "6 pool Up Đồ · 6 người", 0, 63, "UP_DO_6");
        y += 38f;
        c.text(c.fonts.smallRegular, "Đội trưởng lấy acc cấp cao nhất, Quạt lấy theo phái. Xem trước ở Đội hình rồi mới lưu.", x, y, FleetTokens.INK_3);
    }

    /**
     * Right aside: quick-open account rows (defaults, overridden by
     * "id|name|meta" lines of the config text) and the config note.
     */
    private static void drawRightAside(FleetCanvas c, float x, float y, float w, OnboardingModel model) {
        c.hLine(x, y, w, FleetTokens.LINE);
        y += 12f;

        String[] rows = model.configText != null ? model.configText.split("\n") : new String[0];
        c.text(c.fonts.labelUpper, "VÀO GAME NGAY, KHÔNG CẦN POOL", x, y, FleetTokens.INK_3);
        y += 22f;
        c.hLine(x, y, w, FleetTokens.LINE);

        for (int i = 0; i < QUICK_IDS.length; i++) {
            String qId = QUICK_IDS[i], qName = QUICK_NAMES[i], qMeta = QUICK_META[i];
            // Row i reads rows[i + 1]. A line with fewer than three pipe fields keeps the
            // defaults, and fields past the third are ignored, so "a|b|c|d" gives id a, name b and
            // meta c.
            if (i + 1 < rows.length) {
                String[] cols = rows[i + 1].split("\\|");
                if (cols.length >= 3) { qId = cols[0]; qName = cols[1]; qMeta = cols[2]; }
            }
            float rowH = 46f;
            FleetWidgets.avatar(c, x + 4f, y + 7f, 32f, qId, qName, false, FleetTone.IDLE);
            c.text(c.fonts.bodySemiBold, qName, x + 50f, y + 6f, FleetTokens.INK);
            c.text(c.fonts.smallRegular, qMeta, x + 50f, y + 25f, FleetTokens.INK_3);
            { float bw = FleetWidgets.buttonWidth(c, "eye", "Mở màn", 0);
              // Right-aligned 4 in from the edge, the button is passed the row's id, which may
              // come from configText.
              FleetWidgets.button(c, x + w - 4f - bw, y + 9f, "eye", "Mở màn", 0,
                  60, qId); }
            c.hLine(x, y + rowH - 1f, w, FleetTokens.LINE_SOFT);
            y += rowH;
        }

        y += 8f;
        FleetWidgets.button(c, x, y, null, "Cả 36 acc ở Đăng nhập & liên kết", 2,
            3, null);
        y += 40f;

        // The note box is a fixed 76 high, enough for drawNoteLines' three lines at offsets 10, 30
        // and 50.
        if (model.configDetail != null && !model.configDetail.isEmpty()) {
            float noteH = 76f;
            c.fillRect(x, y, w, noteH, FleetTokens.INFO_WASH);
            c.fillRect(x, y, 3f, noteH, FleetTokens.INFO);
            drawNoteLines(c, model.configDetail, x + 14f, y + 10f);
        }
    }

    private static void drawNoteLines(FleetCanvas c, String text, float x, float y) {
        // Searches forward for the first space at or after index 48, so the first line runs to at
        // least 48 characters when such a space exists. Text is split into at most three lines,
        // and the third is drawn whole however long it is.
        int s1 = text.indexOf(' ', Math.min(text.length() - 1, 48));
        if (s1 <= 0) { c.text(c.fonts.bodyRegular, text, x, y, FleetTokens.INK); return; }
        c.text(c.fonts.bodyRegular, text.substring(0, s1), x, y, FleetTokens.INK);
        String rem = text.substring(s1 + 1);
        int s2 = rem.indexOf(' ', Math.min(rem.length() - 1, 48));
        // If no further space is found, the whole remainder goes on the second line.
        if (s2 <= 0) { c.text(c.fonts.bodyRegular, rem, x, y + 20f, FleetTokens.INK); return; }
        c.text(c.fonts.bodyRegular, rem.substring(0, s2), x, y + 20f, FleetTokens.INK);
        c.text(c.fonts.bodyRegular, rem.substring(s2 + 1), x, y + 40f, FleetTokens.INK);
    }
}
