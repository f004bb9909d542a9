/*
 * Draws the account login-and-linking screen onto a FleetCanvas from an AccountsModel: a header
 * row with two right-anchored buttons and KPIs, a main column, and a 340-wide side panel drawn by
 * AccountsAsideRenderer. The main column picks one of two layouts. When the model has accounts, it
 * stacks an issues list or OK banner, a filter toolbar with a search box, a scrolling account
 * table and a pagination footer. Otherwise it shows a labelled filter bar, then the issues list
 * and per-pool login queue inside one scroll region. Most section helpers take a top y and return
 * their bottom y, so the caller stacks sections with fixed gaps. Clicks are registered through
 * c.hit and c.hit2 with numeric codes plus an extra value such as an action name and id.
 */
package xyz.torravia.multi.ui.fleet.screens.accounts;

import com.badlogic.gdx.graphics.Color;

import java.util.List;

import xyz.torravia.multi.ui.fleet.model.AccountAction;
import xyz.torravia.multi.ui.fleet.model.AccountIssue;
import xyz.torravia.multi.ui.fleet.model.AccountLoginAction;
import xyz.torravia.multi.ui.fleet.model.AccountRow;
import xyz.torravia.multi.ui.fleet.model.AccountsModel;
import xyz.torravia.multi.ui.fleet.model.FleetTone;
import xyz.torravia.multi.ui.fleet.model.Kpi;
import xyz.torravia.multi.ui.fleet.model.LinkSessionModel;
import xyz.torravia.multi.ui.fleet.model.PoolLoginAction;
import xyz.torravia.multi.ui.fleet.model.PoolLoginRow;
import xyz.torravia.multi.ui.fleet.screens.overview.OverviewScreen;
import xyz.torravia.multi.ui.fleet.shell.HeaderRenderer;
import xyz.torravia.multi.ui.fleet.style.FleetTokens;
import xyz.torravia.multi.ui.fleet.widgets.FleetCanvas;
import xyz.torravia.multi.ui.fleet.widgets.FleetWidgets;

public final class AccountsScreen {
    /**
     * Holds only static drawing methods; the private constructor prevents instances.
     */
    private AccountsScreen() {}

    /**
     * Draws with an empty search string and an unfocused search box, like the two-argument
     * overload.
     */
    public static void render(FleetCanvas c, AccountsModel model, LinkSessionModel link) {
        render(c, model, "", false);
    }

    public static void render(FleetCanvas c, AccountsModel model) {
        render(c, model, "", false);
    }

