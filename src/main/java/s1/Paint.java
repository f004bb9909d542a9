/*
 * Draws the game screen's HUD, focus mark and popup panels, and moves the selection of the info
 * and list panels from keys and pointer. Each frame `paintHud` and `paintPanels` read the shared
 * state in `GameScr`, `Char` and `mResources`; the panel painters pick what to draw from the first
 * `GameScr.isPaint…` flag that is set, with `indexMenu` as the tab. The painters also write back
 * into `GameScr`: `rowCount`, the `scrMain` scroll style and, for the lucky spin, `gridX`/`gridY`.
 * Key handling in `updateInfoMeKeys` and `updateListKeys` therefore depends on the last paint's
 * layout. Rows carry a two-character colour prefix ("c0" to "c3") that `paintLines` and
 * `paintItemInfo` turn into a font.
 */
package s1;

/**
 * Shared drawing metrics of the game screen panels, and the drawing of the HUD and the panels:
 * the HP/MP/EXP bars and the skill bar, the touch buttons, the popup panels (item panels with
 * their tab and the bag's, the own info, lists, clan, zones, messages) and the item info box. It
 * also moves the selection of the info and list panels from the keys and the pointer, as those
 * panels have no key handler of their own.
 */
public class Paint {
    /** Height of a panel's tab row. */
    public static int hTab;

    /**
     * Row height of text lists and of the item info box; scrolling, culling and the box height are
     * all derived from it.
     */
    private static final int ROW_H = 14;
    private static final int PANEL_BG = 0x3A2C1E;
    /**
     * Colour of panel frames, title underlines, unselected skill cell borders, button borders and
     * the auto panel's check boxes.
     */
    private static final int PANEL_EDGE = 0xD8B070;
    private static final int CELL_BG = 0x241A12;
    /**
     * Colour that marks the selected cell, the active skill, the focus mark, a checked auto switch
     * and a focused title row.
     */
    private static final int SELECT = 0xFFD24D;

    /**
     * Only static members; the class is not instantiated.
     */
    private Paint() {
    }

    // ---- world marks ----

    /** A mark over the focused mob, NPC, item or player (world coordinates). */
    static void paintFocus(mGraphics g, Char me) {
        // Only one target is marked, chosen in the order mob, character, item, so a focused mob
        // hides any other focus.
        int x;
        int y;
        if (me.mobFocus != null) {
            x = me.mobFocus.x;
            y = me.mobFocus.y - 40;
        } else if (me.charFocus != null) {
            x = me.charFocus.cx;
            y = me.charFocus.cy - me.charFocus.ch - 24;
        } else if (me.itemFocus != null) {
            x = me.itemFocus.xEnd;
            y = me.itemFocus.yEnd - 22;
        } else {
            return;
        }
        // Alternates between 0 and 1 every 4 game ticks, so the mark bobs by one pixel.
        int bob = GameCanvas.gameTick / 4 % 2;
        g.setColor(SELECT);
        // Five rows of widths 9, 7, 5, 3 and 1, each moved one pixel right and down, form a
        // downward-pointing triangle centred on x (the first row spans x-4 to x+4, the last is x).
        for (int i = 0; i < 5; i++) {
            g.fillRect(x - 4 + i, y + bob + i, 9 - 2 * i, 1);
        }
    }

    // ---- HUD ----

    /** Name and level, HP, MP and EXP bars, the skill bar and, on touch screens, the buttons. */
    static void paintHud(GameScr s, mGraphics g) {
        // Each HUD part below is drawn only when `HudSuppression.skip` returns false for its id
        // and rectangle.
        Char me = Char.getMyChar();
        if (GameScr.imgTopBar != null && !HudSuppression.skip(HudSuppression.TOPBAR, g, 0, GameScr.lv - 7,
                mGraphics.getImageWidth(GameScr.imgTopBar), mGraphics.getImageHeight(GameScr.imgTopBar))) {
            g.drawImage(GameScr.imgTopBar, 0, GameScr.lv - 7, 0);
        }
        if (!HudSuppression.skip(HudSuppression.BAR_EXP, g, 0, GameScr.lv - 10, GameScr.ly, 3)) {
            // Guards against a missing table or a level outside it; then need is 0 and the bar is
            // drawn empty rather than dividing by zero.
            long need = GameScr.exps != null && me.clevel >= 0 && me.clevel < GameScr.exps.length ? GameScr.exps[me.clevel] : 0;
            // Per mille of the level's EXP, capped at 1000: cExp 250 of need 1000 gives 250, so a
            // 200 px bar fills 50 px.
            bar(g, 0, GameScr.lv - 10, GameScr.ly, 3, need > 0 ? (int) Math.min(1000, me.cExp * 1000 / need) : 0, 0xFFD24D);
        }
        if (!HudSuppression.skip(HudSuppression.BAR_HP, g, GameScr.lu, GameScr.lv, GameScr.lw, 7)) {
            bar(g, GameScr.lu, GameScr.lv, GameScr.lw, 7, permille(me.cHp, me.cMaxHp), 0xE03030);
        }
        if (!HudSuppression.skip(HudSuppression.BAR_MP, g, GameScr.lu, GameScr.lv + 13, GameScr.lx, 7)) {
            bar(g, GameScr.lu, GameScr.lv + 13, GameScr.lx, 7, permille(me.cMP, me.cMaxMP), 0x3070E0);
        }
        mFont.tahoma_7b_white.drawStringBorder(g, String.valueOf(me.clevel), 16, GameScr.lv + 2, 2, mFont.tahoma_7);
        if (me.cName != null) {
            mFont.tahoma_7_white.drawStringBorder(g, me.cName, GameScr.lu + GameScr.lw + 6, GameScr.lv - 1, 0, mFont.tahoma_7);
        }
        mFont.tahoma_7_white.drawStringBorder(g, me.cHp + "/" + me.cMaxHp, GameScr.lu + GameScr.lw + 6,
                GameScr.lv + 10, 0, mFont.tahoma_7);
        paintSkillBar(s, g);
        if (GameCanvas.isTouch && GameCanvas.isTouchWide && !GameScr.isPanelOpen()) {
            paintTouchButtons(s, g);
        }
    }

    /**
     * Converts v/max to 0..1000, multiplying in long so that 1000*v cannot overflow int; max 0 or
     * below gives 0, and values above max or below 0 are clamped. Example: 50/200 gives 250.
     */
    private static int permille(int v, int max) {
        return max <= 0 ? 0 : (int) Math.max(0, Math.min(1000, 1000L * v / max));
    }

    /**
     * Draws a dark background over the full width, then the filled part w*permille/1000 wide: w 80
     * at 250 per mille fills 20 px.
     */
    private static void bar(mGraphics g, int x, int y, int w, int h, int permille, int color) {
        g.setColor(0x202020);
        g.fillRect(x, y, w, h);
        g.setColor(color);
        g.fillRect(x, y, w * permille / 1000, h);
    }

