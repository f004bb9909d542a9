/*
 * Draws a centered modal over a full-screen backdrop for a multi-step account link flow, choosing
 * a waiting layout or a results layout from the session's step. render paints the frame, headline
 * and a three-cell stepper, then passes the running y coordinate to one of two body painters,
 * which keep advancing y as they stack rows. The class keeps no state: each call reads everything
 * from the LinkSessionModel and issues all drawing and tap regions through the FleetCanvas it is
 * given.
 */
package xyz.torravia.multi.ui.fleet.screens.accounts;

import com.badlogic.gdx.graphics.Color;

import java.util.List;

import xyz.torravia.multi.ui.fleet.model.LinkAccountRow;
import xyz.torravia.multi.ui.fleet.model.LinkSessionModel;
import xyz.torravia.multi.ui.fleet.style.FleetTokens;
import xyz.torravia.multi.ui.fleet.widgets.FleetCanvas;
import xyz.torravia.multi.ui.fleet.widgets.FleetWidgets;

/** Modal for the account link flow: wait and done steps. */
public final class LinkModalRenderer {

    /**
     * Only static methods exist, so instances are never needed.
     */
    private LinkModalRenderer() {}

    public static void render(FleetCanvas c, LinkSessionModel link) {
        float sw = c.width(), sh = c.height();
        // backdrop swallows taps behind the modal
        c.fillRect(0, 0, sw, sh, FleetTokens.BACKDROP);
        c.hit(0, 0, sw, sh, 0, null, 0);

        // Any step of 3 or more picks the done layout; lower values, including 0 or negatives,
        // show the wait layout. The done dialog is larger (720x610 against 680x440) to fit the
        // results table.
        boolean done = link.step >= 3;
        float mw = done ? 720 : 680, mh = done ? 610 : 440;
        // On a 1280x720 canvas the wait dialog lands at mx = (1280-680)/2 = 300, my = (720-440)/2
        // = 140; a canvas smaller than the dialog gives negative offsets.
        float mx = (sw - mw) * 0.5f, my = (sh - mh) * 0.5f;
        c.roundRect(mx, my, mw, mh, 8, FleetTokens.GROUND, FleetTokens.LINE_STRONG);

        // The 26 px padding on each side leaves a content width of 628 for the wait dialog and 668
        // for the done dialog.
        float pad = 26, x = mx + pad, y = my + pad, w = mw - pad * 2;
        c.text(c.fonts.dialogTitle, link.headline, x, y, FleetTokens.INK);
        y += 42;
        drawStepper3(c, x, y, w, done);
        y += 42;
        if (!done) drawWaitBody(c, link, x, y, w);
        else drawDoneBody(c, link, x, y, w);
    }

    /**
     * The width is split into three equal cells. Step one is always checked, step two is active
     * while waiting and checked once done, and step three becomes active when done but is never
     * checked.
     */
    private static void drawStepper3(FleetCanvas c, float x, float y, float w, boolean done) {
        float sw = w / 3f;
        drawStepCell(c, x, y, sw, "\u2713", "Mở trang trên web", true, false);
        drawStepCell(c, x + sw, y, sw, done ? "\u2713" : "2", "Chọn acc, gõ mã kiểm chứng",
                done, !done);
        drawStepCell(c, x + sw * 2, y, sw, "3", "Nhận vé và đăng nhập", false, done);
    }

    private static void drawStepCell(FleetCanvas c, float x, float y, float w, String num,
                                     String label, boolean stepDone, boolean stepOn) {
        // A checked step takes precedence over an active one, so a cell passed both flags draws in
        // the checked colors.
        Color barCol = stepDone ? FleetTokens.OK : stepOn ? FleetTokens.AMBER : FleetTokens.LINE;
        Color numCol = stepDone ? FleetTokens.OK : stepOn ? FleetTokens.AMBER : FleetTokens.INK_3;
        Color lblCol = stepDone ? FleetTokens.INK_2 : stepOn ? FleetTokens.INK : FleetTokens.INK_3;
        c.fillRect(x, y, w, 2, barCol);
        c.text(c.fonts.mono11, num, x, y + 10, numCol);
        c.text(c.fonts.smallMedium, label, x + 16, y + 9, lblCol);
    }