    public static void render(FleetCanvas c, AccountsModel model, String searchText, boolean searchFocused) {
        // A null model draws nothing at all, including the header and the side panel.
        if (model == null) return;
        final float pad = 28f;
        final float mx = c.sidebarOccupiedWidth();
        // mx is the left edge of the area not covered by the sidebar and mw its width; every x
        // position below is measured from these.
        final float mw = c.width() - mx;

        // ---- Header: dòng 0: eyebrow + nút; KPI nằm dòng 1 ----
        HeaderRenderer.drawHeaderLeft(c, mx, null, 0, null, "Đăng nhập & liên kết", null, FleetTone.OK,
                false, model.meta);
        // nút neo phải
        float relinkW = FleetWidgets.buttonWidth(c, null, "Liên kết thêm acc", 1);
        // Header buttons are laid out right to left: the relink button ends pad from the right
        // edge, and the login-all button sits 12 px to its left. The KPIs then end 20 px left of
        // the login-all button, so all three never overlap.
        float relinkX = mx + mw - pad - relinkW;
        FleetWidgets.button(c, relinkX, 16f, null, "Liên kết thêm acc", 1, 28, null);
        float loginAllW = FleetWidgets.buttonWidth(c, null, "Đăng nhập tất cả", 0);
        float loginAllX = relinkX - 12f - loginAllW;
        FleetWidgets.button(c, loginAllX, 16f, null, "Đăng nhập tất cả", 0, 50, null);
        // KPI dòng 1 (tự neo mép phải trước khu nút)
        drawHeaderKpis(c, loginAllX - 20f, model.kpis);

        // ---- Body: 2 cột (main + panel phụ) ----
        final float bodyY = 82f;
        final float asideW = 340f;
        final float mainX = mx + pad;
        // Worked example: with mw = 1200, mainW = 1200 - 56 - 340 - 20 = 784, and the aside starts
        // 20 px after the main column at mx + 832.
        final float mainW = mw - pad * 2f - asideW - 20f;
        final float asideX = mainX + mainW + 20f;

        // A nonzero total count also counts as having accounts. A filter or search that empties
        // the current page therefore still shows the table with its no-match row instead of
        // switching to the legacy layout.
        boolean hasAccounts = (model.accounts != null && !model.accounts.isEmpty()) || model.accountCount > 0;
        float y = bodyY;
        if (hasAccounts) {
            // dải thông báo: lỗi tiếp nhận (cần xử lý) hoặc dòng "mọi việc đi êm" (chỉ khi không có lỗi)
            if (model.issues != null && !model.issues.isEmpty()) {
                y = drawIssuesSection(c, mainX, y, mainW, model.issues) + 14f;
            } else if (model.issuesOkText != null && !model.issuesOkText.isEmpty()) {
                y = drawOkBanner(c, mainX, y, mainW, model.issuesOkText) + 14f;
            }
            // toolbar: chip lọc + ô tìm
            y = drawAllFilterBar(c, mainX, y, mainW, model, searchText, searchFocused) + 14f;
            // The footer is 28 px tall and ends 22 px above the canvas bottom.
            float footerY = c.height() - 22f - 28f;
            // The table body gets the space between its 30 px header and the footer, less an 8 px
            // gap, but at least 88. Example: height 800 and y 200 give footerY 750 and 750 - 230 -
            // 8 = 512.
            float tableH = Math.max(88f, footerY - (y + 30f) - 8f); // -30f header bảng
            drawAccountsTable(c, mainX, y, mainW, tableH, model.accounts);
            drawPaginationFooter(c, mainX, footerY, mainW, model);
        } else {
            y = drawLegacyFilterBar(c, mainX, y, model) + 20f;
            // Both legacy sections share this scroll region, sized to the remaining height; it
            // must be closed by endScrollRegion after the last section.
            c.beginScrollRegion(mainX, y, mainW, c.height() - y - 22f);
            y = drawIssuesSection(c, mainX, y, mainW, model.issues) + 20f;
            drawPoolQueueSection(c, mainX, y, mainW, model.pools);
            c.endScrollRegion();
        }

        // The side panel is drawn last and at bodyY in both layouts, so it does not follow the
        // main column's y.
        AccountsAsideRenderer.render(c, model, asideX, bodyY, asideW);
    }

    // KPI canh phải: nhãn nhỏ + số lớn, hàng trên; neo phải tại rightEdgeX.
    private static void drawHeaderKpis(FleetCanvas c, float rightEdgeX, List<Kpi> kpis) {
        if (kpis == null || kpis.isEmpty()) return;
        float cx = rightEdgeX;
        // Walking the list backwards makes the last KPI end at rightEdgeX and places each earlier
        // one further left. Each column is as wide as the wider of its label and value, with 20 px
        // between columns.
        for (int i = kpis.size() - 1; i >= 0; i--) {
            Kpi k = kpis.get(i);
            String lbl = k.label != null ? k.label.toUpperCase() : "";
            float lw = c.text.width(c.fonts.tableHead, lbl);
            float vw = c.text.width(c.fonts.monoKpi16, k.value);
            float w = Math.max(lw, vw);
            cx -= w;
            c.text(c.fonts.tableHead, lbl, cx, 12f, FleetTokens.INK_3);
            // The value turns to the bad colour only for a label containing that phrase and a
            // value other than "0".
            Color vc = (lbl.contains("CẦN XỬ LÝ") && !"0".equals(k.value)) ? FleetTokens.BAD : FleetTokens.INK;
            c.text(c.fonts.monoKpi16, k.value, cx, 28f, vc);
            cx -= 20f;
        }
    }