    /**
     * Draws one cell per slot of `SkillShortcuts.onScreenSkill`, placed at `GameScr.kz + kx[i]`,
     * `ky[i]`; the loop stops at the shorter of the slot and position arrays.
     */
    private static void paintSkillBar(GameScr s, mGraphics g) {
        Skill[] slots = SkillShortcuts.onScreenSkill;
        // Nothing is drawn without slots or positions, or when `SkillBarProbe.barShown` reports
        // the bar hidden.
        if (slots == null || GameScr.kx == null || !SkillBarProbe.barShown(s, Char.getMyChar())) {
            return;
        }
        long now = System.currentTimeMillis();
        for (int i = 0; i < slots.length && i < GameScr.kx.length; i++) {
            int x = GameScr.kz + GameScr.kx[i];
            int y = GameScr.ky[i];
            if (HudSuppression.skip(HudSuppression.SKILL0 + i, g, x - 1, y - 1, 25, 25)) {
                continue;
            }
            Skill skill = slots[i];
            // The skill that is the character's current `myskill` gets the selection border;
            // others get the panel edge.
            g.setColor(skill != null && skill == Char.getMyChar().myskill ? SELECT : PANEL_EDGE);
            g.fillRect(x - 1, y - 1, 25, 25);
            g.setColor(CELL_BG);
            g.fillRect(x, y, 23, 23);
            if (skill == null) {
                continue;
            }
            // When the icon is available it is drawn centred in the 23 px cell; otherwise the
            // skill name's initials stand in.
            if (SmallImage.drawSmallImageNew(skill.template.iconId)) {
                SmallImage.drawSmallImageNew(g, skill.template.iconId, x + 11, y + 11, 0, 3);
            } else {
                mFont.tahoma_7_white.drawString(g, initials(skill.template.name), x + 11, y + 6, 2);
            }
            // Milliseconds until the cooldown ends, measured from `lastTimeUseThisSkill`.
            long left = skill.lastTimeUseThisSkill + skill.coolDown - now;
            if (left > 0 && skill.coolDown > 0) {
                g.setColor(0x000000);
                // Darkens the cell from the top in proportion to the time left: coolDown 2000 with
                // 500 left covers 23*500/2000 = 5 px. The coolDown > 0 check also keeps this from
                // dividing by zero.
                g.fillRect(x, y, 23, (int) (23 * left / skill.coolDown));
            }
        }
    }

    /** The menu button, and while the character can act the fighting and moving buttons. */
    private static void paintTouchButtons(GameScr s, mGraphics g) {
        // The menu button is drawn only while the screen's left command is this same object and it
        // has an image.
        Command1 menu = s.jx;
        if (s.left == menu && menu.img != null) {
            button(g, HudSuppression.MENU, menu.x, menu.y, menu.w, menu.h, menu.caption);
        }
        // When `s.cj()` is true only the menu button is shown.
        if (s.cj()) {
            return;
        }
        button(g, HudSuppression.ATTACK, GameScr.kn, GameScr.ko, 54, 54, "Đánh");
        // The jump and move buttons are drawn only while `GameScr.fe` is set.
        if (GameScr.fe) {
            button(g, HudSuppression.JUMP, GameScr.kp, GameScr.kq, 34, 34, "^");
            button(g, HudSuppression.JUMP_LEFT, GameScr.kp - 30, GameScr.kq, 30, 34, "<^");
            button(g, HudSuppression.JUMP_RIGHT, GameScr.kp + 34, GameScr.kq, 30, 34, "^>");
            button(g, HudSuppression.LEFT, GameScr.kh, GameScr.ki, 34, 34, "<");
            button(g, HudSuppression.RIGHT, GameScr.kl - 5, GameScr.km, 40, 34, ">");
        }
        // The chat button is hidden while the chat field is showing.
        if (!ChatTextField.gI().isShow) {
            button(g, HudSuppression.CHAT, GameScr.kj, GameScr.kk, 34, 34, "Chat");
        }
        // The potion and target buttons appear only once `ctaskId` is above 1.
        if (Char.getMyChar().ctaskId > 1) {
            button(g, HudSuppression.POTION_HP, GameScr.kr, GameScr.ks, 34, 34, "HP");
            button(g, HudSuppression.POTION_MP, GameScr.kt, GameScr.ku, 34, 34, "MP");
            button(g, HudSuppression.TARGET, GameScr.kv, GameScr.kw, 34, 34, "o");
        }
    }

    /**
     * A framed button with its label centred: horizontally on x + w/2, vertically by (h - font
     * height)/2.
     */
    private static void button(mGraphics g, int id, int x, int y, int w, int h, String label) {
        if (HudSuppression.skip(id, g, x, y, w, h)) {
            return;
        }
        g.setColor(0x2A2118);
        g.fillRect(x, y, w, h);
        g.setColor(PANEL_EDGE);
        g.drawRect(x, y, w - 1, h - 1);
        mFont.tahoma_7b_white.drawString(g, label, x + w / 2, y + (h - mFont.tahoma_7b_white.getHeight()) / 2, 2);
    }

    // ---- panels ----

    /** Draws the open panel and, over it, the focused item's info. */
    static void paintPanels(GameScr s, mGraphics g) {
        // Nothing is drawn unless a panel is open; the frame, body and edge are then drawn before
        // the content.
        if (!GameScr.isPanelOpen()) {
            return;
        }
        int x = GameScr.popupX;
        int y = GameScr.popupY;
        int w = GameScr.popupWidth;
        int h = GameScr.popupHeight;
        g.setColor(0x1A130C);
        g.fillRect(x - 2, y - 2, w + 4, h + 4);
        g.setColor(PANEL_BG);
        g.fillRect(x, y, w, h);
        g.setColor(PANEL_EDGE);
        g.drawRect(x, y, w - 1, h - 1);
        int top = y + s.titleHeight + 4;
        // Only the first panel flag that is set in this order is drawn, so the item panels
        // (`isPaintUI`) win over all others.
        if (GameScr.isPaintUI()) {
            paintItemPanel(s, g, top);
        } else if (GameScr.isPaintInfoMe) {
            paintInfoMe(s, g, top);
        } else if (GameScr.isPaintClan) {
            // The clan tab title index is clamped to the title table, so an out-of-range
            // `indexMenu` shows the first or last title instead of failing.
            title(g, s, mResources.clanMenuTitles[Math.max(0, Math.min(GameScr.indexMenu, mResources.clanMenuTitles.length - 1))], true);
            paintClan(s, g, top);
        } else if (GameScr.isPaintZone) {
            title(g, s, mResources.changeZoneCaption, false);
            paintZones(s, g, top);
        } else if (GameScr.isPaintAlert || GameScr.isPaintLucky_Draw) {
            title(g, s, s.alertTitle == null ? "" : s.alertTitle, GameScr.isPaintMessage);
            paintLines(g, s.alertLines, top, GameScr.isPaintMessage);
            if (GameScr.isPaintLucky_Draw && s.luckyDrawCountdown != null) {
                // The countdown text is rebuilt on every paint from the start time and length, so
                // it ticks without any other update.
                s.luckyDrawCountdown = PanelLifecycle.formatCountdown(s.luckyDrawStartTime, s.luckyDrawSeconds);
                mFont.tahoma_7_yellow.drawString(g, s.luckyDrawCountdown, GameScr.gW2, y + h - 16, 2);
            }
        } else if (GameScr.isPaintTask) {
            title(g, s, "Nhiệm vụ", false);
            // The task text is wrapped to the popup width minus 16 px before it is drawn as
            // unselectable lines.
            paintLines(g, mFont.tahoma_7_white.splitToLines(ContextMenus.taskText(Char.getMyChar()), w - 16), top, false);
        } else {
            title(g, s, listTitle(), false);
            paintLines(g, listRows(), top, true);
        }
        // The item info box is drawn last so it sits over the panel.
        if (GameScr.isPaintItemInfo && s.itemFocus != null) {
            paintItemInfo(s, g);
        }
    }

