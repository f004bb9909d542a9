package xyz.torravia.multi.ui.fleet.screens.accounts;

import com.badlogic.gdx.graphics.Color;

import java.util.List;

import xyz.torravia.multi.ui.fleet.model.AccountsModel;
import xyz.torravia.multi.ui.fleet.model.FleetTone;
import xyz.torravia.multi.ui.fleet.model.PoolLoginRow;
import xyz.torravia.multi.ui.fleet.style.FleetTokens;
import xyz.torravia.multi.ui.fleet.widgets.FleetCanvas;
import xyz.torravia.multi.ui.fleet.widgets.FleetWidgets;

/** Aside của Accounts: tài khoản web, các pool đăng nhập (hoặc hộp ghi chú slot khi
 *  chưa có account/pool) và thông tin thiết bị này. Toạ độ y hướng xuống. */
public final class AccountsAsideRenderer {
    private AccountsAsideRenderer() {}

    public static void render(FleetCanvas c, AccountsModel model, float x, float y, float w) {
        // A null model draws nothing, not even the headers or buttons.
        if (model == null) {
            return;
        }

        // Tài khoản web.
        c.hLine(x, y, w, FleetTokens.LINE);
        y += 13;
        c.text(c.fonts.labelUpper, "TÀI KHOẢN WEB", x, y, FleetTokens.INK_3);
        y += 22;
        // Each optional line adds 28px only when its text is present, so blank fields leave no
        // gap.
        if (model.webAccountText != null && !model.webAccountText.isEmpty()) {
            c.text(c.fonts.bodySemiBold, model.webAccountText, x, y, FleetTokens.INK);
            y += 28;
        }
        List<String> webLines = model.webLines;
        if (webLines != null) {
            for (int i = 0; i < webLines.size(); i++) {
                c.text(c.fonts.bodyRegular, webLines.get(i), x, y, FleetTokens.INK_2);
                y += 28;
            }
        }
        FleetWidgets.button(c, x, y, null, "Mở trang Slot trên web", 0, 34, null);
        y += 44;

        // Pool đăng nhập (khi có account và pool), ngược lại hộp ghi chú slot.
        boolean hasAccounts = model.accounts != null && !model.accounts.isEmpty();
        boolean hasPools = model.pools != null && !model.pools.isEmpty();
        // Pools are listed only when both lists are non-empty; a null or empty account list shows
        // the slot note even if pools exist.
        if (hasAccounts && hasPools) {
            y = drawPoolsCard(c, x, y, w, model.pools);
        } else {
            y = drawSlotNoteCard(c, x, y, w);
        }

        // Thiết bị này.
        c.hLine(x, y, w, FleetTokens.LINE);
        y += 13;
        c.text(c.fonts.labelUpper, "THIẾT BỊ NÀY", x, y, FleetTokens.INK_3);
        y += 22;
        if (model.deviceText != null && !model.deviceText.isEmpty()) {
            drawDeviceLine(c, x, y, model.deviceText);
            y += 28;
        }
        if (model.lastLinkText != null && !model.lastLinkText.isEmpty()) {
            c.text(c.fonts.bodyRegular, model.lastLinkText, x, y, FleetTokens.INK_2);
            y += 28;
        }
        FleetWidgets.button(c, x, y, null, "Xem lịch sử liên kết", 0, 53, null);
    }