    // Dải thông báo khi không có lỗi tiếp nhận: icon check trên nền ok-wash + dòng chữ. Trả về đáy dải.
    private static float drawOkBanner(FleetCanvas c, float x, float y, float w, String text) {
        float h = 40f;
        c.fillRect(x, y, w, h, FleetTokens.OK_WASH);
        c.strokeRect(x, y, w, h, 1f, FleetTokens.LINE);
        c.icon("check", x + 12f, y + 12f, 16f, FleetTokens.OK);
        int dot = text.indexOf('.');                       // phần đậm: từ đầu tới hết dấu chấm đầu
        // The bold lead needs a dot with text after it. Text without a dot, or whose first dot is
        // its last character, is drawn entirely in the bold style. Example: "All set. Nothing
        // queued" gives lead "All set." and rest " Nothing queued".
        if (dot >= 0 && dot + 1 < text.length()) {
            String lead = text.substring(0, dot + 1), rest = text.substring(dot + 1);
            c.textVCenter(c.fonts.bodySemiBold, lead, x + 38f, y, h, FleetTokens.OK);
            float leadW = c.text.width(c.fonts.bodySemiBold, lead);
            c.textVCenter(c.fonts.bodyRegular, rest, x + 38f + leadW, y, h, FleetTokens.INK_3);
        } else {
            c.textVCenter(c.fonts.bodySemiBold, text, x + 38f, y, h, FleetTokens.OK);
        }
        return y + h;
    }

    // Toolbar danh sách acc: chip lọc (dùng lại drawJoinedFilters) + ô tìm kiếm neo phải. Trả về đáy phần.
    private static float drawAllFilterBar(FleetCanvas c, float x, float y, float w,
            AccountsModel model, String search, boolean searchFocused) {
        OverviewScreen.drawJoinedFilters(c, x, y + 2f, model.filters, 25);
        // The search box is 220 px wide and right-aligned to the toolbar; the filter chips start
        // at x and are not clipped against it.
        float sw = 220f, sx = x + w - sw;
        boolean hasText = search != null && !search.isEmpty();
        boolean hov = c.isHovered(sx, y, sw, 30f);
        Color b = searchFocused ? FleetTokens.AMBER : hov ? FleetTokens.BORDER_HOVER : FleetTokens.LINE_STRONG;
        c.roundRect(sx, y, sw, 30f, 4f, FleetTokens.WELL, b);
        c.icon("search", sx + 8f, y + 7f, 16f, searchFocused ? FleetTokens.AMBER : FleetTokens.INK_3);
        // A trailing "|" acts as a caret while focused; the placeholder appears only when the box
        // is empty and unfocused.
        String shown = hasText ? (searchFocused ? search + "|" : search)
                               : (searchFocused ? "|" : "Tìm tên acc hoặc nhân vật");
        c.textVCenter(c.fonts.bodyRegular, shown, sx + 30f, y, 30f,
                (hasText || searchFocused) ? FleetTokens.INK : FleetTokens.INK_3);
        // vùng gõ (click để focus)
        c.hit(sx, y, hasText ? sw - 26f : sw, 30f, 79, null, 0);
        if (hasText) {
            c.icon("x", sx + sw - 20f, y + 9f, 12f, c.isHovered(sx + sw - 26f, y, 26f, 30f) ? FleetTokens.INK : FleetTokens.INK_3);
            c.hit(sx + sw - 26f, y, 26f, 30f, 80, null, 0);
        }
        return y + 30f;
    }