    /**
     * Centres the text on the screen centre `gW2` and inside the title row; it turns yellow while
     * the tab row has focus (indexTitle 0). The arrows only hint that left and right change the
     * tab.
     */
    private static void title(mGraphics g, GameScr s, String text, boolean arrows) {
        int y = GameScr.popupY + (s.titleHeight - mFont.tahoma_7b_white.getHeight()) / 2;
        boolean focused = GameScr.indexTitle == 0;
        (focused ? mFont.tahoma_7b_yellow : mFont.tahoma_7b_white).drawString(g, text, GameScr.gW2, y, 2);
        if (arrows) {
            mFont.tahoma_7b_white.drawString(g, "<", GameScr.popupX + 8, y, 0);
            mFont.tahoma_7b_white.drawString(g, ">", GameScr.popupX + GameScr.popupWidth - 8, y, 1);
        }
        g.setColor(PANEL_EDGE);
        g.fillRect(GameScr.popupX + 4, GameScr.popupY + s.titleHeight, GameScr.popupWidth - 8, 1);
    }

    /** Lines of text, the selected one marked; a leading "cN" colour code picks the colour. */
    private static void paintLines(mGraphics g, MyVector lines, int top, boolean selectable) {
        // The text area is inset 6 px on the left and right and ends 6 px above the popup's
        // bottom.
        int x = GameScr.popupX + 6;
        int w = GameScr.popupWidth - 12;
        int h = GameScr.popupY + GameScr.popupHeight - top - 6;
        int count = lines == null ? 0 : lines.size();
        // Hands the row count, row height and viewport to `scrMain`; its `cmy` offset then shifts
        // every row up by the scrolled amount.
        GameScr.scrMain.setStyle(count, ROW_H, x, top, w, h, true, 1);
        g.setClip(x, top, w, h);
        for (int i = 0; i < count; i++) {
            int y = top + i * ROW_H - GameScr.scrMain.cmy;
            // Rows wholly outside the visible area are skipped; the clip cuts the partly visible
            // ones.
            if (y + ROW_H < top || y > top + h) {
                continue;
            }
            if (selectable && i == GameScr.indexRow) {
                g.setColor(0x6A5030);
                g.fillRect(x, y, w, ROW_H);
            }
            String line = String.valueOf(lines.elementAt(i));
            mFont font = mFont.tahoma_7_white;
            // A leading "c" plus digit picks the font and is stripped: "c2Trống" is drawn red as
            // "Trống", "c1" is green, "c3" is yellow, and any other digit is white.
            if (line.length() > 1 && line.charAt(0) == 'c' && Character.isDigit(line.charAt(1))) {
                font = line.charAt(1) == '1' ? mFont.tahoma_7_green : line.charAt(1) == '3' ? mFont.tahoma_7_yellow
                        : line.charAt(1) == '2' ? mFont.tahoma_7_red : mFont.tahoma_7_white;
                line = line.substring(2);
            }
            font.drawString(g, line, x + 2, y + 1, 0);
        }
        // Restores a full-screen clip so drawing after this is not cut to the list area.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    private static String listTitle() {
        if (GameScr.isPaintTeam) {
            return "Nhóm";
        }
        if (GameScr.isPaintFindTeam) {
            return "Tìm nhóm";
        }
        if (GameScr.isPaintFriend) {
            return "Bạn bè";
        }
        if (GameScr.isPaintCharInMap) {
            return "Người chơi quanh đây";
        }
        if (GameScr.isPaintEnemies) {
            return mResources.enemiesMenuCaption;
        }
        return "";
    }

    /** The rows of the open list panel. */
    static MyVector listRows() {
        MyVector rows = new MyVector();
        // The source is the list of the first set flag in this order; with none set, `vList` is
        // used.
        MyVector src = GameScr.isPaintTeam ? GameScr.vParty : GameScr.isPaintFindTeam ? GameScr.vPtMap
                : GameScr.isPaintFriend ? GameScr.vFriend : GameScr.isPaintCharInMap ? GameScr.vCharInMap
                : GameScr.isPaintEnemies ? GameScr.vEnemies : GameScr.vList;
        for (int i = 0; src != null && i < src.size(); i++) {
            Object o = src.elementAt(i);
            if (o instanceof Party) {
                // On the party panel the first party row gets the yellow code; every other party
                // row is white.
                rows.addElement((i == 0 && GameScr.isPaintTeam ? "c3" : "c0") + ((Party) o).name);
            } else if (o instanceof Char) {
                Char c = (Char) o;
                rows.addElement("c0" + c.cName + " (" + c.clevel + ")");
            } else if (o instanceof DunItem) {
                rows.addElement("c0" + ((DunItem) o).name1 + " - " + ((DunItem) o).name2);
            } else {
                rows.addElement("c0" + o);
            }
        }
        // An empty source still gives one red "Trống" row, so the result is never empty.
        if (rows.size() == 0) {
            rows.addElement("c2Trống");
        }
        return rows;
    }

