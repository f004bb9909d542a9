/*
 * Maps a numeric panel target to the popup it opens on the game screen. Each call starts by
 * resetting indexTitle to 0 and setting the right command to close, and ends by sizing the popup,
 * whatever the target. A handled target raises one paint flag and sets its starting tab; targets
 * backed by a cached item array send an item request only while that array is null, using the
 * target number as the request type, while the others allocate a fresh empty item array each time.
 * Targets without a case get only the shared reset and sizing.
 */
package s2;

public final class PanelRouter {
   private PanelRouter() {
   }

   static void routePanel(GameScr instance, int target) {
        // Set before the switch, so cases that set indexTitle to 1 or call updateCommandForUI can
        // override these.
        GameScr.indexTitle = 0;
        instance.right = instance.closeCommand;
        switch (target) {
            // The request goes out only while no list is cached, so reopening reuses the array
            // already held; each case with a null check below works the same way.
            case 2:
                GameScr.indexMenu = 0;
                GameScr.isPaintWeapon = true;
                if (GameScr.arrItemWeapon == null)
                    InventoryRequests.requestItem(Session_ME.getInstance(), 2);
                break;
            // This cache is the player's inventory box array rather than a GameScr static.
            case 4:
                GameScr.indexMenu = 0;
                GameScr.isPaintBox = true;
                if (Char.getMyChar().inv.arrItemBox == null)
                    InventoryRequests.requestItem(Session_ME.getInstance(), 4);
                break;
            case 6:
                GameScr.indexMenu = 0;
                GameScr.isPaintStack = true;
                if (GameScr.arrItemStack == null)
                    InventoryRequests.requestItem(Session_ME.getInstance(), 6);
                break;
            case 7:
                GameScr.indexMenu = 0;
                GameScr.isPaintStackLock = true;
                if (GameScr.arrItemStackLock == null)
                    InventoryRequests.requestItem(Session_ME.getInstance(), 7);
                break;
            case 8:
                GameScr.indexMenu = 0;
                GameScr.isPaintGrocery = true;
                if (GameScr.arrItemGrocery == null)
                    InventoryRequests.requestItem(Session_ME.getInstance(), 8);
                break;
            case 9:
                GameScr.indexMenu = 0;
                GameScr.isPaintGroceryLock = true;
                if (GameScr.arrItemGroceryLock == null)
                    InventoryRequests.requestItem(Session_ME.getInstance(), 9);
                break;
            // A fresh 18-slot arrItemUpGrade on each open discards anything placed before; targets
            // 31 and 47 write the same field at the same size.
            case 10:
                GameScr.indexMenu = 0;
                GameScr.isPaintUpGrade = true;
                GameScr.arrItemUpGrade = new Item[18];
                break;
            // Targets 11 and 12 open the same panel and differ only in upPearlMode, true here and
            // false for 12; both share arrItemUpPeal with target 43, so opening any of them
            // empties it.
            case 11:
                GameScr.indexMenu = 0;
                GameScr.isPaintUpPearl = true;
                GameScr.upPearlMode = true;
                GameScr.arrItemUpPeal = new Item[24];
                break;
            case 12:
                GameScr.indexMenu = 0;
                GameScr.isPaintUpPearl = true;
                GameScr.upPearlMode = false;
                GameScr.arrItemUpPeal = new Item[24];
                break;
            // arrItemSplit is shared by 13, 44, 45, 46 and 51 at 24 slots and by 48 at 18, so its
            // length depends on which of these opened last.
            case 13:
                GameScr.indexMenu = 0;
                GameScr.isPaintSplit = true;
                GameScr.arrItemSplit = new Item[24];
                break;
            // Targets 14, 15, 32 and 34 all raise isPaintStore and pick tab 0, 1, 2 or 3 through
            // indexMenu, each tab with its own cached array and request type.
            case 14:
                GameScr.isPaintStore = true;
                GameScr.indexMenu = 0;
                if (GameScr.arrItemStore == null)
                    InventoryRequests.requestItem(Session_ME.getInstance(), 14);
                break;
            case 15:
                GameScr.isPaintStore = true;
                GameScr.indexMenu = 1;
                if (GameScr.arrItemBook == null)
                    InventoryRequests.requestItem(Session_ME.getInstance(), 15);
                break;
            case 16:
                GameScr.indexMenu = 0;
                GameScr.isPaintLien = true;
                if (GameScr.arrItemLien == null)
                    InventoryRequests.requestItem(Session_ME.getInstance(), 16);
                break;
            case 17:
                GameScr.indexMenu = 0;
                GameScr.isPaintNhan = true;
                if (GameScr.arrItemNhan == null)
                    InventoryRequests.requestItem(Session_ME.getInstance(), 17);
                break;
            case 18:
                GameScr.indexMenu = 0;
                GameScr.isPaintNgocBoi = true;
                if (GameScr.arrItemNgocBoi == null)
                    InventoryRequests.requestItem(Session_ME.getInstance(), 18);
                break;
            case 19:
                GameScr.indexMenu = 0;
                GameScr.isPaintPhu = true;
                if (GameScr.arrItemPhu == null)
                    InventoryRequests.requestItem(Session_ME.getInstance(), 19);
                break;
            case 20:
                GameScr.indexMenu = 0;
                GameScr.isPaintNonNam = true;
                if (GameScr.arrItemNonNam == null)
                    InventoryRequests.requestItem(Session_ME.getInstance(), 20);
                break;
            case 21:
                GameScr.indexMenu = 0;
                GameScr.isPaintNonNu = true;
                if (GameScr.arrItemNonNu == null)
                    InventoryRequests.requestItem(Session_ME.getInstance(), 21);
                break;
            case 22:
                GameScr.indexMenu = 0;
                GameScr.isPaintAoNam = true;
                if (GameScr.arrItemAoNam == null)
                    InventoryRequests.requestItem(Session_ME.getInstance(), 22);
                break;
            case 23:
                GameScr.indexMenu = 0;
                GameScr.isPaintAoNu = true;
                if (GameScr.arrItemAoNu == null)
                    InventoryRequests.requestItem(Session_ME.getInstance(), 23);
                break;
            case 24:
                GameScr.indexMenu = 0;
                GameScr.isPaintGangTayNam = true;
                if (GameScr.arrItemGangTayNam == null)
                    InventoryRequests.requestItem(Session_ME.getInstance(), 24);
                break;
            case 25:
                GameScr.indexMenu = 0;
                GameScr.isPaintGangTayNu = true;
                if (GameScr.arrItemGangTayNu == null)
                    InventoryRequests.requestItem(Session_ME.getInstance(), 25);
                break;
            case 26:
                GameScr.indexMenu = 0;
                GameScr.isPaintQuanNam = true;
                if (GameScr.arrItemQuanNam == null)
                    InventoryRequests.requestItem(Session_ME.getInstance(), 26);
                break;
            case 27:
                GameScr.indexMenu = 0;
                GameScr.isPaintQuanNu = true;
                if (GameScr.arrItemQuanNu == null)
                    InventoryRequests.requestItem(Session_ME.getInstance(), 27);
                break;
            case 28:
                GameScr.indexMenu = 0;
                GameScr.isPaintGiayNam = true;
                if (GameScr.arrItemGiayNam == null)
                    InventoryRequests.requestItem(Session_ME.getInstance(), 28);
                break;
            case 29:
                GameScr.indexMenu = 0;
                GameScr.isPaintGiayNu = true;
                if (GameScr.arrItemGiayNu == null)
                    InventoryRequests.requestItem(Session_ME.getInstance(), 29);
                break;
            // Same panel and array as target 10, with isSpecialUpgrade also set to true.
            case 31:
                GameScr.indexMenu = 0;
                GameScr.isPaintUpGrade = true;
                GameScr.isSpecialUpgrade = true;
                GameScr.arrItemUpGrade = new Item[18];
                break;
            case 32:
                GameScr.isPaintStore = true;
                GameScr.indexMenu = 2;
                if (GameScr.arrItemFashion == null)
                    InventoryRequests.requestItem(Session_ME.getInstance(), 32);
                break;
            case 33:
                GameScr.indexMenu = 0;
                GameScr.isPaintConvert = true;
                GameScr.arrItemConvert = new Item[3];
                break;
            case 34:
                GameScr.isPaintStore = true;
                GameScr.indexMenu = 3;
                if (GameScr.arrItemClanShop == null)
                    InventoryRequests.requestItem(Session_ME.getInstance(), 34);
                break;
            case 35:
                GameScr.isPaintEliteShop = true;
                GameScr.indexMenu = 0;
                if (GameScr.arrItemElites == null)
                    InventoryRequests.requestItem(Session_ME.getInstance(), 35);
                break;
            // The sale starts with no item chosen and a new price field of at most 9 characters,
            // input type 1, 100 pixels wide and two pixels taller than a command.
            case 36:
                GameScr.indexMenu = 0;
                GameScr.isPaintAuctionSale = true;
                GameScr.itemSell = null;
                instance.auctionPriceField = new TField();
                instance.auctionPriceField.setMaxLength(9);
                instance.auctionPriceField.setInputType(1);
                instance.auctionPriceField.width = 100;
                instance.auctionPriceField.height = mScreen.commandHeight + 2;
                break;
            // Targets 37, 38 and 40 leave indexMenu as it was and rebuild the UI commands, which
            // may replace the close command set above.
            case 37:
                GameScr.isPaintAuctionBuy = true;
                CommandBar.updateCommandForUI(instance);
                break;
            case 38:
                // Cleared so the panel does not show earlier spin data; indexTitle 1 overrides the
                // reset to 0.
                GameScr.luckySpinData = null;
                GameScr.isPaintLuckySpin = true;
                GameScr.indexTitle = 1;
                CommandBar.updateCommandForUI(instance);
                break;
            case 40:
                GameScr.isPaintAuto = true;
                GameScr.indexTitle = 1;
                GameScr.indexRow = 0;
                CommandBar.updateCommandForUI(instance);
                break;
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
            // Targets 49 and 50 only clear itemSplit and allocate no array.
            case 49:
                GameScr.indexMenu = 0;
                GameScr.isPaintThaoNgoc = true;
                GameScr.itemSplit = null;
                break;
            case 50:
                GameScr.indexMenu = 0;
                GameScr.isPaintGemExtract = true;
                GameScr.itemSplit = null;
                break;
            // Title 1, no item chosen and 24 empty arrItemSplit slots; as the last case it needs
            // no break.
            case 51:
                GameScr.indexMenu = 0;
                GameScr.indexTitle = 1;
                GameScr.isPaintTajimaDestroy = true;
                GameScr.itemSplit = null;
                GameScr.arrItemSplit = new Item[24];
        }

        LayoutMetrics.setPopupSize(175, 200);
   }
}