    private static float drawAccountsTable(FleetCanvas c, float x, float y, float w, float h, List<AccountRow> rows) {
        // Pool and slot columns are fixed at 134 and 154. stateW is what remains after 566 px of
        // fixed space, with a floor of 160. It is split into the name column (260/460 of it) and
        // infoW, the width used to decide whether state text wraps. Example w = 784: stateW = 218,
        // nameW = round(123.2) = 123, infoW = 95.
        float poolW = 134, slotW = 154, stateW = Math.max(160f, w - 566f);
        float nameW = Math.round(stateW * (260f / (300f + 160f)));
        float infoW = stateW - nameW;
        float avatarX = x + 4f, nameX = x + 50f, poolX = nameX + nameW + 14f,
              slotX = poolX + poolW, stateX = slotX + slotW, rightX = x + w - 4f;
        c.hLine(x, y, w, FleetTokens.LINE);
        c.textVCenter(c.fonts.tableHead, "ACC · NHÂN VẬT", nameX, y, 30f, FleetTokens.INK_3);
        c.textVCenter(c.fonts.tableHead, "POOL", poolX, y, 30f, FleetTokens.INK_3);
        c.textVCenter(c.fonts.tableHead, "SLOT WEB", slotX, y, 30f, FleetTokens.INK_3);
        c.textVCenter(c.fonts.tableHead, "TRẠNG THÁI", stateX, y, 30f, FleetTokens.INK_3);
        c.hLine(x, y + 29f, w, FleetTokens.LINE_SOFT);
        y += 30f;
        // With no rows, only a single 44 px message row is drawn and no scroll region is opened.
        if (rows == null || rows.isEmpty()) {
            c.textVCenter(c.fonts.bodyRegular, "Không tìm thấy tài khoản khớp bộ lọc.", nameX, y, 44f, FleetTokens.INK_3);
            return y + 44f;
        }
        // Rows keep advancing y past h; the scroll region decides what is visible, and the
        // returned y is the bottom of the last row.
        c.beginScrollRegion(x, y, w, h);
        for (int i = 0; i < rows.size(); i++) {
            AccountRow r = rows.get(i);
            float rh = 44f;
            if (c.isHovered(x, y, w, rh)) c.fillRect(x, y, w, rh - 1f, FleetTokens.ROW_HOVER);
            // A pool text ending in either suffix sets the flag passed to the avatar.
            boolean lead = r.poolText != null && (r.poolText.endsWith("ĐTr") || r.poolText.endsWith("Đi lẻ"));
            FleetWidgets.avatar(c, avatarX, y + 6f, 32f, r.accountId, r.name, lead, r.stateTone);
            c.text(c.fonts.bodySemiBold, r.name, nameX, y + 5f, FleetTokens.INK);
            c.text(c.fonts.smallRegular, r.loginName + " · " + r.levelText, nameX, y + 23f, FleetTokens.INK_3);
            Color poolColor = "Hàng chờ".equals(r.poolText) ? FleetTokens.INK_3 : FleetTokens.INK;
            c.textVCenter(c.fonts.bodyRegular, r.poolText, poolX, y, rh, poolColor);
            c.textVCenter(c.fonts.smallRegular, r.slotText, slotX, y, rh, FleetTokens.INK_3);
            Color sc = FleetTokens.toneTextColor(r.stateTone);
            // State text wraps only when it contains " · " and is wider than infoW. The first line
            // keeps the dot but drops the following space, and the second starts after the
            // separator. Example "A · B": sep = 1, lines "A ·" and "B".
            int sep = r.stateText == null ? -1 : r.stateText.indexOf(" · ");
            if (sep >= 0 && c.text.width(c.fonts.smallRegular, r.stateText) > infoW) {
                c.text(c.fonts.smallRegular, r.stateText.substring(0, sep + 2), stateX, y + 6f, sc);
                c.text(c.fonts.smallRegular, r.stateText.substring(sep + 3), stateX, y + 23f, sc);
            } else c.textVCenter(c.fonts.smallRegular, r.stateText, stateX, y, rh, sc);
            float openW = FleetWidgets.buttonWidth(c, "eye", "Mở màn", 0);
            // Row buttons are right-aligned: "Mở màn" ends 4 px inside the right edge, and the
            // login action button sits 6 px to its left.
            float openX = rightX - openW;
            FleetWidgets.button(c, openX, y + 8f, "eye", "Mở màn", 0, 60, r.accountId);
            // Button style: LOGIN maps to kind 1, RELOGIN to 0, and any other action to 2.
            int kind = r.action == AccountLoginAction.LOGIN ? 1 : r.action == AccountLoginAction.RELOGIN ? 0 : 2;
            float actW = FleetWidgets.buttonWidth(c, null, r.actionLabel, kind);
            float actX = openX - 6f - actW;
            FleetWidgets.button(c, actX, y + 8f, null, r.actionLabel, kind,
                    r.action == AccountLoginAction.NONE ? 0 : 61, null);
            // Only rows with an action other than NONE get a click area, carrying the action name
            // and account id.
            if (r.action != AccountLoginAction.NONE)
                c.hit2(actX, y + 8f, actW, 28f, 61, r.action.name(), r.accountId, 0);
            c.hLine(x, y + rh - 1f, w, FleetTokens.LINE_SOFT);
            y += rh;
        }
        c.endScrollRegion();
        return y;
    }

