/*
 * Draws the rescue screen onto a FleetCanvas from a RescueModel: a header with a right-aligned
 * reconnect-all button, a scrollable stream of incident rows split into two tier sections plus an
 * info note, and a fixed right column. render is the only entry point. It computes the column
 * geometry, then threads a running y coordinate through drawTierSection and drawIncidentRow, each
 * of which returns the y just below what it drew. Row buttons register kind 71 with the row's
 * alertId, and the header button registers kind 73. The scroll region opened around the stream is
 * closed before the right column is drawn.
 */
package xyz.torravia.multi.ui.fleet.screens.rescue;

import java.util.List;

import xyz.torravia.multi.ui.fleet.model.FleetTone;
import xyz.torravia.multi.ui.fleet.model.IncidentRow;
import xyz.torravia.multi.ui.fleet.model.QuietRow;
import xyz.torravia.multi.ui.fleet.model.RescueModel;
import xyz.torravia.multi.ui.fleet.shell.HeaderRenderer;
import xyz.torravia.multi.ui.fleet.style.FleetTokens;
import xyz.torravia.multi.ui.fleet.widgets.FleetCanvas;
import xyz.torravia.multi.ui.fleet.widgets.FleetWidgets;

/**
 * Cứu / Sự cố — stream chính là hàng sự cố, mỗi hàng có nút hành động mở đúng acc;
 * cột phải là phần TỰ XỬ LÝ + điều kiện vào mục cứu.
 *
 * Hành động: "Kết nối lại mọi acc lỗi" → kind 73, detail "RECONNECT_ALL_FAILED";
 * nút của hàng sự cố → kind 71, detail là alertId của hàng.
 */
public final class RescueScreen {
    private RescueScreen() {}

    public static void render(FleetCanvas c, RescueModel model) {
        // A null model draws nothing at all, not even the header.
        if (model == null) return;

        // Every x position on this screen is offset past the width the sidebar occupies.
        float sx = c.sidebarOccupiedWidth();
        String meta = (model.meta != null && !model.meta.isEmpty())
                ? model.meta : "Chỉ sự cố cần người can thiệp";
        // Tiêu đề tĩnh bên trái + nút tác vụ riêng ở lề phải.
        HeaderRenderer.drawHeaderLeft(c, sx, null, 0, null, "Cứu", null, null, false, meta);
        // "Kết nối lại mọi acc lỗi" — lấy chiều rộng theo nội dung, canh theo lề phải.
        {
            // The button's right edge sits 28px in from the canvas edge, matching the stream
            // gutter.
            float rx = c.width() - 28f;
            float rw = xyz.torravia.multi.ui.fleet.widgets.FleetWidgets
                    .buttonWidth(c, "refresh", "Kết nối lại mọi acc lỗi", 1);
            // Passing rx - rw as x makes the content-sized button end exactly at rx.
            xyz.torravia.multi.ui.fleet.widgets.FleetWidgets.button(
                    c, rx - rw, 16f, "refresh", "Kết nối lại mọi acc lỗi", 1,
                    73, "RECONNECT_ALL_FAILED");
        }

        float gutter = 28f;
        float sideW = 340f;
        float streamY = 82f;
        float streamX = sx + gutter;
        // The stream takes whatever the two gutters, the 340px side column and its 20px gap leave.
        // For example, with width 1600 and sx 240, streamW = 1600 - 240 - 56 - 340 - 20 = 944,
        // sideX = 1232, and the side column ends at 1572, one gutter from the right edge.
        float streamW = c.width() - sx - gutter * 2f - sideW - 20f;
        float sideX = streamX + streamW + 20f;

        // Vùng cuộn cho stream sự cố; cột "Tự xử lý" vẽ ngoài vùng cuộn.
        c.beginScrollRegion(streamX, streamY, streamW,
                c.height() - streamY - 22f);
        float ty = streamY;
        // Both calls receive the full row list and filter it themselves, so each row lands in
        // exactly one section, in list order.
        ty = drawTierSection(c, streamX, ty, streamW, model.rows, true); // tầng 3 trở lên
        ty += 22f;
        ty = drawTierSection(c, streamX, ty, streamW, model.rows, false); // dưới tầng 3
        ty += 22f;
        drawSoloInfoNote(c, streamX, ty, streamW);
        // The scroll region must be closed here so that drawRightAside below draws at fixed
        // positions outside it.
        c.endScrollRegion();

        drawRightAside(c, sideX, streamY, sideW, model.quiet);
    }