    /** The panel's tab title over the item grid of the tab (the bag's on tab 1). */
    private static void paintItemPanel(GameScr s, mGraphics g, int top) {
        // Tab 1 shows the bag except on panels that use `indexMenu` for their own tabs (store,
        // elite shop, auction buy, lucky spin, auto).
        boolean bagTab = GameScr.indexMenu == 1 && !GameScr.isPaintStore && !GameScr.isPaintEliteShop
                && !GameScr.isPaintAuctionBuy && !GameScr.isPaintLuckySpin && !GameScr.isPaintAuto;
        title(g, s, bagTab ? mResources.menuTabs[0] : panelTitle(), true);
        Inventory inv = Char.getMyChar().inv;
        if (GameScr.isPaintLuyenNgoc && !bagTab) {
            paintTrade(s, g, top);
            return;
        }
        if (GameScr.isPaintAuto) {
            paintAutoRows(g, top);
            return;
        }
        if (GameScr.isPaintLuckySpin) {
            // The 3×3 card grid's origin is written into `GameScr.gridX`/`gridY` on every paint.
            GameScr.gridX = GameScr.gW2 - 60;
            GameScr.gridY = top + 10;
            for (int i = 0; i < 9; i++) {
                // Cards sit 40 px apart with a 32 px cell inset by 4: card 5 is column 2, row 1,
                // at (gridX+80+4, gridY+40+4).
                int cx = GameScr.gridX + i % 3 * 40;
                int cy = GameScr.gridY + i / 3 * 40;
                Item card = GameScr.luckySpinResult != null && i < GameScr.luckySpinResult.length ? GameScr.luckySpinResult[i] : null;
                cell(g, cx + 4, cy + 4, 32, card, GameScr.indexTitle > 0 && i == GameScr.indexSelect);
            }
            return;
        }
        int y = top;
        if (!bagTab && GameScr.isPaintGiaoDo) {
            // The gem (slot 0) and the item (slot 1) where CommandBar takes their touches.
            cell(g, GameScr.popupX + 45, GameScr.popupY + 32, 29, GameScr.itemSplit, GameScr.indexTitle == 1 && GameScr.indexSelect == 0);
            cell(g, GameScr.popupX + 100, GameScr.popupY + 32, 29, GameScr.itemUpGrade, GameScr.indexTitle == 1 && GameScr.indexSelect == 1);
            // The grid below starts under the two 29 px cells with a 6 px gap, at popupY+67.
            y = GameScr.popupY + 32 + 29 + 6;
        }
        Item main = bagTab ? null : GameScr.isPaintUpGrade ? GameScr.itemUpGrade
                : GameScr.isPaintAuctionSale ? GameScr.itemSell
                : GameScr.isPaintSplit || GameScr.isPaintTinhluyen || GameScr.isPaintDichChuyen || GameScr.isPaintKhamNgoc
                        || GameScr.isPaintThaoNgoc || GameScr.isPaintTajimaDestroy ? GameScr.itemSplit : null;
        // Upgrade, split and auction sale show the main cell even while it is empty, so the player
        // sees where to place an item.
        if (main != null || !bagTab && (GameScr.isPaintUpGrade || GameScr.isPaintSplit || GameScr.isPaintAuctionSale)) {
            cell(g, GameScr.gW2 - GameScr.cellSize / 2, y, GameScr.cellSize, main, GameScr.indexTitle == 1 && GameScr.indexSelect == 0);
            // For auction sale the price field is laid out under the main cell and painted, and
            // the method ends there with no grid or money line.
            if (GameScr.isPaintAuctionSale && s.tfAuctionPrice != null) {
                s.tfAuctionPrice.x = GameScr.popupX + 10;
                s.tfAuctionPrice.y = y + GameScr.cellSize + 4;
                s.tfAuctionPrice.width = GameScr.popupWidth - 20;
                s.tfAuctionPrice.height = mScreen.fieldBaseHeight;
                s.tfAuctionPrice.paintFlat(g, s.tfAuctionPrice.isFocus ? SELECT : PANEL_EDGE, 0x141821, 1);
                return;
            }
            y += GameScr.cellSize + 6;
        }
        Item[] items = bagTab ? inv.arrItemBag : panelItems(inv);
        // The grid has at least as many cells as `ItemFocus.getItemSlotCount()` reports, even when
        // the array is shorter; missing entries draw as empty cells.
        int slots = Math.max(items == null ? 0 : items.length, ItemFocus.getItemSlotCount());
        // On the stone-join panel title index 1 belongs to the two top cells, so the grid is
        // focused only from index 2; elsewhere it is focused from index 1.
        grid(g, items, slots, y, GameScr.indexTitle > (!bagTab && GameScr.isPaintGiaoDo ? 1 : 0), bagTab);
        // The money line is left out on the store's own tabs and, on every tab, in the elite shop.
        if (!bagTab && GameScr.isPaintStore || GameScr.isPaintEliteShop) {
            return;
        }
        mFont.tahoma_7_yellow.drawString(g, "Xu " + HudStats.formatNumber(inv.xu) + "  Yên " + HudStats.formatNumber(inv.yen),
                GameScr.gW2, GameScr.popupY + GameScr.popupHeight - 14, 2);
    }

    /** The item list of the open item panel's own tab. */
    private static Item[] panelItems(Inventory inv) {
        // The first set flag picks the array, in this order; with none set, `arrItemSplit` is
        // returned.
        if (GameScr.isPaintBox) {
            return inv.arrItemBox;
        }
        if (GameScr.isPaintStore) {
            return GameScr.indexMenu == 0 ? GameScr.arrItemStore : GameScr.indexMenu == 1 ? GameScr.arrItemBook
                    : GameScr.indexMenu == 2 ? GameScr.arrItemFashion : GameScr.arrItemClanShop;
        }
        if (GameScr.isPaintEliteShop) return GameScr.arrItemElites;
        if (GameScr.isPaintWeapon) return GameScr.arrItemWeapon;
        if (GameScr.isPaintStack) return GameScr.arrItemStack;
        if (GameScr.isPaintStackLock) return GameScr.arrItemStackLock;
        if (GameScr.isPaintGrocery) return GameScr.arrItemGrocery;
        if (GameScr.isPaintGroceryLock) return GameScr.arrItemGroceryLock;
        if (GameScr.isPaintLien) return GameScr.arrItemLien;
        if (GameScr.isPaintNhan) return GameScr.arrItemNhan;
        if (GameScr.isPaintNgocBoi) return GameScr.arrItemNgocBoi;
        if (GameScr.isPaintPhu) return GameScr.arrItemPhu;
        if (GameScr.isPaintNonNam) return GameScr.arrItemNonNam;
        if (GameScr.isPaintNonNu) return GameScr.arrItemNonNu;
        if (GameScr.isPaintAoNam) return GameScr.arrItemAoNam;
        if (GameScr.isPaintAoNu) return GameScr.arrItemAoNu;
        if (GameScr.isPaintGangTayNam) return GameScr.arrItemGangTayNam;
        if (GameScr.isPaintGangTayNu) return GameScr.arrItemGangTayNu;
        if (GameScr.isPaintQuanNam) return GameScr.arrItemQuanNam;
        if (GameScr.isPaintQuanNu) return GameScr.arrItemQuanNu;
        if (GameScr.isPaintGiayNam) return GameScr.arrItemGiayNam;
        if (GameScr.isPaintGiayNu) return GameScr.arrItemGiayNu;
        if (GameScr.isPaintUpGrade || GameScr.isPaintGiaoDo || GameScr.isPaintGotNgoc) return GameScr.arrItemUpGrade;
        if (GameScr.isPaintUpPearl || GameScr.isPaintLuyenThach) return GameScr.arrItemUpPeal;
        if (GameScr.isPaintConvert) return GameScr.arrItemConvert;
        // Auction stands are turned into a new array of their items; a null stand becomes an empty
        // cell.
        if (GameScr.isPaintAuctionBuy) {
            ItemStands[] stands = GameScr.arrItemStands;
            Item[] items = new Item[stands == null ? 0 : stands.length];
            for (int i = 0; i < items.length; i++) {
                items[i] = stands[i] == null ? null : stands[i].item;
            }
            return items;
        }
        return GameScr.arrItemSplit;
    }