    // Footer toolbar đếm/trang: "Hiện x/y acc …" + nút Trước/Sau neo phải.
    private static void drawPaginationFooter(FleetCanvas c, float x, float y, float w, AccountsModel model) {
        // The left count is rows on the current page, and the right number is the model's total
        // accountCount.
        int shownCount = model.accounts != null ? model.accounts.size() : 0;
        String info = "Hiện " + shownCount + " / " + model.accountCount + " acc · sắp theo pool, hàng chờ cuối";
        c.textVCenter(c.fonts.mono11, info, x, y, 28f, FleetTokens.INK_3);
        float nextW = FleetWidgets.buttonWidth(c, null, "Sau", 2);
        float nextX = x + w - nextW;
        FleetWidgets.button(c, nextX, y, null, "Sau", 2, 0, null);
        // Controls are placed right to left: next button, then page text 8 px left of it, then the
        // previous button 8 px further left.
        c.hit(nextX, y, nextW, 28f, 62, null, 1); // 1 = trang sau
        // Số trang ("x/y") đặt giữa nút Trước và nút Sau.
        String pageText = (model.pageText != null && !model.pageText.isEmpty()) ? model.pageText : "1/1";
        float pageW = c.text.width(c.fonts.mono12, pageText);
        float pageX = nextX - 8f - pageW;
        c.textVCenter(c.fonts.mono12, pageText, pageX, y, 28f, FleetTokens.INK);
        float prevW = FleetWidgets.buttonWidth(c, null, "Trước", 2);
        float prevX = pageX - 8f - prevW;
        // Dimming is visual only: the previous-page area is still registered below, with -1 as its
        // direction against +1 for next.
        Color prevFg = pageText.startsWith("1/") ? FleetTokens.INK_3 : FleetTokens.INK_2; // mờ khi ở trang đầu
        c.textBoxCenter(c.fonts.bodyMedium, "Trước", prevX, y, prevW, 28f, prevFg);
        c.hit(prevX, y, prevW, 28f, 62, null, -1);
    }

    private static final String LABEL_FILTER = "Lọc nhanh:";
    private static float drawLegacyFilterBar(FleetCanvas c, float x, float y, AccountsModel model) {
        c.textVCenter(c.fonts.bodyMedium, LABEL_FILTER, x, y, 26f, FleetTokens.INK_3);
        float lw = c.text.width(c.fonts.bodyMedium, LABEL_FILTER);
        // Chips start 10 px after the measured label width; the bar is 26 px tall.
        OverviewScreen.drawJoinedFilters(c, x + lw + 10f, y, model.filters, 25);
        return y + 26f;
    }

    /**
     * The title, subtitle and rule are drawn even when there are no issues. In that case y returns
     * just 30 px below the start.
     */
    private static float drawIssuesSection(FleetCanvas c, float x, float y, float w, List<AccountIssue> issues) {
        c.text(c.fonts.secTitle, "Cần xử lý", x, y, FleetTokens.INK);
        float tw = c.text.width(c.fonts.secTitle, "Cần xử lý");
        c.text(c.fonts.bodyRegular, "Mỗi acc một việc cụ thể, làm xong thì tự biến mất khỏi danh sách",
                x + tw + 12f, y + 2f, FleetTokens.INK_3);
        y += 30f;
        c.hLine(x, y, w, FleetTokens.LINE);
        if (issues == null || issues.isEmpty()) {
            return y;
        }
        for (int i = 0; i < issues.size(); i++) {
            AccountIssue it = issues.get(i);
            int nl = it.detail == null ? -1 : it.detail.indexOf('\n');
            // A newline in detail makes a taller 64 px row with the detail split over two lines;
            // otherwise the row is 52 px. Name and place text shift down 6 px to stay centred.
            float rh = nl >= 0 ? 64f : 52f;
            // The avatar is centred vertically: (64 - 32) / 2 = 16 px down on tall rows, 10 px on
            // short ones.
            FleetWidgets.avatar(c, x + 4f, y + (rh - 32f) * 0.5f, 32f, it.accountId, it.name, false, it.tone);
            c.text(c.fonts.bodySemiBold, it.name, x + 50f, y + (nl >= 0 ? 14f : 8f), FleetTokens.INK);
            c.text(c.fonts.smallRegular, it.whereText, x + 50f, y + (nl >= 0 ? 33f : 27f), FleetTokens.INK_3);
            c.text(c.fonts.bodyRegular, it.title, x + 200f, y + 8f, FleetTokens.INK);
            if (nl >= 0) {
                c.text(c.fonts.smallRegular, it.detail.substring(0, nl), x + 200f, y + 26f, FleetTokens.INK_3);
                c.text(c.fonts.smallRegular, it.detail.substring(nl + 1), x + 200f, y + 42f, FleetTokens.INK_3);
            } else {
                c.text(c.fonts.smallRegular, it.detail, x + 200f, y + 27f, FleetTokens.INK_3);
            }
            // Owner text appears only when set, at a fixed 245 px from the right edge.
            if (it.ownerText != null)
                c.textVCenter(c.fonts.smallRegular, it.ownerText, x + w - 245f, y, rh, FleetTokens.INK_3);
            float aw = FleetWidgets.buttonWidth(c, null, it.actionLabel, 0);
            float ax = x + w - 4f - aw;
            float ay = y + (rh - 28f) * 0.5f;
            FleetWidgets.button(c, ax, ay, null, it.actionLabel, 0, 0, null);
            // The button is drawn for every issue, but only issues whose action is not NONE become
            // clickable, carrying the action name and account id.
            if (it.action != AccountAction.NONE)
                c.hit2(ax, ay, aw, 28f, 49, it.action.name(), it.accountId, 0);
            c.hLine(x, y + rh - 1f, w, FleetTokens.LINE_SOFT);
            y += rh;
        }
        return y;
    }