    /**
     * Draws a 32px section header, then every row whose tier matches the section, or a 44px
     * placeholder when none match, and returns the y after the last element.
     */
    private static float drawTierSection(FleetCanvas c, float x, float y, float w,
                                         List<IncidentRow> rows, boolean tier3) {
        // Section header cao 32px.
        String title = tier3 ? "Chặn cứng" : "Cần chú ý";
        String sub = tier3
                ? "Acc đứng yên cho tới khi có người mở phiên cứu"
                : "Chưa chặn, nhưng sẽ chặn nếu để nguyên";
        c.text(c.fonts.secTitle, title, x, y, FleetTokens.INK);
        // The subtitle starts 12px after the measured title width, so it follows titles of any
        // length.
        float tw = c.text.width(c.fonts.secTitle, title);
        c.text(c.fonts.bodyRegular, sub, x + tw + 12f, y + 2f, FleetTokens.INK_3);
        y += 32f;
        c.hLine(x, y, w, FleetTokens.LINE);

        int shown = 0;
        if (rows != null) {
            for (int i = 0; i < rows.size(); i++) {
                IncidentRow inc = rows.get(i);
                // Rows with tier 3 or higher go to the blocking section and all lower tiers go to
                // the other. For example, tier 2 fails the test and is skipped while tier3 is
                // true.
                boolean rowBlocking = inc.tier >= 3;
                if (rowBlocking != tier3) continue;
                // Hàng đầu tầng chặn cứng được tô nền BAD_WASH.
                boolean rowHover = tier3 && shown == 0;
                y = drawIncidentRow(c, x, y, w, inc, rowHover);
                shown++;
            }
        }
        // The divider sits at y + 43, so it takes the last pixel of the 44px placeholder, just as
        // row dividers do.
        if (shown == 0) {
            c.textVCenter(c.fonts.bodyRegular, "Không có sự cố trong nhóm này.",
                    x + 4f, y, 44f, FleetTokens.INK_3);
            c.hLine(x, y + 43f, w, FleetTokens.LINE_SOFT);
            y += 44f;
        }
        return y;
    }

