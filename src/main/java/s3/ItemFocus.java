/*
 * Closes the item views of the game screen and returns staged items to the bag, finds the item
 * under the cursor for a tab type, sizes the item grid, opens the item-info view and sorts stall
 * listings. The class keeps no state of its own: each method reads and writes static fields of
 * GameScr, fields of the GameScr instance passed in, and the inventory of Char.getMyChar(). The
 * isPaint flags are the shared record of which view is open. resetButton reads them to decide
 * which staging slots to empty and only then clears them, while getDisplayedSlotCount and
 * updateItemInfo also branch on them. GameScr.indexSelect and indexMenu, both reset by
 * resetButton, choose the slot and tab that the other methods work on.
 */
package s3;

public final class ItemFocus {

    /**
     * No instances are made; the private constructor leaves only the static methods to call.
     */
    private ItemFocus() { }

    /**
     * Closes every view and returns the UI to its idle state in two phases. First, while the
     * isPaint flags still show which view was open, each item in a staging slot is written back
     * into the bag and its staging slot is nulled, so the item is not held in two places. Second,
     * every flag, index and command is reset. Swapping the phases would lose staged items, because
     * the return branches test flags that the second phase clears.
     */
    static void resetButton(GameScr screen){
        // The whole return phase is skipped when the bag array is null. The staging slots then
        // keep their items, but the flags are still cleared below.
        if(Char.getMyChar().inv.arrItemBag != null){
            // UpPearl and LuyenThach share the arrItemUpPeal staging array. Null entries are
            // skipped, so a partly filled array returns only its filled slots.
            if (GameScr.isPaintUpPearl || GameScr.isPaintLuyenThach) {
                if(GameScr.arrItemUpPeal != null){
                    for (int i = 0; i < GameScr.arrItemUpPeal.length; i++)
                        if(GameScr.arrItemUpPeal[i] != null){
                            // indexUI is the bag slot the item was taken from, so writing it back
                            // there restores the bag layout. Nothing here catches an index outside
                            // the bag array.
                            int index = GameScr.arrItemUpPeal[i].indexUI;
                            Char.getMyChar().inv.arrItemBag[index] = GameScr.arrItemUpPeal[i];
                            GameScr.arrItemUpPeal[i] = null;
                        }
                }
            }

            // The upgrade view stages one item in itemUpGrade and further items in arrItemUpGrade;
            // both go back to their own bag slots.
            if (GameScr.isPaintUpGrade) {
                if(GameScr.itemUpGrade != null){
                    Char.getMyChar().inv.arrItemBag[GameScr.itemUpGrade.indexUI] = GameScr.itemUpGrade;
                    GameScr.itemUpGrade = null;
                }
                if(GameScr.arrItemUpGrade != null){
                    for (int i = 0; i < GameScr.arrItemUpGrade.length; i++){
                        if(GameScr.arrItemUpGrade[i] != null){
                            int index = GameScr.arrItemUpGrade[i].indexUI;
                            Char.getMyChar().inv.arrItemBag[index] = GameScr.arrItemUpGrade[i];
                            GameScr.arrItemUpGrade[i] = null;
                        }
                    }
                }
            }
            // GiaoDo uses the same upgrade staging plus itemSplit, so all three holders are
            // returned.
            if (GameScr.isPaintGiaoDo) {
                if(GameScr.itemUpGrade != null){
                    Char.getMyChar().inv.arrItemBag[GameScr.itemUpGrade.indexUI] = GameScr.itemUpGrade;
                    GameScr.itemUpGrade = null;
                }
                if(GameScr.itemSplit != null){
                    Char.getMyChar().inv.arrItemBag[GameScr.itemSplit.indexUI] = GameScr.itemSplit;
                    GameScr.itemSplit = null;
                }
                if(GameScr.arrItemUpGrade != null){
                    for (int i = 0; i < GameScr.arrItemUpGrade.length; i++){
                        if(GameScr.arrItemUpGrade[i] != null){
                            int index = GameScr.arrItemUpGrade[i].indexUI;
                            Char.getMyChar().inv.arrItemBag[index] = GameScr.arrItemUpGrade[i];
                            GameScr.arrItemUpGrade[i] = null;
                        }
                    }
                }
            }
            // GotNgoc empties arrItemUpGrade here and arrItemSplit further down; both go back to
            // the bag.
            if (GameScr.isPaintGotNgoc) {
                if(GameScr.arrItemUpGrade != null){
                    for (int i = 0; i < GameScr.arrItemUpGrade.length; i++){
                        if(GameScr.arrItemUpGrade[i] != null){
                            int index = GameScr.arrItemUpGrade[i].indexUI;
                            Char.getMyChar().inv.arrItemBag[index] = GameScr.arrItemUpGrade[i];
                            GameScr.arrItemUpGrade[i] = null;
                        }
                    }
                }
            }

            // The auction sale view stages a single item, which goes back to its bag slot.
            if (GameScr.isPaintAuctionSale) {
                if(GameScr.itemSell != null){
                    Char.getMyChar().inv.arrItemBag[GameScr.itemSell.indexUI] = GameScr.itemSell;
                    GameScr.itemSell = null;
                }
            }

            if (GameScr.isPaintConvert) {
                if(GameScr.arrItemConvert != null){
                    for (int i = 0; i < GameScr.arrItemConvert.length; i++) {
                        if(GameScr.arrItemConvert[i] != null){
                            int index = GameScr.arrItemConvert[i].indexUI;
                            Char.getMyChar().inv.arrItemBag[index] = GameScr.arrItemConvert[i];
                            GameScr.arrItemConvert[i] = null;
                        }
                    }
                }
            }

            // These four views share itemSplit and arrItemSplit. itemSplit always goes back to the
            // bag.
            if (GameScr.isPaintSplit || GameScr.isPaintDichChuyen || GameScr.isPaintTinhluyen || GameScr.isPaintKhamNgoc) {
                if(GameScr.itemSplit != null){
                    Char.getMyChar().inv.arrItemBag[GameScr.itemSplit.indexUI] = GameScr.itemSplit;
                    GameScr.itemSplit = null;
                }
                if(GameScr.arrItemSplit != null){
                    for (int i = 0; i < GameScr.arrItemSplit.length; i++)
                        if(GameScr.arrItemSplit[i] != null){
                            // Entries of arrItemSplit are written back only for Tinhluyen,
                            // DichChuyen and KhamNgoc. When the split view alone is open, the
                            // entries are nulled without being copied into the bag.
                            if(GameScr.isPaintTinhluyen || GameScr.isPaintDichChuyen || GameScr.isPaintKhamNgoc){
                                int index = GameScr.arrItemSplit[i].indexUI;
                                Char.getMyChar().inv.arrItemBag[index] = GameScr.arrItemSplit[i];
                            }

                            GameScr.arrItemSplit[i] = null;
                        }
                }
            }
            // For TajimaDestroy, the arrItemSplit slots are nulled with no copy back to the bag.
            if(GameScr.isPaintTajimaDestroy && GameScr.arrItemSplit != null)
                for (int i = 0; i < GameScr.arrItemSplit.length; i++)
                    GameScr.arrItemSplit[i] = null;

            if (GameScr.isPaintGotNgoc) {
                if(GameScr.arrItemSplit != null){
                    for (int i = 0; i < GameScr.arrItemSplit.length; i++){
                        if(GameScr.arrItemSplit[i] != null){
                            int index = GameScr.arrItemSplit[i].indexUI;
                            Char.getMyChar().inv.arrItemBag[index] = GameScr.arrItemSplit[i];
                            GameScr.arrItemSplit[i] = null;
                        }
                    }
                }
            }

            // LuyenNgoc uses trade-style staging. The info dialog is hidden and a positive tradeXu
            // is added back to the player's xu: for example, tradeXu 500 with xu 1200 gives 1700,
            // while 0 or less leaves xu unchanged. The items in arrItemTradeMe go back to the bag.
            // The arrItemTradeOrder entries are only nulled and are never put into the bag.
            if (GameScr.isPaintLuyenNgoc) {
                InfoDlg.hide();
                if(screen.tradeXu > 0){
                    Char char_ = Char.getMyChar();
                    char_.inv.xu += screen.tradeXu;
                }

                if(GameScr.arrItemTradeMe != null){
                    for (int i = 0; i < GameScr.arrItemTradeMe.length; i++) {
                        if(GameScr.arrItemTradeMe[i] != null){
                            int index = GameScr.arrItemTradeMe[i].indexUI;
                            Char.getMyChar().inv.arrItemBag[index] = GameScr.arrItemTradeMe[i];
                            GameScr.arrItemTradeMe[i] = null;
                        }
                    }
                }
                if(GameScr.arrItemTradeOrder != null)
                    for (int i = 0; i < GameScr.arrItemTradeOrder.length; i++)
                            GameScr.arrItemTradeOrder[i] = null;
            }

            // ThaoNgoc and GemPanel stage only itemSplit.
            if ( (GameScr.isPaintThaoNgoc || GameScr.isPaintGemPanel) && GameScr.itemSplit != null) {
                Char.getMyChar().inv.arrItemBag[GameScr.itemSplit.indexUI] = GameScr.itemSplit;
                GameScr.itemSplit = null;
            }
        }

        // These two steps run outside the bag check, so pending actions are reset and the trade
        // cancel is sent even when the bag array is null.
        if (GameScr.isPaintAuto || GameScr.isPaintTrade)
            Char.resetPendingActions();

        // This test must run before isPaintLuyenNgoc is cleared further down. After the clear it
        // would always fail, and no cancel would be sent over the session.
        if (GameScr.isPaintLuyenNgoc)
            TradeRequests.cancelTrade(Session_ME.getInstance());


        // From here on the reset is unconditional. The menu is hidden, and the chat field has its
        // text emptied, is hidden and loses its command.
        GameCanvas.menu.showMenu = false;

        ChatTextField chatField = ChatTextField.gI();
        chatField.tfChat.setText("");
        chatField.isShow = false;
        ChatTextField.gI().cmdChat = null;

        // On touch devices the keyboard-panel flag is left as it was.
        if (!GameCanvas.isTouch)
            GameScr.isKeyboardPanelOpen = false;

        GameScr.isPaintOverlay = false;
        GameScr.isPaintSubMenu = false;
        screen.isShowingPanel = false;
        GameScr.isPaintSidePanel = false;

        GameScr.isPaintAuto = false;
        boolean infoMeWasOpen = GameScr.isPaintInfoMe;
        GameScr.isPaintInfoMe = false;
        // Notify listeners whether the character info panel was open before closing.
        InfoMePanelHook.fireClosed(infoMeWasOpen);
        GameScr.isPaintItemInfo = false;
        GameScr.isPaintTask = false;
        GameScr.isPaintTeam = false;
        GameScr.isPaintMessage = false;
        GameScr.isPaintClan = false;
        GameScr.isPaintLuckySpin = false;
        GameScr.isPaintDialogPanel = false;
        GameScr.isPaintCharInMap = false;
        GameScr.isPaintFindTeam = false;
        GameScr.isPaintFriend = false;
        GameScr.isPaintAuctionBuy = false;
        GameScr.isPaintList = false;
        GameScr.isPaintSubList = false;

        GameScr.isPaintEnemies = false;
        GameScr.isPaintAlert = false;
        GameScr.isPaintLucky_Draw = false;
        screen.panelScrollY = 0;

        GameScr.isPaintStore = false;
        GameScr.isPaintEliteShop = false;
        GameScr.isPaintNonNam = false;
        GameScr.isPaintNonNu = false;
        GameScr.isPaintAoNam = false;
        GameScr.isPaintAoNu = false;
        GameScr.isPaintGangTayNam = false;
        GameScr.isPaintGangTayNu = false;
        GameScr.isPaintQuanNam = false;
        GameScr.isPaintQuanNu = false;
        GameScr.isPaintGiayNam = false;
        GameScr.isPaintGiayNu = false;
        GameScr.isPaintLien = false;
        GameScr.isPaintNhan = false;
        GameScr.isPaintNgocBoi = false;
        GameScr.isPaintPhu = false;
        GameScr.isPaintWeapon = false;
        GameScr.isPaintStack = false;
        GameScr.isPaintStackLock = false;
        GameScr.isPaintGrocery = false;
        GameScr.isPaintGroceryLock = false;
        // The crafting, sale, trade and box flags are cleared only here, after the return phase
        // above has read them.
        GameScr.isPaintUpGrade = false;
        GameScr.isPaintAuctionSale = false;
        GameScr.isPaintConvert = false;
        GameScr.isPaintDichChuyen = false;
        GameScr.isPaintTinhluyen = false;
        GameScr.isPaintTajimaDestroy = false;
        GameScr.isPaintSplit = false;
        GameScr.isPaintLuyenNgoc = false;
        GameScr.isPaintLuyenThach = false;
        GameScr.isPaintUpPearl = false;
        GameScr.isPaintBox = false;
        GameScr.isPaintTrade = false;
        GameScr.isPaintGiaoDo = false;
        GameScr.isPaintKhamNgoc = false;
        GameScr.isPaintGotNgoc = false;
        GameScr.isPaintThaoNgoc = false;
        GameScr.isPaintGemPanel = false;

        // indexSelect goes back to 0, not -1, so a getItemFocus call right after a reset reads
        // slot 0 of the requested tab instead of returning null. focusIndex and indexRow are set
        // to -1.
        GameScr.indexMenu = 0;
        GameScr.indexSelect = 0;
        screen.focusIndex = -1;
        GameScr.indexRow = -1;
        GameScr.indexSubMenu = 0;
        GameScr.indexTitle = 0;
        screen.panelScrollIndex = 0;
        screen.panelScrollY = 0;

        // The soft keys return to the screen's default left and right commands; the centre command
        // is decided just below.
        screen.left = screen.defaultLeftCmd;
        screen.right = screen.defaultRightCmd;

        screen.selectedObject = null;
        screen.hoverObject = null;

        screen.center = null;
        // center is nulled and then set to the revive command when the player's cHp is 0 or less,
        // or statusMe is 14 or 5. For example, cHp 0 selects the revive command whatever statusMe
        // holds. On big screens the command's caption is blanked first.
        if (Char.getMyChar().cHp <= 0 || Char.getMyChar().statusMe == 14 || Char.getMyChar().statusMe==5) {
            if (GameCanvas.isBigScreen)
                screen.cmdRevive.caption = "";
            screen.center = screen.cmdRevive;
        }
        // popupList is emptied last, after every flag has been cleared.
        GameScr.popupList.clear();
    }