    /**
     * Header and row cells share the fixed x offsets 4, 164, 298 and 432, so the columns line up.
     */
    private static void drawPoolQueueSection(FleetCanvas c, float x, float y, float w, List<PoolLoginRow> pools) {
        c.text(c.fonts.secTitle, "Đăng nhập theo pool", x, y, FleetTokens.INK);
        float tw = c.text.width(c.fonts.secTitle, "Đăng nhập theo pool");
        c.text(c.fonts.bodyRegular, "Giãn 0,5 giây giữa các acc, đội trưởng vào trước",
                x + tw + 12f, y + 2f, FleetTokens.INK_3);
        y += 30f;
        c.hLine(x, y, w, FleetTokens.LINE);
        c.textVCenter(c.fonts.tableHead, "POOL", x + 4f, y, 30f, FleetTokens.INK_3);
        c.textVCenter(c.fonts.tableHead, "6 ACC", x + 164f, y, 30f, FleetTokens.INK_3);
        c.textVCenter(c.fonts.tableHead, "TRẠNG THÁI", x + 298f, y, 30f, FleetTokens.INK_3);
        c.textVCenter(c.fonts.tableHead, "GHI CHÚ", x + 432f, y, 30f, FleetTokens.INK_3);
        c.hLine(x, y + 29f, w, FleetTokens.LINE_SOFT);
        y += 30f;
        // A null list leaves just the section header and column titles.
        if (pools == null) return;
        for (int i = 0; i < pools.size(); i++) {
            PoolLoginRow pr = pools.get(i);
            float rh = 46f;
            c.text(c.fonts.bodySemiBold, pr.poolId, x + 4f, y + 6f, FleetTokens.INK);
            c.text(c.fonts.smallRegular, pr.groupText, x + 4f, y + 24f, FleetTokens.INK_3);
            AccountsAsideRenderer.drawPoolDots(c, x + 164f, y + 17f, pr.dots);
            c.textVCenter(c.fonts.smallSemiBold, pr.stateText, x + 298f, y, rh, FleetTokens.INK);
            Color noteColor = pr.noteTone == FleetTone.DANGER ? FleetTokens.BAD
                    : pr.noteTone == FleetTone.WARN ? FleetTokens.WARN : FleetTokens.INK_3;
            // Newlines in the note are replaced with spaces so it stays on a single vertically
            // centred line.
            c.textVCenter(c.fonts.smallRegular, pr.noteText.replace('\n', ' '), x + 432f, y, rh, noteColor);
            // LOGIN rows get button kind 1, and every other pool action kind 0.
            int kind = pr.action == PoolLoginAction.LOGIN ? 1 : 0;
            float bw = FleetWidgets.buttonWidth(c, null, pr.actionLabel, kind);
            float bx = x + w - 4f - bw;
            FleetWidgets.button(c, bx, y + 9f, null, pr.actionLabel, kind, 0, null);
            // Each pool row registers a click carrying the action name and pool id, with no check
            // for a particular action value.
            c.hit2(bx, y + 9f, bw, 28f, 72, pr.action.name(), pr.poolId, 0);
            c.hLine(x, y + rh - 1f, w, FleetTokens.LINE_SOFT);
            y += rh;
        }
    }
}
