/*
 * Turns a numeric panel id into the GameScr state that shows that panel. openPanel resets
 * indexTitle and binds right to the screen's close command. Then, per id, it sets a starting
 * indexMenu and one isPaint flag, and either asks the server for that panel's item list or
 * allocates fresh empty slot arrays. Item lists are cached in static fields, so a request is sent
 * only while the cached field is null, and the request carries the panel id itself. The popup is
 * sized after the switch for every id, including ids without a case.
 */
package s1;

public final class PanelRouter {
    private PanelRouter() {}

    /**
     * Ids with no case, such as 1, 3, 5, 30, 39, 41 and 42, only get the title reset, the close
     * command and the popup size.
     */
    static void openPanel(GameScr screen, int panelId) {
        GameScr.indexTitle = 0;
        screen.right = screen.cmdClosePanel;
        switch (panelId) {
            // Panels 2, 4, 6 to 9 and 16 to 29 follow one pattern: indexMenu 0, one paint flag,
            // and a request with the same id only when the cached list is null. Reopening one of
            // them reuses the list already held.
            case 2:
                GameScr.indexMenu = 0;
                GameScr.isPaintWeapon = true;
                if (GameScr.arrItemWeapon == null) {
                    InventoryRequests.requestItem(Session_ME.getInstance(), 2);
                }
                break;
            case 4:
                GameScr.indexMenu = 0;
                GameScr.isPaintBox = true;
                // The box list is cached on the player's inventory rather than in a GameScr field.
                if (Char.getMyChar().inv.arrItemBox == null) {
                    InventoryRequests.requestItem(Session_ME.getInstance(), 4);
                }
                break;

            case 6:
                GameScr.indexMenu = 0;
                GameScr.isPaintStack = true;
                if (GameScr.arrItemStack == null) {
                    InventoryRequests.requestItem(Session_ME.getInstance(), 6);
                }
                break;

            case 7:
                GameScr.indexMenu = 0;
                GameScr.isPaintStackLock = true;
                if (GameScr.arrItemStackLock == null) {
                    InventoryRequests.requestItem(Session_ME.getInstance(), 7);
                }
                break;

            case 8:
                GameScr.indexMenu = 0;
                GameScr.isPaintGrocery = true;
                if (GameScr.arrItemGrocery == null) {
                    InventoryRequests.requestItem(Session_ME.getInstance(), 8);
                }

                break;

            case 9:
                GameScr.indexMenu = 0;
                GameScr.isPaintGroceryLock = true;
                if (GameScr.arrItemGroceryLock == null) {
                    InventoryRequests.requestItem(Session_ME.getInstance(), 9);
                }
                break;

            // Work panels allocate new empty slot arrays on every open, which drops items placed
            // there before. Panels 10 and 31 use 18 slots.
            case 10:
                GameScr.indexMenu = 0;
                GameScr.isPaintUpGrade = true;
                GameScr.arrItemUpGrade = new Item[18];
                break;

            // Panels 11 and 12 set the same flag and the same 24-slot array and differ only in
            // isUpPearlPrimary.
            case 11:
                GameScr.indexMenu = 0;
                GameScr.isPaintUpPearl = true;
                GameScr.isUpPearlPrimary = true;
                GameScr.arrItemUpPeal = new Item[24];
                break;

            case 12:
                GameScr.indexMenu = 0;
                GameScr.isPaintUpPearl = true;
                GameScr.isUpPearlPrimary = false;
                GameScr.arrItemUpPeal = new Item[24];
                break;

            // Panel 13 uses 24 split slots.
            case 13:
                GameScr.indexMenu = 0;
                GameScr.isPaintSplit = true;
                GameScr.arrItemSplit = new Item[24];
                break;

            // Store tabs 14, 15, 32 and 34 share isPaintStore and are told apart by indexMenu 0,
            // 1, 2 and 3. Each tab checks its own cached list.
            case 14:
                GameScr.isPaintStore = true;
                GameScr.indexMenu = 0;
                if (GameScr.arrItemStore == null) {
                    InventoryRequests.requestItem(Session_ME.getInstance(), 14);
                }
                break;

            case 15:
                GameScr.isPaintStore = true;
                GameScr.indexMenu = 1;
                if (GameScr.arrItemBook == null) {
                    InventoryRequests.requestItem(Session_ME.getInstance(), 15);
                }
                break;
            case 16:
                GameScr.indexMenu = 0;
                GameScr.isPaintLien = true;
                if (GameScr.arrItemLien == null) {
                    InventoryRequests.requestItem(Session_ME.getInstance(), 16);
                }
                break;

            case 17:
                GameScr.indexMenu = 0;
                GameScr.isPaintNhan = true;
                if (GameScr.arrItemNhan == null) {
                    InventoryRequests.requestItem(Session_ME.getInstance(), 17);
                }
                break;

            case 18:
                GameScr.indexMenu = 0;
                GameScr.isPaintNgocBoi = true;
                if (GameScr.arrItemNgocBoi == null) {
                    InventoryRequests.requestItem(Session_ME.getInstance(), 18);
                }
                break;
            case 19:
                GameScr.indexMenu = 0;
                GameScr.isPaintPhu = true;
                if (GameScr.arrItemPhu == null) {
                    InventoryRequests.requestItem(Session_ME.getInstance(), 19);
                }
                break;
            case 20:
                GameScr.indexMenu = 0;
                GameScr.isPaintNonNam = true;
                if (GameScr.arrItemNonNam == null) {
                    InventoryRequests.requestItem(Session_ME.getInstance(), 20);
                }
                break;
            case 21:
                GameScr.indexMenu = 0;
                GameScr.isPaintNonNu = true;
                if (GameScr.arrItemNonNu == null) {
                    InventoryRequests.requestItem(Session_ME.getInstance(), 21);
                }
                break;
            case 22:
                GameScr.indexMenu = 0;
                GameScr.isPaintAoNam = true;
                if (GameScr.arrItemAoNam == null) {
                    InventoryRequests.requestItem(Session_ME.getInstance(), 22);
                }
                break;
            case 23:
                GameScr.indexMenu = 0;
                GameScr.isPaintAoNu = true;
                if (GameScr.arrItemAoNu == null) {
                    InventoryRequests.requestItem(Session_ME.getInstance(), 23);
                }
                break;

            case 24:
                GameScr.indexMenu = 0;
                GameScr.isPaintGangTayNam = true;
                if (GameScr.arrItemGangTayNam == null) {
                    InventoryRequests.requestItem(Session_ME.getInstance(), 24);
                }
                break;

            case 25:
                GameScr.indexMenu = 0;
                GameScr.isPaintGangTayNu = true;
                if (GameScr.arrItemGangTayNu == null) {
                    InventoryRequests.requestItem(Session_ME.getInstance(), 25);
                }
                break;
            case 26:
                GameScr.indexMenu = 0;
                GameScr.isPaintQuanNam = true;
                if (GameScr.arrItemQuanNam == null) {
                    InventoryRequests.requestItem(Session_ME.getInstance(), 26);
                }
                break;
            case 27:
                GameScr.indexMenu = 0;
                GameScr.isPaintQuanNu = true;
                if (GameScr.arrItemQuanNu == null) {
                    InventoryRequests.requestItem(Session_ME.getInstance(), 27);
                }
                break;
            case 28:
                GameScr.indexMenu = 0;
                GameScr.isPaintGiayNam = true;
                if (GameScr.arrItemGiayNam == null) {
                    InventoryRequests.requestItem(Session_ME.getInstance(), 28);
                }
                break;
            case 29:
                GameScr.indexMenu = 0;
                GameScr.isPaintGiayNu = true;
                if (GameScr.arrItemGiayNu == null) {
                    InventoryRequests.requestItem(Session_ME.getInstance(), 29);
                }
                break;
            case 31:
                // Same flag and slot count as panel 10, with isUpGradeExtended also set.
                GameScr.indexMenu = 0;
                GameScr.isPaintUpGrade = true;
                GameScr.isUpGradeExtended = true;
                GameScr.arrItemUpGrade = new Item[18];
                break;

            case 32:
                GameScr.isPaintStore = true;
                GameScr.indexMenu = 2;
                if (GameScr.arrItemFashion == null) {
                    InventoryRequests.requestItem(Session_ME.getInstance(), 32);
                }
                break;

            case 33:
                GameScr.indexMenu = 0;
                // Panel 33 uses only three slots.
                GameScr.isPaintConvert = true;
                GameScr.arrItemConvert = new Item[3];
                break;

            case 34:
                GameScr.isPaintStore = true;
                GameScr.indexMenu = 3;
                if (GameScr.arrItemClanShop == null) {
                    InventoryRequests.requestItem(Session_ME.getInstance(), 34);
                }
                break;

            case 35:
                // Uses its own flag instead of isPaintStore, with the same cache-or-request rule.
                GameScr.isPaintEliteShop = true;
                GameScr.indexMenu = 0;
                if (GameScr.arrItemElites == null) {
                    InventoryRequests.requestItem(Session_ME.getInstance(), 35);
                }
                break;

            case 36:
                // Starts with no item chosen and a new input field. The field allows at most 9
                // characters, uses input type 1, is 100 px wide and is 2 px taller than the base
                // field height.
                GameScr.indexMenu = 0;
                GameScr.isPaintAuctionSale = true;
                GameScr.itemSell = null;
                screen.auctionSaleField = new TField();
                screen.auctionSaleField.setMaxLength(9);
                screen.auctionSaleField.setInputType(1);
                screen.auctionSaleField.width = 100;
                screen.auctionSaleField.height = mScreen.fieldBaseHeight + 2;
                break;
            case 37:
                // Panels 37, 38 and 40 refresh the UI commands after right was set to close, so
                // any right command that refresh installs replaces close.
                GameScr.isPaintAuctionBuy = true;
                CommandBar.updateCommandForUI(screen);
                break;

            case 38:
                // Clears the previous spin result and starts on title 1.
                GameScr.luckySpinResult = null;
                GameScr.isPaintLuckySpin = true;
                GameScr.indexTitle = 1;
                CommandBar.updateCommandForUI(screen);
                break;

            case 40:
                // Starts on title 1 with row 0 selected.
                GameScr.isPaintAuto = true;
                GameScr.indexTitle = 1;
                GameScr.indexRow = 0;
                CommandBar.updateCommandForUI(screen);
                break;

            // Panels 43 to 46 and 51 use 24 slots: 43 in arrItemUpPeal, the others in
            // arrItemSplit, which panel 48 allocates with 18 slots instead.
            case 43:
                GameScr.indexMenu = 0;
                GameScr.isPaintLuyenThach = true;
                GameScr.arrItemUpPeal = new Item[24];
                break;

            case 44:
                GameScr.indexMenu = 0;
                GameScr.isPaintTinhluyen = true;
                GameScr.arrItemSplit = new Item[24];
                break;

            case 45:
                GameScr.indexMenu = 0;
                GameScr.isPaintDichChuyen = true;
                GameScr.arrItemSplit = new Item[24];
                break;

            case 46:
                GameScr.indexMenu = 0;
                GameScr.isPaintKhamNgoc = true;
                GameScr.arrItemSplit = new Item[24];
                break;

            // Uses the same 18-slot arrItemUpGrade array as panels 10 and 31.
            case 47:
                GameScr.indexMenu = 0;
                GameScr.isPaintGiaoDo = true;
                GameScr.arrItemUpGrade = new Item[18];
                break;

            case 48:
                GameScr.indexMenu = 0;
                GameScr.isPaintGotNgoc = true;
                GameScr.arrItemSplit = new Item[18];
                break;

            // Panels 49 and 50 only clear the selected item and allocate no slot array.
            case 49:
                GameScr.indexMenu = 0;
                GameScr.isPaintThaoNgoc = true;
                GameScr.itemSplit = null;
                break;

            case 50:
                GameScr.indexMenu = 0;
                GameScr.isPaintGemTool = true;
                GameScr.itemSplit = null;
                break;

            // Starts on title 1, clears the selected item and allocates 24 split slots.
            case 51:
                GameScr.indexMenu = 0;
                GameScr.indexTitle = 1;
                GameScr.isPaintTajimaDestroy = true;
                GameScr.itemSplit = null;
                GameScr.arrItemSplit = new Item[24];
                break;

            default:
                break;
        }
        // Runs after every case, including the default.
        LayoutMetrics.setPopupSize(175, 200);
    }
}