    /**
     * Maps a tab type code to the array behind that tab and returns the item at
     * GameScr.indexSelect, or null. Some cases check the index against the array length; others
     * index directly, and there an out-of-range index or a null array throws. The catch below
     * turns any throw into a null result, so callers get an Item or null and never an exception.
     * Type codes not listed also give null.
     */
    static Item getItemFocus(int type){
        try
        {
            // A negative selection returns null before any array is read.
            if (GameScr.indexSelect < 0)
                return null;

            switch (type){
                // Types 3 and 4 read the player's own bag and box with no length check, relying on
                // the catch for out-of-range indexes.
                case 3:
                    return Char.getMyChar().inv.arrItemBag[GameScr.indexSelect];
                case 4:
                    return Char.getMyChar().inv.arrItemBox[GameScr.indexSelect];
                case 2:
                    if (GameScr.arrItemWeapon.length > GameScr.indexSelect)
                        return GameScr.arrItemWeapon[GameScr.indexSelect];
                    return null;
                case 6:
                    if (GameScr.arrItemStack.length > GameScr.indexSelect)
                        return GameScr.arrItemStack[GameScr.indexSelect];
                    return null;
                case 7:
                    if (GameScr.arrItemStackLock.length > GameScr.indexSelect)
                        return GameScr.arrItemStackLock[GameScr.indexSelect];
                    return null;
                case 8:
                    if (GameScr.arrItemGrocery.length > GameScr.indexSelect)
                        return GameScr.arrItemGrocery[GameScr.indexSelect];
                    return null;
                case 9:
                    if (GameScr.arrItemGroceryLock.length > GameScr.indexSelect)
                        return GameScr.arrItemGroceryLock[GameScr.indexSelect];
                    return null;
                // These are the staging arrays: 10 and 47 read arrItemUpGrade, 11 and 43 read
                // arrItemUpPeal, and 44, 45, 46 and 48 all read arrItemSplit. An empty staging
                // slot yields null.
                case 10:
                    return GameScr.arrItemUpGrade[GameScr.indexSelect];
                case 11:
                    return GameScr.arrItemUpPeal[GameScr.indexSelect];
                case 44:
                    return GameScr.arrItemSplit[GameScr.indexSelect];
                case 45:
                    return GameScr.arrItemSplit[GameScr.indexSelect];
                case 46:
                    return GameScr.arrItemSplit[GameScr.indexSelect];
                case 43:
                    return GameScr.arrItemUpPeal[GameScr.indexSelect];
                case 47:
                    return GameScr.arrItemUpGrade[GameScr.indexSelect];
                case 48:
                    return GameScr.arrItemSplit[GameScr.indexSelect];
                // The store and clan shop tabs, and the book, elite and fashion tabs further down,
                // check the index against the array length the same way as the shop tabs.
                case 14:
                    if (GameScr.arrItemStore.length > GameScr.indexSelect)
                        return GameScr.arrItemStore[GameScr.indexSelect];
                    return null;
                case 34:
                    if (GameScr.arrItemClanShop.length > GameScr.indexSelect)
                        return GameScr.arrItemClanShop[GameScr.indexSelect];
                    return null;
                // indextabTrangbi is added as an offset. With indexSelect 2 and indextabTrangbi 5,
                // this returns arrItemBody[7] of currentCharViewInfo, which may be a character
                // other than the player.
                case 5:
                    return GameScr.currentCharViewInfo.arrItemBody[GameScr.indexSelect + GameScr.indextabTrangbi];
                // Types 20 to 29 each check the index against their own array's length before
                // reading it.
                case 20:
                    if (GameScr.arrItemNonNam.length > GameScr.indexSelect)
                        return GameScr.arrItemNonNam[GameScr.indexSelect];
                    return null;
                case 21:
                    if (GameScr.arrItemNonNu.length > GameScr.indexSelect)
                        return GameScr.arrItemNonNu[GameScr.indexSelect];
                    return null;
                case 22:
                    if (GameScr.arrItemAoNam.length > GameScr.indexSelect)
                        return GameScr.arrItemAoNam[GameScr.indexSelect];
                    return null;
                case 23:
                    if (GameScr.arrItemAoNu.length > GameScr.indexSelect)
                        return GameScr.arrItemAoNu[GameScr.indexSelect];
                    return null;
                case 24:
                    if (GameScr.arrItemGangTayNam.length > GameScr.indexSelect)
                        return GameScr.arrItemGangTayNam[GameScr.indexSelect];
                    return null;
                case 25:
                    if (GameScr.arrItemGangTayNu.length > GameScr.indexSelect)
                        return GameScr.arrItemGangTayNu[GameScr.indexSelect];
                    return null;
                case 26:
                    if (GameScr.arrItemQuanNam.length > GameScr.indexSelect)
                        return GameScr.arrItemQuanNam[GameScr.indexSelect];
                    return null;
                case 27:
                    if (GameScr.arrItemQuanNu.length > GameScr.indexSelect)
                        return GameScr.arrItemQuanNu[GameScr.indexSelect];
                    return null;
                case 28:
                    if (GameScr.arrItemGiayNam.length > GameScr.indexSelect)
                        return GameScr.arrItemGiayNam[GameScr.indexSelect];
                    return null;
                case 29:
                    if (GameScr.arrItemGiayNu.length > GameScr.indexSelect)
                        return GameScr.arrItemGiayNu[GameScr.indexSelect];
                    return null;
                case 16:
                    if (GameScr.arrItemLien.length > GameScr.indexSelect)
                        return GameScr.arrItemLien[GameScr.indexSelect];
                    return null;
                case 17:
                    if (GameScr.arrItemNhan.length > GameScr.indexSelect)
                        return GameScr.arrItemNhan[GameScr.indexSelect];
                    return null;
                case 18:
                    if (GameScr.arrItemNgocBoi.length > GameScr.indexSelect)
                        return GameScr.arrItemNgocBoi[GameScr.indexSelect];
                    return null;
                case 19:
                    if (GameScr.arrItemPhu.length > GameScr.indexSelect)
                        return GameScr.arrItemPhu[GameScr.indexSelect];
                    return null;
                case 15:
                    if (GameScr.arrItemBook.length > GameScr.indexSelect)
                        return GameScr.arrItemBook[GameScr.indexSelect];
                    return null;
                case 35:
                    if (GameScr.arrItemElites.length > GameScr.indexSelect)
                        return GameScr.arrItemElites[GameScr.indexSelect];
                    return null;
                case 32:
                    if (GameScr.arrItemFashion.length > GameScr.indexSelect)
                        return GameScr.arrItemFashion[GameScr.indexSelect];
                    return null;
            }
        }
        catch (Exception ex){ }
        return null;
    }