    /**
     * Rows are a fixed 64px tall whatever the detail length, which is why detail wraps to at most
     * two lines.
     */
    private static float drawIncidentRow(FleetCanvas c, float x, float y, float w,
                                         IncidentRow inc, boolean rowHover) {
        float rh = 64f;
        // The flagged row's BAD_WASH takes precedence, so pointer hover adds no ROW_HOVER fill on
        // it.
        if (rowHover) {
            c.fillRect(x, y, w, rh, FleetTokens.BAD_WASH);
        } else if (c.isHovered(x, y, w, rh)) {
            c.fillRect(x, y, w, rh, FleetTokens.ROW_HOVER);
        }

        // Col 1: chip tầng.
        String chipLabel = "TẦNG " + inc.tier;
        // Any tier below 3, including 0 and 1, gets WARN.
        FleetTone chipTone = inc.tier >= 3 ? FleetTone.DANGER : FleetTone.WARN;
        FleetWidgets.chip(c, x + 4f, y + 22f, chipLabel, chipTone, false);

        // Col 2: avatar + info (title / detail).
        float av = 32f;
        // The substring test is case-sensitive and can match anywhere in the title.
        boolean lead = inc.title != null && inc.title.contains("Lead");
        // Below tier 3 the avatar is OK. At tier 3 or above it is WARN when the detail mentions
        // "hộp thoại", and otherwise it takes the row's own tone.
        FleetTone avTone = inc.tier < 3 ? FleetTone.OK
                : (inc.detail != null && inc.detail.contains("hộp thoại")) ? FleetTone.WARN : inc.tone;
        FleetWidgets.avatar(c, x + 110f, y + 16f, av, inc.alertId, inc.title, lead, avTone);

        // Info text starts after the 32px avatar plus a 14px gap.
        float infoX = x + 110f + 46f;
        // Cột nút chiếm 260px sát cạnh phải, cột thời gian 84px ngay trước đó;
        // detail được wrap trong khe còn lại giữa info và cột thời gian.
        float btnRight = x + w - 4f;
        float priBtnW = 260f;
        float priBtnX = btnRight - priBtnW;
        // For example, with x 268 and w 944: btnRight = 1208, priBtnX = 948, secStart = 850, infoX
        // = 424, so wrapW = 426. The 260px button column is reserved in full even though the
        // actual buttons are sized by their content.
        float secStart = priBtnX - 84f - 14f;
        // On narrow rows the wrap width never drops below 140px, even when the computed gap is
        // smaller.
        float wrapW = Math.max(140f, secStart - infoX);
        c.text(c.fonts.bodySemiBold, inc.title, infoX, y + 6f, FleetTokens.INK);
        drawWrappedDetail(c, inc.detail, infoX, y + 25f, wrapW);

        // Col 3: thời gian.
        float col3X = priBtnX - 84f;
        // The time column starts 84px left of the reserved button column and is vertically centred
        // in the row.
        c.textVCenter(c.fonts.mono11, inc.timeText, col3X, y, rh, FleetTokens.INK_3);

        // Col 4: nút hành động xếp từ phải sang trái, bám cạnh phải.
        float rx = btnRight;
        boolean hasPri = inc.primaryActionLabel != null && !inc.primaryActionLabel.isEmpty();
        boolean hasSec = inc.secondaryActionLabel != null && !inc.secondaryActionLabel.isEmpty();
        if (hasPri) {
            String priIcon = (inc.primaryActionLabel.contains("60 FPS")
                    || inc.primaryActionLabel.contains("Cầm lái")) ? "monitor" : null;
            int priVar = rowHover ? 1 : 0;
            float priW = xyz.torravia.multi.ui.fleet.widgets.FleetWidgets
                    .buttonWidth(c, priIcon, inc.primaryActionLabel, priVar); // rộng theo nội dung
            float pbx = rx - priW;
            FleetWidgets.button(c, pbx, y + 18f, priIcon, inc.primaryActionLabel, priVar,
                    71, inc.alertId);
            // A second hit area covers the same rectangle with the same kind and alertId; its last
            // argument is 1 here and 0 for the secondary button.
            c.hit(pbx, y + 18f, priW, 28f, 71, inc.alertId, 1);
            // Moving rx left by the button width plus 6px places the secondary button to the left
            // of the primary.
            rx = pbx - 6f;
        }
        // Without a primary button, rx is still btnRight, so the secondary button anchors at the
        // right edge.
        if (hasSec) {
            int secVar = 2;
            float secW = xyz.torravia.multi.ui.fleet.widgets.FleetWidgets
                    .buttonWidth(c, null, inc.secondaryActionLabel, secVar);
            float sbx = rx - secW;
            FleetWidgets.button(c, sbx, y + 18f, null, inc.secondaryActionLabel, secVar,
                    71, inc.alertId);
            c.hit(sbx, y + 18f, secW, 28f, 71, inc.alertId, 0);
        }
        c.hLine(x, y + rh - 1f, w, FleetTokens.LINE_SOFT);
        return y + rh;
    }

    /**
     * Text that fits is drawn on one line, 3px lower than the first line of the two-line layout.
     */
    private static void drawWrappedDetail(FleetCanvas c, String detail, float x, float y, float maxW) {
        if (detail == null || detail.isEmpty()) return;
        if (c.text.width(c.fonts.smallRegular, detail) <= maxW) {
            c.text(c.fonts.smallRegular, detail, x, y + 3f, FleetTokens.INK_3);
            return;
        }
        // Wrap thủ công thành 2 dòng, cách nhau 17px.
        String[] words = detail.split(" ");
        StringBuilder line1 = new StringBuilder();
        // idx stays at words.length only if no break occurs, leaving line2 empty.
        int idx = words.length;
        for (int i = 0; i < words.length; i++) {
            String cand = line1.length() == 0 ? words[i] : line1 + " " + words[i];
            // The first word is always accepted even if it alone exceeds maxW, so line1 is
            // non-empty whenever there is text.
            if (line1.length() > 0 && c.text.width(c.fonts.smallRegular, cand) > maxW) {
                idx = i;
                break;
            }
            line1.setLength(0);
            line1.append(cand);
        }
        StringBuilder line2 = new StringBuilder();
        // Every word after the break goes onto line2 without measuring, so line2 is neither
        // wrapped again nor truncated.
        for (int i = idx; i < words.length; i++) {
            if (line2.length() > 0) line2.append(' ');
            line2.append(words[i]);
        }
        c.text(c.fonts.smallRegular, line1.toString(), x, y, FleetTokens.INK_3);
        c.text(c.fonts.smallRegular, line2.toString(), x, y + 17f, FleetTokens.INK_3);
    }