    private static String panelTitle() {
        if (GameScr.isPaintStore) {
            // The tab index is clamped to the tab table for both the store and the auction titles.
            return mResources.storeTabs[Math.max(0, Math.min(GameScr.indexMenu, mResources.storeTabs.length - 1))];
        }
        if (GameScr.isPaintAuctionBuy) {
            return mResources.auctionTabs[Math.max(0, Math.min(GameScr.indexMenu, mResources.auctionTabs.length - 1))];
        }
        if (GameScr.isPaintBox) return mResources.boxMenuLabel;
        if (GameScr.isPaintLuyenNgoc) return "Giao dịch";
        if (GameScr.isPaintUpGrade) return "Nâng cấp";
        if (GameScr.isPaintUpPearl) return "Luyện đá";
        if (GameScr.isPaintGiaoDo) return "Ghép đá";
        if (GameScr.isPaintSplit) return mResources.split;
        if (GameScr.isPaintAuctionSale) return mResources.sell;
        if (GameScr.isPaintLuckySpin) return "Lật hình";
        if (GameScr.isPaintAuto) return "Cài đặt tự động";
        return "Cửa hàng";
    }

    /** A grid of item cells starting at {@code y}; selection at indexSelect when focused. */
    private static void grid(mGraphics g, Item[] items, int slots, int y, boolean focused, boolean bag) {
        // Cell i is drawn at column i % cols and row i / cols: with 5 columns, cell 12 is column
        // 2, row 2.
        int cols = GameScr.itemsPerRow;
        int size = GameScr.cellSize;
        // Centres the grid on `gW2`: 5 columns of 30 px start at gW2-75.
        int x = GameScr.gW2 - cols * size / 2;
        // The visible height stops 18 px above the popup's bottom, leaving room for the money
        // line.
        int h = GameScr.popupY + GameScr.popupHeight - 18 - y;
        GameScr.scrMain.setStyle(slots, size, x, y, cols * size, h, true, cols);
        // The clip is one pixel wider than the grid so the last column's right border is not cut
        // off.
        g.setClip(x, y, cols * size + 1, h);
        for (int i = 0; i < slots; i++) {
            int cy = y + i / cols * size - GameScr.scrMain.cmy;
            if (cy + size < y || cy > y + h) {
                continue;
            }
            Item item = items != null && i < items.length ? items[i] : null;
            cell(g, x + i % cols * size, cy, size, item, focused && i == GameScr.indexSelect);
        }
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /** One item cell: its icon (or the name's initials), the stack size and the upgrade. */
    static void cell(mGraphics g, int x, int y, int size, Item item, boolean selected) {
        // The border is drawn one pixel inside the cell's size and the background fills inside it.
        g.setColor(selected ? SELECT : 0x5A4630);
        g.drawRect(x, y, size - 1, size - 1);
        g.setColor(CELL_BG);
        g.fillRect(x + 1, y + 1, size - 2, size - 2);
        // A null item or one without a template leaves an empty framed cell.
        if (item == null || item.template == null) {
            return;
        }
        if (SmallImage.drawSmallImageNew(item.template.iconID)) {
            SmallImage.drawSmallImageNew(g, item.template.iconID, x + size / 2, y + size / 2, 0, 3);
        } else {
            mFont.tahoma_7_white.drawString(g, initials(item.template.name), x + size / 2, y + (size - mFont.tahoma_7_white.getHeight()) / 2, 2);
        }
        // The stack size is shown only above 1, at the bottom right; the upgrade level is shown
        // only above 0, at the top left.
        if (item.quantity > 1) {
            mFont.tahoma_7_yellow.drawString(g, String.valueOf(item.quantity), x + size - 2, y + size - 11, 1);
        }
        if (item.upgrade > 0) {
            mFont.tahoma_7_green.drawString(g, "+" + item.upgrade, x + 2, y + 1, 0);
        }
    }

    /**
     * Up to two upper-case first letters of the words, split on runs of spaces: "thanh kiếm gỗ"
     * gives "TK". Null or empty gives "?", and a name of only spaces gives an empty string.
     */
    static String initials(String name) {
        if (name == null || name.isEmpty()) {
            return "?";
        }
        String[] words = name.trim().split(" +");
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < words.length && b.length() < 2; i++) {
            if (!words[i].isEmpty()) {
                b.append(Character.toUpperCase(words[i].charAt(0)));
            }
        }
        return b.toString();
    }

    /** The trade: own offer (left grid), the partner's (right grid), xu and state. */
    private static void paintTrade(GameScr s, mGraphics g, int top) {
        int size = GameScr.cellSize;
        int leftX = GameScr.popupX + 4;
        // The partner's grid of 3 columns ends 3 px inside the popup's right edge.
        int rightX = GameScr.popupX + GameScr.popupWidth - 3 - 3 * size;
        // Each side has 12 cells in 3 columns and 4 rows; title index 1 focuses the own grid and 2
        // the partner's.
        for (int i = 0; i < 12; i++) {
            Item mine = GameScr.arrItemTradeMe != null && i < GameScr.arrItemTradeMe.length ? GameScr.arrItemTradeMe[i] : null;
            Item theirs = GameScr.arrItemTradeOrder != null && i < GameScr.arrItemTradeOrder.length ? GameScr.arrItemTradeOrder[i] : null;
            cell(g, leftX + i % 3 * size, top + 11 + i / 3 * size, size, mine, GameScr.indexTitle == 1 && i == GameScr.indexSelect);
            cell(g, rightX + i % 3 * size, top + 11 + i / 3 * size, size, theirs, GameScr.indexTitle == 2 && i == GameScr.indexSelect);
        }
        // State 0 is shown as not locked, 1 as locked, and any other value as agreed; the same
        // mapping is used for the partner.
        String state = s.luyenNgocState == 0 ? "Chưa khóa" : s.luyenNgocState == 1 ? "Đã khóa" : "Đã đồng ý";
        mFont.tahoma_7_white.drawString(g, state, leftX, top, 0);
        mFont.tahoma_7_white.drawString(g, s.partnerTradeState == 0 ? "Chưa khóa" : s.partnerTradeState == 1 ? "Đã khóa" : "Đã đồng ý",
                rightX + 3 * size, top, 1);
        // The xu line sits below the four cell rows.
        mFont.tahoma_7_yellow.drawString(g, "Xu: " + HudStats.formatNumber(s.tradeXu), leftX, top + 13 + 4 * size, 0);
    }