    /**
     * Returns how many grid slots to draw for the current view. The first matching isPaint flag
     * picks one shop array, and its length is rounded up to a full row. Box and bag views then
     * override that count, and last the crafting views and a floor of 30 apply. For example, 13
     * items with itemsPerRow 6 give 13 % 6 = 1, so count is (13 / 6 + 1) * 6 = 18, which the floor
     * then raises to 30.
     */
    static int getDisplayedSlotCount() {
        // Slot counts are rounded up to whole rows of itemsPerRow.
        int count = 0;
        try {
            if (GameScr.isPaintEliteShop) {
                if ((GameScr.arrItemElites.length) % GameScr.itemsPerRow == 0)
                    count = (GameScr.arrItemElites.length);
                else
                    count = (GameScr.arrItemElites.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
            } else
            if (GameScr.isPaintStore) {
                // In the store, indexMenu picks the array: 0 arrItemStore, 1 arrItemBook, 2
                // arrItemFashion. Any other value leaves count at 0 before the floor.
                if (GameScr.indexMenu == 0) {
                    if ((GameScr.arrItemStore.length) % GameScr.itemsPerRow == 0)
                        count = (GameScr.arrItemStore.length);
                    else
                        count = (GameScr.arrItemStore.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
                } else if (GameScr.indexMenu == 1) {
                    if ((GameScr.arrItemBook.length) % GameScr.itemsPerRow == 0)
                        count = (GameScr.arrItemBook.length);
                    else
                        count = (GameScr.arrItemBook.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
                } else
                if (GameScr.indexMenu == 2) {
                    if ((GameScr.arrItemFashion.length) % GameScr.itemsPerRow == 0)
                        count = (GameScr.arrItemFashion.length);
                    else
                        count = (GameScr.arrItemFashion.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
                }
            } else if (GameScr.isPaintNonNam) {
                if ((GameScr.arrItemNonNam.length) % GameScr.itemsPerRow == 0)
                    count = (GameScr.arrItemNonNam.length);
                else
                    count = (GameScr.arrItemNonNam.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
            } else
            if (GameScr.isPaintNonNu) {
                if ((GameScr.arrItemNonNu.length) % GameScr.itemsPerRow == 0)
                    count = (GameScr.arrItemNonNu.length);
                else
                    count = (GameScr.arrItemNonNu.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
            } else
            if (GameScr.isPaintAoNam) {
                if ((GameScr.arrItemAoNam.length) % GameScr.itemsPerRow == 0)
                    count = (GameScr.arrItemAoNam.length);
                else
                    count = (GameScr.arrItemAoNam.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
            } else
            if (GameScr.isPaintAoNu) {
                if ((GameScr.arrItemAoNu.length) % GameScr.itemsPerRow == 0)
                    count = (GameScr.arrItemAoNu.length);
                else
                    count = (GameScr.arrItemAoNu.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
            } else
            if (GameScr.isPaintGangTayNam) {
                if ((GameScr.arrItemGangTayNam.length) % GameScr.itemsPerRow == 0)
                    count = (GameScr.arrItemGangTayNam.length);
                else
                    count = (GameScr.arrItemGangTayNam.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
            } else
            if (GameScr.isPaintGangTayNu) {
                if ((GameScr.arrItemGangTayNu.length) % GameScr.itemsPerRow == 0)
                    count = (GameScr.arrItemGangTayNu.length);
                else
                    count = (GameScr.arrItemGangTayNu.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
            } else
            if (GameScr.isPaintQuanNam) {
                if ((GameScr.arrItemQuanNam.length) % GameScr.itemsPerRow == 0)
                    count = (GameScr.arrItemQuanNam.length);
                else
                    count = (GameScr.arrItemQuanNam.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
            } else
            if (GameScr.isPaintQuanNu) {
                if ((GameScr.arrItemQuanNu.length) % GameScr.itemsPerRow == 0)
                    count = (GameScr.arrItemQuanNu.length);
                else
                    count = (GameScr.arrItemQuanNu.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
            } else
            if (GameScr.isPaintGiayNam) {
                if ((GameScr.arrItemGiayNam.length) % GameScr.itemsPerRow == 0)
                    count = (GameScr.arrItemGiayNam.length);
                else
                    count = (GameScr.arrItemGiayNam.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
            } else
            if (GameScr.isPaintGiayNu) {
                if ((GameScr.arrItemGiayNu.length) % GameScr.itemsPerRow == 0)
                    count = (GameScr.arrItemGiayNu.length);
                else
                    count = (GameScr.arrItemGiayNu.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
            } else
            if (GameScr.isPaintLien) {
                if ((GameScr.arrItemLien.length) % GameScr.itemsPerRow == 0)
                    count = (GameScr.arrItemLien.length);
                else
                    count = (GameScr.arrItemLien.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
            } else
            if (GameScr.isPaintNhan) {
                if ((GameScr.arrItemNhan.length) % GameScr.itemsPerRow == 0)
                    count = (GameScr.arrItemNhan.length);
                else
                    count = (GameScr.arrItemNhan.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
            } else
            if (GameScr.isPaintNgocBoi) {
                if ((GameScr.arrItemNgocBoi.length) % GameScr.itemsPerRow == 0)
                    count = (GameScr.arrItemNgocBoi.length);
                else
                    count = (GameScr.arrItemNgocBoi.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
            } else
            if (GameScr.isPaintPhu) {
                if ((GameScr.arrItemPhu.length) % GameScr.itemsPerRow == 0)
                    count = (GameScr.arrItemPhu.length);
                else
                    count = (GameScr.arrItemPhu.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
            } else
            if (GameScr.isPaintWeapon) {
                if ((GameScr.arrItemWeapon.length) % GameScr.itemsPerRow == 0)
                    count = (GameScr.arrItemWeapon.length);
                else
                    count = (GameScr.arrItemWeapon.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
            } else
            if (GameScr.isPaintStack) {
                if ((GameScr.arrItemStack.length) % GameScr.itemsPerRow == 0)
                    count = (GameScr.arrItemStack.length);
                else
                    count = (GameScr.arrItemStack.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
            } else
            if (GameScr.isPaintStackLock) {
                if ((GameScr.arrItemStackLock.length) % GameScr.itemsPerRow == 0)
                    count = (GameScr.arrItemStackLock.length);
                else
                    count = (GameScr.arrItemStackLock.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
            } else
            if (GameScr.isPaintGrocery) {
                if ((GameScr.arrItemGrocery.length) % GameScr.itemsPerRow == 0)
                    count = (GameScr.arrItemGrocery.length);
                else
                    count = (GameScr.arrItemGrocery.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
            } else
            if (GameScr.isPaintGroceryLock) {
                if ((GameScr.arrItemGroceryLock.length) % GameScr.itemsPerRow == 0)
                    count = (GameScr.arrItemGroceryLock.length);
                else
                    count = (GameScr.arrItemGroceryLock.length / GameScr.itemsPerRow + 1) * GameScr.itemsPerRow;
            }

            // These overrides run after the shop branch. An open box shows every box slot, and
            // indexMenu 1 outside the store shows every bag slot, replacing the rounded shop
            // count. The bag check comes second, so it wins when both hold.
            if (GameScr.isPaintBox)
                count = Char.getMyChar().inv.arrItemBox.length;
            if (GameScr.indexMenu == 1 && !GameScr.isPaintStore)
                count = Char.getMyChar().inv.arrItemBag.length;
        } catch (Exception ex) {
        }
        // A null array or an itemsPerRow of 0 throws inside the try. The count reached so far is
        // kept and the rules below still apply, so the result is never below 18. For these seven
        // views, indexMenu 0 gives a fixed 24 slots; any other indexMenu gives at least 30.
        if (GameScr.isPaintUpPearl || GameScr.isPaintLuyenThach || GameScr.isPaintSplit || GameScr.isPaintTinhluyen
                || GameScr.isPaintTajimaDestroy || GameScr.isPaintDichChuyen || GameScr.isPaintKhamNgoc) {
            if (GameScr.indexMenu == 0)
                count = 24;
            else if (count < 30)
                count = 30;
        } else if (GameScr.isPaintGiaoDo || GameScr.isPaintUpGrade || GameScr.isPaintConvert) {
            // The same rule applies with 18 slots for GiaoDo, UpGrade and Convert at indexMenu 0.
            // In every other case count is only raised to at least 30, so an empty list still
            // draws 30 slots.
            if (GameScr.indexMenu == 0)
                count = 18;
            else if (count < 30)
                count = 30;
        } else if (count < 30)
            count = 30;

        return count;
    }

    /**
     * Focuses item and opens the item-info view at 120 by 120, or 18 taller on small touch
     * screens. When item.expires is 0, detail requests are sent over the session, chosen by where
     * the item comes from. Then some layouts switch the soft keys to a single close command, and
     * pending key input is cleared. A null item returns at once and changes nothing.
     */
    static void updateItemInfo(GameScr screen, int tabType, Item item){
        if (item == null)
            return;
        screen.itemFocus = item;
        GameScr.inforW = 120;
        GameScr.inforH = 120;
        if (GameCanvas.isTouch && !GameCanvas.isBigScreen)
            GameScr.inforH += 18;

        // scrInfo is emptied and indexRow set to 0, so no state from a previously shown item
        // carries over.
        GameScr.isPaintItemInfo = true;
        GameScr.scrInfo.clear();
        GameScr.indexRow = 0;
        if (item.expires == 0)
        {
            // For these crafting and gem views, a request keyed by the item's own typeUI is sent.
            // One of the three requests below is sent as well, so such an item can cause two
            // requests.
            if (GameScr.isPaintTinhluyen || GameScr.isPaintDichChuyen || GameScr.isPaintTajimaDestroy || GameScr.isPaintKhamNgoc || GameScr.isPaintGiaoDo || GameScr.isPaintGemPanel || GameScr.isPaintThaoNgoc)
            {
                InventoryRequests.requestItemInfo(Session_ME.getInstance(), item.typeUI, item.indexUI);
            }

            // Otherwise the source decides the request: an auction item by auctionId, an item of
            // the player's own character by tabType and slot, and an item of another character by
            // that character's charID and slot. The charID comparison needs currentCharViewInfo to
            // be non-null.
            if (GameScr.isPaintAuctionBuy){
                InventoryRequests.requestItemAuction(Session_ME.getInstance(), item.auctionId);
            }
            else if (GameScr.currentCharViewInfo.charID == Char.getMyChar().charID){
                InventoryRequests.requestItemInfo(Session_ME.getInstance(), tabType, item.indexUI);
            }
            else{
                InventoryRequests.requestItemPlayer(Session_ME.getInstance(), GameScr.currentCharViewInfo.charID, item.indexUI);
            }
        }

        // Tab type 5, which getItemFocus maps to arrItemBody, also makes the player's character
        // call updateKickOption.
        if (tabType == 5)
            Char.getMyChar().updateKickOption();

        // The close command replaces left and right on non-touch devices, on big touch screens, in
        // InfoMe with indexMenu 1 to 3, and in the clan view with indexMenu 0. Other small touch
        // layouts keep their existing soft keys.
        if (!GameCanvas.isTouch || (GameCanvas.isTouch && GameCanvas.isBigScreen) || (GameScr.isPaintInfoMe && GameScr.indexMenu > 0 && GameScr.indexMenu < 4) || (GameScr.isPaintClan && GameScr.indexMenu == 0)){
            screen.center = screen.cmdCloseInfo;
            screen.right = null;
            screen.left = null;
        }
        // Pressed and held keys are cleared, so input that was active when the view opened is not
        // handled again.
        GameCanvas.clearKeyPressed();
        GameCanvas.clearKeyHold();
    }

    /**
     * Sorts GameScr.arrItemStands in place with an exchange sort: for every pair i < j it may swap
     * the two entries, so with one mode set the entry that ends at i is the best of those left.
     * Each mode field is 0 for off or 1 or 2 for a direction, and with all three at 0 nothing
     * happens. For each pair the price, name and level tests run in that order, and a later test
     * can undo an earlier swap of the same pair. Once any mode is set, every entry and its
     * item.template must be non-null.
     */
    static void sortItemStands(GameScr screen){
        if (screen.sortLevelMode != 0 || screen.sortPriceMode != 0 || screen.sortNameMode != 0){
            // Arrays of length 0 or 1 skip the loop, because length - 1 bounds the outer index.
            for (int i = 0; i < GameScr.arrItemStands.length - 1; i++)
                for (int j = i + 1; j < GameScr.arrItemStands.length; j++){
                    // sortPriceMode 1 swaps when entry i is cheaper, putting the highest price
                    // first; mode 2 puts the lowest first. Example with prices 5, 9, 7 in mode 1:
                    // pair (0,1) swaps to 9, 5, 7; pair (0,2) keeps 9 in place; pair (1,2) swaps
                    // to 9, 7, 5.
                    if (screen.sortPriceMode == 1){
                        if (GameScr.arrItemStands[i].price < GameScr.arrItemStands[j].price){
                            ItemStands temp = GameScr.arrItemStands[i];
                            GameScr.arrItemStands[i] = GameScr.arrItemStands[j];
                            GameScr.arrItemStands[j] = temp;
                        }
                    }
                    else if (screen.sortPriceMode == 2){
                        if (GameScr.arrItemStands[i].price > GameScr.arrItemStands[j].price){
                            ItemStands temp = GameScr.arrItemStands[i];
                            GameScr.arrItemStands[i] = GameScr.arrItemStands[j];
                            GameScr.arrItemStands[j] = temp;
                        }
                    }

                    // sortNameMode 1 swaps when name i sorts after name j by String.compareTo,
                    // giving ascending order by character code, with uppercase ASCII letters
                    // before lowercase; mode 2 gives the reverse. Equal names never swap.
                    if (screen.sortNameMode == 1){
                        if (!GameScr.arrItemStands[i].item.template.name.equals(GameScr.arrItemStands[j].item.template.name)
                                && GameScr.arrItemStands[i].item.template.name.compareTo(GameScr.arrItemStands[j].item.template.name) > 0)
                        {
                            ItemStands temp = GameScr.arrItemStands[i];
                            GameScr.arrItemStands[i] = GameScr.arrItemStands[j];
                            GameScr.arrItemStands[j] = temp;
                        }
                    }
                    else if (screen.sortNameMode == 2){
                        if (!GameScr.arrItemStands[i].item.template.name.equals(GameScr.arrItemStands[j].item.template.name)
                                && GameScr.arrItemStands[i].item.template.name.compareTo(GameScr.arrItemStands[j].item.template.name) < 0)
                        {
                            ItemStands temp = GameScr.arrItemStands[i];
                            GameScr.arrItemStands[i] = GameScr.arrItemStands[j];
                            GameScr.arrItemStands[j] = temp;
                        }
                    }

                    // sortLevelMode 1 puts the highest template level first and mode 2 the lowest.
                    // Entries with equal levels are not swapped.
                    if (screen.sortLevelMode == 1){
                        if (GameScr.arrItemStands[i].item.template.level < GameScr.arrItemStands[j].item.template.level){
                            ItemStands temp = GameScr.arrItemStands[i];
                            GameScr.arrItemStands[i] = GameScr.arrItemStands[j];
                            GameScr.arrItemStands[j] = temp;
                        }
                    }
                    else if (screen.sortLevelMode == 2)
                        if (GameScr.arrItemStands[i].item.template.level > GameScr.arrItemStands[j].item.template.level){
                            ItemStands temp = GameScr.arrItemStands[i];
                            GameScr.arrItemStands[i] = GameScr.arrItemStands[j];
                            GameScr.arrItemStands[j] = temp;
                        }
                }
        }
    }
}