    /**
     * QR and instructions sit side by side, then the verification code, a status row, and a cancel
     * button, each placed below the last by advancing y.
     */
    private static void drawWaitBody(FleetCanvas c, LinkSessionModel link, float x, float y, float w) {
        float qr = 128;
        c.fillRect(x, y, qr, qr, FleetTokens.INK);
        // The QR image is inset 8 px inside the 128 px dark square, leaving a 112 px code.
        c.texture(c.qr.regionFor(link.url), x + 8, y + 8, qr - 16, qr - 16, FleetTokens.WHITE);
        float rx = x + qr + 24;
        c.text(c.fonts.bodyMedium, "Quét mã, hoặc mở ", rx, y + 8, FleetTokens.INK_3);
        // Each text run is measured so the next one starts exactly where it ends, making the
        // sentence read as one line with the URL in a bolder font.
        float p1 = c.text.width(c.fonts.bodyMedium, "Quét mã, hoặc mở ");
        c.text(c.fonts.bodySemiBold, link.url, rx + p1, y + 8, FleetTokens.INK);
        float p2 = c.text.width(c.fonts.bodySemiBold, link.url);
        c.text(c.fonts.bodyMedium, " và nhập mã:", rx + p1 + p2, y + 8, FleetTokens.INK_3);
        c.text(c.fonts.monoCode20, link.code, rx, y + 40, FleetTokens.INK);
        // button returns its drawn width, which positions the second button 8 px to its right.
        float bw = FleetWidgets.button(c, rx, y + 88, null, "Mở trên máy này",
                0, 45, null);
        FleetWidgets.button(c, rx + bw + 8, y + 88, null, "Chép link", 0, 46, null);

        y += qr + 20;
        c.text(c.fonts.labelUpper, "MÃ KIỂM CHỨNG", x, y, FleetTokens.INK_3);
        y += 22;
        // A null code is treated as empty, and at most eight characters are shown; any beyond that
        // are dropped.
        String code = link.verificationCode == null ? "" : link.verificationCode;
        int n = Math.min(8, code.length());
        if (n == 0) {
            c.text(c.fonts.bodyRegular, "Đang chờ mã kiểm chứng…", x, y + 22, FleetTokens.INK_3);
            y += 82;
        } else {
            float dw = 50, dgap = 6;
            // shrink boxes if the code doesn't fit beside the caption
            float totalDigits = n * dw + (n - 1) * dgap;
            float caption = 220;
            // Example with w = 628: the boxes may use 628 - 220 - 16 = 392 px. Eight boxes need
            // 8*50 + 7*6 = 442, so dw becomes (392 - 42)/8 = 43.75 and the row fills exactly 392.
            if (totalDigits > w - caption - 16) {
                dw = Math.min(dw, (w - caption - 16 - dgap * (n - 1)) / n);
                totalDigits = n * dw + (n - 1) * dgap;
            }
            for (int i = 0; i < n; i++) {
                float dx = x + i * (dw + dgap);
                c.fillRect(dx, y, dw, 62, FleetTokens.WELL);
                // amber underline
                c.fillRect(dx, y + 59, dw, 3, FleetTokens.AMBER);
                c.textBoxCenter(c.fonts.monoCode20, String.valueOf(code.charAt(i)), dx, y, dw, 62, FleetTokens.AMBER);
            }
            float cx = x + totalDigits + 16;
            c.text(c.fonts.bodyRegular, "Gõ mã này (" + n + " ký tự) trên web.", cx, y + 12, FleetTokens.INK_3);
            c.text(c.fonts.bodyRegular, "Không gửi mã cho ai; NSO không bao giờ hỏi mã.", cx, y + 32, FleetTokens.INK_3);
            y += 82;
        }
        c.hLine(x, y, w, FleetTokens.LINE);
        y += 14;
        c.fillRect(x, y + 5, 8, 8, FleetTokens.INFO);
        c.text(c.fonts.bodyMedium, link.statusText, x + 16, y, FleetTokens.INK);
        // The remaining-time text is right-aligned by measuring its width and subtracting it from
        // the content's right edge.
        float rw = c.text.width(c.fonts.mono12, link.remainingText);
        c.text(c.fonts.mono12, link.remainingText, x + w - rw, y + 1, FleetTokens.INK_3);
        y += 32;
        if (link.summaryText != null)
            c.textVCenter(c.fonts.smallRegular, link.summaryText, x, y, 28, FleetTokens.INK_3);
        float cw = FleetWidgets.buttonWidth(c, null, "Huỷ", 0);
        FleetWidgets.button(c, x + w - cw, y, null, "Huỷ", 0, 29, null);
    }