    /** The own (or viewed) character's info panel, tab by tab. */
    private static void paintInfoMe(GameScr s, mGraphics g, int top) {
        String[] titles = mResources.infoMenuTitles;
        int tab = GameScr.indexMenu;
        title(g, s, tab >= 0 && tab < titles.length ? titles[tab] : "", true);
        // Tabs other than the bag read the viewed character when one is set, otherwise the own
        // one.
        Char c = GameScr.currentCharViewInfo != null ? GameScr.currentCharViewInfo : Char.getMyChar();
        MyVector lines = new MyVector();
        switch (tab) {
            case 0:
                // The bag tab always shows the own bag, with at least 30 cells.
                grid(g, Char.getMyChar().inv.arrItemBag, Math.max(30, Char.getMyChar().inv.arrItemBag.length), top,
                        GameScr.indexTitle > 0, true);
                return;
            case 1:
                for (int i = 0; c.nClass != null && c.nClass.skillTemplates != null && i < c.nClass.skillTemplates.length; i++) {
                    SkillTemplate t = c.nClass.skillTemplates[i];
                    Skill k = c.getSkill(t);
                    // Skills the character lacks are red and show no points; learned ones show
                    // points over the template maximum.
                    lines.addElement((k == null ? "c2" : "c0") + t.name + (k == null ? "" : " (" + k.point + "/" + t.maxPoint + ")"));
                }
                // On tab 1 the selected row comes from `indexSelect`; on tab 2 it comes from
                // `indexTitle`, where 1 and up mark the potential rows below the header row.
                paintSelectedLines(g, lines, top, GameScr.indexSelect);
                return;
            case 2:
                lines.addElement("c3Tiềm năng: " + c.pPoint);
                for (int i = 0; i < mResources.potentialNames.length; i++) {
                    lines.addElement("c0" + mResources.potentialNames[i]);
                }
                paintSelectedLines(g, lines, top, GameScr.indexTitle);
                return;
            case 4:
                grid(g, c.arrItemBody, Math.max(16, c.arrItemBody == null ? 0 : c.arrItemBody.length), top,
                        GameScr.indexTitle > 0, false);
                return;
            case 5:
                // The slots where PanelLifecycle laid them out for the pointer; the mount's is the big one.
                for (int i = 0; i < s.infoSlotX.length; i++) {
                    // Slot 4 is drawn 75 px wide; `arrItemMounts` must have at least as many
                    // entries as `infoSlotX`.
                    cell(g, s.infoSlotX[i], s.infoSlotY[i], i == 4 ? 75 : GameScr.cellSize, c.arrItemMounts[i],
                            GameScr.indexTitle > 0 && i == GameScr.indexSelect);
                }
                return;
            default:
                // Tab 3 and any other tab fall back to the character's detail text, wrapped to the
                // popup width.
                paintLines(g, mFont.tahoma_7_white.splitToLines(ContextMenus.charDetail(c), GameScr.popupWidth - 16), top, false);
        }
    }

    private static void paintSelectedLines(mGraphics g, MyVector lines, int top, int selected) {
        // Swaps the selection into `indexRow` only for this paint and restores it, so the list
        // panels' own row is left as it was. While the tab row has focus (indexTitle 0) no row is
        // marked.
        int keep = GameScr.indexRow;
        GameScr.indexRow = GameScr.indexTitle > 0 ? selected : -1;
        paintLines(g, lines, top, true);
        GameScr.indexRow = keep;
    }

    private static void paintClan(GameScr s, mGraphics g, int top) {
        MyVector lines = new MyVector();
        Char me = Char.getMyChar();
        // Tab 1 lists members; tabs 2 and 4 show the clan's item grid with at least 20 cells; any
        // other tab shows the clan name and storage level.
        if (GameScr.indexMenu == 1) {
            for (int i = 0; GameScr.vClan != null && i < GameScr.vClan.size(); i++) {
                lines.addElement("c0" + ((Member) GameScr.vClan.elementAt(i)).name);
            }
        } else if (GameScr.indexMenu == 2 || GameScr.indexMenu == 4) {
            Item[] items = Char.myClan == null ? null : Char.myClan.items;
            grid(g, items, Math.max(20, items == null ? 0 : items.length), top, GameScr.indexTitle > 0, false);
            return;
        } else {
            lines.addElement("c3" + (me.cClanName == null || me.cClanName.isEmpty() ? "Chưa vào gia tộc" : me.cClanName));
            if (Char.myClan != null) {
                lines.addElement("c0Cấp kho: " + Char.myClan.itemLevel);
            }
        }
        // Publishes the row count for the key handling that moves over these rows.
        GameScr.rowCount = lines.size();
        paintLines(g, lines, top, true);
    }

    private static void paintZones(GameScr s, mGraphics g, int top) {
        int n = s.zoneCharCounts == null ? 0 : s.zoneCharCounts.length;
        int cols = 5;
        // Five cells per row sized from the popup width: a 172 px popup gives (172-12)/5 = 32 px.
        int size = (GameScr.popupWidth - 12) / cols;
        for (int i = 0; i < n; i++) {
            int x = GameScr.popupX + 6 + i % cols * size;
            int y = top + i / cols * size;
            g.setColor(i == GameScr.indexSelect ? SELECT : 0x5A4630);
            g.drawRect(x, y, size - 2, size - 2);
            int load = s.zoneCharCounts[i];
            // The zone number is coloured by its player count: above 15 red, 9 to 15 yellow,
            // otherwise green; the count itself is drawn in grey below it.
            mFont font = load > 15 ? mFont.tahoma_7_red : load > 8 ? mFont.tahoma_7_yellow : mFont.tahoma_7_green;
            font.drawString(g, String.valueOf(i), x + size / 2 - 1, y + 3, 2);
            mFont.tahoma_7_grey.drawString(g, String.valueOf(load), x + size / 2 - 1, y + size / 2 + 1, 2);
        }
    }