    private static void drawSoloInfoNote(FleetCanvas c, float x, float y, float w) {
        // A 40px INFO_WASH band with a 3px INFO accent bar on its left edge.
        c.fillRect(x, y, w, 40f, FleetTokens.INFO_WASH);
        c.fillRect(x, y, 3f, 40f, FleetTokens.INFO);
        c.textVCenter(c.fonts.bodySemiBold,
                "Mở phiên cứu được cả khi acc chưa nằm trong pool nào: app mở thẳng màn chính 60 FPS của đúng acc đó.",
                x + 14f, y, 40f, FleetTokens.INK);
    }

    /**
     * Stacks the self-handled list and the entry criteria at fixed offsets, outside the scroll
     * region, so a long quiet list is not scrolled.
     */
    private static void drawRightAside(FleetCanvas c, float x, float y, float w,
                                       List<QuietRow> quiet) {
        c.hLine(x, y, w, FleetTokens.LINE);
        y += 13f;
        c.text(c.fonts.labelUpper, "TỰ XỬ LÝ, KHÔNG BÁO", x, y, FleetTokens.INK_3);
        y += 24f;
        c.text(c.fonts.smallRegular, "Những việc Auto tự lo. Không vào mục Cứu, không bật dải",
                x, y, FleetTokens.INK_3);
        c.text(c.fonts.smallRegular, "đỏ ở Tổng quan, không phát âm báo.", x, y + 18f, FleetTokens.INK_3);
        y += 46f;
        c.hLine(x, y, w, FleetTokens.LINE);

        // A null list skips the rows but still draws the criteria section below.
        if (quiet != null) {
            for (int i = 0; i < quiet.size(); i++) {
                QuietRow q = quiet.get(i);
                float rh = 44f;
                c.text(c.fonts.bodyRegular, q.title, x + 4f, y + 4f, FleetTokens.INK);
                c.text(c.fonts.smallRegular, q.detail, x + 4f, y + 22f, FleetTokens.INK_3);
                // The count is right-aligned by its measured width, 4px in from the column edge.
                float cw = c.text.width(c.fonts.mono11, q.countText);
                c.textVCenter(c.fonts.mono11, q.countText, x + w - 4f - cw, y, rh, FleetTokens.INK_3);
                c.hLine(x, y + rh - 1f, w, FleetTokens.LINE_SOFT);
                y += rh;
            }
        }
        y += 16f;
        c.hLine(x, y, w, FleetTokens.LINE);
        y += 13f;
        c.text(c.fonts.labelUpper, "VÀO MỤC CỨU KHI", x, y, FleetTokens.INK_3);
        y += 22f;
        c.text(c.fonts.bodySemiBold, "Tầng 3:", x, y, FleetTokens.INK);
        // The label's width is measured so the rest of the first line continues inline right after
        // it, while the following lines restart at x.
        float t3w = c.text.width(c.fonts.bodySemiBold, "Tầng 3:");
        c.text(c.fonts.bodyRegular, " crash, chết lặp, kẹt hộp thoại, captcha,",
                x + t3w, y, FleetTokens.INK_2);
        c.text(c.fonts.bodyRegular, "không tới được map treo; mất kết nối sau 3 lần thử;",
                x, y + 20f, FleetTokens.INK_2);
        c.text(c.fonts.bodyRegular, "slot bị thu hồi.", x, y + 40f, FleetTokens.INK_2);
        y += 68f;
        c.text(c.fonts.bodySemiBold, "Tầng 2:", x, y, FleetTokens.INK);
        float t2w = c.text.width(c.fonts.bodySemiBold, "Tầng 2:");
        c.text(c.fonts.bodyRegular, " slot sắp hết hạn trong 15 phút; hành trang",
                x + t2w, y, FleetTokens.INK_2);
        c.text(c.fonts.bodyRegular, "còn ≤ 2 ô.", x, y + 20f, FleetTokens.INK_2);
        // The tier 2 block has two lines against three for tier 3, hence the 48px step here
        // against 68px above.
        y += 48f;
        c.text(c.fonts.smallRegular, "Số đỏ ở thanh bên chỉ đếm tầng 3.", x, y, FleetTokens.INK_3);
    }
}