    private static void drawDoneBody(FleetCanvas c, LinkSessionModel link, float x, float y, float w) {
        if (link.progressText != null)
            c.text(c.fonts.bodyMedium, link.progressText, x, y, FleetTokens.INK_2);
        float rw = c.text.width(c.fonts.mono12, link.remainingText);
        c.text(c.fonts.mono12, link.remainingText, x + w - rw, y + 1, FleetTokens.INK_3);
        y += 24;
        c.fillRect(x, y, w, 4, FleetTokens.PRESS);
        // A negative progress shows a fixed 40 percent bar and values above 1 are capped at full;
        // for example 0.25 on w = 668 fills 167 px.
        float prog = link.progress >= 0 ? Math.min(1f, link.progress) : 0.4f;
        c.fillRect(x, y, w * prog, 4, FleetTokens.AMBER);
        y += 18;
        // results table
        c.hLine(x, y, w, FleetTokens.LINE);
        float headH = 30;
        // The column offsets 26, 280, 404 and 524 are repeated in the row loop below, so headers
        // and cells line up only while both use the same values.
        c.textVCenter(c.fonts.tableHead, "ACC", x + 26, y, headH, FleetTokens.INK_3);
        c.textVCenter(c.fonts.tableHead, "ĐĂNG NHẬP", x + 280, y, headH, FleetTokens.INK_3);
        c.textVCenter(c.fonts.tableHead, "SLOT", x + 404, y, headH, FleetTokens.INK_3);
        c.textVCenter(c.fonts.tableHead, "VÀO POOL", x + 524, y, headH, FleetTokens.INK_3);
        c.hLine(x, y + headH - 1, w, FleetTokens.LINE_SOFT);
        y += headH;
        List<LinkAccountRow> accounts = link.accounts;
        if (accounts != null) {
            // At most eight 36 px rows (288 px) are drawn, regardless of how many accounts the
            // list holds.
            for (int i = 0; i < accounts.size() && i < 8; i++) {
                LinkAccountRow a = accounts.get(i);
                float rh = 36;
                c.fillRect(x + 4, y + 14, 8, 8, FleetTokens.toneColor(a.tone));
                c.textVCenter(c.fonts.bodyRegular, a.name, x + 26, y, rh, FleetTokens.INK);
                c.textVCenter(c.fonts.bodyRegular, a.loginText, x + 280, y, rh, FleetTokens.INK_3);
                // Accounts without a slot show their slot text in the warning color.
                c.textVCenter(c.fonts.bodyRegular, a.slotText, x + 404, y, rh,
                        a.hasSlot ? FleetTokens.INK_3 : FleetTokens.WARN);
                c.textVCenter(c.fonts.bodyRegular, a.poolText, x + 524, y, rh, FleetTokens.INK_3);
                c.hLine(x, y + rh - 1, w, FleetTokens.LINE_SOFT);
                y += rh;
            }
        }
        y += 16;
        // radio choice backed by link.fillPools
        c.text(c.fonts.labelUpper, "XẾP ACC MỚI VÀO POOL", x, y, FleetTokens.INK_3);
        y += 22;
        // The two checkboxes act as a radio pair over fillPools: the first is checked when it is
        // true, the second when it is false, and each row's hit region passes 47 with argument 1
        // or 0 respectively.
        FleetWidgets.checkbox(c, x, y + 2, link.fillPools);
        c.text(c.fonts.bodyMedium, "Lấp chỗ trống theo thứ tự trên web (P4, P5, P6), acc chưa có slot để ở hàng chờ",
                x + 26, y, FleetTokens.INK);
        c.hit(x, y, w, 22, 47, null, 1);
        y += 26;
        FleetWidgets.checkbox(c, x, y + 2, !link.fillPools);
        c.text(c.fonts.bodyMedium, "Để tất cả ở hàng chờ, tôi tự xếp ở Đội hình & tài khoản",
                x + 26, y, FleetTokens.INK_3);
        c.hit(x, y, w, 22, 47, null, 0);
        y += 32;
        if (link.summaryText != null)
            c.textVCenter(c.fonts.smallRegular, link.summaryText, x, y, 28, FleetTokens.INK_3);
        // The primary button is right-aligned and the secondary one is placed 8 px to its left
        // using its measured width.
        float dw = FleetWidgets.buttonWidth(c, null, "Xong", 1);
        float dx = x + w - dw;
        FleetWidgets.button(c, dx, y, null, "Xong", 1, 30, "done");
        float bw = FleetWidgets.buttonWidth(c, null, "Chạy nền", 0);
        FleetWidgets.button(c, dx - 8 - bw, y, null, "Chạy nền", 0, 30, "bg");
    }
}