    /** The box of the focused item: name, level, upgrade and its option lines. */
    private static void paintItemInfo(GameScr s, mGraphics g) {
        Item item = s.itemFocus;
        if (item.template == null) {
            return;
        }
        MyVector lines = new MyVector();
        // The header lines carry the name with its upgrade and the level with the stack size; each
        // option line reads "#id: +param" in green.
        lines.addElement("c3" + item.template.name + (item.upgrade > 0 ? " +" + item.upgrade : ""));
        lines.addElement("c0Cấp " + item.template.level + (item.quantity > 1 ? "   x" + item.quantity : ""));
        if (item.isLock) {
            lines.addElement("c2Đã khóa");
        }
        for (int i = 0; item.options != null && i < item.options.size(); i++) {
            ItemOption o = (ItemOption) item.options.elementAt(i);
            lines.addElement("c1#" + (o.optionTemplate == null ? "?" : String.valueOf(o.optionTemplate.id)) + ": +" + o.param);
        }
        // Publishes the number of info lines in `rowCount`.
        GameScr.rowCount = lines.size();
        int w = GameScr.inforW > 0 ? GameScr.inforW : 120;
        // The box's height fits its lines but never exceeds the popup height minus 20.
        int h = Math.min(GameScr.popupHeight - 20, lines.size() * ROW_H + 8);
        // The box goes right of the popup when it fits on screen, else it is centred over the
        // popup. Screen 320, popupX 60, width 200, w 120: min(198, 264) = 198, which is left of
        // 260, so x becomes 60+40 = 100.
        int x = Math.min(GameCanvas.screenWidth - w - 2, GameScr.popupX + GameScr.popupWidth + 4);
        if (x + w > GameCanvas.screenWidth || x < GameScr.popupX + GameScr.popupWidth) {
            x = GameScr.popupX + (GameScr.popupWidth - w) / 2;
        }
        int y = GameScr.popupY + 20;
        g.setColor(0x000000);
        g.fillRect(x - 1, y - 1, w + 2, h + 2);
        g.setColor(0x20303A);
        g.fillRect(x, y, w, h);
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            mFont font = line.startsWith("c3") ? mFont.tahoma_7_yellow : line.startsWith("c2") ? mFont.tahoma_7_red
                    : line.startsWith("c1") ? mFont.tahoma_7_green : mFont.tahoma_7_white;
            // Lines that would not fully fit in the capped height are not drawn.
            if (y + 4 + i * ROW_H + ROW_H <= y + h) {
                font.drawString(g, line.substring(2), x + 4, y + 4 + i * ROW_H, 0);
            }
        }
    }

    // ---- keys of the panels without a handler of their own ----

    /**
     * The own info panel from the keys: left and right change the tab on the tab row, down goes
     * into the tab's content, and the arrows move the selection there (up from the first row goes
     * back to the tab row).
     */
    static void updateInfoMeKeys(GameScr s) {
        int count = infoCount();
        // Another player's info counts as own when the IDs match.
        boolean own = GameScr.currentCharViewInfo == null || GameScr.currentCharViewInfo.charID == Char.getMyChar().charID;
        int tabs = mResources.infoMenuTitles.length;
        if (GameScr.indexTitle == 0) {
            if (GameCanvas.keyPressed[4] || GameCanvas.keyPressed[6]) {
                int step = GameCanvas.keyPressed[4] ? -1 : 1;
                GameScr.indexMenu += step;
                // Another player's info starts at tab 3, so its first tabs are skipped. Stepping
                // below the first tab wraps to the last; stepping past the last wraps to the first
                // (at tab 3, left goes to tabs-1).
                int first = own ? 0 : 3;
                if (GameScr.indexMenu < first) {
                    GameScr.indexMenu = tabs - 1;
                } else if (GameScr.indexMenu >= tabs) {
                    GameScr.indexMenu = first;
                }
                // Changing tab resets the selection, hides the item box, resets the scroll and
                // rebuilds the tab's menu.
                GameScr.indexSelect = 0;
                GameScr.isPaintItemInfo = false;
                GameScr.scrMain.clear();
                PanelLifecycle.doMiniMenuInforMe(s);
            } else if (GameCanvas.keyPressed[8] && count > 0) {
                GameScr.indexTitle = 1;
                GameScr.indexSelect = 0;
                infoSelectionChanged(s);
            }
            return;
        }
        // The bag, body and mount tabs move in grid steps of `itemsPerRow`; the skill and
        // potential lists move one row at a time.
        int cols = GameScr.indexMenu == 0 || GameScr.indexMenu >= 4 ? GameScr.itemsPerRow : 1;
        // The potential tab keeps its selection in `indexTitle`, where 0 is the tab row; the other
        // tabs use `indexSelect`.
        int before = GameScr.indexMenu == 2 ? GameScr.indexTitle : GameScr.indexSelect;
        int next = before;
        if (GameCanvas.keyPressed[2]) {
            next = before - cols;
        } else if (GameCanvas.keyPressed[8]) {
            next = before + cols;
        } else if (cols > 1 && GameCanvas.keyPressed[4]) {
            next = before - 1;
        } else if (cols > 1 && GameCanvas.keyPressed[6]) {
            next = before + 1;
        } else {
            return;
        }
        if (GameScr.indexMenu == 2) {
            // Clamped to 0..count, so up from the first potential row returns to the tab row.
            GameScr.indexTitle = Math.max(0, Math.min(count, next));
        } else if (next < 0) {
            GameScr.indexTitle = 0;
            GameScr.isPaintItemInfo = false;
        } else {
            // Clamped to the last entry; the scroll is moved to the row holding the selection.
            GameScr.indexSelect = Math.min(count - 1, next);
            GameScr.scrMain.moveTo(GameScr.indexSelect / cols * GameScr.scrMain.itemHeight);
        }
        infoSelectionChanged(s);
    }

    private static int infoCount() {
        // The entry count per tab matches what `paintInfoMe` draws; other tabs count 0.
        Char c = GameScr.currentCharViewInfo != null ? GameScr.currentCharViewInfo : Char.getMyChar();
        switch (GameScr.indexMenu) {
            case 0: return Char.getMyChar().inv.arrItemBag.length;
            case 1: return c.nClass == null || c.nClass.skillTemplates == null ? 0 : c.nClass.skillTemplates.length;
            case 2: return mResources.potentialNames.length;
            case 4: return c.arrItemBody == null ? 0 : c.arrItemBody.length;
            case 5: return c.arrItemMounts == null ? 0 : c.arrItemMounts.length;
            default: return 0;
        }
    }

    private static void infoSelectionChanged(GameScr s) {
        // Both commands are cleared first, so only the refreshed command set remains.
        s.left = null;
        s.center = null;
        // On the bag tab with a focused item the item's own commands are built; otherwise the
        // panel's menu commands are.
        if (GameScr.indexMenu == 0 && GameScr.indexTitle > 0 && ItemFocus.getItemFocus(3) != null) {
            s.updateItemFocusCommands();
        } else {
            CommandBar.updateMenuCommands(s);
        }
    }

    /**
     * A list panel (party, parties, friends, players, enemies, lists, zones) from the keys and the
     * pointer: up and down (and left and right in the zone grid) move the selection, a click picks
     * a row; picking a player row focuses that player.
     */
    static void updateListKeys(GameScr s) {
        int count;
        int cols = 1;
        if (GameScr.isPaintZone) {
            count = s.zoneCharCounts == null ? 0 : s.zoneCharCounts.length;
            cols = 5;
            // Zone keys move by one cell sideways and by a row of 5 up or down, without wrapping.
            int sel = GameScr.indexSelect;
            if (GameCanvas.keyPressed[4]) sel--;
            else if (GameCanvas.keyPressed[6]) sel++;
            else if (GameCanvas.keyPressed[2]) sel -= cols;
            else if (GameCanvas.keyPressed[8]) sel += cols;
            if (GameCanvas.isPointerClick) {
                int size = (GameScr.popupWidth - 12) / cols;
                int top = GameScr.popupY + s.titleHeight + 4;
                // Maps the click to a cell: with 32 px cells, a click 70 px right of popupX+6
                // lands in column 2.
                int col = (GameCanvas.pointerX - GameScr.popupX - 6) / size;
                int row = (GameCanvas.pointerY - top) / size;
                // The check on pointerY is needed because integer division rounds toward zero, so
                // a click just above the grid would otherwise count as row 0.
                if (GameCanvas.pointerY >= top && col >= 0 && col < cols && row * cols + col < count) {
                    sel = row * cols + col;
                }
            }
            // The selection is clamped to the zones; with no zones it is left unchanged.
            if (count > 0) {
                GameScr.indexSelect = Math.max(0, Math.min(count - 1, sel));
            }
            return;
        }
        // The task panel has no selectable rows; every other list has at least one row, since
        // `listRows` adds "Trống" when empty.
        count = GameScr.isPaintTask ? 0 : listRows().size();
        if (count == 0) {
            return;
        }
        int row = GameScr.indexRow;
        if (GameCanvas.keyPressed[2]) {
            // Up and down wrap: with 5 rows, up from 0 gives 4 and down from 4 gives 0.
            row = (row + count - 1) % count;
        } else if (GameCanvas.keyPressed[8]) {
            row = (row + 1) % count;
        }
        // A row touched or dragged to through `scrMain` overrides the key's choice.
        ScrollResult r = GameScr.scrMain.updateScroll();
        if (r.isDowning || r.isFinish) {
            row = r.selected;
        }
        // The selection and scroll change only for a new row within the list.
        if (row != GameScr.indexRow && row >= 0 && row < count) {
            GameScr.indexRow = row;
            GameScr.scrMain.moveTo(row * GameScr.scrMain.itemHeight);
        }
        // Fire on the player list, when no center command is set, focuses the selected player; the
        // key is cleared so it is not handled again.
        if (GameScr.isPaintCharInMap && GameCanvas.keyPressed[GameCanvas.KEY_FIRE] && s.center == null
                && GameScr.indexRow >= 0 && GameScr.indexRow < GameScr.vCharInMap.size()) {
            GameCanvas.keyPressed[GameCanvas.KEY_FIRE] = false;
            PlayerActions.selectCharInMap(s);
        }
    }

    // ---- the auto settings panel (40) ----

    /** The switches of the auto settings panel, one row of 30 px each, in CommandBar's order. */
    static final String[] AUTO_ROWS = {
        "Tự dùng bình HP",
        "Tự dùng bình MP",
        "Tự ăn thức ăn",
        "Tự buff bản thân",
        "Buff đồng đội",
        "Hồi sinh đồng đội",
        "Nhặt yên",
        "Nhặt bình HP/MP",
        "Nhặt bình theo cấp",
        "Nhặt theo bộ lọc",
        "Bán theo bộ lọc",
        "Nhặt trang bị theo cấp",
        "Nhặt nguyên liệu",
        "Nhặt đá",
        "Nhặt đồ sự kiện",
        "Nhặt đồ nhiệm vụ",
        "Nhặt tất cả",
        "Tránh người chơi",
        "Đi theo trưởng nhóm",
        "Tự quay lại map khi chết",
        "Dùng kỹ năng",
        "Ẩn người chơi khác",
        "Nhận lời mời nhóm",
        "Nhận giao dịch",
        "Nhận kết bạn",
        "Tự trả lời chat",
        "Quay lại chỗ cũ",
        "Ở lại bản đồ",
        "Dùng vật phẩm buff",
        "Giảm hiệu ứng",
        "Tạm dừng"
    };

    /** The switch of auto settings row {@code row}. */
    static boolean autoRow(int row) {
        // Reads the switch for a row; any row outside 0 to 30 reads false.
        switch (row) {
            case 0: return Char.timeStartBlink;
            case 1: return Char.isAHP;
            case 2: return Char.isAMP;
            case 3: return Char.isAFood;
            case 4: return Char.isABuff;
            case 5: return Char.isAResuscitate;
            case 6: return Char.isAPickYen;
            case 7: return Char.isAPickYHM;
            case 8: return Char.isAPickYHMS;
            case 9: return Char.isAPickFilter;
            case 10: return Char.isASellFilter;
            case 11: return Char.isAPickByLevel;
            case 12: return Char.isAPickMaterial;
            case 13: return Char.isAPickGem;
            case 14: return Char.isAPickEvent;
            case 15: return Char.isAPickQuest;
            case 16: return Char.isAPickAll;
            case 17: return Char.isAAvoidPlayer;
            case 18: return Char.isAFollowLeader;
            case 19: return Char.reviveAndReturn;
            case 20: return Char.isAUseSkill;
            case 21: return Char.isAHideOthers;
            case 22: return Char.isAAcceptParty;
            case 23: return Char.isAAcceptTrade;
            case 24: return Char.isAAcceptFriend;
            case 25: return Char.isAChatReply;
            case 26: return Char.isAGoBack;
            case 27: return Char.isAStayMap;
            case 28: return Char.isAUseBuffItem;
            case 29: return Char.isALowEffect;
            case 30: return Char.isAPause;
            default: return false;
        }
    }

    /** Sets the switch of auto settings row {@code row}. */
    static void setAutoRow(int row, boolean on) {
        // Writes the switch for a row; a row outside 0 to 30 changes nothing.
        switch (row) {
            case 0: Char.timeStartBlink = on; break;
            case 1: Char.isAHP = on; break;
            case 2: Char.isAMP = on; break;
            case 3: Char.isAFood = on; break;
            case 4: Char.isABuff = on; break;
            case 5: Char.isAResuscitate = on; break;
            case 6: Char.isAPickYen = on; break;
            case 7: Char.isAPickYHM = on; break;
            case 8: Char.isAPickYHMS = on; break;
            case 9: Char.isAPickFilter = on; break;
            case 10: Char.isASellFilter = on; break;
            case 11: Char.isAPickByLevel = on; break;
            case 12: Char.isAPickMaterial = on; break;
            case 13: Char.isAPickGem = on; break;
            case 14: Char.isAPickEvent = on; break;
            case 15: Char.isAPickQuest = on; break;
            case 16: Char.isAPickAll = on; break;
            case 17: Char.isAAvoidPlayer = on; break;
            case 18: Char.isAFollowLeader = on; break;
            case 19: Char.reviveAndReturn = on; break;
            case 20: Char.isAUseSkill = on; break;
            case 21: Char.isAHideOthers = on; break;
            case 22: Char.isAAcceptParty = on; break;
            case 23: Char.isAAcceptTrade = on; break;
            case 24: Char.isAAcceptFriend = on; break;
            case 25: Char.isAChatReply = on; break;
            case 26: Char.isAGoBack = on; break;
            case 27: Char.isAStayMap = on; break;
            case 28: Char.isAUseBuffItem = on; break;
            case 29: Char.isALowEffect = on; break;
            case 30: Char.isAPause = on; break;
            default: break;
        }
    }

    /** The auto settings' rows: a check box per switch, the focused row marked. */
    private static void paintAutoRows(mGraphics g, int top) {
        int x = GameScr.popupX + 4;
        int w = GameScr.popupWidth - 8;
        int h = GameScr.popupY + GameScr.popupHeight - top - 6;
        // The rows are 30 px tall for the scroll; the highlight is drawn 28 px tall, leaving a gap
        // between rows.
        GameScr.scrMain.setStyle(AUTO_ROWS.length, 30, x, top, w, h, true, 1);
        // CommandBar's keys walk the rows from 0 to rowCount inclusive.
        GameScr.rowCount = AUTO_ROWS.length - 1;
        g.setClip(x, top, w, h);
        for (int i = 0; i < AUTO_ROWS.length; i++) {
            int y = top + i * 30 - GameScr.scrMain.cmy;
            if (y + 30 < top || y > top + h) {
                continue;
            }
            // The row highlight appears only once focus has left the tab row.
            if (GameScr.indexTitle > 0 && i == GameScr.indexRow) {
                g.setColor(0x6A5030);
                g.fillRect(x, y, w, 28);
            }
            g.setColor(PANEL_EDGE);
            g.drawRect(x + 16, y + 5, 15, 15);
            // A filled square inside the 15 px box marks a switch that is on.
            if (autoRow(i)) {
                g.setColor(SELECT);
                g.fillRect(x + 19, y + 8, 10, 10);
            }
            mFont.tahoma_7_white.drawString(g, AUTO_ROWS[i], x + 38, y + 8, 0);
            // The HP and MP percents that CommandBar's left/right change, on their value buttons.
            if (i < 2) {
                mFont.tahoma_7_yellow.drawString(g, (i == 0 ? Char.autoHpPercent : Char.autoMpPercent) + "%", x + 146, y + 8, 2);
            }
        }
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }
}