    /** Vẽ các dòng pool đăng nhập + ghi chú. Trả về y sau khối. */
    private static float drawPoolsCard(FleetCanvas c, float x, float y, float w, List<PoolLoginRow> pools) {
        c.hLine(x, y, w, FleetTokens.LINE);
        y += 13;
        c.text(c.fonts.labelUpper, "THEO POOL", x, y, FleetTokens.INK_3);
        y += 22;
        c.hLine(x, y, w, FleetTokens.LINE);
        for (int i = 0; i < pools.size(); i++) {
            PoolLoginRow pr = pools.get(i);
            float rowH = 36;
            c.textVCenter(c.fonts.umdName, pr.poolId, x + 4, y, rowH, FleetTokens.INK);
            float dotX = x + 62;
            // The dots are 12px tall, so y + 12 centres them in the 36px row.
            float dotY = y + 12;
            drawPoolDots(c, dotX, dotY, pr.dots);
            Color stCol = pr.noteTone == FleetTone.DANGER ? FleetTokens.BAD
                    : pr.noteTone == FleetTone.WARN ? FleetTokens.WARN : FleetTokens.INK;
            float stW = c.text.width(c.fonts.smallRegular, pr.stateText);
            // The state text is right-aligned with a 4px inset by subtracting its measured width
            // from the right edge.
            c.textVCenter(c.fonts.smallRegular, pr.stateText, x + w - 4 - stW, y, rowH, stCol);
            if (pr.action != null) {
                // Rows with a null action still draw but get no hit region, so they cannot be
                // tapped.
                c.hit2(x, y, w, rowH, 72, pr.action.name(), pr.poolId, 0);
            }
            // The separator is drawn 1px above the row bottom so it stays inside the row's 36px
            // height.
            c.hLine(x, y + rowH - 1, w, FleetTokens.LINE_SOFT);
            y += rowH;
        }
        y += 8;
        String note = "Sĩ số theo đúng pool: 3/3 với Up Yên, 6/6 với Up Đồ, 1/1";
        c.text(c.fonts.smallRegular, note, x, y, FleetTokens.INK_3);
        c.text(c.fonts.smallRegular, "với acc đi lẻ.", x, y + 18, FleetTokens.INK_3);
        // The note is two 18px lines; the return leaves room below them for the next divider.
        return y + 52;
    }

    /** Vẽ một chấm cho mỗi tone trong dots, màu theo tone; dots null thì không vẽ gì. */
    static void drawPoolDots(FleetCanvas c, float x, float y, List<FleetTone> dots) {
        if (dots == null) {
            return;
        }
        for (int i = 0; i < dots.size(); i++) {
            // Each dot is 6px wide on a 9px step, leaving a 3px gap; a null tone still draws a dot
            // in whatever colour toneColor gives it.
            c.fillRect(x + i * 9, y, 6, 12, FleetTokens.toneColor(dots.get(i)));
        }
    }

    /** Hộp ghi chú slot, giải thích pool là gì. Trả về y sau khối. */
    private static float drawSlotNoteCard(FleetCanvas c, float x, float y, float w) {
        float noteH = 84;
        c.fillRect(x, y, w, noteH, FleetTokens.INFO_WASH);
        c.fillRect(x, y, 3, noteH, FleetTokens.INFO);
        c.text(c.fonts.bodyRegular, "Slot (trên web) cho acc quyền vượt giới hạn 18", x + 14, y + 8, FleetTokens.INK);
        c.text(c.fonts.bodyRegular, "acc mỗi IP. Pool (trên máy này) chỉ là nhóm 6", x + 14, y + 26, FleetTokens.INK);
        c.text(c.fonts.bodyRegular, "acc để quản lý. Acc cần có slot mới treo chung", x + 14, y + 44, FleetTokens.INK);
        c.text(c.fonts.bodyRegular, "được trong pool.", x + 14, y + 62, FleetTokens.INK);
        // The returned y adds a 16px gap below the 84px box, which holds four 18px lines starting
        // 8px down.
        return y + noteH + 16;
    }

    private static void drawDeviceLine(FleetCanvas c, float x, float y, String devText) {
        // "SM-S926N · Android 15" — phần trước dấu · vẽ đậm; không có · thì cả
        // dòng dùng chữ thường.
        int dot = devText.indexOf(" · ");
        // Requires dot > 0, not >= 0: a text that starts with " · " has an empty head, so it is
        // drawn whole in regular weight instead of with an empty bold part.
        if (dot > 0) {
            String head = devText.substring(0, dot);
            // The tail keeps the " · " separator, so it starts right where the bold head ends and
            // needs no extra gap.
            String tail = devText.substring(dot);
            c.text(c.fonts.bodySemiBold, head, x, y, FleetTokens.INK);
            // The tail's x is measured with the bold font because the head is drawn bold;
            // measuring with the regular font would overlap the two parts.
            c.text(c.fonts.bodyRegular, tail, x + c.text.width(c.fonts.bodySemiBold, head), y, FleetTokens.INK_2);
        } else {
            c.text(c.fonts.bodyRegular, devText, x, y, FleetTokens.INK_2);
        }
    }
}
